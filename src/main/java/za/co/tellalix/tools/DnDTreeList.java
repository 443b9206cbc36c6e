/*
 * Wraps a list of tree paths as a Transferable with exactly one flavor, whose representation class
 * is DnDTreeList itself. getTransferData returns this same object, so a drop handler casts the
 * result and reads the paths through getNodes.
 */
package za.co.tellalix.tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

/**
 * The tree paths being dragged from a DnDJTree, handed over within this program only.
 */
public class DnDTreeList implements Transferable
{
	public static DataFlavor DnDTreeList_FLAVOR = new DataFlavor(DnDTreeList.class, "Tree paths");
	private ArrayList<TreePath> nodes;

	public DnDTreeList(ArrayList<TreePath> nodes)
	{
		// The list is kept as given, so later changes by the caller show through getNodes.
		this.nodes = nodes;
	}

	public ArrayList<TreePath> getNodes()
	{
		return nodes;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DnDTreeList_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DnDTreeList_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Any other flavor throws, so a receiver should check isDataFlavorSupported first.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return this;
	}
}
