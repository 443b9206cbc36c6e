/*
 * Draws one JGraph vertex for a PcdNodeGroup as a device tile with a base image, state overlays,
 * coloured borders, status text, labels and a pressure reading with its setpoint. The steps run in
 * a fixed order: installAttributes or getRendererComponent calls installChildAttributes, which
 * copies the group's node values into instance fields, and paint then draws only from those
 * fields. Because one renderer is reused for every cell, the fields always hold the most recently
 * installed cell. Group cells also get a small expand handle at the top-left corner, and that
 * square is the only hit region.
 */
package za.co.tellalix.mlm.app.panels.networkview.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.VertexView;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.PcdNode;
import za.co.tellalix.bacs.net.mlm.PcdNodeGroup;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ResourceManager;

public class PcdNodeGroupRenderer extends NodeGroupRenderer {
	private LharLogger logger = new LharLogger(PcdNodeGroupRenderer.class);
	/**
	 * Static, so every renderer shares one 9x9 square at the origin; paint draws it and
	 * inHitRegion tests against it.
	 */
	public static Rectangle handle = new Rectangle(0, 0, 9, 9);
	protected boolean isGroup = false;
	protected Color handleColor = Color.white, graphForeground = Color.black;

	private boolean motoroc, motorf, heat, cool, init, haveTemp, tempEn, sp1En;
	private int temp, sp1;
	private String serialtxt, chtxt, lptxt, zntxt, fullName;
	private boolean wink, man, active, saved;
	private boolean haveFlow, haveTemp2, tempEn2, sp1En2;
	private double temp2, sp1Second, sp2;
	private boolean sp2En2;
	private double sp2Second;
	private static final Image pcdWhite = ResourceManager.getImage("pcd_white.png");
	private static final Image pcdBlack = ResourceManager.getImage("pcd_black.png");
	private static final Image pcdGreen = ResourceManager.getImage("pcd_green.png");
	private static final Image pcdYellow = ResourceManager.getImage("pcd_yellow.png");
	private JGraph graph;
	private boolean fahrEn;
	private int flow;
	private double necksize, flowtemp;
	private int pressure, type;
	private boolean live;
	private String tempUnit;
	private boolean hasConflict;
	private boolean overridden;

	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean selected, boolean hasFocus, boolean preview) {
		// Worked out before the install so that paint knows whether to draw the handle for this
		// cell.
		this.isGroup = DefaultGraphModel.isGroup(graph.getModel(), view.getCell());
		this.graph = graph;
		// If the install fails, the stack trace is printed and rendering goes on with whatever
		// fields were already set.
		try {
			this.installChildAttributes(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.getRendererComponent(graph, view, selected, hasFocus, preview); // Return Renderer

	}

	@Override
	protected void installChildAttributes(CellView view) {
		PcdNode node = null;
		try {
			// A cell or user object of the wrong type throws ClassCastException, which is logged
			// below as severe, possibly after some fields were already updated.
			PcdNodeGroupGraphCell cell = (PcdNodeGroupGraphCell) view.getCell();
			PcdNodeGroup g = (PcdNodeGroup) cell.getUserObject();
			node = g.gextPcdNode();
			// With no node, every field keeps the previous cell's values.
			if (node == null) {
				return;
			}
			this.type = node.getDiffuserType();
			this.serialtxt = node.getSerialNumber();
			this.chtxt = node.getChString();
			this.lptxt = node.getLpString();
			this.fullName = node.getFullDeviceName();
			int z = -1;
			// The zone lookup is keyed by the node's unique data; -1 means no zone, which makes
			// zntxt null so the zone label is skipped.
			int z2 = Workspace.workspace.getLiveZoneForDiffuserNode(node.generateUniqueNodeData());
			MasterController pmc = Workspace.workspace.gextCurrentLiveOpenMasterController();
			// The conflict flag is read from the cell only while a live master controller is open
			// and its routing table has arrived; otherwise it is cleared.
			if (pmc != null && pmc.state.routingTableReceived) {
				int h = 5;
				hasConflict = cell.hasConflict();
			} else {
				hasConflict = false;
			}
			if (z2 != -1) {
				this.zntxt = "Z" + z2;
			} else {
				this.zntxt = null;
			}
			this.active = g.isActive();
			this.saved = g.saved;
			this.live = g.live;
			this.motoroc = node.isMotorOverCurrent();
			this.motorf = node.isMotorFault();
			this.wink = node.isButtonPressed();
			this.init = node.isMotorInitializing();

			if (true) {
				this.haveTemp = true;
				this.tempUnit = "Pa";
				this.tempEn = true;
				this.sp1En = true;
				// The pressure and setpoint are cut to int and shown with "Pa", so 12.7 becomes
				// "12Pa".
				this.temp = (int) node.getPressureFromPdo2();
				this.sp1 = (int) node.getPressureSetpointFromPdo2();
			}
		} catch (ClassCastException e) {
			logger.writeSevere("diffuser renderer", e);

		}
	}

	/**
	 * The 10px stroke is centred on the component's outline, so only its inner part shows. The old
	 * stroke and colour are put back so later drawing is unaffected.
	 */
	protected void paintColorBorder(Graphics g, Color alertColor) {
		Graphics2D g2d = (Graphics2D) g;
		Stroke bs = g2d.getStroke();
		Color pc = g2d.getColor();
		g2d.setStroke(new BasicStroke(10.0f));
		g.setColor(alertColor);
		Dimension size = this.getSize();
		g.drawRect(0, 0, size.width, size.height);
		g2d.setStroke(bs);
		g2d.setColor(pc);
	}

	/**
	 * The text is centred on (temp + 45) / 2, shifted 25 left, in bold 20pt; for a height of 100,
	 * temp1 is 145, the centre x is 72 - 25 = 47 and y is 57.
	 */
	private void drawConflictString(Graphics g, String t, Color color, int temp) {
		int temp1 = temp + 45;
		Color c2 = g.getColor();
		g.setColor(color);
		Font f = g.getFont();
		g.setFont(new Font("Dialog", Font.BOLD, 20));
		g.drawString(t, temp1 / 2 - g.getFontMetrics().stringWidth(t) / 2 - 25, temp1 / 2 - 15);
		g.setColor(c2);
		g.setFont(f);
	}

	/**
	 * Draws a square of side width/10 at the centre, so a 100x100 tile gets a 10x10 box at
	 * (45,45).
	 */
	protected void paintColorCenter(Graphics g, Color alertColor) {
		Graphics2D g2d = (Graphics2D) g;
		Stroke bs = g2d.getStroke();
		Color pc = g2d.getColor();
		g2d.setStroke(new BasicStroke(10.0f));
		g.setColor(alertColor);
		Dimension size = this.getSize();
		int i = 10;
		int s10 = size.width / i;
		g.drawRect(size.width / 2 - s10 / 2, size.height / 2 - s10 / 2, size.width / i, size.height / i);
		g2d.setStroke(bs);
		g2d.setColor(pc);
	}

	private void drawString(Graphics g, String t, int x, int y, Color color) {
		Color c2 = g.getColor();
		g.setColor(color);
		g.drawString(t, x, y);
		g.setColor(c2);
	}

	/**
	 * Like drawConflictString, but with +40 and a 20 left shift in the current font; for a height
	 * of 100 the centre x is 50 and y is 55.
	 */
	private void drawFullNameString(Graphics g, String t, Color color, int temp) {
		int temp1 = temp + 40;
		Color c2 = g.getColor();
		g.setColor(color);
		Font testFont = g.getFont();

		g.drawString(t, temp1 / 2 - g.getFontMetrics().stringWidth(t) / 2 - 20, temp1 / 2 - 15);
		g.setColor(c2);
	}

	@Override
	public void paint(Graphics dlev) {
		if (this.view.isLeaf()) {
			Rectangle2D r = this.view.getBounds();
			int temp = (int) r.getHeight();
			int nBBU = (int) r.getWidth();
			// One tenth of the width (nBBU) and of the height (dlev2) serve as margins for all
			// text, so a 100-wide tile starts text at x = 10.
			nBBU = nBBU / 10;
			int dlev2 = temp / 10;
			Graphics2D g = (Graphics2D) dlev;
			// The white image is always drawn first, and the state overlays below paint over it.
			g.drawImage(getImage("white"), 0, 0, graph);
			
			if (wink) {
				g.drawImage(getImage("green"), 0, 0, graph);
			} else {
				if (this.init) {
					g.drawImage(getImage("black"), 0, 0, graph);
				}
				if (this.man && !overridden) {
					g.drawImage(getImage("yellow"), 0, 0, graph);
				}
				if (this.man && overridden) {
					g.drawImage(getImage("white"), 0, 0, graph);
				}
			}

			// Orange border when the group is saved but offline, or saved and live but inactive.
			if ((saved && !live) || (saved && live && !active)) {
				paintColorBorder(dlev, Color.orange);
			}
			if (hasConflict && live) {
				drawConflictString(g, "Conflict", Color.red, temp);
			}
			if (!saved && live) {
				if (active) {
					paintColorBorder(dlev, Workspace.colorLightBlue);
				} else {
					paintColorBorder(dlev, Color.LIGHT_GRAY);
				}
			}

			int textOffset = 5;
			// Later assignments overwrite earlier ones: MF beats OC, and the lifecycle states
			// overwrite both. A saved, live and active group keeps only the motor status, or none.
			String status = null;
			if (Workspace.workspace.isShowMfOcEnabled) {
				if (motoroc) {
					status = "OC";
				}
				if (motorf) {
					status = "MF";
				}
			}
			Color statusColor = Color.black;
			if (!saved && !live) {
				status = "Unconfigured";
				// An unconfigured tile gets an orange fill over its fixed top-left 100x100 area
				// before the text is drawn.
				g.setColor(Color.orange);
				g.fillRect(0, 0, 100, 100);
				g.setColor(Color.black);
			}
			if (saved && live && !active) {
				status = "Inactive";
				statusColor = Color.orange;
			}
			if (!saved && live && !active) {
				status = "Inactive";
				statusColor = Color.lightGray;
			}
			if (saved && !live) {
				status = "Offline";
				statusColor = Color.orange;
			}
			if (!saved && live && active) {
				status = "Online";
				statusColor = Workspace.colorLightBlue;
			}
			if (status != null) {
				// Centred at a fixed row 81, using the text width and an outline so it stays
				// readable over the fill.
				drawStringWithOutline(g, status, statusColor, -2, 81, temp, DiffuserNodeGroupRenderer.HorizontalDrawOptions.CenterUsingTextWidth, 15);
			}
			
			if (fullName != null) {
				drawFullNameString(g, fullName, statusColor, temp);
			}
			

			if (serialtxt != null) {
				drawString(g, serialtxt.trim(), nBBU, dlev2 + textOffset + 1, statusColor);
			}
			if (zntxt != null) {
				drawString(g, zntxt.trim(), nBBU + 64, dlev2 + textOffset, statusColor);
			}
			

			if (chtxt != null) {
				drawString(g, chtxt.trim(), nBBU - 7, dlev2 + 55, statusColor);
			}
			if (lptxt != null) {
				drawString(g, lptxt.trim(), nBBU + 67, dlev2 + 55, statusColor);
			}

			if (haveTemp) {
				if (tempEn) {
					// An enabled reading is drawn in black; a disabled one is drawn in gray, and
					// only when the workspace option to show disabled sensors is on.
					this.drawString(g, temp + this.tempUnit, nBBU, dlev2 + g.getFontMetrics().getHeight(), Color.black);
				} else {
					if (Workspace.workspace.isShowDisabledSensorEnabled)
						this.drawString(g, temp + this.tempUnit, nBBU, dlev2 + g.getFontMetrics().getHeight(), Color.gray);
				}
				String sp1S = null;
				if (sp1En) {
					sp1S = sp1 + "";
				}
				if (sp1S != null) {
					sp1S = sp1S + this.tempUnit;
					// Right-aligned to nine tenths of the width: x = 9 * nBBU - text width.
					this.drawString(g, sp1S, nBBU * 9 - g.getFontMetrics().stringWidth(sp1S), dlev2 + g.getFontMetrics().getHeight(), Color.black);
				}
			}
			if (haveTemp2) {
				if (tempEn2) {
					this.drawString(g, temp2 + this.tempUnit, nBBU, dlev2 + g.getFontMetrics().getHeight() * 2, Color.black);
				} else {
					if (Workspace.workspace.isShowDisabledSensorEnabled)
						this.drawString(g, temp2 + this.tempUnit, nBBU, dlev2 + g.getFontMetrics().getHeight() * 2, Color.gray);
				}
				String sp1S = null;
				if (sp1En2) {
					sp1S = sp1Second + "";
				}
				// When both second setpoints are enabled, sp2Second replaces sp1Second.
				if (sp2En2) {
					sp1S = sp2Second + "";
				}
				if (sp1S != null) {
					sp1S = sp1S + this.tempUnit;
					this.drawString(g, sp1S, nBBU * 9 - g.getFontMetrics().stringWidth(sp1S), dlev2 + g.getFontMetrics().getHeight() * 2, Color.black);
				}
			}
			if (haveFlow) {
				drawString(g, pressure + "Pa", nBBU, dlev2 + g.getFontMetrics().getHeight() * 2 + 12, Color.black);
			}

		}

		// The handle always gets its horizontal stroke; the vertical stroke that makes a plus sign
		// is added only for leaf views.
		if (this.isGroup) {
			// Fill Handle
			dlev.setColor(handleColor);
			dlev.fill3DRect(handle.x, handle.y, handle.width, handle.height, true);
			// Draw left-right line
			dlev.setColor(graphForeground);
			dlev.drawRect(handle.x, handle.y, handle.width, handle.height);
			dlev.drawLine(handle.x + 1, handle.y + handle.height / 2, handle.x + handle.width - 2, handle.y + handle.height / 2);
			// Draw north-south line for a leaf
			if (this.view.isLeaf()) {
				dlev.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x + handle.width / 2, handle.y + handle.height - 2);
			}
		}
		// A failure in the inherited painting is logged as a warning instead of being thrown, so
		// one bad cell does not stop the graph from painting.
		try {
			super.paint(dlev);
		} catch (Exception e) {
			logger.writeWarningInSingleLine("Not able to paint", e);
		}
	}

	/**
	 * Maps a colour name to one of the four preloaded images; any other name gives null.
	 */
	private Image getImage(String string) {
		if (string.equals("white")) {
			return pcdWhite;
		} else if (string.equals("black")) {
			return pcdBlack;
		} else if (string.equals("green")) {
			return pcdGreen;
		} else if (string.equals("yellow")) {
			return pcdYellow;
		} else {
			return null;
		}
	}

	@Override
	protected void installAttributes(CellView view) {
		// The view is cached and the child values are copied before the super call runs.
		this.view = (VertexView) view; // Cache View
		this.installChildAttributes(view);
		super.installAttributes(view);
	}

	@Override
	public boolean inHitRegion(Point2D p) {
		// Only the handle square counts as a hit, tested in the renderer's own coordinates.
		return handle.contains(p.getX(), p.getY());
	}

}
