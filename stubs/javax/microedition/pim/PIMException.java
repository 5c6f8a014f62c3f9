package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: the
 * exception its lists throw when the personal data cannot be read.
 */
public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
