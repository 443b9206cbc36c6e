/*
 * Turns the text typed in a Swing field into a Glazed Lists filter on BacsMessage rows. When the
 * field fires an action (Enter) or loses focus, the text is read: empty text matches everything,
 * and other text is split into whole numbers that become a new MessageMatcher. The matcher asks
 * the shared Filterator for each message's values and keeps the message if any of them equals any
 * typed number. Typing alone does not refilter, because only those two events trigger it.
 */
package za.co.tellalix.mlm.app.panels.commslog.glist;

import ca.odell.glazedlists.Filterator;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import za.co.tellalix.bacs.net.message.BacsMessage;

public class MessageMatcherEditor extends AbstractMatcherEditor<BacsMessage> implements ActionListener, FocusListener {

    private JTextField text;
    private Filterator<Integer, BacsMessage> filterator;

    /**
     * Registering for both events here makes the editor react to Enter and to focus loss from the
     * moment it is built.
     */
    public MessageMatcherEditor(JTextField text, Filterator<Integer, BacsMessage> filerator) {
        this.filterator = filerator;
        this.text = text;
        this.text.addActionListener(this);
        this.text.addFocusListener(this);
    }

    public Component getComponent() {
        return text;
    }

    public void actionPerformed(ActionEvent e) {
        fireFilter();
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        fireFilter();
    }

    /**
     * Only a truly empty string matches all rows. Text of spaces or words still builds a matcher,
     * but that matcher holds no numbers and so matches no message.
     */
    private void fireFilter() {
        String text = this.text.getText();
        if (text.length() == 0) {
            fireMatchAll();
        } else {
            fireChanged(new MessageMatcher(text, filterator));
        }
    }

    /**
     * Holds the numbers parsed once from the filter text, so each call to matches only compares
     * integers.
     */
    public class MessageMatcher implements Matcher<BacsMessage> {

        private final int[] filterVaules;
        private final Filterator<Integer, BacsMessage> filterator;

        public MessageMatcher(String filterText, Filterator<Integer, BacsMessage> filerator) {
            // Splitting on single spaces turns "3  7" into "3", "", "7"; the empty token fails
            // isInteger and is skipped. The text "3 x 7" gives the values [3, 7].
            String[] splitString = filterText.split(" ");
            int[] parsed = new int[splitString.length];
            int count = 0;
            this.filterator = filerator;

            for (int i = 0; i < splitString.length; i++) {
                boolean isInteger = isInteger(splitString[i], 10);

                if (isInteger) {
                    try {
                        parsed[count] = Integer.parseInt(splitString[i]);
                        count++;
                    } catch (NumberFormatException e) {
                        // Outside int range; no message value can equal it.
                    }
                }
            }
            // Trims the array to the tokens that parsed, so "3 x 7" gives a two-element array, not
            // three with a trailing 0 that would match value 0.
            filterVaules = Arrays.copyOf(parsed, count);

        }

        /**
         * Accepts an optional leading minus followed only by digits in the given radix. "-" alone,
         * "" and "1-2" are rejected; "-12" is accepted.
         */
        private boolean isInteger(String s, int radix) {
            if (s.isEmpty()) {
                return false;
            }
            for (int i = 0; i < s.length(); i++) {
                if (i == 0 && s.charAt(i) == '-') {
                    if (s.length() == 1) {
                        return false;
                    } 
                } else {
                    if (Character.digit(s.charAt(i), radix) < 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean matches(BacsMessage message) {
            List<Integer> values = new ArrayList<Integer>();
            filterator.getFilterValues(values, message);

            for (int i = 0; i < filterVaules.length; i++) {
                for (Integer value : values) {
                    // The Integer from the list is unboxed for this comparison, so values are
                    // compared numerically and not by reference.
                    if (filterVaules[i] == value) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
