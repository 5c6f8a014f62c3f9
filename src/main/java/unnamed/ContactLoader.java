package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Reads the phone book once, in the background: contacts with an e-mail address become
 * AppState.mailContacts, contacts with a phone number AppState.phoneContacts. Without a phone book, or
 * when the user refuses access, both stay null.
 */
public final class ContactLoader extends Task {

    public ContactLoader(int priority) {
        super(priority);
    }

    public final void execute() {
        AppState app2 = AppState.getInstance();
        // The send wizard queues a loader only while contactsState is still contactsUnread.
        app2.contactsState = AppState.contactsRead;
        try {
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Vector mail = new Vector();
            Vector phone = new Vector();
            Enumeration items = list.items();
            while (items.hasMoreElements()) {
                Contact contact = (Contact) items.nextElement();
                if (contact.countValues(Contact.EMAIL) > 0) {
                    mail.addElement(contact);
                }
                if (contact.countValues(Contact.TEL) > 0) {
                    phone.addElement(contact);
                }
            }
            list.close();
            Contact[] contacts = new Contact[mail.size()];
            mail.copyInto(contacts);
            app2.mailContacts = contacts;
            contacts = new Contact[phone.size()];
            phone.copyInto(contacts);
            app2.phoneContacts = contacts;
        } catch (SecurityException e) {
        } catch (PIMException e) {
        } catch (NoClassDefFoundError e) {
        }
        // The wizard shows the contacts it had when its step was built, so it is rebuilt here.
        BaseScreen screen;
        if ((screen = BaseScreen.router.getCurrentScreen()) instanceof SendScreen) {
            ((SendScreen) screen).refresh();
        }
    }
}
