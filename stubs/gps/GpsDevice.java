package gps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;
import com.intel.bluetooth.MicroeditionConnector;

/**
 * Stand-in for a Bluetooth GPS receiver, which cannot be had here. On BlueCove's emulated radio
 * (bluecove-emu) it is a discoverable device named "GPS Receiver", class uncategorized with the
 * positioning service bit (0x011F00), offering a serial port (SPP, UUID 0x1101). To whoever
 * connects it streams NMEA sentences once a second (GSA with a 3D fix, GSV, RMC), moving at 36 km/h
 * back and forth along a track read from a text file: one point "latitude longitude" in decimal
 * degrees a line, '#' starts a comment.
 * <p>
 * It runs in the JVM of the program that looks for it, on a Bluetooth stack of its own: call
 * start(track) before the program first uses Bluetooth; it puts the program's stack on the same
 * emulated radio (as -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryPort=0 would). From the
 * command line, "gps.GpsDevice [track [main-class args...]]" starts the device and then the given
 * main class (e.g. org.microemu.app.Main) in the same JVM.
 */
public final class GpsDevice implements Runnable {

    public static final String NAME = "GPS Receiver";
    public static final String ADDRESS = "0B1000001101";
    public static final String TRACK = "stubs/gps/track.txt";

    private static final double SPEED = 10.0;
    private static final double METRES_PER_DEGREE = 111195.0;

    private static GpsDevice device;
    private static boolean phoneStackSet;

    private final double[][] track;
    private final double[] along;
    private final long startTime = System.currentTimeMillis();
    private volatile boolean running = true;
    private Thread thread;
    private StreamConnectionNotifier notifier;
    private StreamConnection connection;

    private GpsDevice(double[][] track) {
        this.track = track;
        along = new double[track.length];
        for (int i = 1; i < track.length; i++) {
            along[i] = along[i - 1] + metres(track[i - 1], track[i]);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : TRACK);
        if (args.length > 1) {
            Class.forName(args[1]).getMethod("main", String[].class)
                    .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        }
    }

