/*
 * Abstract renderer base that fills a header label with a node's type name, a status suffix and a
 * status colour.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;

import javax.swing.JLabel;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.Ref;

public abstract class MlmRenderer extends JPanelRenderer {

	/**
	 * Offline takes precedence over inactivity. An offline node shows "Offline" whether or not it
	 * is active, and only an active, online node gets no suffix.
	 */
	private String getActiveOrOfflineStr(Node node) {
		if (node.isActive() && !node.isOffline())
			return null;
		if (node.isOffline())
			return "Offline";
		else
			return "Inactive";
	}

	/**
	 * Uses the same precedence as the text: the offline colour first, then the control colour for
	 * active nodes, otherwise the inactive colour.
	 */
	private Color getActiveOrOfflineColor(Node node) {
		if (node.isOffline()) {
			return Workspace.colorOfflineBright;
		}
		if (node.isActive()) {
			return Workspace.colorControl;
		}
		return Workspace.colorInactiveBright;
	}

	/**
	 * Both branches take the node's getNodeTypeName, then append any status suffix. For example,
	 * type name T on an inactive, online node becomes "T (Inactive)".
	 */
	private String getNodeTypeNameDescriptive(Node node) {
		String typeName = null;
		if (node instanceof DiffuserNode) {
			DiffuserNode diffuser = (DiffuserNode) node;
			String diffuserTypeStr = diffuser.getNodeTypeName();
			typeName = diffuserTypeStr;
		} else {
			typeName = node.getNodeTypeName();
		}
		new Ref(null);
		new Ref(null);
		String activeOrOfflineStr = getActiveOrOfflineStr(node);
		if (activeOrOfflineStr != null) {
			typeName = String.format("%1$s (%2$s)", typeName,
					activeOrOfflineStr);
		}
		return typeName;
	}

	public void setLblHeader(Node node, JLabel lblHeader) {
		Color b = getActiveOrOfflineColor(node);

		String typeName = getNodeTypeNameDescriptive(node);

		// The background colour only shows if the label is opaque, and this method does not set
		// that.
		lblHeader.setBackground(b);
		lblHeader.setText(typeName);

	}

}
