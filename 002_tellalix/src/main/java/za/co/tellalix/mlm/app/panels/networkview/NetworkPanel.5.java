package za.co.tellalix.mlm.app.panels.networkview;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;
import za.co.tellalix.bacs.net.mlm.Channel;
import za.co.tellalix.bacs.net.mlm.Loop;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.NodeGroupBase;
import za.co.tellalix.bacs.net.mlm.ZonesInfo;
import za.co.tellalix.bacs.net.routing.RouteTable;
import za.co.tellalix.mlm.app.panels.networkview.dialog.ZonesUsed;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupGraphCell;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeGroupView;
import za.co.tellalix.mlm.app.panels.networkview.graph.NodeInfo;
import za.co.tellalix.mlm.app.panels.networkview.graph.PhysicalNetworkView;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdge;
import za.co.tellalix.mlm.app.panels.networkview.graph.ZoneEdgeView;
import za.co.tellalix.mlm.app.services.Section;
import za.co.tellalix.mlm.app.services.WorkspaceUpdateEventListener;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.ProgressDialog;

public class NetworkPanel extends JPanel implements Network.NetworkUpdateEventListener, MasterController.MasterControllerUpdateEventListener, Channel.ChannelUpdateEventListener, WorkspaceUpdateEventListener {

	private static LharLogger logger = new LharLogger(NetworkPanel.class);
	public static LharLogger loggerForDraw = new LharLogger("GraphDraw");
	private LharLogger loggerForZoning = new LharLogger("Zoning");

	private Timer timerSaveChecker;
	private NetworkView[] networkViews;
	private JGraph[] graphs;
	private JScrollPane s;

	private static String iconBlankStr = null;

	public JFrame parent;
	
	private ZonesUsed zonesdlg;

	private boolean saveWasClicked;
	private boolean doSaveToDiskOnSaveDone;
	
	private ProgressDialog progressDialog=null;

	private NetworkPanel thisPanel=null;
	
	public static boolean useLogicalView=true;

	/**
	 * Set by renameEdge around each editCell call so that model_changed ignores the model events
	 * those edits raise and does not walk the same edges again.
	 */
	boolean ignoreModelChanges = false;

	@Override
	public void channelUpdateEventNodeAdded(Channel.ChannelUpdateEvent evt) {
		getFlatNetworkView().safelyUpdateNode(evt.getNode());
	}

	@Override
	public void channelUpdateEventStandAloneNodeAdded(Channel.ChannelUpdateEvent evt) {
		getPhysicalNetworkView().safelyDrawLiveNodeGroup(evt.getNodeGroup());
		// The logical view can be null, so it is checked before drawing.
		if(getLogicalNetworkView()!=null)
			getLogicalNetworkView().safelyDrawLiveNodeGroup(evt.getNodeGroup());
	}
	
	@Override
	public void channelUpdateEventLoopUpdated(Loop loop) {
	}

	@Override
	public void channelUpdateEventReset(Channel ch) {
		safelyRedrawViews(getCurOpenSection());
	}

	public Section getCurOpenSection(){
		return getWorkspace().gextCurrentOpenSection();
	}

	private void redrawViews(Section newSection,boolean runAfter){
		redrawViews(NetworkView.Draw.ManualMerge,newSection,runAfter,false);
	}	
	
	/**
	 * Index 1 is skipped when useLogicalView is false. Only the physical view receives
	 * doFixOverlappingEdging. With no project open, the views are cleared instead.
	 */
	private void redrawViews(NetworkView.Draw nodeGroupDrawMode, Section newSection,boolean runAfter,boolean doFixOverlappingEdging){
		NetworkView view;
		
		if(getWorkspace().project!=null){
			
			for (int i=0; i<networkViews.length;i++){
				if(!useLogicalView && i==1){
					continue;
				}
				view=networkViews[i];
				if(view instanceof PhysicalNetworkView)
					getPhysicalNetworkView().redraw(nodeGroupDrawMode,newSection,getWorkspace().isInEditMode,false,doFixOverlappingEdging,runAfter);
				else
					view.redraw(nodeGroupDrawMode,newSection,getWorkspace().isInEditMode,false,false,runAfter);
			}

		} else clearAllViews();
	}

	private void safelyRedrawViews(final Section newSection){
		safelyRedrawViews(NetworkView.Draw.ManualMerge,newSection, false,false);
	}
	
