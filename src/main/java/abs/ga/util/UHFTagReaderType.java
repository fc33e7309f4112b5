/*
 * Maps the UHF tag reader choice to and from an integer code: NONE is 0 and TSL1128 is 1.
 */
package abs.ga.util;

public enum UHFTagReaderType {
    NONE,
    TSL1128;

    public static int objectToCode(UHFTagReaderType object) {
        // A null argument makes this switch throw NullPointerException.
        switch (object) {
            case TSL1128:
                return 1;
            case NONE:
            default:
                return 0;
        }
    }

    /**
     * Any unknown code falls back to NONE.
     */
    public static UHFTagReaderType codeToObject(int code) {
        switch (code) {
            case 1:
                return TSL1128;
            case 0:
            default:
                return NONE;
        }
    }
}
