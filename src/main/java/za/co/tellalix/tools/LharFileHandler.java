package za.co.tellalix.tools;

import java.io.IOException;
import java.util.logging.FileHandler;

public class LharFileHandler extends FileHandler {
    public LharFileHandler(String fileName) throws IOException, SecurityException {
        // %h is the user's home folder, put before a file name that is not full. Each file holds
        // up to 5,242,880 bytes, 10 files rotate, and existing logs are appended to.
        super(new java.io.File(fileName).isAbsolute() ? fileName.replace("%", "%%") : "%h/" + fileName, 0x500000, 10, true);
        setFormatter(new LharFormatter(false));

    }
}
