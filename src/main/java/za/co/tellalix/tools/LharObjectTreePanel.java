package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows an object list as a tree: each element under the list, and under each element its public
 * list fields, and so on. Elements can be dragged between two such panels (see
 * JTreeTransferHandler); a double-click on an element edits it.
 */
public class LharObjectTreePanel extends JPanel
{
	/**
	 * A tree node's object, with the field that holds it (null for a list element).
	 */
	public static class ObjectWithField
	{
		public Object object;
		public Field field;

		public ObjectWithField(Object object, Field field)
		{
			this.object = object;
			this.field = field;
		}

		@Override
		public String toString()
		{
			return field != null ? field.getName() : String.valueOf(object);
		}
	}

	private Object object;
	private Field field;
	private LharObjectLibraryReferencerDialog dialog;
	private DnDJTree tree;

	public LharObjectTreePanel(Object parent, Object object, Field field, LharObjectLibraryReferencerDialog dialog)
	{
		this.object = object;
		this.field = field;
		this.dialog = dialog;
		setLayout(new BorderLayout());
		tree = new DnDJTree(createNode(object, field, null));
		tree.setTransferHandler(new JTreeTransferHandler(tree)
		{
			@Override
			public boolean importData(TransferSupport supp)
			{
				boolean imported = super.importData(supp);
				if (imported)
					refresh();
				return imported;
			}
		});
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					editSelected();
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private DnDNode createNode(Object obj, Field objField, DnDNode parentNode)
	{
		DnDNode node = new DnDNode(new ObjectWithField(obj, objField));
		// an object already above this node is not shown again, so a cycle ends here
		for (DnDNode n = parentNode; n != null; n = (DnDNode) n.getParent())
			if (((ObjectWithField) n.getUserObject()).object == obj)
				return node;
		if (parentNode != null)
			parentNode.add(node);
		if (obj instanceof ArrayList)
		{
			for (Object element : (ArrayList<?>) obj)
				createNode(element, null, node);
		}
		else if (obj != null)
		{
			for (Field f : obj.getClass().getFields())
			{
				try
				{
					Object value = f.get(obj);
					if (value instanceof ArrayList)
						createNode(value, f, node);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return node;
	}

	public void refresh()
	{
		((DefaultTreeModel) tree.getModel()).setRoot(createNode(object, field, null));
	}

	private void editSelected()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return;
		Object selected = ((ObjectWithField) ((DnDNode) path.getLastPathComponent()).getUserObject()).object;
		if (selected == null || selected instanceof ArrayList)
			return;
		if (LharObjectEditor.configureObject(dialog, new Ref<Object>(selected), dialog.goOneLevelDeep))
			refresh();
	}
}
