package za.co.tellalix.tools;

public class LharByteConverter {
    private static LharLogger logger = new LharLogger(LharByteConverter.class);

    /**
     * Each byte becomes two lowercase hex digits, read unsigned, so {0x01, 0xAB} gives "01ab".
     * startIndex + length must not exceed the array length, or null is returned.
     */
    public static String byteArrayToString(byte[] blockDataBufferBytesReadFromMcu, int startIndex, int length) {
        String strMcuVersion = "";
        if (startIndex >= blockDataBufferBytesReadFromMcu.length || startIndex + length > blockDataBufferBytesReadFromMcu.length) {
            strMcuVersion = null;
            return strMcuVersion;
        }
        for (int j = startIndex; j < startIndex + length; j++) {
            strMcuVersion += String.format("%02x", blockDataBufferBytesReadFromMcu[j]);//unsigned
        }
        return strMcuVersion;
    }

    /**
     * Null in gives null out. Text that is not hex, or too large for an int (above "7fffffff"), is
     * logged and gives null.
     */
    public static Integer hexStringToDecInt(String hexString) {
        Integer mcuVersion = null;
        try {
            if(hexString != null) {
                mcuVersion = Integer.parseInt(hexString, 16);
            }
        } catch (NumberFormatException e) {
            logger.writeSevere("could not parse config file version", e);
        }
        return mcuVersion;
    }

    public static Integer hexByteArrayToDecInt(byte[] blockDataBufferBytesReadFromMcu, int startIndex, int length) {
        // Bytes 0 to 3 are always read, and startIndex and length are not used. For example {00 00
        // 01 02 …} gives "00000102", which is 258. The array needs at least 4 bytes.
        String strMcuVersion = LharByteConverter.byteArrayToString(blockDataBufferBytesReadFromMcu, 0, 4);
        Integer mcuVersion = LharByteConverter.hexStringToDecInt(strMcuVersion);
        return mcuVersion;
    }

    /**
     * The result holds all of a followed by all of b.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
