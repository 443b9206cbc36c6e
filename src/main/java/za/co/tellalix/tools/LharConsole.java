/*
 * Interface for a console that takes text through appendText and setText.
 */
package za.co.tellalix.tools;

public interface LharConsole  {
    public void appendText(String text);
    public void setText(String text);
}
