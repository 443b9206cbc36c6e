/*
 * Keeps a project as a tree of sections (from SectionsContainer) with a saved network, an optional
 * live snapshot, trend data and properties, stored in a zip. The mlm.prj entry holds this object
 * as XML, mcus/ holds one XML file per master controller named sectionName_uuid.xml, and
 * FloorPlanBackgrounds/ holds images. load unmarshals mlm.prj, hands the open zip to the project
 * and writes saved controllers to mcus/. save writes flagged controllers to mcus/ and detaches
 * them while mlm.prj is written, prunes entries no section uses, then restores them. Each write
 * ends with zip.close() then zip.open(), so the zip stays open between calls.
 */
package za.co.tellalix.mlm.app.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.bacs.net.mlm.DeviceAddress;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.bacs.net.mlm.Network;
import za.co.tellalix.bacs.net.mlm.collections.MasterControllers;
import za.co.tellalix.mlm.app.Program;
import za.co.tellalix.mlm.app.services.properties.ProjectProperties;
import za.co.tellalix.mlm.app.services.trend.TrendData;
import za.co.tellalix.tools.LharFile;
import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharSystemProperty;
import za.co.tellalix.tools.LharXmlManipulator;
import za.co.tellalix.tools.LharXmlSerializer;
import za.co.tellalix.tools.LharZipDirectory;
import za.co.tellalix.tools.Ref;

@XmlRootElement
public class Project extends SectionsContainer implements Cloneable {

	/**
	 * Shared by all instances and by the static load helpers.
	 */
	private static LharLogger logger = new LharLogger(Project.class);
	
	/**
	 * Display name; load sets it to the file name of the zip, e.g. "Site.mlmp".
	 */
	public String name = "";
	public Network savedNetwork;		//Network as how it was last saved on disk
	/**
	 * Non-null marks the project as a snapshot, as isSnapShot checks.
	 */
	public Network snapshotOfLiveNetwork;

	/**
	 * Not written to mlm.prj; load assigns the open zip, and every method that reads or writes
	 * entries needs it non-null and open.
	 */
	@XmlTransient
	public LharZipDirectory zip;
	public TrendData trendData = new TrendData();

	/**
	 * XmlTransient keeps these flags out of mlm.prj, and volatile makes a write from one thread
	 * visible to the others.
	 */
	@XmlTransient
	public volatile Boolean mustBeSetToNullOnMcDispose = new Boolean(false);
	
	@XmlTransient
	public volatile Boolean mustDoViewSwitch = new Boolean(false);

	/**
	 * Not serialized, so it is null after load or clone.
	 */
	@XmlTransient
	public View viewToSwitchTo;	
	
	//Properties
	private boolean isExpanded = false;
	public ProjectProperties properties = new ProjectProperties();
	
	/**
	 * Needed by JAXB to unmarshal; savedNetwork stays null here unless mlm.prj supplies one.
	 */
	public Project() {
		super();
	}

	/**
	 * Unlike the no-arg constructor, this one starts with an empty saved network, so save and the
	 * controller moves have a network to work on.
	 */
	public Project(String name) {
		super();
		this.name = name;
		savedNetwork = new Network(false);
	}
	
	/**
	 * Hands back the current controllers of savedNetwork and leaves an empty collection in their
	 * place, so marshalling mlm.prj skips them; the caller must put them back. Returns null when
	 * there is no saved network, and then nothing needs restoring.
	 */
	private MasterControllers removeSaveMcsFromSavedNetworkForSaving() { 
		if(savedNetwork != null) {
			MasterControllers mcsToSave = savedNetwork.getMasterControllers(); 
			if(savedNetwork != null) {
				savedNetwork.sextMasterControllers(new MasterControllers());
			}
			return mcsToSave;
		} 
		return null;
	}

	/**
	 * Same as save(true), which also reports a successful save in the output panel.
	 */
	public void save() {
		save(true);
	}

