package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gps.GpsDevice;

/**
 * The GPS device picker (20) finds the stand-in receiver on the emulated Bluetooth radio, the
 * choice is kept and read at every start; "search again" after an empty search finds it; the GPS
 * status (19) shows what the receiver sends and saves the position; a broken link is retried as
 * often as the reader's bound allows; the demo drive moves along the planned route.
 */
public class GpsTest {

    static final double DEG = 11930464.7;
    /** The stand-in's track (stubs/gps/track.txt) spans these degrees, with a margin. */
    static final Pattern POSITION = Pattern.compile("(\\d+)\u00b0(\\d+)'(\\d+)\"N, (\\d+)\u00b0(\\d+)'(\\d+)\"E");
    static final double SOUTH = 50.079, NORTH = 50.089, WEST = 14.404, EAST = 14.430;

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        GpsDevice.start(GpsDevice.TRACK);
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private Object gps() {
        return h.get("GpsReceiver.instance");
    }

    private boolean hasFix() {
        return ((Boolean) MidletHarness.call(gps(), "hasFix")).booleanValue();
    }

    private long fixTime() {
        return ((Long) MidletHarness.get(gps(), "timestamp")).longValue();
    }

    private double degrees(String field) {
        return ((Integer) MidletHarness.get(gps(), field)).intValue() / DEG;
    }

    /** From the main menu: GPS status (19), connect, the picker (20) until it lists the receiver. */
    private void pickReceiver() {
        h.command(44);
        h.waitScreen(19);
        h.command(138);
        h.waitScreen(20);
        h.chooseReceiver();
    }

    @Test
    public void chosenReceiverIsReadAndConnectedAgainAtTheNextStart() throws Exception {
        h.startToMenu();
        pickReceiver();
        String url = (String) h.get("AppState.instance.gpsDeviceUrl");
        assertTrue(url, url.startsWith("btspp://" + GpsDevice.ADDRESS + ":"));
        assertEquals(GpsDevice.NAME, h.get("AppState.instance.gpsDeviceName"));
        MidletHarness.waitFor("a fix", this::hasFix);
        assertTrue(degrees("latitude") > SOUTH && degrees("latitude") < NORTH);
        assertTrue(degrees("longitude") > WEST && degrees("longitude") < EAST);

        // the choice is saved on exit; the next start connects without asking
        h.start();
        h.waitScreen(0);
        assertEquals(url, h.get("AppState.instance.gpsDeviceUrl"));
        long saved = fixTime();
        MidletHarness.waitFor("a new fix", () -> hasFix() && fixTime() > saved);
    }

