package za.co.tellalix.bacs.net.data;

import javax.xml.bind.annotation.XmlElement;

public class BitData extends Data<Integer> {

    @XmlElement(required = true)
    private int numofbits;

    @XmlElement(required = true)
    private String[] options;

    @XmlElement(required = true)
    private int defaultSelection;

    /**
     * Options for a single bit, where the option index equals the value 0 or 1.
     */
    private static final String[] booleanOptions = {"0", "1"};

    private final static int SINGLE_BIT = 1;

    @XmlElement(required = true)
    private int mask;

    public BitData(int numofbits, int defaultSelection, String[] options) {
        super(defaultSelection);

        this.numofbits = numofbits;
        this.options = options;
        this.defaultSelection = defaultSelection;

        // The mask keeps the low numofbits bits, e.g. 3 gives 0b111 = 7. A count of 0 gives mask
        // 0, and 32 or more gives all bits set.
        mask = 0;
        for (int i = 0; i < numofbits; ++i) {
            mask <<= 1;
            mask |= 1;
        }
    }

    /**
     * This constructor leaves options, defaultSelection and value unset.
     */
    public BitData(byte numofbits) {
        this.numofbits = numofbits;

        mask = 0;
        for (int i = 0; i < numofbits; ++i) {
            mask <<= 1;
            mask |= 1;
        }
    }

    /**
     * Here the mask starts at 0, so every stored value is 0 until the mask is read from XML.
     */
    public BitData() {
    }

    /**
     * Helper constructor for single boolean input
     */
    public BitData(int defaultValue) {
        this(SINGLE_BIT, defaultValue, booleanOptions);
    }

    /**
     * Helper constructor for single boolean input
     */
    public BitData(boolean defaultValue) {
        this(SINGLE_BIT, booleanToInt(defaultValue), booleanOptions);
    }

    /**
     * Convert boolean to a 1/0
     *
     * @param b - boolean to be converted to integer
     * @return 1 for true, 0 for false
     */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Convert 0 to false and any non zero value to true
     *
     * @param i - integer to be converted to boolean
     * @return the boolean value
     */
    public static boolean intToBoolean(int i) {
        return i != 0;
    }

    public int getNumofbits() {
        return numofbits;
    }

    @Override
    public void sextValue(String value) {
        // The string is parsed as a decimal int; non-numeric text throws NumberFormatException.
        sextValue(Integer.parseInt(value));
    }

    public String[] getOptions() {
        return this.options;
    }

    public int getDefaultSelection() {
        return this.defaultSelection;
    }

    /**
     * The current value becomes the copy's default selection and its starting value. The mask is
     * rebuilt from numofbits.
     */
    @Override
    public Data copyOf() {
        return new BitData(getNumofbits(), gextValue(), getOptions());
    }

    private int maskValue(int value) {
        return value & mask;
    }

    @Override
    public void sextValue(Integer intValue) {
        // Bits outside the mask are dropped, e.g. mask 1 and input 2 store 0.
        value = maskValue(intValue);
    }

    /**
     * Set the value from a raw (unmasked) input; the mask is applied before
     * the value is stored.
     *
     * @param value - raw unmasked value
     */
    void sextRawValue(int value) {
        int mv = maskValue(value);
        this.value = mv;
    }
}
