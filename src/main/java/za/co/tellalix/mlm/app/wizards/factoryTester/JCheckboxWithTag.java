/*
 * A Swing check box that carries any caller-supplied object in the public tag field, which the
 * two-argument constructor sets and callers may also assign directly.
 */
package za.co.tellalix.mlm.app.wizards.factoryTester;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class JCheckboxWithTag extends JCheckBox {

  public Object tag;

  public JCheckboxWithTag() {
    super();
  }

  public JCheckboxWithTag(Icon icon) {
    super(icon);
  }

  public JCheckboxWithTag(String text) {
    super(text);
  }

  public JCheckboxWithTag(String text, Object tag) {
    super(text);
    this.tag = tag;
  }

}
