/*
 * Turns text into typed values and runs external commands. The tryParse methods convert text to
 * Boolean, Integer, Double or String, either for a requested type or by trying each type in turn,
 * and tryParse1 applies this to every word of a line. run builds a command line from a file name
 * and arguments, starts it, drains its error output on a background thread and returns its
 * standard output, or null on a non-zero exit or any failure.
 */
package za.co.tellalix.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LharBatchRunner {
    private static LharLogger logger = new LharLogger(LharBatchRunner.class);

    /**
     * A failed number parse falls back to a default instead of throwing, and a type other than the
     * four gives null; parseBoolean never throws, so "yes" gives false from the first branch.
     */
    public static Object tryParse(String text, Class type) {
        try {
            if (type.equals(Boolean.class)) {
                return Boolean.parseBoolean(text);
            } else if(type.equals(Integer.class)){
                return Integer.parseInt(text);
            } else if(type.equals(Double.class)){
                return Double.parseDouble(text);
            } else if(type.equals(String.class)){
                return text;
            } else
                return null;
        } catch (NumberFormatException e) {
            if (type.equals(Boolean.class)) {
                return false;
            } else if(type.equals(Integer.class)){
                return 0;
            } else if(type.equals(Double.class)){
                // The literal 0 boxes to an Integer, so a failed Double parse returns Integer 0,
                // not a Double.
                return 0;
            } else if(type.equals(String.class)){
                return "";
            } else
                return null;
        }
    }

    /**
     * Tries Integer, then Double, then true or false in any case, else returns the text; "7" gives
     * 7, "7.5" gives 7.5, "TRUE" gives true, "abc" gives "abc". Text must not be null, as
     * toLowerCase then throws.
     */
    public static Object tryParse(String text) {
        Object value = null;
        int ival = 5;
        try {
            value = Integer.parseInt(text);
        } catch (Exception numberFormatException) {
        }
        if (value != null)
            return value;
        try {
            value = Double.parseDouble(text);
        } catch (Exception numberFormatException) {
        }
        if (value != null)
            return value;
        String strLower = text.toLowerCase();
        if (strLower.equals("true") || strLower.equals("false")) {
            value = Boolean.parseBoolean(text);
        }
        if (value != null)
            return value;
        else
            return text;
    }


    /**
     * Each space-separated word parsed with tryParse, e.g. "12 true x" gives 12, true, "x". Null
     * or blank text gives no values.
     */
    public static Object[] tryParse1(String text) {
        if (text == null || text.trim().isEmpty())
            return new Object[0];
        // Splits on runs of spaces after trimming, so "a  b" gives two words, while tabs stay
        // inside a word.
        String[] words = text.trim().split(" +");
        Object[] values = new Object[words.length];
        for (int i = 0; i < words.length; i++)
            values[i] = tryParse(words[i]);
        return values;
    }

    public static String run(String batFullFileName, Object ... args) {
        String strArgs = "";
        for (int i = 0; i < args.length; i++) {
            // Each argument is added through its toString with one leading space, so an argument
            // holding a space becomes several words of the command.
            strArgs += " " + args[i];
        }
        String cmd1 = batFullFileName + strArgs;
        return run(cmd1);
    }

    public static String run(String cmd) {
        try {
            String pingResult = "";
            Runtime r = Runtime.getRuntime();

            // exec with a single string splits it on whitespace with no quoting, so a file path
            // with spaces is broken into separate words.
            Process p = r.exec(cmd);
            // Stderr is read and dropped on its own thread so the process cannot block on a full
            // error pipe while stdout is read; as a daemon it does not keep the JVM alive.
            Thread errDrain = new Thread(() -> {
                try (InputStream err = p.getErrorStream()) {
                    byte[] buf = new byte[4096];
                    while (err.read(buf) != -1) {
                    }
                } catch (IOException ignored) {
                }
            });
            errDrain.setDaemon(true);
            errDrain.start();

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                pingResult += inputLine;
            in.close();
            // Waits only after stdout reaches end of stream; any non-zero exit code discards the
            // collected output.
            int exitValue = p.waitFor();
            if (exitValue != 0) {
                return null;
            }

            return pingResult;
        } catch (Exception ex) {
            // A failure to start, read or wait is printed and the method returns null.
            System.out.println( ex );
        }
        return null;
    }

    public static void main(String[] args) {
    }

    /**
     * Matches on the type name; Integer and Double both yield Integer -1, since the literal boxes
     * as Integer.
     */
    public static Object generateDefaultValue(Class type) {
        String typeName = type.getTypeName();
        if (typeName.equals(Boolean.class.getTypeName())) {
            return false;
        } else if(typeName.equals(Integer.class.getTypeName())){
            return -1;
        } else if(typeName.equals(Double.class.getTypeName())){
            return -1;
        } else if(typeName.equals(String.class.getTypeName())){
            return "";
        } else
            return null;
    }
}
