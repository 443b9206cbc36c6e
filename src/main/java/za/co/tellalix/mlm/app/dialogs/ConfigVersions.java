package za.co.tellalix.mlm.app.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import za.co.tellalix.bacs.net.data.SdoHelper;
import za.co.tellalix.bacs.net.mlm.MasterController;
import za.co.tellalix.mlm.app.services.Workspace;

/**
 * Help > Configuration Versions: the versions of the tool, of its data description, and of the
 * configuration and flow coefficient files of the MCU that is open now.
 */
public class ConfigVersions extends JDialog {

	public ConfigVersions(JFrame frame) {
		super(frame, true);
		setTitle("Configuration Versions"); //$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JTextArea textArea = new JTextArea(buildText(), 8, 40);
		textArea.setEditable(false);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panel.add(okButton);
		getContentPane().add(panel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/** An MCU value reads "-" while no MCU is open or it has not been read yet. */
	private String buildText() {
		StringBuilder sb = new StringBuilder();
		sb.append("Application: ").append(Workspace.release == null ? "-" : Workspace.release.getVersion()).append("\n"); //$NON-NLS-1$
		sb.append("Data description: ").append(SdoHelper.getMlmDataDescription() == null ? "-" : SdoHelper.getMlmDataDescription().version).append("\n"); //$NON-NLS-1$
		MasterController mc = Workspace.workspace == null ? null : Workspace.workspace.gextCurrentLiveOpenMasterController();
		sb.append("MCU configuration: ").append(mc == null || mc.mcuConfigVersion == null ? "-" : mc.mcuConfigVersion).append("\n"); //$NON-NLS-1$
		sb.append("MCU flow coefficients: ").append(mc == null || mc.mcuFlowCoefVersion == null ? "-" : mc.mcuFlowCoefVersion).append("\n"); //$NON-NLS-1$
		return sb.toString();
	}
}
