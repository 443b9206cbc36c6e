/*
 * Wizard page that shows one row for each distinct diffuser neck size in the selected groups,
 * where the user edits the minimum and maximum flow. rePopulate groups the selected groups by neck
 * size through getNeckSizes and builds a row for each size with addSizeLine. In each row, two text
 * fields each drive a 500 ms debounce timer that pulls values back inside that size's reference
 * limits. getFlowSetup reads the rows back through their component names into a map keyed by size,
 * and canGoToNextCard uses it to block the step while any row fails to parse. Every selected group
 * is cast to DiffuserNodeGroup.
 */
package za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import za.co.tellalix.bacs.net.mlm.DiffuserNode;
import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.LharPanel;
import za.co.tellalix.tools.Ref;

public class FlowMinMaxSetup extends LharPanel
{

    private JPanel panel;
    private JLabel lblFlowMin;
    LharPanel thisPanel = null;
    /**
     * Every entry must be a DiffuserNodeGroup, because getNeckSizes casts each one.
     */
    private List<NodeGroupBase> selectedDiffusers;

    public FlowMinMaxSetup(List<NodeGroupBase> selectedDiffusers)
    {
        this.thisPanel = this;
        setLayout(new BorderLayout(0, 0));
        panel = new JPanel();
        add(panel, BorderLayout.CENTER);
        // With more than 10 sizes, GridLayout adds columns instead of rows: 12 sizes give 2
        // columns of 10.
        panel.setLayout(new GridLayout(10, 1, 0, 0));
        this.selectedDiffusers = selectedDiffusers;
        rePopulate();
    }

    private void rePopulate()
    {
        // Removes the old rows so that reset rebuilds the list instead of adding to it.
        panel.removeAll();
        panel.validate();
        panel.repaint();

        HashMap<Integer, FlowInfo> hm = getNeckSizes(this.selectedDiffusers);
        // HashMap order is unspecified, so the rows are not guaranteed to appear sorted by size.
        for (Integer nz : hm.keySet())
        {
            addSizeLine(hm.get(nz));
        }
    }

    /**
     * minFlow and maxFlow are the values being edited, and refMinFlow and refMaxFlow are the
     * limits the row's timers clamp to. Rows read back by getFromPanelWithFlowInfo carry 0 for
     * both limits.
     */
    public class FlowInfo
    {

        public int size;
        public double minFlow;
        public double maxFlow;
        public double refMinFlow;
        public double refMaxFlow;

        public FlowInfo(int size, double minFlow, double maxFlow, double refMinFlow, double refMaxFlow)
        {
            this.size = size;
            this.minFlow = minFlow;
            this.maxFlow = maxFlow;
            this.refMinFlow = refMinFlow;
            this.refMaxFlow = refMaxFlow;
        }
    }

    /**
     * The first group seen for each neck size supplies that size's values. With two 200 mm groups,
     * only the first group's dedicated and reference flows are used. A FlowInfo is built on every
     * pass, even when the size is already in the map.
     */
    private HashMap<Integer, FlowInfo> getNeckSizes(List<NodeGroupBase> selected)
    {
        HashMap<Integer, FlowInfo> out = new HashMap<Integer, FlowInfo>();

        for (NodeGroupBase ngb : selected)
        {
            DiffuserNodeGroup dng = (DiffuserNodeGroup) ngb;
            int sizeMM = dng.gextDiffuserNode().getNeckSizeMM();
            DiffuserNode dn = dng.gextDiffuserNode();
            double dedicatedMin = dn.getDedicatedFlowMin();
            double dedicatedMax = dn.getDedicatedFlowMax();
            FlowInfo flowInfo = new FlowInfo(sizeMM, dedicatedMin, dedicatedMax, dn.getDedicatedFlowRefMin(), dn.getDedicatedFlowRefMax());
            if (!out.containsKey(sizeMM))
            {
                out.put(sizeMM, flowInfo);
            }
        }

        return out;
    }

