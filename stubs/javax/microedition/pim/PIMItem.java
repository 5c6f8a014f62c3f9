package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: one entry of
 * a list, read field by field. Only the members the application calls are here.
 */
public interface PIMItem {

    /**
     * Returns how many values the field holds.
     */
    int countValues(int field);

    /**
     * Returns value number index of the field.
     */
    String getString(int field, int index);
}
