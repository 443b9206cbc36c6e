package za.co.tellalix.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class LharFtpUploader {
    private static LharLogger logger = new LharLogger(LharFtpUploader.class);

    /**
     * Copies one byte per read until read gives -1, then closes both streams, so callers must not
     * reuse them; any exception is logged and gives false.
     */
    private static boolean UploadFileUsingStreams(InputStream is, OutputStream os) {
        boolean bsucc = false;
        try {
            int len = is.available() / 16 + 1;
            int b;
            logger.writeInfo("Starting file upload...");

            int i = 0;
            for (; ; ) {
                i++;
                b = is.read();
                if (b < 0) break;
                os.write(b);
            }
            os.close();
            is.close();
            logger.writeInfo("Upload finished");
            bsucc  = true;
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return bsucc;
    }

    public static boolean uploadFileFromByteArray(byte[] data, String hostingServer, String fileNameWithExtention) {
        boolean bsucc = false;
        try {
            InputStream is = new ByteArrayInputStream(data);

            // A null stream means the connection could not be opened; the method then returns
            // false without copying.
            OutputStream os = buildOutputStreamFromServerIpAndFileName(hostingServer, fileNameWithExtention);
            if (os != null) {
                bsucc = UploadFileUsingStreams(is, os);
            }
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return bsucc;
    }

    public static boolean uploadFileFromDisk(String fileToUpload, String hostingServer) {
        boolean bsucc = false;
        try {
            // Only the file's name, not its folder path, is used on the server, so same-named
            // files from different folders go to the same target.
            String pageName = new File(fileToUpload).getName();
            FileInputStream is = new FileInputStream(fileToUpload);
            OutputStream os = buildOutputStreamFromServerIpAndFileName(hostingServer, pageName);
            if (os != null) {
                bsucc = UploadFileUsingStreams(is, os);
            }
            is.close();
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return bsucc;
    }

    private static OutputStream buildOutputStreamFromServerIpAndFileName(String hostingServer,
                                                                         String fileNameWithExtention) {
        OutputStream os = null;
        try {
            // Server and file name are joined into the URL as given, without encoding, so the name
            // may also carry a path below the server root.
            String urlString = "ftp://" + hostingServer + "/" + fileNameWithExtention ;
            URL outputUrl = new URL(urlString);
            // Only host and path are logged, which leaves out any user information or port in the
            // URL.
            logger.writeInfo("ftp://" + outputUrl.getHost() + outputUrl.getPath());

            URLConnection urlc;
            urlc = outputUrl.openConnection();
            // Connect and read timeouts of 5000 ms each, so an unreachable server fails after
            // about five seconds instead of waiting without limit.
            urlc.setConnectTimeout(5000);
            urlc.setReadTimeout(5000);

            // Any failure while opening the connection or its stream is logged and null is
            // returned.
            os = urlc.getOutputStream();
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return os;
    }

    public static boolean uploadFileFromInputStream(InputStream inputStream, String fileNameWithExtention,
                                                    String hostingServer) {
        boolean bsucc = false;
        OutputStream os;
        try {
            os = buildOutputStreamFromServerIpAndFileName(hostingServer, fileNameWithExtention);
            if (os != null) {
                // The copy closes the caller's input stream as well as the FTP stream.
                bsucc = UploadFileUsingStreams(inputStream, os);
                if (bsucc) {
                    logger.writeWarning(fileNameWithExtention);
                }
            }
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return bsucc;
    }

    public static boolean uploadFileFromResources(String fileNameWithExtention, String hostingServer) {
        boolean bsucc = false;
        try {
            // If no URL is found, the resulting exception is logged and false returned; the stream
            // opened here is closed after the upload attempt.
            URL inputUrl = ResourceManager.getURL(fileNameWithExtention);
            InputStream is = inputUrl.openStream();
            bsucc = uploadFileFromInputStream(is, fileNameWithExtention, hostingServer);
            is.close();
        } catch (Exception e) {
            logger.writeSevere("", e);
        }
        return bsucc;
    }

    public static boolean uploadFoldersContents(String folderToUpload, String hostingServer) {
        boolean success = true;
        File folder = new File(folderToUpload);
        // listFiles gives null when the path is not a readable folder, which returns false before
        // any upload.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles == null) {
            return false;
        }

        // A failed file does not stop the loop; the remaining files are still tried, the result is
        // false if any failed, and an empty folder gives true.
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                File curFile = listOfFiles[i];
                String curFileFullFileName = curFile.getAbsolutePath();
                boolean uploadSucces = uploadFileFromDisk(curFileFullFileName, hostingServer);
                if (uploadSucces == false) {
                    success = false;
                }
            }
        }
        return success;
    }
}
