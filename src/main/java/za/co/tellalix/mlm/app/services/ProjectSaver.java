/*
 * Saves a project on its own thread: it serializes the whole project to bytes, stores them as the
 * mlm.prj entry of the zip, prunes unused background images, then closes and reopens the zip.
 * Unlike Project.save it does not write or detach master controllers or prune mcus/, and it hides
 * the "project" progress indicator when done.
 */
package za.co.tellalix.mlm.app.services;

import javax.swing.JOptionPane;
import javax.xml.bind.annotation.XmlTransient;

import za.co.tellalix.tools.LharLogger;
import za.co.tellalix.tools.LharXmlSerializer;

@XmlTransient
class ProjectSaver extends Thread {

	private static LharLogger logger = new LharLogger(ProjectSaver.class);
	
	private Project project;

	public ProjectSaver(Project project) {
		super();
		this.project = project;
	}
	
	@Override
	public void run() {
		boolean success = true;
		logger.writeInfo();
		
		Exception exception = null;
		boolean sectionUUIDwasNull = false;

		// A section with a null UUID skips the write and shows the ProjectSaver.2/ProjectSaver.3
		// dialog.
		if(Section.containsSectionWithNullUUID(project.sections)) 
		{
			sectionUUIDwasNull = true;
			success = false;
		} 
		
		try { 
			
			if(success) {				
				// The XML is built in memory first, so if marshalling throws, mlm.prj is not
				// touched.
				byte[] bytes = LharXmlSerializer.convertToByteArray(project);
				project.zip.setFileFromBytes("mlm.prj", bytes);   //$NON-NLS-1$
				project.removeAllUnusedImagesFromProjectZip();
				success = project.zip.close();
				if(success) {
					project.zip.open();
				}
			}
		} catch (Exception e) {
			exception = e;
			success = false;
		}

		
		if(!success) { 
			logger.writeWarningInSingleLine("Not able to save project. ", exception);
			if(sectionUUIDwasNull) { 
				logger.writeSevere("Not able to save since some sections UUID is empty");
				JOptionPane.showMessageDialog(null, 
						Messages.getString("ProjectSaver.2"),  //$NON-NLS-1$
						Messages.getString("ProjectSaver.3"), //$NON-NLS-1$
						JOptionPane.WARNING_MESSAGE);
			} else {
				String msg = String.format(Messages.getString("ProjectSaver.4") //$NON-NLS-1$
						+ " '%s'." //$NON-NLS-1$
						+ "\r\n" + //$NON-NLS-1$
						"This location currently might not be available or need special security privileges for Mlm Tool Project files." //$NON-NLS-1$
						+ "\r\n" + //$NON-NLS-1$
						"Try not to save your project in 'My Documents' but on the C:\\ drive.", Workspace.workspace.lastProjectFullFilename); //$NON-NLS-1$
				Workspace.workspace.sextShowMessageDialog(msg, Messages.getString("ProjectSaver.6"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			}
		}
		
		// Reached on every path, failures included, since all exceptions are caught above.
		Workspace.workspace.sextHideProgress("project");  //$NON-NLS-1$
	}

}
