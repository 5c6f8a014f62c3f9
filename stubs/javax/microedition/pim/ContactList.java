package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: the phone
 * book, a list of Contact entries.
 */
public interface ContactList extends PIMList {
}
