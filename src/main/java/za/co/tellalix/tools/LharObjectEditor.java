package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Dialog;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens the editor dialogs on an object (LharObjectEditorDialog) or on a list field
 * (LharObjectListEditorDialog). The object is edited in place.
 */
public class LharObjectEditor
{
	/**
	 * Returns true when OK was pressed. The parent must be a JFrame or a JDialog.
	 */
	public static boolean configureObject(Component parent, Ref<Object> refObject, boolean goOneLevelDeep)
	{
		LharObjectEditorDialog dialog;
		if (parent instanceof JFrame)
			dialog = new LharObjectEditorDialog((JFrame) parent, refObject.get(), goOneLevelDeep);
		else
			dialog = new LharObjectEditorDialog((JDialog) parent, refObject.get(), goOneLevelDeep);
		dialog.setVisible(true);
		return dialog.dialogResult == JOptionPane.OK_OPTION;
	}

	/**
	 * Edits the list in field of ownerObj; refList then holds the field's list, the new one if OK
	 * was pressed.
	 */
	public static void configureListObject(Dialog parent, Object ownerObj, Ref<Object> refList, Field field, boolean goOneLevelDeep)
	{
		LharObjectListEditorDialog dialog = new LharObjectListEditorDialog((JDialog) parent, ownerObj, field, goOneLevelDeep);
		dialog.setVisible(true);
		try
		{
			refList.set(field.get(ownerObj));
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
}
