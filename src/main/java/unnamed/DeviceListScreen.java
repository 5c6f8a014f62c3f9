package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class DeviceListScreen extends BaseScreen{
    private Vector remoteKeys;
    private Vector localKeys;
    private Vector remoteValues;
    private Vector localValues;
    private PagedList listView;
    private BackgroundTask loader2;
    private Command cancelCommand;
    private GpsReceiver session;

    /**
     * Remote entries and local entries are kept in parallel key and value vectors, one pair for
     * each source.
     */
    public DeviceListScreen() {
        this.session = GpsReceiver.getInstance();
        this.app2.enabled = true;
        // A demo drive ends first, so the source connected here is the search on the radio.
        GpsSimulator.getInstance().stop(false);
        // loader2 is taken from the receiver's source only when the connection starts here.
        if (session.connect()) {
            this.loader2 = (BackgroundTask) this.session.source;
        }

        this.listView = new PagedList(strings.getString((short)141), 3, false, Constants.listStyle);
        this.listView.setTitle(strings.getString((short)68));
        this.localValues = new Vector();
        this.localKeys = new Vector();
        this.remoteValues = new Vector();
        this.remoteKeys = new Vector();
        this.cancelCommand = new Command(strings.getString((short)123), 3, 1);
        this.listView.addCommand(this.cancelCommand);
        this.listView.setCommandListener(this);
    }

    public final Displayable buildScreen() {
        this.refreshList();
        return this.listView;
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == ChoiceScreen.SELECT_COMMAND) {
            int index;
            Vector values;
            Vector keys;
            // The list shows every remote entry first, then every local one. The selection index
            // is mapped back in that same order, so refreshList() must keep it.
            if ((index = this.listView.getSelectedIndex()) < this.remoteValues.size()) {
                values = this.remoteValues;
                keys = this.remoteKeys;
            }
            else {
                index -= this.remoteValues.size();
                values = this.localValues;
                keys = this.localKeys;
            }
            final String value = (String) values.elementAt(index);
            final String key = (String) keys.elementAt(index);
            this.app2.apiKey = value;
            this.app2.password = key;
            // loader2 is null when the first connect failed.
            if (this.loader2 != null) {
                this.loader2.onComplete();
            }
            router.showMessage(strings.getString((short)42), strings.getString((short)41), 4);
        }
        else if (command == this.cancelCommand) {
            // loader2 is null when the first connect failed.
            if (this.loader2 != null) {
                this.loader2.process();
            }
            this.session.disconnect();
            router.showMessage(strings.getString((short)43), strings.getString((short)45), 3);
        }
    }

    /**
     * s is the shown key and s2 the stored value. b picks the remote vectors. The whole list is
     * rebuilt on every add.
     */
    public final void addEntry(final String s, final String s2, final boolean b) {
        if (b) {
            this.remoteValues.addElement(s2);
            this.remoteKeys.addElement(s);
        }
        else {
            this.localValues.addElement(s2);
            this.localKeys.addElement(s);
        }
        this.refreshList();
    }

    private void refreshList() {
        this.listView.clearItems();
        final Enumeration elements = this.remoteKeys.elements();
        while (elements.hasMoreElements()) {
            final String s = (String) elements.nextElement();
            // The "* " prefix marks remote entries.
            this.listView.appendItem(new StringBuffer().append("* ").append(s).toString(), null, Constants.normalStyle);
        }
        final Enumeration elements2 = this.localKeys.elements();
        while (elements2.hasMoreElements()) {
            final String s2 = (String) elements2.nextElement();
            this.listView.appendItem(s2, null, Constants.normalStyle);
        }
    }

    public final void checkEmpty() {
        // With no entries from either source the search is ended and an alert shown. Otherwise
        // only the title changes.
        if (this.localValues.isEmpty() && this.remoteValues.isEmpty()) {
            if (this.loader2 != null) {
                this.loader2.process();
            }
            router.showMessage(strings.getString((short)43), strings.getString((short)45), 3);
        } else {
            this.listView.setTitle(strings.getString((short)189));
            this.listView.repaint();
        }
    }
    
    public final boolean handleKey(final int i) {
        if (i == 2) {
            router.showScreen(this.index, false);
            // Returning false means this screen has navigated away itself.
            return false;
        }
        if (i == 1) {
            if (this.app2.apiKey != null) {
                this.session.connect();
            }
            final TaskScheduler instance = TaskScheduler.getInstance();
            final TaskEvent request = new TaskEvent(strings.getString((short)40), 31, 5);
            instance.enqueue(request);
            router.showScreen(this.index, false);
            return false;
        }
        else if (i == 0) {
            // Empties all four vectors and the view, then restarts the search. The screen stays
            // open.
            this.remoteKeys.setSize(0);
            this.remoteValues.setSize(0);
            this.localKeys.setSize(0);
            this.localValues.setSize(0);
            this.listView.clearItems();
            this.listView.setTitle(strings.getString((short)68));
            this.app2.enabled = true;
            // The new search runs on a new scanner, which SELECT and Cancel must reach.
            if (this.session.connect()) {
                this.loader2 = (BackgroundTask) this.session.source;
            }
            return true;
        }
        return true;
    }
}
