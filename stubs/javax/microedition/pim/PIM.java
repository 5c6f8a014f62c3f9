package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API of a phone, which no available package provides. Its phone book
 * is read from a text file: the system property "pim.contacts" names it, default
 * stubs/contacts.txt (see FileContactList for the format). Only the contact list can be opened,
 * and only for reading.
 */
public abstract class PIM {

    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
                public PIMList openPIMList(int type, int mode) throws PIMException {
                    if (type != CONTACT_LIST) {
                        throw new PIMException("Only the contact list is available");
                    }
                    if (mode != READ_ONLY) {
                        throw new SecurityException("The contact list is read-only");
                    }
                    return new FileContactList(System.getProperty("pim.contacts", "stubs/contacts.txt"));
                }
            };
        }
        return instance;
    }

    /**
     * Opens the list of the given type in the given mode.
     */
    public abstract PIMList openPIMList(int type, int mode) throws PIMException;
}