    /**
     * Walks two levels: each child of the row is cast to JPanel, and that holds because
     * addSizeLine adds only panels. Their children are then matched by name. -1 means "not yet
     * read", so a field holding exactly -1 counts as missing. Any text that fails to parse returns
     * null at once, and that includes empty text.
     */
    private FlowInfo getFromPanelWithFlowInfo(PanelWithFlowInfo panelWithFlowInfo)
    {
        Component[] components = panelWithFlowInfo.getComponents();
        int size = -1;
        double minFlow = -1;
        double maxFlow = -1;

        for (int i = 0; i < components.length; i++)
        {
            Component[] components2 = ((JPanel) components[i]).getComponents();

            for (int j = 0; j < components2.length; j++)
            {
                Component component = components2[j];
                if (component.getName() != null)
                {
                    if (component.getName().equals("lblNeckSizeValue"))
                    {
                        JLabel lbl = ((JLabel) component);
                        // Strips the unit and any quote marks, so "200mm" becomes 200.
                        String sizeStr = lbl.getText().replaceAll("mm", "").replace("\"", "");
                        try
                        {
                            size = Integer.parseInt(sizeStr);
                        } catch (NumberFormatException ex)
                        {
                            return null;
                        }

                    } else if (component.getName().equals("tfFlowMin"))
                    {
                        JTextField tf = ((JTextField) component);
                        try
                        {
                            minFlow = Double.parseDouble(tf.getText());
                        } catch (NumberFormatException ex)
                        {
                            return null;
                        }

                    } else if (component.getName().equals("tfFlowMax"))
                    {
                        JTextField tf = ((JTextField) component);
                        try
                        {
                            maxFlow = Double.parseDouble(tf.getText());
                        } catch (NumberFormatException ex)
                        {
                            return null;
                        }

                    }

                    // Returns as soon as all three values are known, without looking at the rest
                    // of the components.
                    if (size != -1 && minFlow != -1 && maxFlow != -1)
                    {
                        // Only the size and the flows are read back from the screen, so the
                        // reference limits are set to 0.
                        return new FlowInfo(size, minFlow, maxFlow, 0, 0);
                    }
                }
            }
        }

        return null;
    }

    /**
     * On the first row that fails to parse, sets isEmpty to true and returns null. On success it
     * leaves isEmpty as the caller set it and returns a map keyed by neck size.
     */
    public HashMap<Integer, FlowInfo> getFlowSetup(Ref<Boolean> isEmpty)
    {
        HashMap<Integer, FlowInfo> out = new HashMap<Integer, FlowInfo>();

        Component[] components = panel.getComponents();

        for (int i = 0; i < components.length; i++)
        {
            Component component = components[i];
            if (component instanceof PanelWithFlowInfo)
            {
                FlowInfo flowInfo = getFromPanelWithFlowInfo((PanelWithFlowInfo) component);
                if (flowInfo == null)
                {
                    isEmpty.set(true);
                    return null;
                }
                out.put(flowInfo.size, flowInfo);
            }
        }
        return out;
    }

    /**
     * Marks row panels so getFlowSetup can tell them apart from other children. It also keeps the
     * FlowInfo the row was built from.
     */
    class PanelWithFlowInfo extends JPanel
    {

        public FlowInfo flowINfo;

        public PanelWithFlowInfo(FlowInfo flowInfo)
        {
            this.flowINfo = flowInfo;
        }
    }

    @Override
    public String gextTitle()
    {
        return "Set Flow Minimum and Maximum for each Diffuser neck size.";
    }

