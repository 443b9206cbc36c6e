package za.co.tellalix.tools;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose selected nodes can be dragged onto another DnDJTree; its JTreeTransferHandler
 * decides what may be dropped where.
 */
public class DnDJTree extends JTree
{
	public DnDJTree(DnDNode root)
	{
		super(new DefaultTreeModel(root));
		setDragEnabled(true);
		setDropMode(DropMode.ON);
	}

	public ArrayList<TreePath> getSelection()
	{
		TreePath[] paths = getSelectionPaths();
		return paths == null ? new ArrayList<TreePath>() : new ArrayList<TreePath>(Arrays.asList(paths));
	}
}
