/*
 * Wizard page where the user picks the master diffuser from the given groups, using a list that
 * filters as the user types. The constructor builds the list under its filter field and set fills
 * it, preselecting the first group whose isGradaSetpointNodeGroup returns true. A double-click
 * requests the next tab. When exactly one group is available, canGoToNextCard and
 * getSelectedNodeGroupBase treat it as chosen even with no selection. Moving on needs the chosen
 * group to have an onboard master node. Every group is cast to DiffuserNodeGroup.
 */
package za.co.tellalix.mlm.app.panels.networkview.SupplyExhuastGroupConfigure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jgraph.JGraph;

import za.co.tellalix.bacs.net.mlm.DiffuserNodeGroup;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.mlm.app.panels.networkview.graph.GroupingNetworkView;
import za.co.tellalix.tools.AutoWizardPanels;
import za.co.tellalix.tools.FilteredJList;
import za.co.tellalix.tools.LharPanel;

public class NodeSearchPanel extends LharPanel
{

    private FilteredJList<NodeGroupBase> filteredJList;
    private JGraph graph ;
    private NodeGroupBase editNggc;
    private final JPanel panelList = new JPanel();
    private final JPanel panel_1 = new JPanel();
    private final JLabel lblSerialsearch = new JLabel("Search (type in any part of serial):");
    /**
     * Kept so that reset and the single-group shortcut can use the full list, whatever the filter
     * shows.
     */
    private List<NodeGroupBase> availableNgbs;

    public NodeSearchPanel(List<NodeGroupBase> availableNgbs)
    {
        setPreferredSize(new Dimension(200,200));
        // init must run first, because set fills the filteredJList that init creates.
        init();
        set(availableNgbs);
    }
    private void init()
    {
        setLayout(new BorderLayout());

        add(panel_1, BorderLayout.NORTH);
        panel_1.setLayout(new BorderLayout(0, 0));
        panel_1.add(lblSerialsearch, BorderLayout.SOUTH);
        add(panelList, BorderLayout.CENTER);
        filteredJList = new FilteredJList<NodeGroupBase>();
        filteredJList.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                filteredJListKeyPressed(e);
            }
        });

        filteredJList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                filteredJListMouseClicked(e);
            }
        });
        filteredJList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                filterJListValueSelected(e);
            }
        });
        
        panelList.setLayout(new BorderLayout(0, 0));

        JScrollPane scrollPane = new JScrollPane();
        panelList.add(scrollPane);
        scrollPane.setViewportView(filteredJList);
        // The filter field goes above the list. The scroll pane, added without a constraint, fills
        // BorderLayout's centre.
        panelList.add(this.filteredJList.getFilterField(), BorderLayout.NORTH);
    }
    
    private void set(List<NodeGroupBase> availableNgbs)
    {
        this.availableNgbs=availableNgbs;
        // Clears the list first, so calling set again does not duplicate items.
        this.filteredJList.clear();
        
        for (NodeGroupBase nodeBase : availableNgbs)
        {
            this.filteredJList.addItem(nodeBase);
        }

        // The first flagged group wins. If none is flagged, nothing is selected. Passing true to
        // setSelectedValue scrolls the list to the item.
        NodeGroupBase toSel = null;
        for(NodeGroupBase base : this.availableNgbs)
        {
            DiffuserNodeGroup dng = (DiffuserNodeGroup)base;
            if(dng.isGradaSetpointNodeGroup())
            {
                toSel = dng;
                break;
            }
        }
        if(toSel!=null)
        {
            this.filteredJList.setSelectedValue(toSel, true);
        }
    }
    private GroupingNetworkView getGroupingNetworkView()
    {
        return (GroupingNetworkView) this.graph.getGraphLayoutCache();
    }
    
    protected void filteredJListMouseClicked(MouseEvent e)
    {
        // Only a double-click moves the wizard on. A single click just selects.
        if (e.getClickCount() == 2)
        {
            this.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab, null);
        }
    }

    private void filterJListValueSelected(ListSelectionEvent e)
    {
        NodeGroupBase node = filteredJList.getSelectedValue();
    }

    protected void filteredJListKeyPressed(KeyEvent evt)
    {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
            int rover = 5;
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
        }

    }

    @Override
    public String gextTitle()
    {
        return "Select the Master Diffuser Node.";
    }
    
    @Override
    public void reset()
    {
        // Applies the same preselection as set without rebuilding the list. If a flagged group
        // exists it replaces the user's choice; otherwise the current choice stays.
        NodeGroupBase toSel = null;
        for(NodeGroupBase base : this.availableNgbs)
        {
            DiffuserNodeGroup dng = (DiffuserNodeGroup)base;
            if(dng.isGradaSetpointNodeGroup())
            {
                toSel = dng;
                break;
            }
        }
        if(toSel!=null)
        {
            this.filteredJList.setSelectedValue(toSel, true);
        }
    }

    @Override
    public boolean canGoToNextCard()
    {
        boolean ready  = false;
        // A single group counts as ready even when the filter hides it or nothing is selected.
        if(availableNgbs.size()==1 )
        {
            ready = true;
        }
        else if(this.filteredJList.getSelectedValue() != null)
        {
            ready = true;
        }
        
        if(ready)
        {
            // getSelectedNodeGroupBase is used so that the single-group case checks that group and
            // not the empty selection.
            DiffuserNodeGroup dng = (DiffuserNodeGroup) getSelectedNodeGroupBase();
            if (dng.gextOnboardMasterNode()== null)
            {
                JOptionPane.showMessageDialog(this, "The selected Diffuser doesn't have an Onboard Master installed.\r\n"
                        + "Only Diffusers with Onboard Masters can be setup as the Master Node.\r\n"
                        + "Please select a Diffuser with a Onboard Master.");
                return false;
            }
            else
            {                
                return true;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Please select the Diffuser to use as the Master");
            return false;
        }

        
    }

    @Override
    public void activate()
    {
        
    }

    @Override
    public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType requestType, Object... params)
    {
        
    }
    
    /**
     * With one group it returns that group whatever the list shows. Otherwise it returns the
     * list's selection, or null when nothing is selected.
     */
    public NodeGroupBase getSelectedNodeGroupBase()
    {
        
        if(availableNgbs.size() == 1 )
        {
            return availableNgbs.get(0);
        }
        else
        {
            return this.filteredJList.getSelectedValue();
        }
    }
}
