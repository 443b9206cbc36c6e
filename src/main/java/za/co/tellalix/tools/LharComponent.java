package za.co.tellalix.tools;

import java.awt.Component;

import javax.swing.JPanel;

public class LharComponent 
{
	/**
	 * Each listed component is set itself, and JPanels are then walked recursively.
	 */
	public static void enableDisableAll(boolean b, Component... cmpLst) {
		for (Component curComponent : cmpLst) {
			curComponent.setEnabled(b);
			JPanel j = null;
			if (curComponent instanceof JPanel) {
				j = (JPanel) curComponent;
				disableEnableAllControlsInPanel(j, b);
			}
		}
	}

	/**
	 * disables or enables all the components contained in the panel passed as variable
	 * 
	 * @param panel
	 *            -- panel containing components to be disabled
	 * @param enable
	 *            -- true if components are to be enabled
	 */
	public static void disableEnableAllControlsInPanel(JPanel panel, boolean enable) {
		// Nested JPanels are recursed into but not set themselves. Other containers are set, but
		// their children are left alone.
		for (Component component : panel.getComponents()) {
			if (component instanceof JPanel) {
				disableEnableAllControlsInPanel((JPanel) component, enable);
			} else {
				component.setEnabled(enable);
			}

		}

	}

}