	/**
	 * Runs on the event thread. A snapshot project is also verified and its node list refreshed.
	 */
	private void safelyRedrawViews(final NetworkView.Draw redrawType,final Section newSection,final boolean runAfter,final boolean doFixOverlappingEdging) {
		int counter=5;
		counter++;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				redrawViews(redrawType,newSection,runAfter,doFixOverlappingEdging);
				if (getWorkspace().project!=null && getWorkspace().project.isSnapShot()) {
					verifySetup(false);
					getWorkspace().sextRefreshNodeListDuringSnapshot();	
				}
				if (getWorkspace().project != null ) populateNetworkPanelOnChange();
			}
		});
	}

	private void clearAllViews() {
		for (int i=0; i<networkViews.length;i++){
			if(!useLogicalView && i==1)
				continue;

			networkViews[i].removeAllGraphCells();
		}
		ImageIcon icon = new ImageIcon(iconBlankStr);
		getPhysicalGraph().setBackgroundImage(icon);
	}

	public void safelyClearAllViews() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clearAllViews();	
			}
		});
	}

	/**
	 * Skipped during a mouse drag, so the refresh does not repaint under the drag. Graphs not yet
	 * created are skipped.
	 */
	protected void timerActionPerformed() {
		int index=0;
		int counter;
		
		for(index=0; index<graphs.length; index++){


			if(graphs[index]!=null){ // might be called before graph has been created

				if(!thisPanel.mouseDrag){
					GraphLayoutCache graphLayoutCache = graphs[index].getGraphLayoutCache();
					graphLayoutCache.refresh(graphLayoutCache.getAllViews(), true);
					graphs[index].clearOffscreen();
					graphs[index].repaint();
					}else{
						counter=6;
						counter++;
				}
			}
		}
	}

	/**
	 * Propagates a zone change along a chain of zone edges. Tabs 2 and 3 are ignored, and so is
	 * any event with more than one changed cell. Only zone edge views with a nonzero zone number
	 * and the changed flag set are walked, from both ends.
	 */
	protected void model_changed(GraphModelEvent evt){
		if(ignoreModelChanges){
			return;

		}
		int activeGraph = getTpSelectedIndex();
		GraphModelEvent.GraphModelChange change = evt.getChange();
		if (activeGraph==2 || activeGraph==3){

			return;

		}
		ZoneEdge zedge;

		JGraph graph = graphs[activeGraph];
		GraphLayoutCache graphLayoutCache = graph.getGraphLayoutCache();

		Object[] changed = change.getChanged();
		change.getInserted();
		if(changed.length>1){			
			return;
		}
		boolean error = false;
		CellView changedCell;

		for (int index=0;index<changed.length;index++){

			changedCell = graphLayoutCache.getMapping(changed[index], false);
			if(!(changedCell instanceof ZoneEdgeView)){
				continue;
			}

			zedge=((ZoneEdge)changedCell.getCell());
			PortView source = (PortView)((ZoneEdgeView)changedCell).getSource();
			PortView target = (PortView)((ZoneEdgeView)changedCell).getTarget();

			if (zedge.getZoneNumber()==0) continue;
			if(!zedge.isChanged()) continue;

			try{
				// The starting port is passed as both start and stop point, so a closed chain ends
				// when the walk comes back to where it began.
				renameEdge((DefaultPort)source.getCell(),zedge,(DefaultPort)source.getCell(), !zedge.isAttachedToOfflineOnlyNggcsInZone());
				renameEdge((DefaultPort)target.getCell(),zedge,(DefaultPort)target.getCell(), !zedge.isAttachedToOfflineOnlyNggcsInZone());
			}catch (Throwable e) {
				error=true;
			}
		}

		// Renaming failures are gathered and reported once, later on the event thread, so a
		// failure does not stop the other edges or the zones dialog update.
		if (error){

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(parent,
							Messages.getString("NetworkPanel.73"), Messages.getString("NetworkPanel.74"),
							JOptionPane.ERROR_MESSAGE);
				}

			});

		}

		if(activeGraph==0){
			zonesdlg.updateZones(getGraphs()[0]);	
		}else if(activeGraph==1){
			zonesdlg.updateZones(getGraphs()[1]);								
		}

	}

	/**
	 * Every edge at initialSource takes edgeToSet's user object. The first edge other than
	 * edgeToSet is then followed to its far port, recursing until curTarget is reached or no
	 * further edge is found. Recursion depth equals the chain length.
	 */
	public void renameEdge(DefaultPort initialSource, ZoneEdge edgeToSet, DefaultPort curTarget, boolean bool){

		int activeGraph = getTpSelectedIndex();		
		GraphModel model = graphs[activeGraph].getModel();

		ZoneEdge nextEdge =null;
		DefaultPort nextDJ = null;
		Object zedge;

		Iterator i =model.edges(initialSource);


		while(i.hasNext()){
			zedge=i.next();
			((ZoneEdge)zedge).setUserObject(edgeToSet.getUserObject());
								
			
			// re-apply the edge's own line colour so its view is refreshed
			ignoreModelChanges=true;
			Hashtable map           = new Hashtable();
			GraphConstants.setLineColor(map,
				   GraphConstants.getLineColor(((ZoneEdge)zedge).getAttributes()));
			getActiveGraph().getGraphLayoutCache().editCell(((ZoneEdge)zedge), map);
			ignoreModelChanges=false;
			
			// edgeToSet is relabelled but not followed, so the walk never turns back along the
			// edge it arrived on.
			if(edgeToSet==zedge){
				continue;
			}else{
				nextEdge=(ZoneEdge)zedge;
				// Takes whichever end is not initialSource. If both ends are initialSource, nextDJ
				// stays null and the walk stops.
				if (nextEdge.getSource()!=initialSource){
					nextDJ=(DefaultPort)nextEdge.getSource();
				}else if (nextEdge.getTarget()!=initialSource){
					nextDJ=(DefaultPort)nextEdge.getTarget();
				}
				break;
			}

		}
		if (nextEdge!=null && nextDJ!=null && curTarget!=nextDJ)
			renameEdge(nextDJ,nextEdge,curTarget, bool);

	}


	/**
	 * Works only on graph 0, whatever tab is selected. A zone-0 edge whose source port has exactly
	 * one edge is drawn blue when live and orange otherwise.
	 */
	protected void giveZeroLoopsColor(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				getTpSelectedIndex();
				int graphIndex = 0;
				for (CellView view : graphs[graphIndex].getGraphLayoutCache().getRoots()) {
					if (view instanceof ZoneEdgeView) { // check is a zone edge
						ZoneEdge edge = (ZoneEdge)((ZoneEdgeView)view).getCell();
						if(edge.getZoneNumber()!=0){
							continue;
						}
						DefaultPort source = (DefaultPort)edge.getSource();
						int edgeCount=source.getEdges().size();
						if(edgeCount!=1)
							continue;
						ZoneEdge edge1 = (ZoneEdge)source.getEdges().toArray()[0];
						Hashtable map2           = new Hashtable();
						if(edge1.isLive()){	
							GraphConstants.setLineColor(map2, java.awt.Color.BLUE);
						}else{
							GraphConstants.setLineColor(map2, Color.orange);
						}
						try{
						graphs[graphIndex].getGraphLayoutCache().editCell(edge,map2);
						}catch(NullPointerException e){
							logger.writeSevere("zero loop colour change null exception",e);
						}
					}

				}

			}
		});
	}
	
	/**
	 * Checks the host node, then levels 1 and 2 of each node group, in root order. Returns the
	 * first serial match, or null.
	 */
	public Node findAnyNode(String serial, int activeGraph) {
		Node node = null;
		for (CellView view : graphs[activeGraph].getGraphLayoutCache().getRoots() ) {
			if (!(view instanceof NodeGroupView))
				continue;
			NodeGroupBase nodeGroupBase = (NodeGroupBase)((DefaultGraphCell) ((NodeGroupView)view).getCell()).getUserObject(); // get node group

			Node n;
			n = nodeGroupBase.gextHostNode();
			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
			n = nodeGroupBase.gextNodeAtLevel(1);

			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
			n = nodeGroupBase.gextNodeAtLevel(2);

			if (n!=null && n.getSerialNumber().equals(serial)){
				return n;
			}
		}

		return node;
	}
	
	/**
	 * A cell's zone is taken from the first ZoneEdge on its port child 0; cells without one are
	 * skipped. Child 1 must be a NodeGraphCell holding a NodeInfo. Returns the first master in the
	 * requested zone, or null.
	 */
	public Node findZoneMaster(int zoneNumber, int activeGraph) {
		Node node = null;
		for (Object object : graphs[activeGraph].getRoots() ) {
			if(object instanceof NodeGroupGraphCell){
			NodeGroupGraphCell cell = (NodeGroupGraphCell)object;
			NodeGroupBase nodeGroupBase = cell.getNodeGroup(); // get node group
			Node n = ((NodeInfo)((NodeGraphCell)cell.getChildAt(1)).getUserObject()).getNode();
			Iterator i = ((DefaultPort)cell.getChildAt(0)).edges();
			int zoneNumberOfCell=-1;
			while(i.hasNext()){
				Object edge = i.next();
				if(edge instanceof ZoneEdge){
					zoneNumberOfCell=((ZoneEdge)edge).getZoneNumber();
					break;
				}
			}
			if(zoneNumberOfCell==-1)
				continue;
			if(nodeGroupBase.isMaster()){
				if(zoneNumber == zoneNumberOfCell)
					return n;
			}
			}
		}

		return node;
	}

	private Network getSavedNetwork(){
		return getWorkspace().project.savedNetwork;
	}

	/**
	 * Zone edge orders are written onto the section before the live controller is cloned into the
	 * saved network.
	 */
	private void saveLiveMasterControllerToSaveNetwork(){

		getPhysicalNetworkView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), !isPhysicalViewActive());

		MasterController myMc;
		MasterController savedMc;
		boolean retry=true;
		int numTimes=0;

		// retry until the live master controller is found, giving up after 20 attempts
		while(retry){
			// After a success, retry stays false, so the project is saved once. Lookups repeat
			// with no delay. numTimes reaches 21 on the 21st consecutive miss, and only then is
			// the user told.
			retry=false;

			MasterController liveMc = getCurrentLiveMasterController();

			if(liveMc==null){
				String msg = "Not able to locate current live Mastercontroller.";
				logger.writeSevere(msg);
				retry=true;
				numTimes++;
				if(numTimes>20){
					hideProgress();
					getWorkspace().sextShowMessageDialog(
						Messages.getString("NetworkPanel.78"),
						Messages.getString("NetworkPanel.79"),
							JOptionPane.INFORMATION_MESSAGE);
					break;
				}
				continue;
			}

			// The clone goes into the saved network, not the live controller itself.
			myMc =liveMc.clone();
			loggerForDraw.writeInfo("Updating masterController");
	
			// copy over all of the offline only node groups
			savedMc = getCurrentSavedMasterController();
			if(savedMc!=null){
				
				// Node groups that exist only offline in the previous saved copy are carried over,
				// so the live clone does not drop them.
				myMc.addSavedOnlyNodeGroups(savedMc);
			}
			
			myMc.mustDoSave=true;
	
			getSavedNetwork().addMasterController(myMc, true, false);

			getWorkspace().project.save();
		}
		
	}

	/**
	 * Posted to the event thread. Exceptions are printed so that a missing dialog or timer does
	 * not break the queued task. The save-check timer stops with the dialog.
	 */
	private void hideProgress(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try{
							progressDialog.setMessage(Messages.getString("NetworkPanel.80"));
							progressDialog.setVisible(false);
							timerSaveChecker.stop();
						}catch(Exception e){
							e.printStackTrace();
						}			
					}
		});

	}

	private void showProgress(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try{
							timerSaveChecker.start();
							progressDialog.setVisible(true);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
		});

	}

	/**
	 * Zone orders and offline host descriptors must be on the section before the workspace save,
	 * or they are not written.
	 */
	private void saveWhileOffline(){
		getEditingView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), !isPhysicalViewActive());
		getEditingView().buildOfflineNodeGroupHostDescriptorsAndSetOnSection(getCurOpenSection(), !isPhysicalViewActive());

		getWorkspace().save(true);


		populateNetworkPanelOnChange();

		if(getLogicalNetworkView()!=null)
			getLogicalNetworkView().redraw(NetworkView.Draw.ManualMerge,getCurOpenSection(),getWorkspace().isInEditMode,false,false,false);
		getPhysicalNetworkView().redraw(NetworkView.Draw.ManualMerge,getCurOpenSection(),getWorkspace().isInEditMode,false,false,false);
	}

	/**
	 * Returns false without touching the section or starting a save when the channel links fail
	 * the route-table check. With withDBSave false, the section is still updated but no live save
	 * starts.
	 */
	private boolean saveWhileOnline(boolean withDBSave){
		logger.writeInfo("alsoSaveToNetwork=" + withDBSave);
		
		boolean result=true;
		RouteTable routeTable = new RouteTable();
		ZonesInfo zonesInfo;

		zonesInfo = new ZonesInfo();

		int myChannelAWaitTime =6;

		getPhysicalNetworkView().displayChangedLinks();
		// Shape is channel number, then node serial, then type number, then loop number. For
		// example, channel 1, serial "A", type 3 mapped to 7 logs "Ch1, Serial=A, TypeNr=3,
		// LoopNr=7".
		HashMap<Integer,HashMap<String,HashMap<Integer, Integer>>> listOfLoopsToSet = buildListOfLoopsToSet(routeTable,zonesInfo);
		RouteTable channelRouteTable = new RouteTable();
		boolean okToProceed=buildRouteTableFromChannelLinks(channelRouteTable,zonesInfo,routeTable);
		loggerForDraw.writeInfo("loops to set:" + listOfLoopsToSet.toString());

		if(okToProceed){

			if(withDBSave){
				showProgress();
			}
			boolean isLogicalGraph = !isPhysicalViewActive();

			getEditingView().buildAndSetZoneEdgeOrdersOnSection(getCurOpenSection(), isLogicalGraph);	
			getEditingView().buildOfflineNodeGroupHostDescriptorsAndSetOnSection(getCurOpenSection(), !isPhysicalViewActive());
			populateNetworkPanelOnChange(); 

			if(withDBSave){	
				// Set before startSave is called, so it is already true by the time the save is
				// under way.
				doSaveToDiskOnSaveDone=true;
				getWorkspace().liveNetwork.startSave(listOfLoopsToSet,channelRouteTable);
				this.displayData(listOfLoopsToSet,channelRouteTable);
			}

		} else result = false;

		return result;

	}

	/**
	 * Logging only; nothing is changed.
	 */
	private void displayData(HashMap<Integer,HashMap<String,HashMap<Integer, Integer>>> gList,RouteTable routeTable){
		Set<Integer> setChannelNumbers = gList.keySet();
		for (Integer channelNumber : setChannelNumbers) {
			HashMap<String,HashMap<Integer, Integer>> loopsToSet = gList.get(channelNumber);
			Set<String> nodeList = loopsToSet.keySet();
			for (String serial : nodeList) {
				HashMap<Integer, Integer> loops = loopsToSet.get(serial);
				Set<Integer> typeList = loops.keySet();
				for (Integer num : typeList) {
					Integer loopNr = (Integer) loops.get(num);
					String msg = String.format("Ch%s, Serial=%s, TypeNr=%s, LoopNr=%s",
							channelNumber,serial,num,loopNr);
					loggerForZoning.writeInfo(msg);
				}
			}
		}
		if(setChannelNumbers.size()==0){
			loggerForZoning.writeInfo("loops to set size=0");
		}


		loggerForZoning.writeInfo(routeTable.toString());
	}

	/**
	 * Needs permission 4. When online on a connectable section, conflicts, looped edges or star
	 * edges end the call without saving. If the user agrees, the offending edges are removed
	 * first, and the user must click save again.
	 */
	private void save(){
		boolean okToProceed=false;
		
		if(!okToProceed){
			okToProceed=true;
		if(getWorkspace().accessControl.isUserActionAllowed(4)){
			if(getWorkspace().ixsOnline() && getWorkspace().gextCurrentOpenSection().connectable){
				
				int conflictCount = getEditingView().getConflictCount();
				boolean loops = getEditingView().containsLoopedEdges();
				boolean stars = getEditingView().contailsStarEdges();
				if(getWorkspace().currentDrawMode==NetworkView.Draw.ManualMerge && conflictCount>0 ||
					loops || stars){
	
					if(JOptionPane.showConfirmDialog(this, 
							String.format(
									Messages.getString("NetworkPanel.85")+"\n\r" +
									Messages.getString("NetworkPanel.87")+":\r\n" +
									Messages.getString("NetworkPanel.89")+"\r\n" +
									Messages.getString("NetworkPanel.91")+"\r\n" +
									Messages.getString("NetworkPanel.93")+"\r\n" +
									Messages.getString("NetworkPanel.95")+"\r\n" +
									Messages.getString("NetworkPanel.97")+"\r\n\r\n" +
									Messages.getString("NetworkPanel.100")
									)
									,Messages.getString("NetworkPanel.101"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
						
						getPhysicalNetworkView().removeAllEdgesWithOrConnectedToConflicts();
						getLogicalNetworkView().removeAllEdgesWithOrConnectedToConflicts();
					}
					return;
				} else if(getWorkspace().currentDrawMode==NetworkView.Draw.ManualMerge && (
						conflictCount>0 ||
						loops || stars)){
					return;
				}
	
				saveWasClicked=true;
				populateNetworkPanelOnChange();
	
				
				if(getCurOpenSection().connectable){
					if(getEditingView().doOnlineSaveCheck()){
						
						// Saved-only node groups no longer in the editing view are dropped before
						// the online save.
						removeOfflineMcNodeGroupsNotInUseAnyMore();
							
						boolean success = saveWhileOnline(true);
	
						// The draw mode is reset whether or not the online save succeeded.
						getWorkspace().currentDrawMode=NetworkView.Draw.None;
						getWorkspace().removeProjectSectionsNgHostDescriptorPositionsIfBasicView();
						
						// Clearing saveWasClicked lets the panel show the section as unsaved
						// again.
						if(!success){
							saveWasClicked=false;
							populateNetworkPanelOnChange();
						}
						
					} else {
						saveWasClicked=false;
						populateNetworkPanelOnChange();
					}
				} else { //offline
					saveWhileOffline();
				}
			} else {
				// A workspace that is not online, or a section that is not connectable, leaves
				// edit mode and saves offline.
				saveWasClicked=true;
				getWorkspace().isInEditMode=false;
				saveWhileOffline();
			}
		} else {
			JOptionPane.showMessageDialog(parent,
					Messages.getString("NetworkPanel.102")+getWorkspace().accessControl.getLevelString()+Messages.getString("NetworkPanel.103"), 
					Messages.getString("NetworkPanel.104"),
					JOptionPane.INFORMATION_MESSAGE);
		}
		}
	}
	
	private void removeOfflineMcNodeGroupsNotInUseAnyMore() {

		MasterController savedMc = getCurrentSavedMasterController();
		if (savedMc==null) return;
		Vector<NodeGroupBase> savedNggList = savedMc.getAllNodegroups();

		// Collected first, so removal never runs while savedNggList is being iterated.
		ArrayList<NodeGroupBase> toDelNgList = new ArrayList<NodeGroupBase>();
		for(NodeGroupBase savedNgg:savedNggList){
			if(!getEditingView().containsNodeGroupSerial(savedNgg.getHostNodeType(), savedNgg.getHostNodeSerial())){
				toDelNgList.add(savedNgg);
			}
		}
		for (NodeGroupBase nodeGroupBase : toDelNgList) {
			savedMc.removeNodeGroupEverywhere(nodeGroupBase.getUniqueNode());
		}
	}
	
	/** Called when btnSave is clicked. */
	protected void btnSave_actionPerformed(ActionEvent e) {
		save();
	}

	/**
	 * Needs permission 3. The conflict check runs only online. A result of 2 blocks edit mode
	 * without a message. Live-only node groups in the logical view trigger a notice, but editing
	 * still starts.
	 */
	private void edit(){
		if(getWorkspace().accessControl.isUserActionAllowed(3)){
			int conflictType=0;
			if(getWorkspace().ixsOnline()){
				conflictType=getEditingView().doConflictCheck();
			}

			if(conflictType!=2){

				boolean validMC =false;
				
				if(isLogicalViewActive() && (getLogicalNetworkView().getAllLiveOnlyNggcs(NodeGroupBase.class)).size()>0)
						JOptionPane.showMessageDialog(this, String.format(Messages.getString("NetworkPanel.105")),
								Messages.getString("NetworkPanel.106"), JOptionPane.INFORMATION_MESSAGE);

			getWorkspace().isInEditMode=true;
			
			populateNetworkPanelOnChange();
			logger.writeInfo("edit pop");	
			}
		} else{
			JOptionPane.showMessageDialog(parent,
					Messages.getString("NetworkPanel.108")+getWorkspace().accessControl.getLevelString()+Messages.getString("NetworkPanel.109"), 
					Messages.getString("NetworkPanel.110"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	protected void btnEdit_actionPerformed(ActionEvent e) {
		edit();
	}

}
