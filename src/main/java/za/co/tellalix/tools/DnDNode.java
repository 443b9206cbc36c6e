package za.co.tellalix.tools;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a DnDJTree; its user object is a LharObjectTreePanel.ObjectWithField.
 */
public class DnDNode extends DefaultMutableTreeNode
{
	public DnDNode(Object userObject)
	{
		super(userObject);
	}
}