    private void addSizeLine(final FlowInfo flowInfo)
    {
        final int size = flowInfo.size;
        final double min = flowInfo.minFlow;
        final double max = flowInfo.maxFlow;

        String flowUnit = Workspace.workspace.gextFlowUnit();

        final JPanel panelWithFlowLine = new PanelWithFlowInfo(flowInfo);
        // The row is added to the grid before it has any children. Each inner JPanel uses the
        // default FlowLayout.
        this.panel.add(panelWithFlowLine);

        JPanel panelNeckSize = new JPanel();
        panelWithFlowLine.add(panelNeckSize);

        final JLabel lblNeckSizeValue = new JLabel();
        // getFromPanelWithFlowInfo finds the row's components by these names, so renaming them
        // breaks the read-back.
        lblNeckSizeValue.setName("lblNeckSizeValue");
        lblNeckSizeValue.setFont(new Font("Dialog", Font.BOLD, 12));

        panelNeckSize.add(lblNeckSizeValue);

        JPanel panelFlow = new JPanel();
        panelWithFlowLine.add(panelFlow);

        lblFlowMin = new JLabel("Flow Min");
        panelFlow.add(lblFlowMin);

        // JFormattedTextField takes this string as its initial value, and setText below replaces
        // it.
        final JFormattedTextField tfFlowMin = new JFormattedTextField("###.#");
        tfFlowMin.setName("tfFlowMin");
        lblFlowMin.setLabelFor(tfFlowMin);
        tfFlowMin.setColumns(5);
        panelFlow.add(tfFlowMin);
        panelFlow.add(new JLabel(flowUnit + "   "));

        JLabel lblFlowMax = new JLabel("Flow Max");
        panelFlow.add(lblFlowMax);

        final JFormattedTextField tfFlowMax = new JFormattedTextField("###.#");
        tfFlowMax.setName("tfFlowMax");
        lblFlowMax.setLabelFor(tfFlowMax);
        panelFlow.add(tfFlowMax);
        tfFlowMax.setColumns(5);
        panelFlow.add(new JLabel(flowUnit));

        lblNeckSizeValue.setText(size + "mm");
        // Double's string form is used here, so 10 shows as "10.0" and 12.5 as "12.5".
        tfFlowMin.setText(min + "");
        tfFlowMax.setText(max + "");

        
        
        // Stops its own timer so it runs once after each pause in typing. It then resets min to
        // refMin when min is below refMin, when min is non-empty text that does not parse, or when
        // min is at or above max. With refMin 20 and max 80: 15 becomes 20, 90 becomes 20, "abc"
        // becomes 20, and empty text stays empty.
        ActionListener minAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ((Timer) e.getSource()).stop();
                //do the min and max check
                String strMinFlow = tfFlowMin.getText();
                Double valMinFlow = null;
                try
                {
                    valMinFlow = Double.parseDouble(strMinFlow);
                } catch (NumberFormatException ex)
                { }
                
                String strMaxFlow = tfFlowMax.getText();
                Double valMaxFlow = null;
                try
                {
                    valMaxFlow = Double.parseDouble(strMaxFlow);
                } catch (NumberFormatException ex2)
                {
                }

                //if less than refMin 
                if (valMinFlow != null && valMinFlow < flowInfo.refMinFlow)
                {
                    tfFlowMin.setText(flowInfo.refMinFlow + "");
                }
                //if not a number
                if (valMinFlow == null && !tfFlowMin.getText().equals(""))
                {
                    tfFlowMin.setText(flowInfo.refMinFlow + "");
                }
                //if >= max
                if (valMaxFlow != null && valMinFlow != null && valMinFlow >= valMaxFlow)
                {
                    tfFlowMin.setText(flowInfo.refMinFlow + "");
                }
            }
        };

        // Mirrors the min check, resetting max to refMax. With refMax 100 and min 30: 120 becomes
        // 100, 25 becomes 100, "x" becomes 100, and empty text stays empty.
        ActionListener maxAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ((Timer) e.getSource()).stop();

                //do the min and max check
                String strMinFlow = tfFlowMin.getText();
                Double valMinFlow = null;
                try
                {
                    valMinFlow = Double.parseDouble(strMinFlow);
                } catch (NumberFormatException ex)
                {

                }
                
                String strMaxFlow = tfFlowMax.getText();
                Double valMaxFlow = null;
                try
                {
                    valMaxFlow = Double.parseDouble(strMaxFlow);
                } catch (NumberFormatException ex2)
                {
                }

                //above refmax
                if (valMaxFlow != null && valMaxFlow > flowInfo.refMaxFlow)
                {
                    tfFlowMax.setText(flowInfo.refMaxFlow + "");
                }
                //not a number
                if (valMaxFlow == null && !tfFlowMax.getText().equals(""))
                {
                    tfFlowMax.setText(flowInfo.refMaxFlow + "");
                }
                //<= min 
                if (valMaxFlow != null && valMinFlow != null && valMinFlow >= valMaxFlow)
                {
                    tfFlowMax.setText(flowInfo.refMaxFlow + "");
                }
            }
        };

        // Each line has its own timers, so a line's key listeners restart and check that line.
        final Timer minTimer = new Timer(500, minAction);
        final Timer maxTimer = new Timer(500, maxAction);

        // Each key release restarts the timer, so the check runs 500 ms after the last keystroke.
        // Typing "45" quickly gives one check, not two.
        KeyAdapter keyAdapterMin = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                minTimer.restart();
            }
        };

        KeyAdapter keyAdapterMax = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                maxTimer.restart();
            }
        };

        tfFlowMin.addKeyListener(keyAdapterMin);
        tfFlowMax.addKeyListener(keyAdapterMax);

    }

    @Override
    public void reset()
    {
        // Rebuilds every row from selectedDiffusers, so any edits the user made are discarded.
        rePopulate();
    }

    @Override
    public boolean canGoToNextCard()
    {
        
        // Only getFlowSetup can set this to true. The map it returns is not needed here, because
        // only whether every row parsed matters.
        Ref<Boolean> isEmpty = new Ref<Boolean>(false);
        getFlowSetup(isEmpty);
       
        if(isEmpty.get())
        {
            JOptionPane.showMessageDialog(this, "Empty value found.","Invalid Value",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public void activate()
    {

    }

    @Override
    public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType requestType, Object... params)
    {

    }
}