    @Test
    public void statusShowsTheSatellitesAndThePositionSent() throws Exception {
        h.startToMenu();
        pickReceiver();
        // the picker confirms the choice; back leads to the status view, now with the dial
        h.waitFor("the confirmation", () -> h.text().contains(h.string(41)));
        h.command(h.get("BaseScreen.backCommand.label").toString());
        h.waitScreen(19);
        // two GSV rounds after the fix, so every channel has been seen
        MidletHarness.waitFor("a fix", this::hasFix);
        long first = fixTime();
        MidletHarness.waitFor("two more fixes", () -> fixTime() > first + 1500);

        final List<String> texts = new ArrayList<String>();
        final Map<String, Integer> discs = new TreeMap<String, Integer>();
        Graphics g = new Graphics() {
            int color;
            int lastDisc;
            Font font = Font.getDefaultFont();

            public void setColor(int rgb) {
                color = rgb;
            }

            public void setFont(Font f) {
                font = f;
            }

            public Font getFont() {
                return font;
            }

            public void fillArc(int x, int y, int w, int ht, int a, int b) {
                lastDisc = color;
            }

            public void drawArc(int x, int y, int w, int ht, int a, int b) {
            }

            public void drawRect(int x, int y, int w, int ht) {
            }

            public void fillRect(int x, int y, int w, int ht) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
                if (s.matches("\\d+") && !discs.containsKey(s)) {
                    discs.put(s, lastDisc);
                }
            }
        };
        Object canvas = h.current();
        synchronized (gps()) {
            MidletHarness.call(canvas, "paintContent", g);
        }
        // GSV names eight satellites; GSA uses the first six (drawn filled in colour)
        int used = 2660070, seen = 12632256;
        Map<String, Integer> expected = new TreeMap<String, Integer>();
        for (String prn : new String[] {"4", "5", "9", "12", "17", "24"}) {
            expected.put(prn, used);
        }
        expected.put("28", seen);
        expected.put("31", seen);
        assertEquals(expected, discs);
        // the position as degrees, minutes and seconds, within the stand-in's track
        String position = texts.get(0);
        Matcher m = POSITION.matcher(position);
        assertTrue(position, m.matches());
        double lat = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) / 60.0 + Integer.parseInt(m.group(3)) / 3600.0;
        double lon = Integer.parseInt(m.group(4)) + Integer.parseInt(m.group(5)) / 60.0 + Integer.parseInt(m.group(6)) / 3600.0;
        assertTrue(position, lat > SOUTH && lat < NORTH && lon > WEST && lon < EAST);
        // the speed: 10 m/s sent as 19.4 knots, of which the reader keeps the whole knots, 35.2 km/h
        assertEquals("35 km/h", texts.get(1));
        // saving the position: the place form (6) with it as the description
        h.command(119);
        h.waitScreen(6);
        assertTrue(h.text(), h.text().contains(h.string(300) + " ")
                && POSITION.matcher(h.text()).find());
    }

    @Test
    public void brokenLinkIsRetriedUpToTheBoundThenLeft() throws Exception {
        h.startToMenu();
        pickReceiver();
        MidletHarness.waitFor("a fix", this::hasFix);
        Object source = MidletHarness.get(gps(), "source");
        GpsDevice.stop();
        try {
            // the reader ends with the stream (code 3); each new try fails without data; after
            // the last the receiver has no source and no fix
            MidletHarness.waitFor("the reader's end", () -> ((Short) MidletHarness.get(gps(), "status")).intValue() == 3);
            MidletHarness.waitFor("the last try", () -> MidletHarness.get(gps(), "source") == null);
            assertEquals(null, MidletHarness.get(gps(), "source"));
            assertEquals(5, ((Integer) MidletHarness.get(source, "retries")).intValue());
            assertFalse(hasFix());
            // and its threads end: nothing reads the receiver any more
            MidletHarness.waitFor("the reader's threads to end", () -> h.thread("unnamed.SerialGpsSource.run") == null
                    && h.thread("unnamed.NmeaReader.run") == null);
        } finally {
            GpsDevice.start(GpsDevice.TRACK);
        }
    }

    @Test
    public void everySearchListsTheReceiverOnceAndMarked() throws Exception {
        h.startToMenu();
        h.command(44);
        h.waitScreen(19);
        h.command(138);
        for (int search = 0; search < 2; search++) {
            if (search == 1) {
                // cancel, then "search again": the receiver is now also a cached device
                h.command(123);
                MidletHarness.waitFor("the question", () -> h.text().contains(h.string(45)));
                MidletHarness.waitFor("the search's end", () -> MidletHarness.get(gps(), "source") == null);
                h.command(138);
            }
            h.waitScreen(20);
            h.waitTitle(h.string(189)); // the search has ended
            assertEquals("search " + search, "[* " + GpsDevice.NAME + "]", h.rows().toString());
        }
    }

    @Test
    public void aDeviceWhoseNameCannotBeReadIsListedAsAQuestionMark() throws Exception {
        h.startToMenu();
        h.command(44);
        h.waitScreen(19);
        h.command(138);
        h.waitScreen(20);
        h.waitTitle(h.string(189));
        // the device goes out of range after its service was found: its name cannot be read
        final RemoteDevice away = new RemoteDevice("001122334455") {
            public String getFriendlyName(boolean ask) throws IOException {
                throw new IOException("out of range");
            }
        };
        final ServiceRecord record = (ServiceRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServiceRecord.class},
                (proxy, method, args) -> method.getName().equals("getHostDevice") ? away : "btspp://001122334455:1");
        final Object scanner = h.cls("BluetoothScanner").getConstructor().newInstance();
        MidletHarness.call(scanner, "deviceDiscovered", away, new DeviceClass(0x1F00));
        Thread found = new Thread(() -> MidletHarness.call(scanner, "servicesDiscovered", 0, new ServiceRecord[] {record}));
        found.setDaemon(true);
        found.start();
        found.join(5000);
        assertFalse("the discovery callback returns", found.isAlive());
        assertEquals("[* " + GpsDevice.NAME + ", * ?]", h.rows().toString());
    }

    @Test
    public void searchAgainAfterAnEmptySearchFindsTheReceiver() throws Exception {
        h.startToMenu();
        GpsDevice.stop();
        try {
            h.command(44);
            h.waitScreen(19);
            h.command(138);
            h.waitScreen(20);
            // nothing found: the picker asks whether to search again
            MidletHarness.waitFor("the question", () -> h.text().contains(h.string(45)));
            MidletHarness.waitFor("the search's end", () -> MidletHarness.get(gps(), "source") == null);
        } finally {
            GpsDevice.start(GpsDevice.TRACK);
        }
        h.command(138);
        h.waitScreen(20);
        MidletHarness.waitFor("the receiver in the list", () -> h.text().contains(GpsDevice.NAME));
        h.fire();
        MidletHarness.waitFor("a fix", this::hasFix);
    }

    @Test
    public void theReceiverIsChangedDuringTheDemoDrive() throws Exception {
        h.startToMenu();
        GuidanceTest.route(h);
        h.command(h.string(120));
        h.waitScreen(3);
        h.command(h.string(342));
        MidletHarness.waitFor("the drive", () -> (Boolean) MidletHarness.get(gps(), "useSimulator"));
        h.key(MidletHarness.SOFT_RIGHT);
        h.menu(5, 4);
        h.right().right().down().down().fire();
        h.waitTitle(h.string(114));
        h.command(h.string(120));
        // the drive ends and the picker searches the radio
        h.waitScreen(20);
        h.waitTitle(h.string(189));
        assertEquals("[* " + GpsDevice.NAME + "]", h.rows().toString());
        assertFalse((Boolean) MidletHarness.get(gps(), "useSimulator"));
    }

    @Test
    public void demoDriveMovesAlongTheRouteAndStopGivesThePositionBack() throws Exception {
        h.startToMenu();
        RoutePlannerTest.favourite(h, "Home", 50.0859, 14.4188);
        RoutePlannerTest.favourite(h, "Work", 50.0755, 14.4378);
        h.menu(1, 3);
        RoutePlannerTest.pickFavourite(h, true, 0);
        h.waitScreen(3);
        RoutePlannerTest.pickFavourite(h, false, 1);
        h.waitScreen(21);
        h.command(120);
        h.waitScreen(3);
        int[][] line = (int[][]) h.get("AppState.instance.routeMap.routeLine");
        h.command(342);
        MidletHarness.waitFor("the drive", () -> hasFix() && (Boolean) MidletHarness.get(gps(), "useSimulator"));
        // one fix a second, each on the route line and further along it
        double before = -1;
        for (int i = 0; i < 3; i++) {
            long t = fixTime();
            MidletHarness.waitFor("the next fix", () -> fixTime() > t);
            int lat = ((Integer) MidletHarness.get(gps(), "latitude")).intValue();
            int lon = ((Integer) MidletHarness.get(gps(), "longitude")).intValue();
            double along = along(line, lat, lon);
            assertTrue("fix " + i + " off the route", along >= 0);
            assertTrue("fix " + i + " not further", along > before);
            before = along;
        }
        assertTrue(h.commands().contains(h.string(343)));
        h.command(343);
        MidletHarness.waitFor("the end of the drive", () -> !(Boolean) MidletHarness.get(gps(), "useSimulator"));
        // the planner offers the demo again, not its stop
        assertTrue(h.commands().toString(), h.commands().contains(h.string(342)) && !h.commands().contains(h.string(343)));
        assertFalse(hasFix());
        assertEquals(0L, fixTime());
    }

    /**
     * How far along the line (degrees) the point lies, or -1 when it is more than about 3 m off
     * every segment.
     */
    private static double along(int[][] line, int lat, int lon) {
        double done = 0;
        for (int i = 1; i < line[0].length; i++) {
            double ay = line[0][i - 1] / DEG, ax = line[1][i - 1] / DEG;
            double by = line[0][i] / DEG, bx = line[1][i] / DEG;
            double py = lat / DEG, px = lon / DEG;
            double len = Math.hypot(bx - ax, by - ay);
            double k = len == 0 ? 0 : ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / (len * len);
            if (k >= -0.001 && k <= 1.001
                    && Math.hypot(ax + k * (bx - ax) - px, ay + k * (by - ay) - py) < 0.00003) {
                return done + k * len;
            }
            done += len;
        }
        return -1;
    }
}
