package za.co.tellalix.mlm.app.wizards.factoryTester;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A JButton that carries an arbitrary tag object; the tag stays null unless it is set through the
 * (String, Object) constructor or directly.
 */
public class JButtonWithTag extends JButton
{
	public Object tag;


    /**
     * Creates a button with no set text or icon.
     */
    public JButtonWithTag() {
	super();
    }

    /**
     * Creates a button with an icon.
     *
     * @param icon  the Icon image to display on the button
     */
    public JButtonWithTag(Icon icon) {
	super(icon);
    }

    /**
     * Creates a button with text.
     *
     * @param text  the text of the button
     */
    public JButtonWithTag(String text) {
	super(text);
    }
    
    /**
     * The only constructor that sets the tag.
     */
    public JButtonWithTag(String text, Object tag) {
    	super(text);
    	this.tag = tag;
        }

    /**
     * Creates a button where properties are taken from the
     * <code>Action</code> supplied.
     *
     * @param a the <code>Action</code> used to specify the new button
     */
    public JButtonWithTag(Action a) {
	super(a);
    }

    /**
     * Creates a button with initial text and an icon.
     *
     * @param text  the text of the button
     * @param icon  the Icon image to display on the button
     */
    public JButtonWithTag(String text, Icon icon) {
	super(text, icon);
    }
}
