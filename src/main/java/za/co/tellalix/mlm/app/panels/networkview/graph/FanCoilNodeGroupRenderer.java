/*
 * Draws a fan coil node group as a picture tile: a gray base image, then a tint for button,
 * cooling or heating, then borders and status text set by the group's saved, live and active
 * flags. A conflict marker, device name, serial number, zone, channel text and temperature and
 * setpoint rows are drawn on top. getRendererComponent must run before paint, because
 * installChildAttributes copies the cell's group, fan coil, zone text and conflict flag into
 * fields that paint then reads. Each view class holds one static instance, so these fields are
 * overwritten for every cell drawn.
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
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;

import za.co.tellalix.bacs.net.data.FanCoilPdo2;
import za.co.tellalix.bacs.net.mlm.FanCoilNode;
import za.co.tellalix.bacs.net.mlm.FanCoilNodeGroup;
import za.co.tellalix.bacs.net.mlm.FanCoilWallStatNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;

public class FanCoilNodeGroupRenderer extends NodeGroupRenderer {
    private LharLogger logger = new LharLogger(FanCoilNodeGroupRenderer.class);

	protected boolean isGroup = false;
	protected Color handleColor = Color.white;
	protected Color graphForeground = Color.black;

	private static final Image diffRed = ResourceManager.getImage("red_fanc.png");
	private static final Image diffGray = ResourceManager.getImage("gray_fanc.png");
	private static final Image diffBlue = ResourceManager.getImage("blue_fanc.png");
	private static final Image diffGreen = ResourceManager.getImage("green_fanc.png");

	private JGraph graph;
	private boolean fahrEn;
	private int flow;
	private double necksize;
	private double flowtemp;
	private int pressure;
	private int type;
	private boolean hasConflict;
	private FanCoilNode curFanCoil = null;
	private FanCoilNodeGroup nodeGroup;
	private String zntxt;

	/**
	 * Attributes are installed before the superclass call, so the superclass and the later paint
	 * see this cell's data. A failure is printed and drawing still goes on with whatever the
	 * fields last held.
	 */
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
		isGroup = DefaultGraphModel.isGroup(graph.getModel(), view.getCell());

		this.graph = graph;

		try {
			installChildAttributes(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.getRendererComponent(graph, view, sel, focus, preview);
	}

	/**
	 * If the group has no fan coil node, type, zntxt and hasConflict are left unchanged and keep
	 * the values from the cell drawn before.
	 */
	protected void installChildAttributes(CellView view) {
		FanCoilWallStatNode wn = null;
		try {
			FanCoilNodeGroupGraphCell nggc = (FanCoilNodeGroupGraphCell) view.getCell();
			nodeGroup = (FanCoilNodeGroup) nggc.getUserObject();
			curFanCoil = nodeGroup.gextFanCoilNode();
			wn = nodeGroup.gextFanCoilWallStatNode();

			if (curFanCoil != null) {
				type = 0;
				int nzone = -1;
				// The workspace returns -1 when there is no live zone. In that case the zone label
				// is cleared, so no zone text is drawn.
				nzone = Workspace.workspace.getLiveZoneForDiffuserNode(curFanCoil.generateUniqueNodeData());
				if (nzone != -1) {
					zntxt = "Z" + nzone;
				} else {
					zntxt = null;
				}

				MasterController mc = Workspace.workspace.gextCurrentLiveOpenMasterController();
				if (mc != null) {
					// Conflicts are only checked once the open master controller has received its
					// routing table. Without a controller, or before the table arrives,
					// hasConflict is false.
					if (mc.state.routingTableReceived) {
						int ii=5; 
						hasConflict = nggc.hasConflict();
					}
					else
						hasConflict = false;
				}
				else
					hasConflict = false;
			}
		} catch (ClassCastException ignore) {
			logger.writeSevere("diffuser renderer",ignore);
		}
	}

	/**
	 * Saves the stroke and colour and puts them back afterwards, so drawing that follows is not
	 * thickened or recoloured. A 10 px stroke is centred on the cell outline at 0,0 and the full
	 * size.
	 */
	protected void paintColorBorder(Graphics g, Color color) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke previousStroke = g2.getStroke();
		Color preColor = g2.getColor();
		int borderStroke = 10;
		g2.setStroke(new BasicStroke(borderStroke));
		g.setColor(color);
		Dimension d = getSize();
		g.drawRect(0, 0, d.width, d.height);
		g2.setStroke(previousStroke);
		g2.setColor(preColor);
	}

	private void drawConflictString(Graphics g2, String message, Color color, int h) {
		// Centring uses the height for both x and y, which assumes a square tile. With h = 100, h
		// becomes 145, so y is 72 - 15 = 57 and x is 72 - width/2 - 25.
		h += 45;
		Color preColor = g2.getColor();
		g2.setColor(color);
		Font fontBackup = g2.getFont();
		Font f = new Font("Dialog", Font.BOLD, 20);
		g2.setFont(f);
		g2.drawString(message, (h / 2) - g2.getFontMetrics().stringWidth(message) / 2 - 25, (h / 2) - 15);
		g2.setColor(preColor);
		g2.setFont(fontBackup);
	}

	protected void paintColorCenter(Graphics g, Color color) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke previousStroke = g2.getStroke();
		Color preColor = g2.getColor();
		int borderStroke = 10;
		g2.setStroke(new BasicStroke(borderStroke));
		g.setColor(color);
		Dimension d = getSize();
		int scaleSize = 10;
		// A square of about one tenth of the size is drawn in the middle. For a 100 by 100 tile,
		// that is a 10 by 10 square at (45, 45).
		int newWidthHeight = d.width / scaleSize;
		g.drawRect(d.width / 2 - newWidthHeight / 2, d.height / 2 - newWidthHeight / 2, d.width / scaleSize, d.height
				/ scaleSize);
		g2.setStroke(previousStroke);
		g2.setColor(preColor);
	}

	private void drawStatusString(Graphics g2, String message, Color color, int h) {
		if (message.equals("Undefined"))
		{
			int a = 5;
			a++;
		}

		Color preColor = g2.getColor();
		g2.setColor(color);
		// The text is centred on half the height. With h = 100 and text 40 px wide, it is drawn at
		// (30, 35).
		g2.drawString(message, (h / 2) - g2.getFontMetrics().stringWidth(message) / 2, (h / 2) - 15);
		g2.setColor(preColor);
	}

	/**
	 * The text is drawn twice: first a white outline (four copies shifted by 1 px), then the real
	 * text in the given colour on top. When isChantxt is true, it is drawn at (w, h + 40).
	 * Otherwise it is centred like the status string, shifted 20 px left and down, and skipped
	 * entirely when conflicted, so it does not overlap the conflict marker.
	 */
	private void drawFullNameString(Graphics g2, String message, Color color, int h, int w, boolean isChantxt, boolean conflicted) {
		if (message.equals("Undefined"))
		{
			int a = 5;
			a++;
		}
		// The 40 px shift applies in both modes. For example, the channel text call passes h10 +
		// 17, so on a 100 px tall tile it lands at y = 10 + 17 + 40 = 67.
		h += 40;
		Graphics g1 = g2;
		Color preColor1 = g2.getColor();
		Dimension d1 = getSize();
		g1.setColor(Color.white);
		Font font2 = g2.getFont();
		Font font = g1.getFont();
		int fsize = font2.getSize();
		g1.setFont(new Font(font.getName(), font.getStyle(), fsize));
		if (!isChantxt) {
			if (!conflicted) {
				drawOutLineString(g1, message, (h / 2) - g2.getFontMetrics().stringWidth(message) / 2 - 20, (h / 2) - 15);
			}
		} else {
			drawOutLineString(g1, message, w, h);
		}
		g2.setColor(color);
		g2.setFont(new Font(font2.getName(), font2.getStyle(), font2.getSize()));
		if (!isChantxt) {
			if (!conflicted) {
				g2.drawString(message, (h / 2) - g2.getFontMetrics().stringWidth(message) / 2 - 20, (h / 2) - 15);
			}
		} else {
			g2.drawString(message, w, h);
		}

	}

	public void drawOutLineString(Graphics g, String msg, int w, int h) {
		g.drawString(msg, w, h + 1);
		g.drawString(msg, w, h - 1);
		g.drawString(msg, w - 1, h);
		g.drawString(msg, w + 1, h);
	}

	public void paint(Graphics g) {
		if (view.isLeaf()) {
			Rectangle2D b = view.getBounds();
			int h = (int) b.getHeight();
			int w = (int) b.getWidth();
			int h10 = h / 10;
			int w10 = w / 10;
			Graphics2D g2 = (Graphics2D) g;

			g2.setColor(Color.black);

			// The gray image is always drawn first. At most one coloured image is then drawn over
			// it, in priority order: button pressed (green), then cooling (blue), then heating
			// (red).
			g2.drawImage(getImage(type, "gray"), 0, 0, graph);

			if (curFanCoil != null) {
				if (curFanCoil.isButtonPressed()) {
					g2.drawImage(getImage(type, "green"), 0, 0, graph);
				}else if (curFanCoil.getOperationStatus() == FanCoilPdo2.OperationStatus.Cooling) {
						g.drawImage(getImage(type, "blue"), 0, 0, graph);
				} 
				else if (curFanCoil.getOperationStatus() == FanCoilPdo2.OperationStatus.Heating) {
					g2.drawImage(getImage(type, "red"), 0, 0, graph);
				}

				// && binds tighter than ||, so the orange border means the group is saved and is
				// either not live or live but inactive.
				if (nodeGroup.saved && !nodeGroup.live || nodeGroup.saved && nodeGroup.live && !nodeGroup.isActive()) {
					paintColorBorder(g, Color.orange);
				}

				if (hasConflict && nodeGroup.live) {
					drawConflictString(g2, "Conflict", Color.red, h);
				}

				// An unsaved but live group gets a light blue border when active and a light gray
				// border when inactive.
				if (!nodeGroup.saved && nodeGroup.live) {
					if (nodeGroup.isActive())
						paintColorBorder(g, Workspace.colorLightBlue);
					else
						paintColorBorder(g, Color.LIGHT_GRAY);
				}

				// ---------------------------------------------------------------------------
				// -- Status String coloring and determination ----------------------
				// ---------------------------------------------------------------------------
				String faultstring = null;
				boolean bshowMFOC = Workspace.workspace.isShowMfOcEnabled;
				Color statusStringColor = Color.black;
				// The five flag conditions below do not overlap, so at most one sets the status. A
				// group that is saved, live and active gets no status word. The unconfigured case
				// also fills the top-left 100 by 100 area with orange.
				if (!nodeGroup.saved && !nodeGroup.live) {
					faultstring = "Unconfigured";
					g2.setColor(Color.orange);
					g2.fillRect(0, 0, 100, 100);
					g2.setColor(Color.black);

				}
				if (nodeGroup.saved && nodeGroup.live && !nodeGroup.isActive()) {
					faultstring = "Inactive";
					statusStringColor = Color.orange;
				}
				if (!nodeGroup.saved && nodeGroup.live && !nodeGroup.isActive()) {
					faultstring = "Inactive";
					statusStringColor = Color.lightGray;
				}
				if (nodeGroup.saved && !nodeGroup.live) {
					faultstring = "Offline";
					statusStringColor = Color.orange;
				}
				if (!nodeGroup.saved && nodeGroup.live && nodeGroup.isActive()) {
					faultstring = "Online";
					statusStringColor = Workspace.colorLightBlue;
				}
				// getOverridStr must not return null. A non-empty override is appended to any
				// status, so "Offline" with override "M" shows "Offline M".
				String manualStr = curFanCoil.getOverridStr();
				if (!manualStr.equals("")) {
					if (faultstring == null)
						faultstring = manualStr;
					else {
						faultstring += " " + manualStr;
					}
				}
				if (faultstring != null) {
					drawStatusString(g2, faultstring, statusStringColor, h);
				}

				// ---------------------------------------------------------------------------
				// -- Full Device Name --------------------------------
				// ---------------------------------------------------------------------------
				drawFullNameString(g2, curFanCoil.getFullDeviceName(), statusStringColor, h, 0, false, hasConflict && nodeGroup.live);
				// ---------------------------------------------------------------------------
				// -- Serial Number -------------------------------------------------------
				// ---------------------------------------------------------------------------
				if (curFanCoil.getSerialNumber() != null)
					g2.drawString(curFanCoil.getSerialNumber().trim(), w10, h10 + 6);
				// ---------------------------------------------------------------------------
				// -- Full Device Zone ----------------------------------------------------
				// ---------------------------------------------------------------------------
				if (zntxt != null)
					g2.drawString(zntxt.trim(), w10 + 64, h10 + 5);
				// ---------------------------------------------------------------------------
				// -- Ch String ----------------------------------------------------------------
				// ---------------------------------------------------------------------------
				if (curFanCoil.getChString() != null){
					 // On a 100 by 100 tile, the channel text goes at x = 10 - 7 = 3, and its y is
					 // 67 after drawFullNameString adds 40.
					 drawFullNameString(g2, curFanCoil.getChString().trim(), statusStringColor, h10+17, w10-7, true,
							false);
				}
				//---------------------------------------------------------------------------------
				// -- Temperature ----------------------------------------------------------------
				//---------------------------------------------------------------------------------
				drawFancoilTempAndSetpointString(curFanCoil, g2,  w10,  h10);
				
				//---------------------------------------------------------------------------------
				// -- Wall Stat Temperature ----------------------------------------------------------------
				//---------------------------------------------------------------------------------
				drawFancoilTempAndSetpointString(nodeGroup.gextFanCoilWallStatNode(), g2,  w10,  h10);
			}

		}
		// The group handle is a raised box with a horizontal bar. A vertical bar is added to make
		// a plus sign only when the view is also a leaf.
		if (isGroup) {
			g.setColor(handleColor);
			g.fill3DRect(handle.x, handle.y, handle.width, handle.height, true);
			g.setColor(graphForeground);
			g.drawRect(handle.x, handle.y, handle.width, handle.height);
			g.drawLine(handle.x + 1, handle.y + handle.height / 2, handle.x + handle.width - 2, handle.y + handle.height
					/ 2);

			if (view.isLeaf()) {
				g.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x + handle.width / 2, handle.y + handle.height
						- 2);
			}
		}

		// A failure in the superclass paint is logged as a warning, so one bad cell does not stop
		// the rest of the graph being drawn.
		try {
			super.paint(g);
		} catch (Exception e) {
			logger.writeWarningInSingleLine("Not able to paint", e);
		}

	}

	/**
	 * Fan coil nodes are passed here too, so they are a kind of FanCoilWallStatNode. A fan coil's
	 * row sits one font line below the top tenth. A wall stat's row sits two lines below, plus 2
	 * px, so the two rows do not overlap.
	 */
	private void drawFancoilTempAndSetpointString(FanCoilWallStatNode curFanCoilOrWallstat, Graphics g2, int tenthOfWidth, int tenthOfHeight){
		if (curFanCoilOrWallstat != null){
			int heightMultiplier = curFanCoilOrWallstat instanceof FanCoilNode ? 1:2;
			int extraToAdd = curFanCoilOrWallstat instanceof FanCoilNode ? 0:2;
				if (curFanCoilOrWallstat.isTemperatureInputInUse()){
					g2.setColor(Color.black);
				}else {
					g2.setColor(Color.gray);
				}
				// The temperature is shown in black when its input is in use. When the input is
				// unused, it is shown in gray, and only if showing disabled sensors is switched
				// on.
				if (curFanCoilOrWallstat.isTemperatureInputInUse() || Workspace.workspace.isShowDisabledSensorEnabled){
					String temp =  LharSystemProperty.fixDecimal(""+curFanCoilOrWallstat.getMeasurement() + curFanCoilOrWallstat.getMeasurementUnit());
					int x = tenthOfWidth;
					int y = tenthOfHeight + (g2.getFontMetrics().getHeight()*heightMultiplier);
					g2.drawString(temp, x,y+extraToAdd);
				}
				if (curFanCoilOrWallstat.isSetpointInputInUse()){
					g2.setColor(Color.black);
				}else {
					g2.setColor(Color.gray);
				}
				String strSetpoint = LharSystemProperty.fixDecimal(""+curFanCoilOrWallstat.getSetpoint() + curFanCoilOrWallstat.getMeasurementUnit());
				// The setpoint is always drawn, right-aligned to nine tenths of the width. With a
				// 100 px width and text 30 px wide, x is 90 - 30 = 60.
				int x = tenthOfWidth*9 - g2.getFontMetrics().stringWidth(strSetpoint); 
				int y = tenthOfHeight + (g2.getFontMetrics().getHeight()*heightMultiplier);
				g2.drawString(strSetpoint, x,y+extraToAdd);
		}
	}

	/**
	 * The colour name alone picks the image, since both type branches return the same four images.
	 * An unknown colour name returns null.
	 */
	private Image getImage(int type, String col) {
		if (type == 1 || type == 2 || type == 3 || type == 5 || type == 6) {
			if (col.equals("gray"))
				return diffGray;
			else if (col.equals("red"))
				return diffRed;
			else if (col.equals("blue"))
				return diffBlue;
			else if (col.equals("green"))
				return diffGreen;

		} else {
			if (col.equals("gray"))
				return diffGray;
			else if (col.equals("red"))
				return diffRed;
			else if (col.equals("blue"))
				return diffBlue;
			else if (col.equals("green"))
				return diffGreen;
		}
		return null;
	}
}
