package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothSource extends SerialGpsSource {


    private AppState appState;
    private BluetoothScanner scanner;
    private boolean chosen;
    private boolean cancelled;

    /**
     * When no scan is due, getLocalDevice is still called, so an unavailable Bluetooth stack fails
     * here with BluetoothStateException.
     */
    public BluetoothSource(final GpsReceiver gps)
            throws BluetoothStateException {

        super(gps);

        this.appState = AppState.getInstance();

        if (this.appState.scanDevices) {
            this.scanner = new BluetoothScanner();
        } else {
            LocalDevice.getLocalDevice();
        }
    }

    /**
     * Clears scanDevices before scanning, so the scan runs at most once. It blocks until deviceChosen or
     * choiceCancelled and returns false on cancel. Otherwise it succeeds only if gpsDeviceUrl is set.
     */
    public final boolean initialize() {

        if (this.appState.scanDevices) {
            this.appState.scanDevices = false;
            this.owner.status = 1;
            this.scanner.scan();
            this.awaitChoice();
            this.scanner = null;

            if (this.cancelled) {
                return false;
            }
        }
        this.name = this.appState.gpsDeviceUrl;
        return this.name != null;
    }

    public final synchronized void deviceChosen() {
        this.chosen = true;
        this.notifyAll();
    }

    /**
     * Ends the wait in awaitChoice as cancelled. Status 4 records that no gpsDeviceUrl was
     * available.
     */
    public final synchronized void choiceCancelled() {
        this.cancelled = true;

        if (this.appState.gpsDeviceUrl == null) {
            this.owner.status = 4;
        }
        this.notifyAll();
    }

    private synchronized void awaitChoice() {

        while (!this.chosen && !this.cancelled) {

            try {
                this.wait();

            } catch (InterruptedException e) {
            }
        }
    }
}
