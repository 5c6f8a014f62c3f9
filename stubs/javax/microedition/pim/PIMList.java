package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: an open list
 * of entries.
 */
public interface PIMList {

    /**
     * Returns the entries, each a PIMItem.
     */
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