    /**
     * Starts the device on the track in the given file; it is discoverable when this returns.
     */
    public static synchronized void start(String trackFile) throws IOException {
        if (device != null) {
            return;
        }
        List<double[]> points = new ArrayList<double[]>();
        BufferedReader in = new BufferedReader(new FileReader(trackFile));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.replaceAll("#.*", "").trim();
                if (line.length() != 0) {
                    String[] f = line.split("\\s+");
                    points.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])});
                }
            }
        } finally {
            in.close();
        }
        if (points.size() < 2) {
            throw new IOException("a track needs two points: " + trackFile);
        }
        configureEmulator();
        if (!phoneStackSet) {
            // Each device needs a stack of its own: the one of the calling thread becomes the
            // emulated phone's, used by every thread that has none; the device thread gets one.
            try {
                EmulatorTestsHelper.startInProcessServer();
                BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
            } catch (IllegalArgumentException e) {
                // The program's stack is up already; it must be on the emulator.
            }
            BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
            phoneStackSet = true;
        }
        device = new GpsDevice(points.toArray(new double[points.size()][]));
        Thread t = new Thread(device, "gps-device");
        t.setDaemon(true);
        device.thread = t;
        synchronized (device) {
            t.start();
            try {
                device.wait(10000);
            } catch (InterruptedException e) {
            }
        }
        if (device.notifier == null) {
            device = null;
            throw new IOException("the GPS device did not start");
        }
        System.out.println("GPS device " + NAME + " (" + ADDRESS + ") started on " + trackFile);
    }

    /**
     * Stops the device, closes its connection and takes it off the radio.
     */
    public static synchronized void stop() {
        if (device != null) {
            device.running = false;
            device.close();
            try {
                device.thread.join(5000);
            } catch (InterruptedException e) {
            }
            device = null;
        }
    }

    /**
     * The emulator names devices and gives them a class from its configuration file; one naming
     * this device (and making an inquiry last 4 s instead of 11) is written unless the JVM names
     * its own.
     */
    private static void configureEmulator() throws IOException {
        if (System.getProperty("bluecove.emulator.properties") == null) {
            File f = File.createTempFile("bluecove-emulator", ".properties");
            f.deleteOnExit();
            Writer w = new FileWriter(f);
            w.write(ADDRESS + ".deviceName=" + NAME + "\n" + ADDRESS + ".deviceClass=0x1F00\n"
                    + "deviceInquiryDuration=4\n");
            w.close();
            System.setProperty("bluecove.emulator.properties", f.getPath());
        }
    }

    public void run() {
        try {
            EmulatorTestsHelper.useThreadLocalEmulator(null, ADDRESS);
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (StreamConnectionNotifier) MicroeditionConnector.open("btspp://localhost:"
                    + new UUID(0x1101) + ";name=" + NAME + ";authenticate=false;encrypt=false");
            local.getRecord(notifier).setDeviceServiceClasses(0x10000);
            synchronized (this) {
                notifyAll();
            }
            while (running) {
                connection = notifier.acceptAndOpen();
                try {
                    OutputStream out = connection.openOutputStream();
                    while (running) {
                        out.write(sentences().getBytes("US-ASCII"));
                        out.flush();
                        Thread.sleep(1000);
                    }
                } catch (IOException e) {
                    // The reader went away; wait for the next one.
                }
                connection.close();
            }
        } catch (Exception e) {
            if (running) {
                System.out.println("GPS device ended: " + e);
            }
        } finally {
            synchronized (this) {
                notifyAll();
            }
            close();
            BlueCoveImpl.shutdownThreadBluetoothStack();
        }
    }

    private synchronized void close() {
        try {
            if (connection != null) {
                connection.close();
            }
            if (notifier != null) {
                notifier.close();
            }
        } catch (Exception e) {
            // Already closed, or the stack was shut down first.
        }
    }

    /**
     * One second's sentences at the position the time since start gives.
     */
    private String sentences() {
        double total = along[along.length - 1];
        double d = (System.currentTimeMillis() - startTime) / 1000.0 * SPEED % (2 * total);
        boolean back = d > total;
        if (back) {
            d = 2 * total - d;
        }
        int i = 1;
        while (i < along.length - 1 && along[i] < d) {
            i++;
        }
        double[] a = track[i - 1];
        double[] b = track[i];
        double k = along[i] == along[i - 1] ? 0 : (d - along[i - 1]) / (along[i] - along[i - 1]);
        double lat = a[0] + (b[0] - a[0]) * k;
        double lon = a[1] + (b[1] - a[1]) * k;
        double course = Math.toDegrees(Math.atan2((b[1] - a[1]) * Math.cos(Math.toRadians(lat)), b[0] - a[0]));
        course = (course + (back ? 180 : 0) + 360) % 360;
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return nmea("GPGSA,A,3,04,05,09,12,17,24,,,,,,,1.8,1.0,1.5")
                + nmea("GPGSV,2,1,08,04,45,120,42,05,30,200,38,09,60,045,45,12,15,300,30")
                + nmea("GPGSV,2,2,08,17,25,080,35,24,50,250,40,28,10,160,22,31,05,330,18")
                + nmea(String.format(Locale.ROOT, "GPRMC,%1$tH%1$tM%1$tS.00,A,%2$s,%3$s,%4$05.1f,%5$05.1f,%1$td%1$tm%1$ty,,,A",
                        now, angle(lat, 2, 'N', 'S'), angle(lon, 3, 'E', 'W'), SPEED * 3.6 / 1.852, course));
    }

    /**
     * An angle as NMEA writes it, degrees and minutes with four decimals, and its hemisphere:
     * "5005.2560,N".
     */
    private static String angle(double deg, int digits, char plus, char minus) {
        long t = Math.round(Math.abs(deg) * 600000);
        return String.format(Locale.ROOT, "%0" + digits + "d%02d.%04d,%c", t / 600000, t % 600000 / 10000,
                t % 10000, deg < 0 ? minus : plus);
    }

    private static String nmea(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private static double metres(double[] a, double[] b) {
        double dy = (b[0] - a[0]) * METRES_PER_DEGREE;
        double dx = (b[1] - a[1]) * METRES_PER_DEGREE * Math.cos(Math.toRadians(a[0]));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