	/**
	 * Save project to file
	 */
	public void save(boolean showSavedToOutput) {
		// Order matters: flagged controllers go to mcus/ first, are then detached so mlm.prj omits
		// them, and come back after the zip was closed and reopened, or after a failed save.
		boolean success = true;
		logger.writeInfo();
		
		Exception exception = null;
		boolean sectionUUIDwasNull = false;

		// A section with a null UUID blocks writing mlm.prj, yet flagged controllers are still
		// written to mcus/ below, and the user gets the Project.3/Project.4 dialog rather than the
		// location message.
		if(Section.containsSectionWithNullUUID(this.sections)) 
		{
			sectionUUIDwasNull = true;
			success = false;
		}
 
		//Move back all the controllers to disk first
		moveSavedMasterControllersFromNetworkToDisk(true, true);
		// Must follow the move above, which reads the controllers from savedNetwork; from here
		// until the restore below, savedNetwork is empty.
		MasterControllers mcsToSave = removeSaveMcsFromSavedNetworkForSaving();
		
		try { 
			
			if(success) {				
				LharXmlSerializer.writeToOutputStream(this, zip.getOutputStream("mlm.prj"));   
				// Runs after mlm.prj is written and checks each background and mcus/ entry against
				// the sections tree, deleting those no section refers to.
				removeAllUnusedImagesFromProjectZip();
				removeAllUnusedSavedMcsFromProjectZip();
				// close() reports whether it worked, and the zip is reopened only then, so later
				// reads and writes have an open archive; if close fails, the zip stays closed.
				success = zip.close();
				LharFile.backupFile(Workspace.workspace.lastProjectFullFilename);
				if(success) {					 
					zip.open();
				}
			}
		} catch (Exception e) {
			exception = e;
			success = false;
		}
		// Runs on success and failure alike because exceptions are caught above; without it the
		// in-memory network would keep an empty controller list.
		if(mcsToSave != null) {
			savedNetwork.sextMasterControllers(mcsToSave);
		}

		// The null-UUID case gets a fixed dialog; any other failure, whether an exception or
		// close() returning false, shows a message naming the file in lastProjectFullFilename.
		if(!success) { 
			logger.writeWarningInSingleLine("Not able to save project. ", exception);
			if(sectionUUIDwasNull) {
				logger.writeSevereWithoutFnName("Not able to save since some sections UUID is empty", null);
				JOptionPane.showMessageDialog(null, 
						Messages.getString("Project.3"),  //$NON-NLS-1$
						Messages.getString("Project.4"), //$NON-NLS-1$
						JOptionPane.WARNING_MESSAGE);
			} else {
				String msg = String.format(Messages.getString("Project.5") //$NON-NLS-1$
						+ " '%s'." //$NON-NLS-1$
						+ "\r\n" + //$NON-NLS-1$
						"This location might currently not be available or need special security privileges for Mlm Tool Project files." //$NON-NLS-1$
						+ "\r\n" + //$NON-NLS-1$
						" It could be that your 'My Documents' directory is mapped to a network drive." //$NON-NLS-1$
						+ "\u00a0 If so save the project to a direct location on your C:\\ drive.", Workspace.workspace.lastProjectFullFilename); //$NON-NLS-1$
				Workspace.workspace.sextShowMessageDialog(msg, Messages.getString("Project.7"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ 
			}
		}
		
		// Only a successful save is announced, and only when the caller asked for it.
		if(showSavedToOutput && success) {
			Workspace.workspace.sextWriteToOutputPanel(Messages.getString("Project.0")); //$NON-NLS-1$
		}
	}

	/**
	 * Errors while closing are printed, not thrown, so the caller cannot tell whether the close
	 * worked.
	 */
	public void close() {
		try {
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Names are relative to mcus/, since reAssignSaveMcReferences prefixes "mcus/" again; an entry
	 * whose text is "null" in any letter case is skipped.
	 */
	private ArrayList<String> getMcFileNames() {
		//Get all master controllers
		ArrayList<String> result = new ArrayList<>();
		ArrayList<Path> pathsMcs = zip.getFilesInPath("mcus"); //$NON-NLS-1$
		for(Path pathMc:pathsMcs) {
			if(!pathMc.toString().toLowerCase().equals("null")) { //$NON-NLS-1$
				result.add(pathMc.toString());
			}
		}
		return result;
	}
	
	/**
	 * Takes the file names from Workspace.workspace.project but opens the streams from the given
	 * zip. The new collection is assigned only when at least one controller loaded, and since
	 * assignment follows the loop, any exception (for example a file that fails to unmarshal) is
	 * printed and leaves the controllers of network as they were.
	 */
	private static void reAssignSaveMcReferences(LharZipDirectory zip, Network network) {
		logger.writeInfo("Start"); //$NON-NLS-1$

		try {
			MasterControllers mcsNew = new MasterControllers();
			ArrayList<String> paths = Workspace.workspace.project.getMcFileNames();
			//Check each mc referenced in a section
			for(String mcFileName:paths) {
				// A null stream is skipped instead of failing the whole pass.
				InputStream in = zip.getFilesInputStream("mcus/" + mcFileName); //$NON-NLS-1$
				if(in != null) {
					MasterController mc = LharXmlSerializer.load(in, MasterController.class);
					mcsNew.add(mc);
				}
			}
			//Only assign if we found one
			if(mcsNew.size() > 0) {
				network.sextMasterControllers(mcsNew);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.writeInfo("Done"); //$NON-NLS-1$
	}

	/**
	 * Returns the loaded project with its zip left open, or null. On null, isErrorToLarge is true
	 * when mlm.prj was refused for size; otherwise outMessage holds text for the user.
	 */
	public static Project load(String fileName, Ref<Boolean> isErrorToLarge, Ref<String> outMessage) {
		String msg = ""; //$NON-NLS-1$
		LharZipDirectory zip = null;
		try {
			logger.writeInfo(fileName);
			File file = new File(fileName);
			Workspace.gextMlmIniFullFileName();
			
			// Only the missing-file and invalid-name branches set a reason; an exception leaves
			// msg empty, so the message then shows only the file name.
			if(!file.exists()) {
				msg = "Could not find project."; //$NON-NLS-1$
			} else {
				//First we need to check whether the fileName is valid 
				Ref<String> charsNotValid = new Ref<>(null);
				if(LharFile.isValidFullFileName(fileName, charsNotValid)) {
					Project project;
					zip = new LharZipDirectory(fileName);
					long size = zip.getFileSize("mlm.prj"); //$NON-NLS-1$

					// Loading is refused when the size of mlm.prj exceeds 10,000,000 while
					// Workspace.getMaxRam() reports under 900; e.g. 12,000,000 with 512 closes the
					// zip here and returns null without setting outMessage.
					if(size > 10000000 && Workspace.getMaxRam() < 900) {
						isErrorToLarge.set(true);
						zip.close();
						return null;
					}

					logger.writeInfo("Loading Project Only"); //$NON-NLS-1$
					InputStream in = zip.getFilesInputStream("mlm.prj"); //$NON-NLS-1$
					try {
						// An UnmarshalException leads to the conversion prompt; any other
						// exception goes to the outer catch, which closes the zip.
						project = LharXmlSerializer.load(in, Project.class);
					} catch(UnmarshalException e) {
						int result = JOptionPane.showConfirmDialog(null, "This project needs to be converted.  Would you like to do this now?\r\nPlease note it will take a few minutes without indicating progress.", "Project Conversion", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
						if(result == JOptionPane.YES_OPTION) {
							// A fresh stream of mlm.prj is passed with the element names "loops",
							// "diffuserNodeSerial" and "nodeGroups", an xmlns:xsi declaration and
							// xsi:type="diffuserNodeGroup"; xsi:type is the attribute JAXB reads
							// to choose a subclass when unmarshalling.
							String[] attribNames = { "xmlns:xsi", "xsi:type" }; //$NON-NLS-1$ //$NON-NLS-2$
							String[] attribValues = { "http://www.w3.org/2001/XMLSchema-instance", "diffuserNodeGroup" }; //$NON-NLS-1$ //$NON-NLS-2$
							InputStream inNew = LharXmlManipulator.addAttributes( //
									zip.getFilesInputStream("mlm.prj"), //$NON-NLS-1$
									"loops", //$NON-NLS-1$
									"diffuserNodeSerial", //$NON-NLS-1$
									"nodeGroups", //$NON-NLS-1$
									attribNames, attribValues);
							project = LharXmlSerializer.load(inNew, Project.class);
							logger.writeWarning("Nodegroups in project XML was updated. Completed."); //$NON-NLS-1$
						} else {
							//Try again without conversion
							project = LharXmlSerializer.load(in, Project.class);
						}
					}
					// From here on, the zip stays open and belongs to the project; only the
					// failure paths above close it.
					logger.writeInfo("Done Loading Project"); //$NON-NLS-1$

					//Assign the general zip file for streaming from already opened project
					project.zip = zip;
					
					// The name is the last element of the path, e.g. "/work/Site.mlmp" gives
					// "Site.mlmp".
					project.name = new File(fileName).getName();

					//Move saved mastercontrollers from network to disk if needed
					project.moveSavedMasterControllersFromNetworkToDisk(false, false);
					// Section names become part of controller file names (sectionName_uuid.xml),
					// so a name that is not a valid file name has its invalid characters removed.
					project.removeInvalidCharactersFromSectionNames();
					return project;
				} else {
					msg = "Invalid character found."  //$NON-NLS-1$
							+ "\r\n" //$NON-NLS-1$
							+ "Try to rename your project on disk and reopen it again.";   //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			logger.writeWarningInSingleLine(e);
			if(zip != null) {
				try {
					zip.close();
				} catch (Exception e2) {
					logger.writeWarningInSingleLine(e2);
				}
			}
		}

		if(msg != "") {
			msg = "\r\n" + msg; //$NON-NLS-1$
		}
		// The result is the Project.20 text, ":", the file name, then the reason on its own line
		// if there is one, e.g. "Could not find project.".
		msg = String.format(Messages.getString("Project.20") + ":\r\n%s\r\n%s", fileName, msg); //$NON-NLS-1$
		outMessage.set(msg);
		return null;
	}

	/**
	 * Checks sections at every depth; out is reused across iterations, and its value is not read.
	 */
	private void removeInvalidCharactersFromSectionNames() {
		ArrayList<Section> allSections = getAllSections();
		Ref<String> out = new Ref<>(null);
		for(Section section:allSections) {
			Ref<String> charNotValid = new Ref<>(null);
			if(!LharFile.isValidFileName(section.getName(), out, charNotValid)) {
				String newName = LharFile.removeInvalidCharacters(section.getName());
				section.setName(newName);
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	public String toString() {
		return this.name;
	}	

	/**
	 * Example: i = 3 gives <workspace dir>/AutoProjects/AutoProject_3.mlmp, with
	 * LharSystemProperty.getSep() as each separator.
	 */
	private static String buildAutoProjectName(int i) {
		String dir = Program.getWorkspaceDirectory();
		String projectName = 
				  dir
				+ LharSystemProperty.getSep()
				+ "AutoProjects"
				+ LharSystemProperty.getSep() 
				+ "AutoProject" //$NON-NLS-1$
				+ "_" //$NON-NLS-1$
				+ i
				+ ".mlmp";  //$NON-NLS-1$
		return projectName;

	}

	/**
	 * Builds from the last browsed directory with two separators before the name, e.g. "/home/p"
	 * with "/" and i = 0 give "/home/p//AutoProject_0.mlmp".
	 */
	private static String buildProjectNameForLastProjectDirectory(int i) {
		String dir = Workspace.workspace.gextLastProjectBrowsedDirectory(); 
		String projectName = 
				  dir
				+ LharSystemProperty.getSep() + LharSystemProperty.getSep()
				+ "AutoProject" //$NON-NLS-1$
				+ "_" //$NON-NLS-1$
				+ i
				+ ".mlmp";  //$NON-NLS-1$
		return projectName;
	}

	/**
	 * Tries i = 0, 1, 2, ... and returns the first path that does not exist, e.g.
	 * AutoProject_2.mlmp when _0 and _1 already exist.
	 */
	public static String getNextAvailProjectFullFileName() {
		int i = 0;
		boolean notFound = true;
		while(notFound) {
			String tryFileName = buildProjectNameForLastProjectDirectory(i);
			File file = new File(tryFileName);
			if(!file.exists()) {
				notFound = false;
				return tryFileName;
			}
			i++;
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Same probing as above, but under the AutoProjects directory of the workspace.
	 */
	public static String getNextAvailAutoProjectFullFileName() {
		int i = 0;
		boolean notFound = true;
		while(notFound) {
			String tryFileName = buildAutoProjectName(i);
			File file = new File(tryFileName);
			if(!file.exists()) {
				notFound = false;
				return tryFileName;
			}
			i++;
		}
		return "";  //$NON-NLS-1$
	}

	/**
	 * Returns only the name part, e.g. "AutoProject_0.mlmp".
	 */
	public static String getNextAvailProjectFileName() {
		String fileName = getNextAvailProjectFullFileName();
		File file = new File(fileName);
		return file.getName();
	}

	/**
	 * File.getName keeps the extension, so this and getNextAvailAutoProjectFileName both return
	 * e.g. "AutoProject_0.mlmp".
	 */
	public static String getNextAvailAutoProjectFileNameWithExt() {
		String fileName = getNextAvailAutoProjectFullFileName();
		File file = new File(fileName);
		return file.getName();
	}

	public static String getNextAvailAutoProjectFileName() {
		String fileName = getNextAvailAutoProjectFullFileName();
		File file = new File(fileName);
		return file.getName();
	}

	/**
	 * This will only work for section names which are not duplicated in other branches
	 */
	public void removeSection(String sectionName) {
		
		// A top-level match is removed after the loop, but each earlier top-level section that
		// does not match has its subtree searched first and may lose a matching descendant, so one
		// call can remove several sections with that name.
		Section remSection = null;
		for(Section section:sections) {
			if(section.getName().equals(sectionName)) {
				remSection = section;
				break;
			} else {	
				removeSection(section, sectionName);
			}
		}
		sections.remove(remSection);
	}
	
	/**
	 * Removes the first direct child named sectionName; otherwise it recurses into the children in
	 * order and stops at the first subtree that removed one. Returns true when something was
	 * removed.
	 */
	private boolean removeSection(Section section, String sectionName) {
		
		Section remSection = null;
		for(Section sec:section.sections) {
			if(sec.getName().equals(sectionName)) {
				remSection = sec;
				break;
			} else {	
				if(removeSection(sec, sectionName)) {
					return true;
				}
			}
		}
		if(remSection != null) {
			section.sections.remove(remSection);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Entry names under FloorPlanBackgrounds are compared with the gextImageFileName() of each
	 * section, and images that match no section are deleted.
	 */
	public void removeAllUnusedImagesFromProjectZip() {
		ArrayList<Path> paths = zip.getFilesInPath("FloorPlanBackgrounds"); //$NON-NLS-1$
		for(Path path:paths) {
			String pathName = path.toString();
			if(!checkIfImageInUse(pathName)) {
				String fileWithPath = "FloorPlanBackgrounds/" + pathName; //$NON-NLS-1$
				zip.deleteFile(fileWithPath);
			}
		}
	}

	/**
	 * Keeps a controller file only when the UUID in its name belongs to a section marked as a live
	 * snapshot; files of other sections, of no section, or without '_' are deleted.
	 */
	public void removeAllNoneSnapshotSavedMcus() {
		ArrayList<Path> paths = zip.getFilesInPath("mcus"); //$NON-NLS-1$
		for(Path path:paths) {
			if(!path.toString().toLowerCase().equals("null")) { //$NON-NLS-1$
				String pathName = path.toString() ;
				Section mcSection = getMcSection(pathName);
				if(mcSection == null || (mcSection != null && !mcSection.isLiveSnapShot)) {
					String fileWithPath = "mcus/" + pathName; //$NON-NLS-1$
					zip.deleteFile(fileWithPath);
					gextInfoFromMcFileName(pathName, new Ref<>(null));
				}
			}
		}
	}
	
	/**
	 * Keeps only images used by a live-snapshot section somewhere in the tree.
	 */
	public void removeAllNoneSnapshotImagesFromProjectZip() {
		ArrayList<Path> paths = zip.getFilesInPath("FloorPlanBackgrounds"); //$NON-NLS-1$
		for(Path path:paths) {
			if(!path.toString().toLowerCase().equals("null")) { //$NON-NLS-1$
				String pathName = path.toString();
				if(!checkIfImageInUseBySnapshotSection(pathName)) {
					String fileWithPath = "FloorPlanBackgrounds/" + pathName; //$NON-NLS-1$
					zip.deleteFile(fileWithPath);
				}
			}
		}
	}

	/**
	 * Deletes controller files whose name yields no UUID, or whose UUID no section refers to
	 * through Section.containsSectionWithMcu.
	 */
	public void removeAllUnusedSavedMcsFromProjectZip() {
		ArrayList<Path> paths = zip.getFilesInPath("mcus"); //$NON-NLS-1$
		for(Path path:paths) {
			if(!path.toString().toLowerCase().equals("null")) { //$NON-NLS-1$
				String pathName = path.toString();
				if(!containsMcSection(pathName)) {
					String fileWithPath = "mcus/" + pathName; //$NON-NLS-1$
					zip.deleteFile(fileWithPath);
					gextInfoFromMcFileName(pathName, new Ref<>(null));
				}
			}
		}
	}

	public boolean checkIfImageInUse(String bgImagePath) {
		return checkIfImageInUse(sections, bgImagePath);
	}

	/**
	 * Depth first; returns true at the first section whose image name equals bgImagePath exactly,
	 * and false for an empty list.
	 */
	private static boolean checkIfImageInUse(ArrayList<Section> sections, String bgImagePath) {
		boolean pathFound = false;
		for(Section section:sections) {
			if(section.gextImageFileName().equals(bgImagePath)) {
				pathFound = true;
				break;
			}
			if(section.sections.size() > 0) {
				if(checkIfImageInUse(section.sections, bgImagePath)) {
					pathFound = true;
					break;
				}
			}
		}
		return pathFound;
	}
	
	public boolean checkIfImageInUseBySnapshotSection(String bgImagePath) {
		return checkIfImageInUseBySnapshotSection(sections, bgImagePath);
	}

	/**
	 * Children are searched whether or not their parent is a snapshot section, so a snapshot child
	 * under a plain parent still counts.
	 */
	private static boolean checkIfImageInUseBySnapshotSection(ArrayList<Section> sections, String bgImagePath) {
		boolean pathFound = false;
		for(Section section:sections) {
			if(section.isLiveSnapShot && section.gextImageFileName().equals(bgImagePath)) {
				pathFound = true;
				break;
			}
			if(section.sections.size() > 0) {
				if(checkIfImageInUseBySnapshotSection(section.sections, bgImagePath)) {
					pathFound = true;
					break;
				}
			}
		}
		return pathFound;
	}
	
	/**
	 * Paths start with the project name, e.g. project "P" with Floor1 holding RoomA gives
	 * "P/Floor1/RoomA". A match equal to section itself is not reported, so passing a section
	 * tells whether another section already has its path.
	 */
	public boolean containsSection(Section section, String sectionPath, Ref<Section> out) {
		String theProjectName = getName();
		return containsSection(sections, section, sectionPath, theProjectName, out);
	}

	/**
	 * Only a match in the given list makes this call return true; a deeper match is reported
	 * through out alone, because the result of the recursive call is not used and the loop goes
	 * on.
	 */
	public boolean containsSection(ArrayList<Section> sections, Section section, String sectionPath, String parentPath, Ref<Section> out) {
		for(Section s:sections){
			String path = parentPath + "/" + s.getName(); //$NON-NLS-1$
			if(path.equals(sectionPath)) {
				if(!s.equals(section)) {
					out.set(s);
					return true;
				}
			} 
			//Try to repeat for child sections of s 
			containsSection(s.sections, section, sectionPath, path, out);
		}
		//No duplication found 
		return false;
	}

	/**
	 * Passing null as the section to exclude lets any section at sectionPath be returned; out is
	 * read instead of the return value, so a nested match is found too, and the result is null
	 * when none matches.
	 */
	public Section getSection(String sectionPath) {
		Ref<Section> out = new Ref<>(null);
		containsSection(null, sectionPath, out);
		return out.get();
	}

	/**
	 * A connectable top-level section is taken without looking at its children; for one that is
	 * not, every connectable descendant is added. E.g. connectable A with connectable child B
	 * yields only A.
	 */
	public ArrayList<Section> getAllConnectableSections() {
		ArrayList<Section> result = new ArrayList<>();
		//First do all top sections
		for(Section section:sections) {
			if(section.connectable) {
				result.add(section);
			} else {
				//Section main itself not connectable, check it's children
				ArrayList<Section> sections = section.getAllSections();
				for(Section s:sections) {
					if(s.connectable) {
						result.add(s);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sections are matched on their own uuid, which is the key used for controllers; returns the
	 * first match in getAllSections order, or null.
	 */
	public Section getSectionFromMcUUID(UUID mcUUID) {
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.uuid.equals(mcUUID)) {
				return section;
			}
		}
		return null;
	}

	/**
	 * The matching section gets b and every other section is set to closed.
	 */
	public void sextOpenSection(Section extractedSection, boolean b) {	
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.equals(extractedSection)) {
				section.sextOpen(b);
			} else {
				section.sextOpen(false);
			}
		}
	}

	/**
	 * Returns the first open section in getAllSections order, or null.
	 */
	public Section gextOpenSection() {
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.isOpen()) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Returns the first section whose isNextOpenSection is anything but NotNext.
	 */
	public Section gextNextOpenSection() {
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.isNextOpenSection != Section.NextSection.NotNext) {
				return section;
			}
		}
		return null;
	}

	public Section gextConnectingSection() {
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.isConnecting()) {
				return section;
			}
		}
		return null;
	}

	/**
	 * Marks only the matching section; every other section is reset to NotNext.
	 */
	public void sextNextOpenSection(Section extractedSection, Section.NextSection isNextOpenSection) {	
		ArrayList<Section> sections = getAllSections();
		for(Section section:sections) {
			if(section.equals(extractedSection)) {
				section.isNextOpenSection = isNextOpenSection;
			} else {
				section.isNextOpenSection = Section.NextSection.NotNext;
			}
		}
	}

	public ArrayList<DeviceAddress> buildDeviceAddressList() {		
		ArrayList<DeviceAddress> result = new ArrayList<>();
		buildDeviceAddressList(sections, result);
		return result;
	}

	/**
	 * Ethernet addresses are added only when the last ping succeeded, other connections always.
	 * Children are searched even below a connectable section, unlike getAllConnectableSections,
	 * and a clone is added rather than the section's own object.
	 */
	private void buildDeviceAddressList(ArrayList<Section> sections, ArrayList<DeviceAddress> result) {
		for(Section section:sections) {
			if(section.connectable) {
				if(!section.masterControllerAddress.isEthernetConnection()) {
					result.add( section.masterControllerAddress.clone());
				} else {
					if(section.lastPingSuccessful) {
						result.add( section.masterControllerAddress.clone());
					}
				}
			}
			if(section.sections.size() > 0) {
				buildDeviceAddressList(section.sections, result);
			}
		}		
	}

	public boolean isSnapShot() {
		if(this.snapshotOfLiveNetwork != null) {
			return true;
		}  
		return false;
	}

	/**
	 * Copies through an in-memory XML round trip, so XmlTransient fields such as zip, the flags
	 * and viewToSwitchTo get their defaults in the copy; returns null when marshalling fails.
	 */
	public Project clone() {
		Project prjNew = null;
		try {
			prjNew = LharXmlSerializer.cloneUsingMemory(Project.class, this);
		} catch (JAXBException | IOException e1) {
			e1.printStackTrace();
			return null;
		}
		return prjNew;
	}

	/**
	 * True only for a non-snapshot project whose single top-level section is named "Default".
	 */
	public boolean isDefaultConnectProject() {
		if(this.sections.size() == 1 && this.sections.get(0).getName().equals("Default") && !this.isSnapShot()) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Get the values used for file name for zip project
	 */
	private void gextInfoFromMcFileName(String mcFileName, Ref<UUID> uuid) {
		// Splits at the last '_' and drops four trailing chars for ".xml", e.g.
		// "Floor_1_<uuid>.xml" yields the UUID after "Floor_1_". A name without '_' leaves uuid
		// untouched, and text that is not a UUID makes UUID.fromString throw
		// IllegalArgumentException.
		int i = mcFileName.lastIndexOf('_');
		if(i != -1) {
			String sectionName = mcFileName.substring(0, i);
			String uuidString = mcFileName.substring(i+1, mcFileName.length() - 4);
			uuid.set(UUID.fromString(uuidString));
		}
	}
	
	/**
	 * False when the name yields no UUID; otherwise tells whether any section in the tree uses
	 * that controller UUID.
	 */
	private boolean containsMcSection(String mcFileName) { 
		Ref<UUID> uuid = new Ref<>(null);
		gextInfoFromMcFileName(mcFileName, uuid);
		
		if(uuid.get() != null) {
			return Section.containsSectionWithMcu(sections, uuid.get());	
		}
		return false; 
	}
	

	private Section getMcSection(String mcFileName) { 
		Ref<UUID> uuid = new Ref<>(null);
		gextInfoFromMcFileName(mcFileName, uuid);
		
		if(uuid.get() != null) {
			return Section.getSectionWithMcu(sections, uuid.get());	
		}
		return null; 
	}
	

	/**
	 * Produces the format that gextInfoFromMcFileName parses, e.g. section "Floor1" with uuid u
	 * gives "Floor1_u.xml"; null when no section has the controller's UUID.
	 */
	private String getSavedMcFileName(MasterController savedMc) { 
		Section section = getSectionFromMcUUID(savedMc.uuid);  
		if(section != null) {
			String fileName = section.getName() + "_" + savedMc.uuid + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
			return fileName;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns true also when no section owns the controller, in which case nothing is written; the
	 * callers close and reopen the zip afterwards.
	 */
	public boolean saveMasterControllerToZipDisk(MasterController mc) {
		
		boolean success = true;
		Exception exception = null;
		
		String fileName = getSavedMcFileName(mc);
		if(fileName != null) {
			try {
				String fileWithPath = "mcus/" + fileName; //$NON-NLS-1$
				LharXmlSerializer.writeToOutputStream(mc, zip.getOutputStream(fileWithPath)); 
			} catch (Exception e) {
				exception = e;
				success = false;
			}
			if(!success) { 
				logger.writeWarningInSingleLine(String.format("Not able to save mastercontroller '%s'", fileName), exception);
			}
			logger.writeInfo(String.format("'%s' save Done", fileName)); //$NON-NLS-1$
		}
		return success;
	}
	
	/**
	 * Move the saved mastercontrollers from network to disk if needed
	 */
	public boolean moveSavedMasterControllersFromNetworkToDisk(boolean sameNetwork, boolean mustContainMcsToSave) {
		
		// With mustContainMcsToSave false, every controller is written. With true, writing happens
		// only when the network reports controllers to save, and only for those with mustDoSave,
		// whose flag is cleared after each successful write; e.g. three controllers with only the
		// second flagged write one file. The first failed write stops the loop and skips
		// close/reopen, and with nothing to do the result is true.
		boolean success = true;
		
		if(savedNetwork != null && (!mustContainMcsToSave || (mustContainMcsToSave && savedNetwork.containsMcsToSave()))) { 
			
			MasterControllers mcs = savedNetwork.getMasterControllers();
			if(mcs.size() > 0) { }
			for(MasterController mc:mcs) {
				if(!mustContainMcsToSave || (mustContainMcsToSave && mc.mustDoSave)) {
					success = saveMasterControllerToZipDisk(mc);  
					if(!success) {
						break;
					}
					mc.mustDoSave = false; 	
				}
			}
			if(success) {
				try {
					success = zip.close();
					if(success) {
						zip.open();
					}
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}
		}
		return success;
	}
	
	/**
	 * Matches when the text of the UUID appears anywhere in a file name under mcus/.
	 */
	public boolean mcFileNamesContain(UUID uuid) {
		for(String mcFileName:getMcFileNames()) {
			if(mcFileName.contains(uuid.toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first such name, relative to mcus/, or null.
	 */
	public String getMcFileName(UUID uuid) {
		for(String mcFileName:getMcFileNames()) {
			if(mcFileName.contains(uuid.toString())) {
				return mcFileName;
			}
		}
		return null;
	}
	
	/**
	 * Writes the project name followed by "/" and the name of the found section to pathOut
	 */
	public void getPathToSection(Section section, Ref<String> pathOut) {
		// If the section is not found, pathOut keeps just the project name.
		pathOut.set(getName());
		for(Section sec:sections) {
			if(getPathToSection(sec, section, pathOut)) {
				break;
			}			
		}
	}
	
	/**
	 * Only the found section's name is appended, not its ancestors: project "P" with RoomA under
	 * Floor1 gives "P/RoomA".
	 */
	private static boolean getPathToSection(Section section, Section sectionToFind, Ref<String> pathOut) {
		if(section.equals(sectionToFind)) {
			pathOut.set(pathOut.get() + "/" + section.getName()); //$NON-NLS-1$
			return true;
		} else {
			for(Section sec:section.sections) {
				if(getPathToSection(sec, sectionToFind, pathOut)) {
					return true;
				}
			}
		}
		return false;
	}

}
