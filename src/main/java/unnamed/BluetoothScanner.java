/*
 * Finds Bluetooth devices offering one service and lists them on the device list screen. scan
 * searches services on pre-known and cached devices first, then runs a general inquiry, waits for
 * it to end, and searches the devices it found. During the inquiry, the DiscoveryListener
 * callbacks fill foundDevices and deviceClasses, count down pending service searches, and add each
 * matching device to the current DeviceListScreen. They judge from the device class whether the
 * device is likely a GPS receiver. Waiting threads and callbacks coordinate through this object's
 * monitor.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothScanner implements DiscoveryListener {

	/**
	 * The count of service searches started and not yet completed; serviceSearchCompleted lowers
	 * it.
	 */
	private int pending;
	private Vector foundDevices;
	/**
	 * Parallel to foundDevices: the class at each index belongs to the device at the same index.
	 */
	private Vector deviceClasses;
	private Vector listedDevices;
	public Vector services;
	private boolean inquiring;
	private LocalDevice localDevice = LocalDevice.getLocalDevice();
	private DiscoveryAgent agent = localDevice
			.getDiscoveryAgent();
	
	/**
	 * The limit on concurrent service searches, read from bluetooth.sd.trans.max. A value below 1,
	 * or one that does not parse, including a missing property, becomes 1.
	 */
	private int maxTransactions;

	public BluetoothScanner() throws BluetoothStateException {
		try {
			maxTransactions = Integer.parseInt(LocalDevice
					.getProperty("" + "bluetooth.sd"
							+ ".trans.max"));
			if (maxTransactions < 1) {
				maxTransactions = 1;
			}
		} catch (NumberFormatException ex) {
			maxTransactions = 1;
		}
		
		pending = 0;
		foundDevices = new Vector();
		deviceClasses = new Vector();
		services = new Vector();
		
		listedDevices = new Vector();
		new Vector();
		new Vector();
		
		inquiring = false;
	}

	/**
	 * Pre-known and cached devices are searched first, then the general inquiry (GIAC). Blocks
	 * until inquiryCompleted clears inquiring, unless starting the inquiry fails or the wait is
	 * interrupted.
	 */
	public final void scan() {
		RemoteDevice[] devices;
		if ((devices = agent.retrieveDevices(DiscoveryAgent.PREKNOWN)) != null) {
			searchServices(devices);
		}

		if ((devices = agent.retrieveDevices(DiscoveryAgent.CACHED)) != null) {
			searchServices(devices);
		}
		try {
			// Set first, so an inquiry that completes at once still ends the wait.
			inquiring = true;
			agent.startInquiry(DiscoveryAgent.GIAC, this);
			synchronized (this) {
				while (inquiring) {
					wait();
				}
			}
		} catch (BluetoothStateException ex) {
		} catch (InterruptedException ex) {
		}
		if (!foundDevices.isEmpty()) {
			RemoteDevice[] dev = new RemoteDevice[foundDevices.size()];

			foundDevices.copyInto(dev);
			searchServices(dev);
		}
		BaseScreen screen;
		if (((screen = BaseScreen.router
				.getCurrentScreen()) instanceof DeviceListScreen)) {
			((DeviceListScreen) screen).checkEmpty();
		}
	}


	/**
	 * Starts one search per device and blocks while pending reaches maxTransactions, so no more
	 * than that many run at once; with a limit of 1, each search must complete before the next one
	 * starts. A device whose search fails to start is skipped without being counted. The method
	 * then waits until every counted search has finished.
	 */
	private boolean searchServices(RemoteDevice[] devices) {
		UUID[] uuidSet;
		(uuidSet = new UUID[1])[0] = new UUID(4353L);
		for (int i = 0; i < devices.length; i++) {
			try {
				agent.searchServices(null, uuidSet, devices[i]
						, this);
				synchronized (this) {
					pending += 1;
					while (pending >= maxTransactions) {
						try {
							wait();
						} catch (Exception localException) {
						}
					}
				}
			} catch (BluetoothStateException ex) {
			}
		}
		synchronized (this) {
			while (pending > 0) {
				try {
					wait();
				} catch (Exception localException1) {
				}
			}
		}
		return services.size() > 0;
	}

	/**
	 * Locks foundDevices so the two vectors grow together and their indexes stay matched.
	 */
	public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
		synchronized (foundDevices) {
			foundDevices.addElement(remoteDevice);
			deviceClasses.addElement(deviceClass);
		}
	}

	
	/**
	 * Only the first record is used. The device class is found at the same index as the host
	 * device in foundDevices; a pre-known or cached device has none there until the inquiry finds
	 * it, and is listed then.
	 */
	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		ServiceRecord servicerecord;
		RemoteDevice remotedevice = (servicerecord = servRecord[0]).getHostDevice();
		int index = foundDevices.indexOf(remotedevice);
		if (index == -1) {
			return;
		}

		boolean likelyGps = false;

		DeviceClass deviceclass;
		// Three class patterns mark a likely GPS: two exact combinations of major, minor and
		// service classes, or any device whose service classes have bit 0x10000 set.
		if (((deviceclass = (DeviceClass) deviceClasses.elementAt(index))
				.getMajorDeviceClass() == 7936)
				&& (deviceclass.getMinorDeviceClass() == 0)
				&& (deviceclass.getServiceClasses() == 0))
			likelyGps = true;
		else if ((deviceclass.getMajorDeviceClass() == 1792)
				&& (deviceclass.getMinorDeviceClass() == 192)
				&& (deviceclass.getServiceClasses() == 16384)) {
			likelyGps = true;
		} else if ((deviceclass.getServiceClasses() & 0x10000) != 0) {
			likelyGps = true;
		}
		String friendlyName = null;
		// A null name, or a lookup that fails (the device out of range), becomes "?".
		while (friendlyName == null) {
			try {
				if (((friendlyName = servicerecord.getHostDevice()
						.getFriendlyName(false)) == null)) {
					friendlyName = "?";
				}

			} catch (Exception localException1) {
				friendlyName = "?";
			}
		}
		// Asks for a URL with no authentication or encryption that does not require the master
		// role.
		String url = servicerecord.getConnectionURL(0, false);
		BaseScreen screen;
		// Results are listed only while the device list screen is showing; a result that arrives
		// on another screen is dropped and not recorded in listedDevices.
		if (((screen = BaseScreen.router
				.getCurrentScreen()) instanceof DeviceListScreen)) {
			// Each device is listed once.
			synchronized (listedDevices) {
				if (listedDevices.contains(remotedevice)) {
					return;
				}
				listedDevices.addElement(remotedevice);
			}
			((DeviceListScreen) screen)
					.addEntry(friendlyName, url, likelyGps);
		}
	}

	/**
	 * notifyAll wakes both waits in searchServices: the throttle loop and the final loop that
	 * waits for all searches to finish.
	 */
	public final void serviceSearchCompleted(int transID, int respCode) {

		synchronized (this) {
			pending -= 1;
			notifyAll();
		}
	}

	/**
	 * Clearing inquiring under the monitor releases the wait in scan.
	 */
	public final void inquiryCompleted(int discType) {

		synchronized (this) {
			try {
				inquiring = false;
				notifyAll();
			} catch (Exception localException) {
			}
		}
	}
}
