/*
 * Mutable record of a node's serial, x/y position, onboard and wallstat flags and node type, which
 * defaults to Diffuser. The position is held in the fields x and y; getPosition is marked
 * XmlTransient so that JAXB mapping skips it.
 */
package za.co.tellalix.mlm.app.services;

import java.awt.geom.Point2D;

import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.mlm.NodeType;

public class DiffuserDescriptor{
	public String serial;
	public double x;
	public double y;
	public boolean hasOnboard;
	public boolean hasWallstat;
	public NodeType.NodeTypes nodeType = NodeType.NodeTypes.Diffuser;


	public DiffuserDescriptor() {

	}

	/**
	 * A null position throws NullPointerException in setPosition.
	 */
	public DiffuserDescriptor(String serial, Point2D position, NodeType.NodeTypes type) {
		this.serial = serial;
		this.setPosition(position);
		this.nodeType = type;
	}

	public String getSerial() {
		return serial;
	}

	
	@XmlTransient
	public Point2D getPosition() {
		// Returns a new point on each call, so changing it does not move the descriptor.
		return new Point2D.Double(this.x, this.y);
	}
	public void setPosition(Point2D position) {
		this.x = position.getX();
		this.y = position.getY();
	}


}
