/*
 * Toggle button that shows its tooltip 30 pixels above the mouse pointer rather than at the
 * default spot.
 */
package za.co.tellalix.mlm.app;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

class LhaToggleButton extends JToggleButton {
	
  
	public LhaToggleButton(String string) {
	  super(string);
  }

  @Override
	public Point getToolTipLocation(MouseEvent event) {
		  return new Point(event.getX(), event.getY() - 30);
	}
}
