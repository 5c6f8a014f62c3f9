package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides: a phone-book
 * entry. The field ids are those of the standard.
 */
public interface Contact extends PIMItem {

    int EMAIL = 103;

    int FORMATTED_NAME = 105;

    int TEL = 115;
}
