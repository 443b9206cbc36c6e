/*
 * Draws an access point group cell in the network graph. installChildAttributes copies the group's
 * state and its access point node's state into fields, and paint then draws only from those
 * fields. Both getRendererComponent and installAttributes refresh the fields before the superclass
 * sets up painting. The saved, live and active flags choose the border colour and the status
 * label. Serial, zone, channel, name, battery and signal markers sit at positions scaled from the
 * cell bounds. Group cells also get a small expand/collapse handle at the top-left, and
 * inHitRegion tests against that same rectangle.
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

import za.co.tellalix.bacs.net.mlm.AccessPointNode;
import za.co.tellalix.bacs.net.mlm.AccessPointNodeGroup;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ResourceManager;

/**
 * Renderer for AccessPoint node groups.
 */
public class AccessPointNodeGroupRenderer extends NodeGroupRenderer {
  private LharLogger logger = new LharLogger(AccessPointNodeGroupRenderer.class);
	
	/** 
	 * The 'handle' or rectangle on the NodeGroup that shows you can expand/collapse the children
	 */
	public static Rectangle handle = new Rectangle(0, 0, 9, 9);

	/** Is this cell a group? */
	protected boolean isGroup = false;
	/** Colour of handle - solid */
	protected Color    handleColor = Color.white;
	/** contains the main graph settings for the foreground colour */
	protected Color    graphForeground = Color.black;

  private boolean motoroc;
  private boolean motorf;
  private boolean heat;
  private boolean cool;
  private boolean haveTemp;
  private String temp;
  private String sp1;
  private boolean batteryLowEnabled;
  private boolean rssiLowEnabled;
  /**
   * Each of these text fields is set to null when the group has no access point node, and paint
   * skips any that is null.
   */
  private String serialtxt;
  private String chtxt;
  private String lptxt;
  private String zntxt;

  private String fullName;
  
  /**
   * Copied from the group on each install; paint derives the border and status label from the
   * combination of active, saved and live.
   */
  private boolean active;
  private boolean saved;
  
  private boolean haveFlow;
  private boolean haveTemp_2;
  private boolean tempEn_2;
  private boolean sp1En_2;
  private double temp_2;
  private double sp1_2;
  private double sp2;
  private boolean sp2En_2;
  private double sp2_2;

  /**
   * Loaded once and shared by all instances; it is drawn as the background of every leaf cell.
   */
  private static final Image apWhite = ResourceManager.getImage("ap_white.png");
	/**
	 * Stored on each getRendererComponent call and passed as the image observer when the
	 * background is drawn.
	 */
	private JGraph nvgraph;

  private boolean fahrEn;
	  

	
	
	
	@Override
	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
		// Decided per call; only group cells get the expand/collapse handle in paint.
		isGroup = DefaultGraphModel.isGroup(graph.getModel(), view.getCell());
		
		this.nvgraph = graph;

		try {
		  // Any exception from installing is printed and swallowed, so rendering continues with
		  // whatever field values are already present.
		  installChildAttributes(view);
		} catch (Exception ex) {
		  ex.printStackTrace();
		}
		
