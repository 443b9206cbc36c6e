/*
 * Draws a diffuser node group as a graph vertex. getRendererComponent records the cell and graph,
 * then installChildAttributes copies the group's diffuser, onboard master, wall stat and flow node
 * readings into instance fields, and paint draws from those fields alone. These fields are shared
 * state between the two steps, so installChildAttributes must run before paint, and any field it
 * does not reassign keeps the value left by the previous cell. paint layers a colour-coded body
 * image chosen through getImage, status borders, a diagnostic label, name, serial, zone and
 * channel text, then up to two rows of measurement and setpoint plus CO2, humidity and pressure.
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

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.FlowNode;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.OnboardMasterNode;
import za.co.tellalix.bacs.net.mlm.TempNode;
import za.co.tellalix.bacs.net.mlm.WallStatNode;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.ResourceManager;

public class DiffuserNodeGroupRenderer extends NodeGroupRenderer {
    private LharLogger logger = new LharLogger(DiffuserNodeGroupRenderer.class);

    protected boolean isGroup = false;
    protected Color handleColor = Color.white;
    protected Color graphForeground = Color.black;
    /**
     * Motor over-current and motor fault flags; paint shows them as "OC" or "MF" only when the
     * workspace enables that display.
     */
    private boolean motoroc;
    private boolean motorf;
    private boolean heat;
    private boolean cool;
    private boolean init;
    /**
     * First text row, filled from the onboard master node in comfort mode or from the wall stat's
     * dedicated flow or CO2 value in ventilation mode.
     */
    private boolean haveTemp;
    private double temp;
    private double sp1;
    private boolean tempEn;
    private boolean sp1En;
    private String serialtxt;
    private String chtxt;
    private String lptxt;
    private String zntxt;
    private String fullName;
    private boolean wink;
    private boolean man;
    private boolean active;
    private boolean saved;
    /**
     * The _2 fields hold the second text row, filled only from the wall stat node in comfort mode.
     */
    private boolean haveFlow;
    private boolean haveTemp_2;
    private boolean tempEn_2;
    private boolean sp1En_2;
    private double temp_2;
    private double sp1_2;
    private double sp2;
    private boolean sp2En;
    private boolean sp2En_2;
    private double sp2_2;

    /**
     * Each image is loaded once for the class and shared by every renderer instance; getImage
     * picks one by diffuser family and colour.
     */
    private static final Image diffWhite = ResourceManager.getImage("white_diff.png");
    private static final Image diffBlack = ResourceManager.getImage("black_diff.png");
    private static final Image diffRed = ResourceManager.getImage("red_diff.png");
    private static final Image diffBlue = ResourceManager.getImage("blue_diff.png");
    private static final Image diffGreen = ResourceManager.getImage("green_diff.png");
    private static final Image diffYellow = ResourceManager.getImage("yellow_diff.png");
    private static final Image diffPurple = ResourceManager.getImage("diff_purple.png");
    private static final Image vlnWhite = ResourceManager.getImage("vln_white.png");
    private static final Image vlnBlack = ResourceManager.getImage("vln_black.png");
    private static final Image vlnRed = ResourceManager.getImage("vln_red.png");
    private static final Image vlnBlue = ResourceManager.getImage("vln_blue.png");
    private static final Image vlnGreen = ResourceManager.getImage("vln_green.png");
    private static final Image vlnYellow = ResourceManager.getImage("vln_yellow.png");
    private static final Image wbdWhite = ResourceManager.getImage("wbd_white.png");
    private static final Image wbdBlack = ResourceManager.getImage("wbd_black.png");
    private static final Image wbdRed = ResourceManager.getImage("wbd_red.png");
    private static final Image wbdBlue = ResourceManager.getImage("wbd_blue.png");
    private static final Image wbdGreen = ResourceManager.getImage("wbd_green.png");
    private static final Image wbdYellow = ResourceManager.getImage("wbd_yellow.png");
    private static final Image pcdWhite = ResourceManager.getImage("pcd_white.png");
    private static final Image pcdYellow = ResourceManager.getImage("pcd_yellow.png");
    private static final Image pcdRed = ResourceManager.getImage("pcd_red.png");
    private static final Image pcdGreen = ResourceManager.getImage("pcd_green.png");
    private static final Image pcdBlue = ResourceManager.getImage("pcd_blue.png");
    private static final Image pcdBlack = ResourceManager.getImage("pcd_black.png");
    /**
     * Kept from getRendererComponent so paint can pass it as the image observer for drawImage.
     */
    private JGraph graph;
    private boolean fahrEn;
    private int flow;
    private double necksize;
    private double flowtemp;
    private int pressure;
    /**
     * Diffuser type code that getImage maps to an image family; codes it does not list fall back
     * to the plain diffuser images.
     */
    private int type;
    private boolean live;
    /**
     * One unit string serves both rows, so when a wall stat is present its unit replaces the
     * onboard master's.
     */
    private String tempUnit;
    private boolean hasConflict;
    private boolean overridden;
    /**
     * Override text from the group; paint adds it to the diagnostic label whenever it is not
     * empty.
     */
    private String manualStr = "";
    private String flowDirection = "";
    /**
     * In air-flow ventilation mode paint draws the setpoint only when this is true; it starts
     * false here.
     */
    private boolean isSupplyOrExhaustMaster = false;
    private boolean wirelessContactLoss = false;
    /**
     * co2 and rht are cleared on every install, so paint draws them only when the current wall
     * stat reports them.
     */
    private Integer co2;
    private Integer rht;

    @Override
    public Component getRendererComponent(JGraph jgraph, CellView cellview, boolean flag, boolean flag1, boolean flag2)
    {
        // isGroup and graph must be set before super.getRendererComponent, because paint reads
        // them later.
        isGroup = DefaultGraphModel.isGroup(jgraph.getModel(), cellview.getCell());
        graph = jgraph;
        try{
            // A failure here is printed and rendering still goes on, so paint then uses whatever
            // the fields already held.
            installChildAttributes(cellview);
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getRendererComponent(jgraph, cellview, flag, flag1, flag2);
    }

    @Override
    protected void installChildAttributes(CellView cellview) {
        DiffuserNode diffNode = null;
        OnboardMasterNode onboardMasterNode = null;
        FlowNode flowNode = null;

        try
        {
            DiffuserNodeGroupGraphCell ngcell = (DiffuserNodeGroupGraphCell)cellview.getCell();
            DiffuserNodeGroup diffuserNodeGroup = (DiffuserNodeGroup) ngcell.getUserObject();
            // This is read before the diffuser check, so the override text updates even when the
            // group has no diffuser node.
            manualStr = diffuserNodeGroup.getOverrideInfoString();

            diffNode = diffuserNodeGroup.gextDiffuserNode();
            onboardMasterNode = diffuserNodeGroup.gextOnboardMasterNode();
            WallStatNode wallStatNode = diffuserNodeGroup.gextWallStatNode();
            flowNode = diffuserNodeGroup.gextFlowNode();

            co2 = null;
            rht = null;

            // With no diffuser node, none of the status or reading fields below are refreshed.
            if(diffNode != null) {
                this.type = diffNode.getDiffuserType();
                this.serialtxt = diffNode.getSerialNumber();
                this.chtxt = diffNode.getChString();
                this.lptxt = diffNode.getLpString();
                this.fullName = diffNode.getFullDeviceName();

                int zone = -1;
                // A result of -1 means no live zone; it produces a null zone label below.
                zone = Workspace.workspace.getLiveZoneForDiffuserNode(diffNode.generateUniqueNodeData());
                MasterController masterController = Workspace.workspace.gextCurrentLiveOpenMasterController();
                // Do not perform conflict checking if the onboard Master Zoning is not yet configured in the RAM table!
                if ((masterController != null) && (masterController.state.routingTableReceived)) {
                    int count = 5;
                    this.hasConflict = ngcell.hasConflict();
                    if (this.hasConflict) {

                    }
                } else {
                    this.hasConflict = false; // disable conflict paint.
                }
                // For example, zone 3 gives the label "Z3".
                if(zone != -1){
                    zntxt = "Z" + zone;
                }else{
                    this.zntxt = null;
                }

                this.active = diffuserNodeGroup.isActive();
                this.saved = diffuserNodeGroup.saved;
                this.live = diffuserNodeGroup.live;
                this.motoroc = diffNode.isMotorOverCurrent();
                this.motorf = diffNode.isMotorFault();
                // heat and cool are mutually exclusive: if both modes are reported, neither flag
                // is set and paint falls through to the manual or white image.
                this.heat = diffNode.isHeatMode() && !(diffNode.isCoolMode());
                this.cool = diffNode.isCoolMode() && !(diffNode.isHeatMode());
                this.man = diffNode.isHeaterManualMode() || diffNode.isMotorManualMode();
                this.overridden = diffNode.isOverrideMode();
                this.wink = diffNode.isButtonPressed();
                this.init = diffNode.isMotorInitializing();

                // Comfort mode takes the first row from the onboard master and the second from the
                // wall stat. Otherwise the first row shows the ventilation flow or CO2 value and
                // the second row is hidden.
                if(DiffuserNode.ixsComfortTemperatureEnable()) {
                    if (onboardMasterNode != null) {
                        this.haveTemp = true;
                        this.tempUnit = onboardMasterNode.getMeasurementUnit();
                        this.tempEn = onboardMasterNode.isMeasureEnabled();
                        this.sp1En = onboardMasterNode.isSpEnabled();
                        this.sp2En = onboardMasterNode.isCntrlOverrideEnabled();
                        // In ext mode the second setpoint is hidden and sp2 keeps its earlier
                        // value.
                        if (onboardMasterNode.isExtMode()) {
                            this.sp2En = false;
                        } else {
                            this.sp2 = onboardMasterNode.getSetpoint2();
                        }
                        this.temp = onboardMasterNode.getMeasurement();
                        this.sp1 = onboardMasterNode.getSetpoint();
                    } else {
                        this.haveTemp = false;
                    }
                    if (wallStatNode != null) {
                        this.haveTemp_2 = true;
                        this.tempUnit = wallStatNode.getMeasurementUnit();
                        this.tempEn_2 = wallStatNode.isMeasureEnabled();
                        this.sp1En_2 = wallStatNode.isSpEnabled();
                        this.sp2En_2 = wallStatNode.isCntrlOverrideEnabled();
                        if (wallStatNode.isExtMode()) {
                            this.sp2En_2 = false;
                        } else {
                            this.sp2_2 = wallStatNode.getSetpoint2();
                        }
                        this.temp_2 = wallStatNode.getMeasurement();
                        this.sp1_2 = wallStatNode.getSetpoint();
                        if(diffNode.getSerialNumber().equals("14010019")){
                            int count = 5;
                        }
                        try {
                            // If reading the wireless contact state throws, it is treated as no
                            // contact loss.
                            wirelessContactLoss = wallStatNode.wirelessContactLoss();
                        }catch(Exception e) {
                            this.wirelessContactLoss = false;
                        }
                        if (wallStatNode.isCO2Present() && DiffuserNode.ixsComfortTemperatureEnable()){
                            co2 = wallStatNode.getCO2Value().intValue();
                        }
                        if (wallStatNode.isRhtPresent() && DiffuserNode.ixsComfortTemperatureEnable()){
                            rht = wallStatNode.getRhtValue();
                        }
                    } else {
                        this.haveTemp_2 = false;
                    }
                }else{
                    // Ventilation mode reuses the first row's temp and sp1 fields for the
                    // dedicated flow or CO2 value, shown in the flow unit or ppm.
                    if(DiffuserNode.ixsVentilationCo2Enabled() || DiffuserNode.ixsVentilationAirFlowEnabled()){
                        TempNode tempNode = diffuserNodeGroup.gextWallStatNode();
                        // The unit keeps its leading space, so a value reads as "800 ppm". paint
                        // drops units longer than two characters from the measured value.
                        this.tempUnit = DiffuserNode.ixsVentilationCo2Enabled() ? " ppm" : " " + Workspace.workspace.gextFlowUnit();
                        if(tempNode != null) {
                            this.temp = tempNode.getDedicatedFlowOrCo2Value();
                            this.sp1  = tempNode.getDedicatedFlowOrCo2Setpoint();
                            this.flowDirection = tempNode.getFlowDirection();
                        }else{
                            // Integer.MIN_VALUE marks "no setpoint"; paint checks for it before
                            // drawing sp1.
                            this.sp1 = Integer.MIN_VALUE;
                            this.temp = 0;
                            this.flowDirection = "";
                        }
                    }
                    // These flags are forced on both ventilation branches: the first row is always
                    // shown and enabled, and the second row is always hidden.
                    this.sp1En = true;
                    this.sp1En_2 = false;
                    this.haveTemp = true;
                    this.haveTemp_2 = false;
                    this.tempEn = true;
                }

                // Of the flow readings only pressure is drawn by paint.
                if (flowNode != null) {
                    this.haveFlow = true;
                    flowNode.getCommand();
                    flow = flowNode.getFlow();
                    necksize = flowNode.getNeckSize();
                    flowtemp = flowNode.getFlowTemp();
                    pressure = flowNode.getPressure();
                } else {
                    this.haveFlow = false;
                }
            }
        }
        catch (ClassCastException cce) {
            // Only cast failures are logged here. Any other exception reaches the catch in
            // getRendererComponent.
            logger.writeSevere("diffuser renderer", cce);
        }
    }

    /**
     * Saves and restores the stroke and colour so later drawing is not affected. The 10-pixel
     * stroke is centred on the component's own bounds, so about half of it falls outside the
     * visible area.
     */
    protected void paintColorBorder(Graphics g, Color color){
        Graphics2D g2 = ((Graphics2D)g);

        Stroke tempStroke = g2.getStroke();
        Color tempColor = g2.getColor();

        g2.setStroke(new BasicStroke(10.0F));
        g.setColor(color);
        Dimension size = getSize();
        g.drawRect(0, 0, size.width, size.height);
        g2.setStroke(tempStroke);
        g2.setColor(tempColor);
    }

    /**
     * Draws bold 20-point text centred near the top of the cell. For example, a height of 100
     * gives border 145 and integer half 72, so the text centres on x 47 at baseline y 57. The
     * colour and font are restored afterwards.
     */
    private void drawConflictString(Graphics g, String conflictstr, Color color, int rect){
        int border = rect + 45;
        Color currentColor = g.getColor();
        g.setColor(color);
        Font currentFont = g.getFont();
        g.setFont(new Font("Dialog", 1, 20));

        g.drawString(conflictstr, border/2 - g.getFontMetrics().stringWidth(conflictstr)/2 - 25, (border / 2) - 15);

        g.setColor(currentColor);
        g.setFont(currentFont);
    }

    /**
     * Draws a square outline one tenth of the component's size, centred in it. The stroke and
     * colour are saved and restored as in paintColorBorder.
     */
    protected void paintColorCenter(Graphics g, Color color){
        Graphics2D g2 = ((Graphics2D)g);

        Stroke tempStroke = g2.getStroke();
        Color tempColor = g2.getColor();

        g2.setStroke(new BasicStroke(10.0F));
        g.setColor(color);
        Dimension size = getSize();
        int div = 10;
        int cellsize = size.width / div;
        g.drawRect(size.width/2 - cellsize/2, size.height/2 - cellsize/2, size.width / div, size.height / div);
        g2.setStroke(tempStroke);
        g2.setColor(tempColor);
    }

    /**
     * Draws a white halo with drawOutLineString, then the text in the given colour on top. When
     * type is false, the text centres on border/2 - 20: a height of 100 gives border 140, x = 50 -
     * width/2, baseline 55, and nothing is drawn when conflict is true because the conflict label
     * takes that spot. When type is true, the text is drawn at (column, rect + 40).
     */
    private void drawFullNameString(Graphics g, String outstr, Color color, int rect, int column, boolean type, boolean conflict){
        if(outstr.equals("Undefined")){
            int count = 5;
            count = count + 1;
        }
        int border = rect + 40;
        Color currentColor = g.getColor();
        Dimension size = getSize();
        g.setColor(Color.white);
        Font currentFont = g.getFont();

        Font f2 = g.getFont();
        int rectangle = f2.getSize();
        g.setFont(new Font(f2.getName(), f2.getStyle(), rectangle));

        if(!type){
            if(!conflict){
                drawOutLineString(g, outstr, border/2 - g.getFontMetrics().stringWidth(outstr)/2 - 20, (border / 2) - 15);
            }
        }else{
            drawOutLineString(g, outstr, column, border);
        }

        g.setColor(color);
        g.setFont(new Font(currentFont.getName(), currentFont.getStyle(), currentFont.getSize()));
        if(!type){
            if(!conflict){
                g.drawString(outstr, border/2 - g.getFontMetrics().stringWidth(outstr)/2 - 20, (border / 2) - 15);
            }
        }else{
            g.drawString(outstr, column, border);
        }
    }

    /**
     * Four copies shifted one pixel up, down, left and right form an outline around text drawn
     * later at (x, y) in another colour.
     */
    public void drawOutLineString(Graphics g, String s, int x, int y){
        g.drawString(s, x, y+1);
        g.drawString(s, x, y-1);
        g.drawString(s, x-1, y);
        g.drawString(s, x+1, y);
    }

    @Override
    public void paint(Graphics g) {
        if (view.isLeaf()) {
            Rectangle2D rect = view.getBounds();

            double w = rect.getHeight();
            double h = rect.getWidth();

            int height = (int)w;
            int width = (int)h;
            // m and n are one tenth of the height and width and position all the text. For
            // example, a 100 by 100 cell gives m = n = 10, so the serial goes at (10, 16), the
            // zone at (74, 15), and right-aligned values end at x = n * 9 = 90.
            int m = height/10;
            int n = width/10;

            Graphics2D g2 = (Graphics2D)g;

            g2.setColor(Color.black);
            // A white base image is always drawn first. One status image is then drawn over it in
            // priority order: button pressed green, motor initialising black, cool blue, heat red,
            // manual yellow, else white.
            g2.drawImage(getImage(this.type, "white"), 0, 0, this.graph);
            if (this.wink) {
                g2.drawImage(getImage(this.type, "green"), 0, 0, this.graph);
            }
            else {
                if (this.init) {
                    g2.drawImage(getImage(this.type, "black"),0,0, this.graph);
                }
                else {
                    if (this.cool) {
                        g.drawImage(getImage(this.type, "blue"), 0, 0, this.graph);
                    }
                    else {
                        if (this.heat) {
                            g2.drawImage(getImage(this.type, "red"), 0, 0, this.graph);
                        }
                        else {
                            if (this.man) {
                                g2.drawImage(getImage(this.type, "yellow"), 0, 0, this.graph);
                            }
                            else {
                                g2.drawImage(getImage(this.type, "white"), 0, 0, this.graph);
                            }
                        }
                    }
                }
            }

            // An orange border means the node is saved but offline, or saved and live but
            // inactive.
            if ((this.saved && !this.live) || (this.saved && this.live && !this.active)) {
                this.paintColorBorder(g, Color.orange);
            }

            if(hasConflict && live){
                drawConflictString(g2, "Conflict", Color.red, height);
            }

            if (!this.saved && this.live) {
                if(active) {
                    this.paintColorBorder(g, Workspace.colorLightBlue);
                } else {
                    this.paintColorBorder(g, Color.LIGHT_GRAY);
                }
            }
            String diagnosticsubName = null;
            // When both flags are set, MF replaces OC.
            if (Workspace.workspace.isShowMfOcEnabled) {
                if (this.motoroc) {
                    diagnosticsubName = "OC";
                }
                if (this.motorf) {
                    diagnosticsubName = "MF";
                }
            }
            Color diagnosticColor = Color.black;
            // Each later status check overwrites the label and colour set before it. An
            // unconfigured node also gets a fixed 100 by 100 orange fill at the top left.
            if (!saved && !live) {
                diagnosticsubName = "Unconfigured";
                diagnosticColor = Color.black;
                g2.setColor(Color.orange);
                g2.fillRect(0, 0, 100, 100);
                g2.setColor(diagnosticColor);
            }
            if ((this.saved) && (this.live) && (!this.active)) { // Show the saved node, but warn user that it is inactive.
                diagnosticsubName = "Inactive";
                diagnosticColor = Color.orange;
            }
            if ((!this.saved) && this.live && !this.active) {
                diagnosticsubName = "Inactive";
                diagnosticColor = Color.lightGray;
            }
            if ((this.saved) && (!this.live)) { // Show the saved node, but warn user that it is offline.
                diagnosticsubName = "Offline";
                diagnosticColor = Color.orange;
            }
            if (!saved && live && active) {
                diagnosticsubName = "Online";
                diagnosticColor = Workspace.colorLightBlue;
            }
            // The override text is appended after any status label, separated by a space, or
            // stands alone when there is no label.
            if (!this.manualStr.equals("")) {
                if (diagnosticsubName == null) {
                    diagnosticsubName = this.manualStr;
                }
                else {
                    diagnosticsubName += " " + this.manualStr;
                }
            }
            if (null != diagnosticsubName) {
                // On a conflict the diagnostic label is left out, so it does not overlap the
                // conflict text.
                if(!hasConflict) {
                    drawStringWithOutline(g2, diagnosticsubName, diagnosticColor, -2, 81, height, HorizontalDrawOptions.CenterUsingTextWidth, 15);
                }
            }

            // The name is drawn in the diagnostic colour and is hidden while a live conflict is
            // shown.
            drawFullNameString(g2, this.fullName, diagnosticColor, height, 0, false, hasConflict && live);

            if (this.serialtxt != null) {
                g2.drawString(this.serialtxt.trim(), n, m + 6);
            }
            if (this.zntxt != null) {
                g2.drawString(this.zntxt.trim(), n + 64, m + 5);
            }
            if (this.chtxt != null) {
                // The channel is drawn at an absolute position: x = n - 7 and baseline (m + 17) +
                // 40, so 3 and 67 in a 100-pixel cell.
                drawFullNameString(g2, this.chtxt.trim(), diagnosticColor, m + 17, n - 7, true, false);
            }

            g2.setColor(Color.black);
            if (co2 != null) {
                Font font = g.getFont();
                g2.setFont(new Font(font.getName(), font.getStyle(), 11));
                String co2value = co2 + " ppm";
                // CO2 is right-aligned to x = n * 9 in 11-point text, one font height below 2 * m.
                // Relative humidity goes at the left edge on the same line.
                g2.drawString(co2value, (n*9)-g2.getFontMetrics().stringWidth(co2value) + 1, (2 * m) + g2.getFontMetrics().getHeight());
                g2.setFont(font);
            }

            if (rht != null) {
                Font font = g.getFont();
                g2.setFont(new Font(font.getName(), font.getStyle(), 11));
                String rhvalue = rht + " RH";
                g2.drawString(rhvalue, n + 1, (2 * m) + g2.getFontMetrics().getHeight());
                g2.setFont(font);
            }

            g2.setColor(diagnosticColor);

            if (haveTemp) {
                // A disabled sensor is drawn grey, and only when the workspace enables showing
                // disabled sensors.
                if (tempEn) {
                    g2.setColor(Color.black);
                }
                else {
                    g2.setColor(Color.gray);
                }

                // Display the temperature

                if (tempEn) {
                    if(DiffuserNode.ixsComfortTemperatureEnable()) {
                        g2.drawString(LharSystemProperty.fixDecimal(this.temp + this.tempUnit), n, m + g.getFontMetrics().getHeight());
                    }else {
                        // Ventilation values are rounded to whole numbers, and a unit longer than
                        // two characters is dropped. For example, 412.6 with " ppm" shows as
                        // "413".
                        int tempSp = (int) Math.round(this.temp);
                        String unit = this.tempUnit;
                        boolean hide = unit.length() > 2;
                        if(hide){
                            unit = "";
                        }
                        g2.drawString(tempSp + unit, n, m + g.getFontMetrics().getHeight());
                    }
                }else{
                    if(Workspace.workspace.isShowDisabledSensorEnabled) {
                        g2.drawString(LharSystemProperty.fixDecimal(this.temp + this.tempUnit), n, m + g.getFontMetrics().getHeight());
                    }
                }

                String tempsubName = null;
                g2.setColor(Color.black);
                // When both are enabled, the second setpoint replaces the first.
                if (sp1En) {
                    tempsubName = this.sp1 + "";
                }
                if (sp2En) {
                    tempsubName = this.sp2 + "";
                }

                if (null != tempsubName) {
                    if(DiffuserNode.ixsComfortTemperatureEnable()) {
                        String sp1Temp = tempsubName + this.tempUnit;
                        // Setpoints are right-aligned so the text ends at x = n * 9.
                        int con = (n * 9) - (g2.getFontMetrics().stringWidth(sp1Temp));
                        g2.drawString(LharSystemProperty.fixDecimal(sp1Temp), con, m + g.getFontMetrics().getHeight());
                    }else{
                        // In ventilation mode tempsubName only decides whether to draw; the value
                        // drawn is always the rounded sp1.
                        boolean show = true;
                        if(DiffuserNode.ixsVentilationAirFlowEnabled()){
                            if(!isSupplyOrExhaustMaster){
                                show = false;
                            }
                        }
                        if(show){
                            int tempSp1 = (int)(Math.round(this.sp1));
                            String sp1Temp = tempSp1 + this.tempUnit;

                            if(this.sp1 != Integer.MIN_VALUE) {
                                g2.drawString(sp1Temp, (n * 9) - (g2.getFontMetrics().stringWidth(sp1Temp)), m + g.getFontMetrics().getHeight());
                            }else {
                                // An unset setpoint is shown empty
                                g2.drawString("", (n * 9) - (g2.getFontMetrics().stringWidth(sp1Temp)), m + g.getFontMetrics().getHeight());
                            }
                        }
                        // The flow direction is centred horizontally, about 2.2 font heights below
                        // m.
                        g2.drawString(flowDirection, width/2 - g2.getFontMetrics().stringWidth(flowDirection)/2, (float) (m + g.getFontMetrics().getHeight() * 2.2));
                    }
                }
            }

            if ((this.haveTemp_2)) {
                if (tempEn_2) {
                    g2.setColor(Color.black);
                } else {
                    g2.setColor(Color.gray);
                }
                if (tempEn_2) {
                    // The second row sits two font heights plus 3 pixels below m, just under the
                    // first row.
                    g2.drawString(LharSystemProperty.fixDecimal(this.temp_2 + this.tempUnit), n, m + (2 * g.getFontMetrics().getHeight()) + 3);
                }else {
                    if (Workspace.workspace.isShowDisabledSensorEnabled) {
                        g2.drawString(LharSystemProperty.fixDecimal(this.temp_2 + this.tempUnit), n, m + (2 * g.getFontMetrics().getHeight()) + 3);
                    }
                }

                String tempsubName = null;
                g2.setColor(Color.black);
                if (sp1En_2) {
                    tempsubName = this.sp1_2 + "";
                }
                if (sp2En_2) {
                    tempsubName = this.sp2_2 + "";
                }

                if (null != tempsubName) {
                    String sp1Temp = tempsubName + this.tempUnit;
                    // Draw to screen
                    int con = (n * 9) - (g2.getFontMetrics().stringWidth(sp1Temp));
                    g2.drawString(LharSystemProperty.fixDecimal(sp1Temp), con, m + 2 * g.getFontMetrics().getHeight() + 3);
                }
            }

            if (haveFlow) {
                // Pressure goes under the second row, 12 pixels below two font heights from m.
                g2.drawString(LharSystemProperty.fixDecimal(pressure + "Pa"), n, m + g.getFontMetrics().getHeight() * 2 + 12);
            }
        }

        // Group cells get a raised handle with a horizontal bar; a leaf cell also gets a vertical
        // bar, which makes a plus sign.
        if (isGroup) {
            g.setColor(handleColor);
            g.fill3DRect(handle.x, handle.y, handle.width, handle.height, true);
            g.setColor(graphForeground);
            g.drawRect(handle.x, handle.y, handle.width, handle.height);
            g.drawLine(handle.x + 1, handle.y + handle.height / 2, handle.x
                    + handle.width - 2, handle.y + handle.height / 2);
            if (view.isLeaf()) {
                g.drawLine(handle.x + handle.width / 2, handle.y + 1, handle.x
                        + handle.width / 2, handle.y + handle.height - 2);
            }
        }

        // Errors from the base painting are logged as a warning and not rethrown.
        try {
            super.paint(g);
        } catch (Exception e) {
            logger.writeWarningInSingleLine("Not able to paint", e);
        }
    }

    private Image getImage(int diffuserType, String color) {
        Image image = null;

        // The do-while(false) block lets each match leave with break. Each family branch ends in
        // break, so the plain diffuser and purple checks below are reached only for types outside
        // the VLN, WBD and PCD families.
        do {
            boolean isDiff = false;
            boolean isVln = false;
            boolean isWbd = false;
            boolean isPcd = false;
            switch (diffuserType) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                    isDiff = true;
                    break;

                case -3:
                case -4:
                case -5:
                case -9:
                case -1:
                    isVln = true;
                    // If we have a valid VLN diffuser type, then we will identify it as a VLN form-factor!
                    break;

                case -24:
                case -25:
                case -23:
                case -22:
                case -21:
                case -20:
                case -19:
                case -18:
                case -17:
                case -16:
                case -15:
                case -14:
                case -13:
                case -2:
                case 4:
                    isWbd = true;
                    break;

                case 11:
                case 17:
                case 13:
                    isPcd = true;
                    break;
            }

            if (isVln) {
                if (color.equals("white")) {
                    image = vlnWhite;
                    break;
                }
                if (color.equals("black")) {
                    image = vlnBlack;
                    break;
                }
                if (color.equals("blue")) {
                    image = vlnBlue;
                    break;
                }
                if (color.equals("red")) {
                    image = vlnRed;
                    break;
                }
                if (color.equals("yellow")) {
                    image = vlnYellow;
                    break;
                }
                if (color.equals("green")) {
                    image = vlnGreen;
                    break;
                }
                break;
            }

            if(isWbd){
                if (color.equals("white")) {
                    image = wbdWhite;
                    break;
                }
                if (color.equals("black")) {
                    image = wbdBlack;
                    break;
                }
                if (color.equals("blue")) {
                    image = wbdBlue;
                    break;
                }
                if (color.equals("red")) {
                    image = wbdRed;
                    break;
                }
                if (color.equals("yellow")) {
                    image = wbdYellow;
                    break;
                }
                if (color.equals("green")) {
                    image = wbdGreen;
                    break;
                }
                break;
            }

            if(isPcd){
                if (color.equals("white")) {
                    image = pcdWhite;
                    break;
                }
                if (color.equals("black")) {
                    image = pcdBlack;
                    break;
                }
                if (color.equals("blue")) {
                    image = pcdBlue;
                    break;
                }
                if (color.equals("red")) {
                    image = pcdRed;
                    break;
                }
                if (color.equals("yellow")) {
                    image = pcdYellow;
                    break;
                }
                if (color.equals("green")) {
                    image = pcdGreen;
                    break;
                }
                break;
            }

            if (color.equals("white")) {
                image = diffWhite;
                break;
            }
            if (color.equals("black")) {
                image = diffBlack;
                break;
            }
            if (color.equals("blue")) {
                image = diffBlue;
                break;
            }
            if (color.equals("red")) {
                image = diffRed;
                break;
            }
            if (color.equals("yellow")) {
                image = diffYellow;
                break;
            }
            if (color.equals("green")) {
                image = diffGreen;
                break;
            }
            // Only the known diffuser types have a purple image
            if (isDiff && color.equals("purple")) {
                image = diffPurple;
            }
        }while(false);

        return image;
    }

    /**
     * Horizontal placement modes passed to drawStringWithOutline; paint uses CenterUsingTextWidth
     * for the diagnostic label.
     */
    enum HorizontalDrawOptions{
        Absolute,
        CenterUsingTextWidth
    }
}
