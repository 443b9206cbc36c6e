/*
 * Carries one project-related workspace update: subAction names the kind of update, and the public
 * fields hold whatever inputs that kind needs, with the rest left at null, false or zero. Neither
 * constructor sets any field, so the sender fills the fields after construction, and the
 * one-argument constructor ignores its Object argument.
 */
package za.co.tellalix.mlm.app.services;

import java.util.List;

import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.serializable.NetworkCompareMessage;
import za.co.tellalix.mlm.app.panels.networkview.graph.NetworkView;

public class WorkspaceUpdateEventProjectChange {

	public enum SubAction {
		RedrawSection,
		UpdateVerifyPanel,
		SavePhysicalViewAsJpg,
		ExportNodeList,
		RefreshNodeList,
		ExportVerifyToFile,
		CreateNewProject,
		OpenProject,
		AddNewSection,
		AddSection,
		SetDiffuserType,
		AccessControl,
		ShowMessageDialog,
		EditCurSelectedProjectOrSection,
		LiveNetworkChange,
		ShowProjectViewEnableDisable,
		VerifyTabColorAndPopup,
		ShowConnectDialog,
		DrawProject, 
		WriteToNodeOrNodes, 
		DoVerify, 
		GuiSettingChanged,
		SaveProjectAs,
		GraphAskForSaveOrCancelOrGoBack,
		FirmwareUpdatingToBeDone,
		AutoSyncEnable,
		ShowHideNodeEditor,
		ProjectTypeChange,
		ScrollToFitNodesInPhysical,
		ShowProgress,
		SetDiffuserName,
		StartFactoryWizard, 
		DoMcuConfigFileCheck, 
		OpenTrendLogger,
		Restart,
		DoMcuFlowCoefFileCheck, 
		ShowTestDesigner, 
		UpdateConnectedState,
		DoPrimaryControlLoopSetAndOrComfortTempOptions, SetGradaSupplyOrExhaustGroup, 
		LhaTesterDone,
	}

	public SubAction subAction = null;
	public Project projectToDrawInTree = null;
	public Section sectionToAdd = null;
	public Network curLiveNetwork = null; 
	public Network newLiveNetwork = null;
	public Object data = null;
	public Object projectOrSectionToRemove = null;
	public boolean doSomething = false;
	public List<NetworkCompareMessage> compareMessages = null;
	public String title;
	public String msg;
	public int[] verifyInfo;
	public int dialogType;
	public boolean fixOverlappingEdges;
	public Object[] dataObjArray;
	public boolean zoomBackGround;
	public String fullFileName;
	/**
	 * Unlike the other object fields this one does not default to null, so an event that never
	 * sets it still carries ManualMerge.
	 */
	public NetworkView.Draw redrawType = NetworkView.Draw.ManualMerge;
	public boolean doSomethingElseAlso;

	/**
	 * The argument is ignored, so this builds the same empty event as the no-argument constructor.
	 */
	public WorkspaceUpdateEventProjectChange(Object o) {
	}

	public WorkspaceUpdateEventProjectChange() {
	}
}
