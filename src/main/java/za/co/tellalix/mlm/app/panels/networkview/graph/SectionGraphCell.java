/*
 * Represents a section as a graph cell. The Section is the cell's user object. New cells start
 * non-opaque at bounds (100, 100, 100, 100) and get an orange border and bold label font scaled
 * from the section's border thickness. The label falls back to "Section" when the section's text
 * is empty.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.swing.border.LineBorder;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

import za.co.tellalix.mlm.app.services.Section;

public class SectionGraphCell extends DefaultGraphCell {


	public SectionGraphCell(Section section) {
		super(section);

		setDefaults();
		// Defaults come first so the thickness-based border and font are added to the same
		// attribute map.
		setBorderThickness(section.graphBorderThickness);
	}

	private void setDefaults() {

		GraphConstants.setBounds(getAttributes(), new Rectangle2D.Double(100, 100, 100, 100));

		GraphConstants.setOpaque(getAttributes(), false);

	}

	/**
	 * Falls back to "Section" so an empty section name still gives a visible label.
	 */
	public String toString(){

		if (super.toString().equals("")) {
			return "Section";
		} else {
			return super.toString();
		}
	}

	public Section getSection() {
		return (Section)super.getUserObject();
	}


	/**
	 * The font size is thickness times 1.6, truncated. For example, thickness 5 gives an orange
	 * 5-pixel border with 8-point bold text.
	 */
	public void setBorderThickness(int thikness) {
		LineBorder lb = new LineBorder(Color.orange, thikness);
		GraphConstants.setBorder(getAttributes(), lb);
		GraphConstants.setFont(getAttributes(), 
				GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD, (int)(thikness*1.6)));

	}
}