		return super.getRendererComponent(graph, view, sel, focus, preview);
	}
	
	@Override
	protected void installChildAttributes(CellView view) {
		
	  AccessPointNodeGroup groupData = null;
	  try {
	    // Any other cell type throws ClassCastException here, which is logged below, and the
	    // fields keep their previous values.
	    AccessPointNodeGroupGraphCell cell = (AccessPointNodeGroupGraphCell)view.getCell();
	    groupData = (AccessPointNodeGroup)cell.getUserObject();
	    connectionCountStr = groupData.getConnectionCountString();
	    AccessPointNode accessPointNode = groupData.gextAccessPointNode();

	    // With no access point node, the text fields are cleared and only the group state is
	    // taken.
	    if (accessPointNode != null) {
	      
	      
	      this.serialtxt = accessPointNode.getSerialNumber();
	      this.chtxt     = accessPointNode.getChString();
	      this.lptxt     = accessPointNode.getLpString();

	      this.fullName  = accessPointNode.getFullDeviceName();
	      
	      
	      int zone = -1;
	      int routerType = 5;
	      // -1 means no live zone and leaves zntxt null; zone 12 gives "Z12".
	      zone = Workspace.workspace.getLiveZoneForDiffuserNode(accessPointNode.generateUniqueNodeData());

        MasterController mcf = Workspace.workspace.gextCurrentLiveOpenMasterController();
  	    // The conflict flag is taken from the cell only once the live master controller has its
  	    // routing table; otherwise it is cleared so no conflict text is drawn.
  	    if (mcf != null && mcf.state.routingTableReceived) {
  	      routerType = 5;
  	      this.hasConflict = cell.hasConflict();
  	      if (this.hasConflict) {
  	      }
  	    } else{
  	      this.hasConflict = false;
  	    }
	      
	      if (zone != -1) {
	        this.zntxt = "Z"+zone;
	      }else{
	        this.zntxt = null;
	      }
	      
        this.active     = groupData.isActive();
        
        this.saved = groupData.saved; 
        this.live = groupData.live;

        // Turns on the battery and signal row in paint; temp and sp1 carry status codes, not
        // temperatures.
        haveTemp = true;

        this.tempUnit = "";
        
        // Battery status

        batteryLowEnabled = true;
        rssiLowEnabled    = true;
        
        // paint compares these codes in lower case and gives "B_L" and "R_L" a red background.
        temp = accessPointNode.isBatteryHigh().booleanValue() ? "B_H" : "B_L";
        
        sp1 = accessPointNode.isRssiHigh().booleanValue() ? "R_H" : "R_L";

      } else {
        // Clears every text field and hides the battery row, but still copies the group state so
        // the border and status label are drawn.
        this.serialtxt = null;
        this.chtxt     = null;
        this.lptxt     = null;
        this.fullName  = null;
        this.zntxt     = null;
        this.hasConflict = false;
        this.haveTemp  = false;
        this.active    = groupData.isActive();
        this.saved     = groupData.saved;
        this.live      = groupData.live;
      }

	    
	    
	  } catch (ClassCastException ex) {
	    logger.writeSevere("AccessPoint renderer", ex);
	  }

	}	
	
	
		
	/**
	 * Paint a colour rectangle around the edge
	 * @param g
	 * @param c
	 */
	protected void paintColorBorder(Graphics g, Color c) {
		Graphics2D g2 = (Graphics2D) g;
		
		Stroke stroke = g2.getStroke();
		Color oldcolor = g2.getColor();
		
		// A 10-pixel stroke is centred on the outline at the component edges, so about half of it
		// falls inside the cell. The old stroke and colour are restored so later drawing is not
		// affected.
		g2.setStroke(new BasicStroke(10));
		g.setColor(c);
		Dimension d = getSize();
		g.drawRect(0, 0, d.width, d.height);
		
		g2.setStroke(stroke);
		g2.setColor(oldcolor);
	}
	
	
	private void drawConflictString(Graphics g, String str, Color color, int width) {
    int fonti2 = 20;
    width += 45; 
    Color oldcolor = g.getColor();
    g.setColor(color);
    Font oldf = g.getFont();
    g.setFont(new Font("Dialog", Font.BOLD, fonti2));
    // paint passes the cell height as width. For a height of 100, width becomes 145, so x = 72 -
    // textWidth/2 - 25 and y = 57.
    g.drawString(str, (width/2)-(g.getFontMetrics().stringWidth(str)/2)-25, (width/2)-15); 
    
    g.setColor(oldcolor);
    g.setFont(oldf);
	}
	
	
	/**
	 * Paint a coloured rectangle around the center of the cell.
	 * @param g
	 * @param c
	 */
	protected void paintColorCenter(Graphics g, Color c) {
		Graphics2D g2 = (Graphics2D) g;
		
		Stroke stroke = g2.getStroke();
		Color oldcolor = g2.getColor();
		
		g2.setStroke(new BasicStroke(10));
		g.setColor(c);
		Dimension d = getSize();
    final int yfrac = 10;; 
		int unit = d.width / yfrac;
		// Example for a 100x80 cell: unit is 10, so the rectangle is drawn at (45,35) with size
		// 10x8.
		g.drawRect((d.width/2) - unit/2, (d.height/2) - unit/2, d.width/yfrac, d.height/yfrac);
		g2.setStroke(stroke);
		g2.setColor(oldcolor);
	}

	  
  private void drawFullNameString(Graphics g, String str, Color color, int width) {
    width += 40;
    Color oldcolor = g.getColor(); 
    g.setColor(color);
    g.getFont();
    
    // For a height of 100, x = 50 - textWidth/2 and y = 55. Only the colour is restored, because
    // the font is not changed here.
    g.drawString(str, (width/2)-(g.getFontMetrics().stringWidth(str)/2)-20, (width/2)-15); 
    
    g.setColor(oldcolor);
  }

  
	@Override
	public void paint(Graphics g) {
        // Text and markers are drawn only for leaf views, while the handle and super.paint run for
        // every view.
        if (view.isLeaf()) {

            Rectangle2D rc = view.getBounds();
            int h = (int) rc.getHeight();
            int w = (int) rc.getWidth();
            // th and tw are tenths of the bounds, e.g. 10 and 10 for a 100x100 cell; all text
            // positions below are offsets from them.
            int th = h/10;
            int tw = w/10;
            
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.black);

            // Drawn first so every border and text drawn after it lies on top.
            g2.drawImage(getImage("white"), 0, 0, nvgraph);
            
            // An orange border marks a saved node that is offline, or live but inactive; an
            // unsaved live node gets light blue if active and light grey if not.
            if (saved && !live || saved && live && !active) {
              paintColorBorder(g, Color.orange);
            } 
            
            if (hasConflict && live) {
            	String temp_text = "Conflict";

            	drawConflictString( g2, temp_text, Color.red, h); 
            }

            if (!saved && live) {
              if (active) {
              	paintColorBorder(g, Workspace.colorLightBlue);
              } else {
            	paintColorBorder(g, Color.LIGHT_GRAY);
              }
            }

            String activeString = null;
            
            if (Workspace.workspace.isShowMfOcEnabled) {
            	if (motoroc) {
            		activeString = "OC";
            	}
            	if (motorf) {
            		activeString = "MF";
            	}
            }
            
            Color activeOK = Color.black;
            
            // The five state checks exclude one another, so at most one sets the label. A saved,
            // live, active node matches none of them and keeps only the MF or OC label, if any.
            // Unconfigured nodes get an orange 100x100 block over the top-left of the background.
            if (!this.saved && !this.live) {
            	activeString = "Unconfigured";
            	activeOK = Color.black;
            	g2.setColor(Color.orange);
            	int t= 100;
            	g2.fillRect(0, 0, t, t);
            	g2.setColor(Color.black);
            }
            
            if (this.saved && this.live && !this.active) {
            	activeString = "Inactive";
            	activeOK = Color.orange;
            }
            if (!this.saved && this.live && !this.active) {
            	activeString = "Inactive";
            	activeOK = Color.lightGray;
            }
            
            if (this.saved && !this.live) {
            	activeString = "Offline";
            	activeOK = Color.orange;
            }

            if (!this.saved && this.live && this.active) {
            	activeString = "Online";
            	activeOK = Workspace.colorLightBlue;
            }
          
          // Append connection info if it has been set
          if (!connectionCountStr.equals("")) {
            if (activeString == null) {
              activeString = connectionCountStr;
            } else {
              activeString += (" " + connectionCountStr);
            }
          }
          
          if (activeString != null) {
        	  // The status line sits at y 81, centred by text width, in the status colour.
        	  drawStringWithOutline(g2, activeString, activeOK, -2, 81, h, DiffuserNodeGroupRenderer.HorizontalDrawOptions.CenterUsingTextWidth, 15);
          }

				if ("12113156".equals(serialtxt)) {
					String U123 = "\uc0ac\uc9c4 \uc0d8\ud50c";
					byte num[] = new byte[fullName.length()];
					int w2=0;
					for (char c : fullName.toCharArray() ) {
						num[w2++] = (byte)c;
					}
				}

            // Uses the same colour as the status label; the height is passed as width.
            if (fullName != null) drawFullNameString(g2, fullName, activeOK, h);

            // For a 100x100 cell the serial is drawn at (10,16), the zone at (74,15) and the
            // channel at (3,65).
            if (serialtxt != null) 
            	g2.drawString(this.serialtxt.trim(), tw,th+6);

             if (zntxt != null) g2.drawString(zntxt.trim(), tw+64,th+5);
          if (chtxt != null) g2.drawString(chtxt.trim(), tw-7, th+55);


            if (haveTemp) {
                if (batteryLowEnabled) {
                	g2.setColor(Color.black);
                } else {
                	g2.setColor(Color.gray);
                }
                
                if (batteryLowEnabled) {
                // A low battery gets a red box behind its text, starting at th+6 and sized from
                // the text bounds; the text itself sits one font height below th.
                if (temp.toLowerCase().equals("b_l"))  {
                  Rectangle2D r2 = g2.getFontMetrics().getStringBounds(temp, g2);
                  g2.setColor(Color.red);
                  g2.fillRect(tw, th+6, (int)r2.getWidth()+1, (int)r2.getHeight()-2);
                  g2.setColor(Color.black);
                }
                  g2.drawString(temp, tw, th+g2.getFontMetrics().getHeight());
                } else if (Workspace.workspace.isShowDisabledSensorEnabled) {
                	g2.drawString(temp + tempUnit, tw, th+g2.getFontMetrics().getHeight());
                }
                
                String data = null;
                
                g2.setColor(Color.black);
              
                if (rssiLowEnabled) {
                	data = sp1 + "";
                }
              
                if (data != null) {
                  if (data.toLowerCase().equals("r_l")) {
                    Rectangle2D r2 = g2.getFontMetrics().getStringBounds(data, g2);
                    g2.setColor(Color.red);
                    // Signal text is right-aligned so it ends at tw*9, i.e. 90 for a width of 100,
                    // and its red box starts at the same left edge as the text.
                    g2.fillRect((tw*9)-g2.getFontMetrics().stringWidth(data), th+6, (int)r2.getWidth()+1, (int)r2.getHeight()-2);
                    g2.setColor(Color.black);
                  }
                  
                  String tempStr = data + tempUnit;
                  g2.drawString(tempStr, (tw*9)-g2.getFontMetrics().stringWidth(tempStr), th+g2.getFontMetrics().getHeight());
                }
            }

            // Additional WallStat temperatures and set points
            
            if (haveTemp_2) {
                 
              if ( tempEn_2 ) {
                 g2.setColor(Color.black);
              } else {
             	  g2.setColor(Color.gray);
              }

              if (tempEn_2) g2.drawString(temp_2 +tempUnit, tw, th+g2.getFontMetrics().getHeight()*2);
              else if (Workspace.workspace.isShowDisabledSensorEnabled) g2.drawString(temp_2 + tempUnit, tw, th+g2.getFontMetrics().getHeight()*2);
              
              String data = null;
              
              g2.setColor(Color.black);
              
              if ( sp1En_2 ) {
            	  data = sp1_2 + "";
              }
              if ( sp2En_2 ) {
            	  data = sp2_2 + "";
              }

              if (data != null) {
            	  String tempStr = data + tempUnit;
                  g2.drawString(tempStr, (tw*9)-g2.getFontMetrics().stringWidth(tempStr), th+g2.getFontMetrics().getHeight()*2);
              }
            }
            
            
            if (haveFlow) {
                g2.drawString(pressure + "Pa", tw, th+g2.getFontMetrics().getHeight()*2+12);
          }
        }		
		
    	
		// The handle is a 9x9 raised box with a horizontal line. A vertical line is added when the
		// view is a leaf, turning the minus into a plus.
		if (isGroup) {
			g.setColor(handleColor);
			g.fill3DRect(handle.x, handle.y, handle.width, handle.height,
					true);
			g.setColor(graphForeground);
			g.drawRect(handle.x, handle.y, handle.width, handle.height);
			g.drawLine(handle.x + 1, handle.y + handle.height / 2,
					handle.x + handle.width - 2, handle.y + handle.height / 2);
			if (view.isLeaf())
				g.drawLine(handle.x + handle.width / 2, handle.y + 1,
						handle.x + handle.width / 2, handle.y + handle.height - 2);
		}
		try {
			// Failures in the superclass painting are only logged as a warning and are not passed
			// on.
			super.paint(g);
			
		} catch (Exception ex) {
		  logger.writeWarningInSingleLine("Not able to paint", ex);
		}
		
	}

	private Image getImage(String name) {
		// Only "white" maps to an image; any other name gives null.
		if (name.equals("white")) return apWhite;
		return null;
	}

	protected void installAttributes(CellView view) {
		// The view must be set before installChildAttributes runs, and the child fields are filled
		// before the superclass installs its own attributes.
		this.view = (VertexView) view;
		installChildAttributes(view);
		super.installAttributes(view);
	}

	public boolean inHitRegion(Point2D p) {
		// Uses the same shared static rectangle that paint draws, so changing handle moves both
		// the drawing and the hit test.
		return handle.contains(p.getX(), p.getY());
	}

    private int flow;
    private String tempUnit;
    private double necksize, flowtemp;
    /**
     * Starts as an empty string so paint's equals check has a value even before the first install.
     */
    private String connectionCountStr = "";

    private int type;
    private int pressure;
	
	/**
	 * Set from the group together with saved and active; with saved, it decides whether the node
	 * counts as offline, unconfigured, inactive or online.
	 */
	private boolean live;

	private boolean hasConflict;


	private boolean overridden;

}
