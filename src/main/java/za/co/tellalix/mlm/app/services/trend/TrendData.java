/*
 * Keeps a project's trend settings: which nodes the graph displays, logging and refresh intervals,
 * the export file location and a list of saved view configurations, where
 * sextActiveTrendViewConfiguration leaves only its argument marked active. JAXB writes the public
 * fields through the root element annotation. checkTrendViewConfiguration prunes the
 * displayed-node list against the master controller open in the workspace.
 */
package za.co.tellalix.mlm.app.services.trend;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.bind.annotation.XmlRootElement;

import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Node;
import za.co.tellalix.bacs.net.mlm.UniqueNode;
import za.co.tellalix.bacs.net.mlm.Zone;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.Workspace;
import za.co.tellalix.tools.LharSystemProperty;

@XmlRootElement
public class TrendData {
	public boolean isLoggingEnabled;
	public int loggingIntervalSeconds=600;
	public ArrayList<UniqueNode> loggingDisplayedNodes=new ArrayList<>();
	public boolean loggingIsShowChartQuery;
	private final String defaultDbExportFileName="exportdb.xls";
	public String dbExportFullFileName=null;
	public int autoUpdateIntervalMin=0;
	public boolean isZoneMode=true;
	public ArrayList<TrendViewConfiguration> trendViewConfigurations=new ArrayList<>();
	public boolean isExportEnabled=false;
	public boolean isDisplayChannelAndLoopOn=false;
	public boolean isEndTimeNowOn=true;
	public boolean isAutoUpdateGraphEnabled=false;

	/**
	 * Matches by comparing each stored UniqueNode with the one generated from the node; a null
	 * list or no match gives false.
	 */
	public boolean isDisplayEnabledForNode(Node node){
		if (this.loggingDisplayedNodes!=null){
			for (UniqueNode n : this.loggingDisplayedNodes){
				if (n.equals(node.generateUniqueNodeData())){
					return true;
				}
			}
		}
		return false;
	}
	private String gextDefaultDbExportFullFileName(){
		
		return Program.gextZipedLogFileDirectory()+LharSystemProperty.getSep()+defaultDbExportFileName;
	}
	/**
	 * Unlike gextActiveTrendViewConfiguration this never returns null: the first active entry
	 * wins. With none active and exactly one entry, that entry is marked active and returned.
	 * Otherwise, including an empty list, a fresh configuration named Default is returned without
	 * being added to the list.
	 */
	public TrendViewConfiguration activeTrendViewConf(){
		for (TrendViewConfiguration tvc : this.trendViewConfigurations) if (tvc.isActive) return tvc;
		if (this.trendViewConfigurations.size()==1){
			this.sextActiveTrendViewConfiguration(this.trendViewConfigurations.get(0));
			return this.trendViewConfigurations.get(0);
		}
		TrendViewConfiguration trendViewConfiguration=new TrendViewConfiguration();
		trendViewConfiguration.chartViewAttributes.setName("Default");
		return trendViewConfiguration;
	}
	public String gextExportTxtFfn(){
		String fileName=this.dbExportFullFileName;
		if (fileName==null) fileName=gextDefaultDbExportFullFileName();
		// Derives the text export name from the spreadsheet one, e.g. a path ending exportdb.xls
		// becomes exportdb.txt; a failed create is only printed and the name is still returned.
		fileName=fileName.replace(".xls", ".txt");
		File file = new File(fileName);
		if (!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	public String gextExportXlsFfn(){
		String fileName=this.dbExportFullFileName;
		if (fileName==null) fileName=gextDefaultDbExportFullFileName();
		File file = new File(fileName);
		if (!file.exists()){
			if (file.getParentFile().exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			else  {
				// When the configured folder does not exist, the default path is returned instead,
				// and that file is not created here.
				fileName=gextDefaultDbExportFullFileName();
			}
		}
		return fileName;
	}

	/**
	 * Compares by reference, so only the very instance held in the list becomes active; passing a
	 * copy, such as one from clone, leaves every entry inactive.
	 */
	public void sextActiveTrendViewConfiguration(TrendViewConfiguration trendViewConfiguration){
		for (TrendViewConfiguration tvc : this.trendViewConfigurations){
			if (tvc==trendViewConfiguration){
				tvc.isActive=true;
			}
			else {
				tvc.isActive=false;
			}
		}
	}
	public TrendViewConfiguration gextActiveTrendViewConfiguration(){
		for (TrendViewConfiguration trendViewConfiguration : this.trendViewConfigurations){
			if (trendViewConfiguration.isActive) return trendViewConfiguration;
		}
		return null;
	}
	public void checkTrendViewConfiguration(){
		MasterController mc = Workspace.workspace.gextCurrentSavedOpenMasterController();
		if (mc!=null){
			
			mc.getAllNodes();
			CopyOnWriteArrayList<Zone> zones=mc.getZones();
			ArrayList<UniqueNode> list=new ArrayList<>();
			// In zone mode the new list holds only each zone's master host node, and only if it
			// was already displayed; any other stored nodes are dropped.
			if (Workspace.workspace.project.trendData.isZoneMode){
				for (Zone z:zones){
					z.getZoneId();
					Node n = z.gextMasterHostNode();
					if (n != null) {
						if (Workspace.workspace.project.trendData.isDisplayEnabledForNode(n)) {
							list.add(n.generateUniqueNodeData());
						}
					}

				}
			}
			else {
				for (UniqueNode un:this.loggingDisplayedNodes){
					if (mc.getNode(un)!=null) list.add(un);
				}
			}
			this.loggingDisplayedNodes=list;
		}
	}
}
