package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class DeviceListScreen extends BaseScreen{
    private Vector gpsNames;
    private Vector otherNames;
    private Vector gpsUrls;
    private Vector otherUrls;
    private PagedList listView;
    private SerialGpsSource search;
    private Command cancelCommand;
    private GpsReceiver receiver;

    /**
     * Devices that look like GPS receivers and other devices are kept in parallel name and URL
     * vectors, one pair for each kind.
     */
    public DeviceListScreen() {
        this.receiver = GpsReceiver.getInstance();
        this.app2.scanDevices = true;
        // A demo drive ends first, so the source connected here is the search on the radio.
        GpsSimulator.getInstance().stop(false);
        // search is taken from the receiver's source only when the connection starts here.
        if (receiver.connect()) {
            this.search = (SerialGpsSource) this.receiver.source;
        }

        this.listView = new PagedList(strings.getString((short)141), 3, false, Constants.listStyle);
        this.listView.setTitle(strings.getString((short)68));
        this.otherUrls = new Vector();
        this.otherNames = new Vector();
        this.gpsUrls = new Vector();
        this.gpsNames = new Vector();
        this.cancelCommand = new Command(strings.getString((short)123), Command.CANCEL, 1);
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
            // The list shows every GPS-like device first, then every other one. The selection index
            // is mapped back in that same order, so refreshList() must keep it.
            if ((index = this.listView.getSelectedIndex()) < this.gpsUrls.size()) {
                values = this.gpsUrls;
                keys = this.gpsNames;
            }
            else {
                index -= this.gpsUrls.size();
                values = this.otherUrls;
                keys = this.otherNames;
            }
            final String value = (String) values.elementAt(index);
            final String key = (String) keys.elementAt(index);
            this.app2.gpsDeviceUrl = value;
            this.app2.gpsDeviceName = key;
            // search is null when the first connect failed.
            if (this.search != null) {
                this.search.deviceChosen();
            }
            router.showMessage(strings.getString((short)42), strings.getString((short)41), 4);
        }
        else if (command == this.cancelCommand) {
            // search is null when the first connect failed.
            if (this.search != null) {
                this.search.choiceCancelled();
            }
            this.receiver.disconnect();
            router.showMessage(strings.getString((short)43), strings.getString((short)45), 3);
        }
    }

    /**
     * name is shown and url stored. likelyGps picks the GPS vectors. The whole list is rebuilt on
     * every add.
     */
    public final void addEntry(final String name, final String url, final boolean likelyGps) {
        if (likelyGps) {
            this.gpsUrls.addElement(url);
            this.gpsNames.addElement(name);
        }
        else {
            this.otherUrls.addElement(url);
            this.otherNames.addElement(name);
        }
        this.refreshList();
    }

    private void refreshList() {
        this.listView.clearItems();
        final Enumeration elements = this.gpsNames.elements();
        while (elements.hasMoreElements()) {
            final String s = (String) elements.nextElement();
            // The "* " prefix marks GPS-like devices.
            this.listView.appendItem(new StringBuffer().append("* ").append(s).toString(), null, Constants.normalStyle);
        }
        final Enumeration elements2 = this.otherNames.elements();
        while (elements2.hasMoreElements()) {
            final String s2 = (String) elements2.nextElement();
            this.listView.appendItem(s2, null, Constants.normalStyle);
        }
    }

    public final void checkEmpty() {
        // With no entries from either source the search is ended and an alert shown. Otherwise
        // only the title changes.
        if (this.otherUrls.isEmpty() && this.gpsUrls.isEmpty()) {
            if (this.search != null) {
                this.search.choiceCancelled();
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
            if (this.app2.gpsDeviceUrl != null) {
                this.receiver.connect();
            }
            final StatusQueue instance = StatusQueue.getInstance();
            final StatusMessage request = new StatusMessage(strings.getString((short)40), 31, 5);
            instance.enqueue(request);
            router.showScreen(this.index, false);
            return false;
        }
        else if (i == 0) {
            // Empties all four vectors and the view, then restarts the search. The screen stays
            // open.
            this.gpsNames.setSize(0);
            this.gpsUrls.setSize(0);
            this.otherNames.setSize(0);
            this.otherUrls.setSize(0);
            this.listView.clearItems();
            this.listView.setTitle(strings.getString((short)68));
            this.app2.scanDevices = true;
            // The new search runs on a new scanner, which SELECT and Cancel must reach.
            if (this.receiver.connect()) {
                this.search = (SerialGpsSource) this.receiver.source;
            }
            return true;
        }
        return true;
    }
}
