/*
 * A Swing radio button that carries a caller-supplied tag object and takes its tooltip from the
 * public toolTipText field, which starts empty.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import javax.swing.JRadioButton;

public class JRadioButtonWithTag extends JRadioButton {
  public String toolTipText = "";

  public JRadioButtonWithTag(String text, Object tag) {
    super(text);
    this.tag = tag;
  }

  public Object tag;

  @Override
  public String getToolTipText() {
    return toolTipText;
  }
}
