/*
 * Icon-only help button: moving the mouse over it pushes its tooltip through the shared
 * ToolTipManager, and clicking it shows the tooltip text in an information dialog titled with the
 * attached label's text. Only the no-argument constructor sets the icon, size, empty border and
 * both listeners; the other constructors just pass their arguments to JButton.
 */
package za.co.tellalix.mlm.app;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import za.co.tellalix.mlm.app.fancoil.DiffuserSetup;

public class LharHelpButton extends JButton {
	
	private static final long serialVersionUID = -6924495542491999495L;
	/**
	 * When null, clicking the button does nothing; setMyLabel must be called for the dialog to
	 * appear.
	 */
	private JLabel myLabel;
	public JLabel getMyLabel() { return myLabel; }
	public void setMyLabel(JLabel myLabel) { this.myLabel = myLabel;}
	
	// Constructors
	public LharHelpButton() {
		super();
		LharHelpButton btnHelpUseDiffuserData = this;
		
		btnHelpUseDiffuserData.setPreferredSize(new Dimension(20, 20));
		btnHelpUseDiffuserData.setOpaque(false);
		btnHelpUseDiffuserData.setMargin(new Insets(0, 0, 0, 0));
		btnHelpUseDiffuserData.setContentAreaFilled(false);
		btnHelpUseDiffuserData.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// The icon resource is resolved through DiffuserSetup's class loader using an absolute
		// path.
		btnHelpUseDiffuserData.setIcon(new ImageIcon(DiffuserSetup.class.getResource("/za/co/tellalix/mlm/app/resources/icon/help.png")));
		btnHelpUseDiffuserData.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
						btnHelpUseDiffuserDataActionPerformed(e);
				}
		});
		btnHelpUseDiffuserData.addMouseMotionListener(new MouseMotionAdapter(){
  		public void mouseMoved(MouseEvent e){
  			btnHelpsMouseMoved(e);
  		}
	  });
	}
	
	/**
	 * This constructor and the ones below set no icon, styling or listeners, so clicking or
	 * hovering them does nothing extra.
	 */
	public LharHelpButton(Icon icon) {
		super(icon);
	}

	public LharHelpButton(String text) { 
		super(text);
	}

	public LharHelpButton(Action action) {
		super(action);
	}

	public LharHelpButton(String text, Icon icon) { 
		super(text, icon);
	}
	
	// Event Listeners
	protected void btnHelpsMouseMoved(MouseEvent e){
		// Each mouse move is forwarded to the shared manager as a press and an enter event.
		ToolTipManager.sharedInstance().mousePressed(e);
		ToolTipManager.sharedInstance().mouseEntered(e);
		// The dismiss delay belongs to the shared ToolTipManager, so the 60-second value applies
		// to every tooltip in the application afterwards.
		ToolTipManager.sharedInstance().setDismissDelay(60000);
	}
	
	protected void btnHelpUseDiffuserDataActionPerformed(ActionEvent e) {
		// The cast holds because the listener is registered only on this button in the no-argument
		// constructor.
		LharHelpButton source = (LharHelpButton) e.getSource();
		if (source.myLabel != null) {
			JLabel lblTitle = source.myLabel;
			String toolTip = source.getToolTipText();
			JOptionPane.showMessageDialog(this, toolTip, lblTitle.getText(), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
