/*
 * Supplies a tree cell editor that hands each edit to a fresh SdoEditorPanel. The panel is built
 * from the node editor panel, the tree's current editing path and this editor. The editor itself
 * returns no value.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

import za.co.tellalix.mlm.app.panels.networkview.NodeEditorPanel;
import za.co.tellalix.mlm.app.panels.networkview.SdoEditorPanel;

public class SdoEditor extends AbstractCellEditor implements TreeCellEditor {
	
	private SdoEditorPanel editorComponet;
	private NodeEditorPanel nep;
	public SdoEditor(NodeEditorPanel nnep) {
		nep = nnep;
	}

	
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		editorComponet = new SdoEditorPanel(nep, tree.getEditingPath(), this);
		return editorComponet;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

}
