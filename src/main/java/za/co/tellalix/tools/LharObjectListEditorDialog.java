/*
 * Edits one ArrayList field of an owner object through reflection in a modal dialog. init reads
 * the field's list, copies each element into cloneObjArrayList and shows that copy in a JList.
 * Add, Edit and Remove change only the copy, and each then redraws it through autoPopulateList.
 * Add builds an element of the field's generic element type, and Edit passes the selected element
 * to LharObjectEditor.configureObject, whose true result means the edited value is kept. OK stores
 * the copy itself into the field with Field.set; Cancel and closing only hide the dialog.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LharObjectListEditorDialog extends JDialog
{
	private final JPanel panelList = new JPanel();
	private final JPanel propertiesPanel = new JPanel();
	private final JPanel addRemovePanel = new JPanel();
	private final JPanel listPanel = new JPanel();
	Component parent;
	/**
	 * Working list changed by the buttons; after OK, the owner's field refers to this same list.
	 */
	ArrayList cloneObjArrayList = new ArrayList();
	JList list = new JList();
	/**
	 * The field must hold an ArrayList, and Add also needs its declared type to carry a type
	 * argument, as in ArrayList<Foo>.
	 */
	Field field = null;
	/**
	 * Read only to build the copy; never changed here.
	 */
	private  ArrayList originalAl;
	private Object ownerObj;
	private JButton btnOk;
	private boolean goOneLevelDeep;

	/**
	 * Both constructors make the dialog modal and differ only in the parent window type; all setup
	 * is in init.
	 */
	public LharObjectListEditorDialog(JFrame parent, Object ownerObj, Field field, boolean goOneLevelDeep)
	{
		super(parent, true);
		init(parent, ownerObj, field, goOneLevelDeep);
	}
	
	public LharObjectListEditorDialog(JDialog parent, Object ownerObj, Field field, boolean goOneLevelDeep)
	{
		super(parent, true);
		init(parent, ownerObj, field, goOneLevelDeep);
	}
	
	
	private void init(Component parent, Object ownerObj, Field field, boolean goOneLevelDeep)
	{
		this.parent = parent;
		this.goOneLevelDeep = goOneLevelDeep;
		this.field = field;
		this.ownerObj = ownerObj;
		addWindowListener(new WindowAdapter() { 
            @Override
            public void windowClosed(WindowEvent e) { 
                 setVisible(false); 
            }
		});
		
		// pack later in init replaces these bounds with the preferred size, and the dialog is then
		// placed relative to the parent.
		setBounds(100, 100, 571, 431);
		getContentPane().setLayout(new BorderLayout());
		setTitle(field.getName().toString());
		
		panelList.setLayout(new BorderLayout());
		panelList.setBorder(new EmptyBorder(5, 5, 5, 5));
		propertiesPanel.setLayout(new FlowLayout());        
		propertiesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(propertiesPanel, BorderLayout.EAST);
		getContentPane().add(panelList, BorderLayout.WEST);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnOk = new JButton("OK");
		btnOk.setActionCommand("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		buttonPane.add(btnOk);
		getRootPane().setDefaultButton(btnOk);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		panelList.add(addRemovePanel, BorderLayout.SOUTH);
		
		// FlowLayout ignores the BorderLayout.SOUTH constraints passed below, so Add, Edit and
		// Remove sit in a right-aligned row, in that order, 1 pixel apart.
		FlowLayout fl_buttonPane = new FlowLayout(FlowLayout.RIGHT);
		fl_buttonPane.setHgap(1);
		addRemovePanel.setLayout(fl_buttonPane);
		JButton btnAdd = new JButton("Add");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddActionPerformed(e);
			}
		});
		addRemovePanel.add(btnAdd, BorderLayout.SOUTH);
		
		JButton btnEdit = new JButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnEditActionPerformed(e);
			}
		});
		addRemovePanel.add(btnEdit, BorderLayout.SOUTH);
		
		JButton btnRemove = new JButton("Remove");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRemoveActionPerformed(e);
			}
		});
		addRemovePanel.add(btnRemove, BorderLayout.SOUTH);
		
		panelList.add(listPanel, BorderLayout.WEST);
		
		try
		{
			// A failed read, including a field value that is not an ArrayList, is printed and
			// leaves originalAl null, so editing starts from an empty list.
			originalAl = (ArrayList)field.get(ownerObj);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if (originalAl == null)
			originalAl = new ArrayList();
		// work on a copy so that Cancel leaves the original list untouched
		ArrayList clone = new ArrayList();
		// Each element is copied through clone() if it is LharCloneable, otherwise through a
		// public constructor taking its own class. An element with no such constructor, or a null
		// element, throws inside the try and is put into the copy as is, shared with the original
		// list.
		for (Object object : originalAl) 
		{
			if (object instanceof LharCloneable)
			{
				LharCloneable c = (LharCloneable) object;
				clone.add(c.clone());
			}
			else
			{
				Object newObj = null;
				try
				{
					// getConstructor finds only a public constructor whose single parameter is
					// exactly the element's own class.
					newObj = object.getClass().getConstructor(object.getClass()).newInstance(object);
					clone.add(newObj);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					clone.add(object);
				}
				
			}
		}
		
		cloneObjArrayList = clone;
		autoPopulateList(clone);
		
		
		pack();
		setLocationRelativeTo(parent);
		
		LharGui.addEnterForOkAndEscapeCloseFunctionality(this, getRootPane(), btnOk);
		
		// A field marked as a REFERENCE container whose editType is anything but ENABLE gets a
		// disabled Add button; Edit and Remove stay enabled.
		LharAnnoObjectEditorInfo lharAnnoObjectEditorInfo = field.getAnnotation(LharAnnoObjectEditorInfo.class);
		boolean onRefOnlyContainer = false;
		if (lharAnnoObjectEditorInfo!=null && lharAnnoObjectEditorInfo.containerType() == LharAnnoObjectEditorInfo.ContainerType.REFERENCE)
		{
			if (lharAnnoObjectEditorInfo.editType() != LharAnnoObjectEditorInfo.EditType.ENABLE)
			{
				onRefOnlyContainer = true;
				btnAdd.setEnabled(false);
			}
		}
	}

	protected void btnOkActionPerformed(ActionEvent e)
	{
		try
		{
			// If set throws, the error is printed, the field keeps its old list, and the dialog
			// still closes.
			field.set(ownerObj, cloneObjArrayList);
		}
		catch (IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		}
		
		setVisible(false);
	}

	protected void btnCancelActionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	protected void btnEditActionPerformed(ActionEvent e)
	{	
		int a = 5;
		
		int listSize = list.getModel().getSize();
		if (listSize > 0)
		{
			Object curSelectedObject = list.getSelectedValue();
			Ref<Object> refObject = new Ref<Object>(curSelectedObject);
			boolean okClicked = LharObjectEditor.configureObject(this, refObject, goOneLevelDeep);
			if (okClicked)
			{
				// The edited value goes back in the slot of the first element equal to the
				// selection: with [A, B, C] and B edited to B2, indexOf gives 1, remove leaves [A,
				// C], and the insert gives [A, B2, C]. Both calls use equals, so if an earlier
				// element equals the selection, that earlier slot is the one replaced.
				int curIndex = cloneObjArrayList.indexOf(curSelectedObject);
				cloneObjArrayList.remove(curSelectedObject);
				cloneObjArrayList.add(curIndex, refObject.get());
			}
			// The list is redrawn even when the editor was cancelled, which moves the selection
			// back to the first item.
			autoPopulateList(cloneObjArrayList);
		}
	}

	protected void btnRemoveActionPerformed(ActionEvent e)
	{
		int listSize = list.getModel().getSize();
		if (listSize > 0)
		{
			// Removal is by position, so of two equal elements only the selected one goes.
			int index = list.getSelectedIndex();
			cloneObjArrayList.remove(index);
			autoPopulateList(cloneObjArrayList);
		}
	}

	protected void btnAddActionPerformed(ActionEvent e)
	{
		try
		{
			Class<?> listClass = null;
			ParameterizedType listType = null;
			// The element class is the first type argument of the field's generic type. A raw
			// field type fails this cast, and a class without a public no-argument constructor
			// fails on the next lines; both end in the catch with nothing added.
			listType = (ParameterizedType)field.getGenericType();
			listClass = (Class<?>)listType.getActualTypeArguments()[0];
			Constructor<?> constructor = listClass.getConstructor();
			Object newInstance = constructor.newInstance();
			
			Object newObj = null;
			if (newInstance instanceof LharCloneable)
			{
				LharAnnoObjectEditorInfo lharOEI = field.getAnnotation(LharAnnoObjectEditorInfo.class);
				Object defaultObj = null;
				boolean clearSubLists = false;
				if (lharOEI != null)
				{
					// The popup option is checked first, so when it applies LISTS_MUST_BE_NULL is
					// not consulted. Cancelling the prompt yields null and returns without adding
					// anything.
					if (lharOEI.editType() == LharAnnoObjectEditorInfo.EditType.MUST_SHOW_GENERIC_VAL_POPUP)
					{
						String value = JOptionPane.showInputDialog(parent, "Please Type in a default value (examples: true, false, 401, 4.03d, hello");
						if (value == null) // cancel
							return;
					
						// The typed text is converted by LharBatchRunner.tryParse and passed to
						// createNew as the default value.
						defaultObj = LharBatchRunner.tryParse(value);
					}
					else if (lharOEI.subListType() == LharAnnoObjectEditorInfo.SubListType.LISTS_MUST_BE_NULL)
					{
						clearSubLists = true;
					}
				}
				LharCloneable c = (LharCloneable) newInstance;
				newObj = c.createNew(defaultObj, clearSubLists);
			}
			else
			{
				newObj = newInstance;
			}
			
			Ref<Object> refObject = new Ref<Object>(newObj);
			// Only a true result appends the edited value, at the end of the working list.
			boolean okWasSelected = LharObjectEditor.configureObject(this, refObject, goOneLevelDeep);
			if (okWasSelected)
			{
				System.out.println(newInstance);
				cloneObjArrayList.add(refObject.get());
				autoPopulateList(cloneObjArrayList);
			}

		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private void autoPopulateList(ArrayList cloneAl)
	{
		list.setFixedCellWidth(220);
		int listSize = list.getModel().getSize();
		if (listSize > 0)
		{
			list.removeAll();
		}
		int listNumber = cloneAl.size( );
		// setListData receives an array snapshot of the elements, so the JList shows later changes
		// only after the next call here.
		Object[] students = new Object[ listNumber ];
		for( int i = 0; i < listNumber; i++ )
		{
			students[ i ] = cloneAl.get( i );
	    }
		list.setListData(students);
		// The first item is selected after every redraw, so Edit and Remove act on it unless the
		// user picks another.
		list.setSelectedIndex(0);
		// Adding the same JList again moves it within listPanel instead of adding a second one;
		// pack then resizes the dialog to fit the list.
		listPanel.add(list, BorderLayout.NORTH);
		pack();
	}
}
