package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import gps.GpsDevice;
import server.StandInServer;
import sms.SmsCentre;

/**
 * Runs the MIDlet wmmg.MobileMapGuide headless in the test JVM, as MicroEmulator's Main runs it for
 * a user: with the application descriptor (src/main/jad, plus overrides), a memory RMS and the
 * stand-in server reached through http.proxyHost/http.proxyPort. Each start loads the program in a
 * fresh MIDlet class loader (a new "phone VM": no static state survives), while the memory RMS is
 * handed on from one start to the next, so a restart sees what the last run stored. Program objects
 * live in that class loader: reach them with {@link #get(String)}, {@link #set} and {@link #call}.
 * Keys, soft keys and commands go through the emulator's display, one at a time, each waited for.
 * The emulator cannot end an ended MIDlet's threads as a phone ends its VM: an end (exit) closes its
 * SMS port and GPS link and waits until its threads rest, so runs and tests do not overlap.
 */
public final class MidletHarness {

    /** The MIDlet class started. */
    public static String midletClass = "wmmg.MobileMapGuide";
    public static final String JAD = "src/main/jad/MobileMapGuide.jad";
    /** Left and right soft key codes, as the program's canvases read them. */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** How long a wait for the program may take (a Bluetooth search on a loaded machine takes long). */
    public static long timeoutMillis = 30000;

    /** The stand-in server (null when none runs) and the port the HTTP proxy points at. */
    public final StandInServer server;
    public final int port;
    /** JAD attributes that replace or add to the shipped descriptor on the next start. */
    public final Properties jad = new Properties();
    /** Extra MicroEmulator arguments for the next start. */
    public final List<String> args = new ArrayList<String>();
    /** The running MIDlet. */
    public MIDlet midlet;
    private RecordStoreManager rms;
    /** The threads the emulator registers for the running MIDlet (the keys), as it adds them. */
    private Map<?, ?> threads;

    /** Starts the stand-in server on a free loopback port and points the HTTP proxy at it. */
    public MidletHarness() throws Exception {
        this(true);
    }

    /**
     * With server false, no stand-in runs and the proxy points at a closed port. The SMS centre
     * starts empty and the GPS stand-in is on BlueCove's emulated radio, so that a search finds the
     * same whichever test ran before (its first start puts the program's Bluetooth on that radio for
     * the JVM; a test that takes it off puts it back).
     */
    public MidletHarness(boolean server) throws Exception {
        System.setProperty("java.awt.headless", "true");
        quietEmulator();
        SmsCentre.clear();
        GpsDevice.start(GpsDevice.TRACK);
        this.server = server ? StandInServer.start(0) : null;
        port = server ? this.server.getPort() : freePort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Keeps the emulator's errors on the console and drops its trace of each class loaded. */
    private static void quietEmulator() {
        Logger.removeAllAppenders();
        Logger.setLocationEnabled(false);
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getLevel() >= LoggingEvent.ERROR) {
                    System.err.println(event.getMessage());
                    if (event.getThrowable() != null) {
                        event.getThrowable().printStackTrace();
                    }
                }
            }
        });
    }

    /** Where the proxy holds requests while a gate is closed (see holdRequests). */
    private ServerSocket gate;
    private volatile CountDownLatch gateOpen = new CountDownLatch(0);
    /** Requests the stand-in had received when this harness was made. */
    private final int firstRequest = StandInServer.requests().size();

    /** The XML service requests the stand-in received since this harness was made, oldest first. */
    public List<String> requests() {
        List<String> all = StandInServer.requests();
        return all.subList(firstRequest, all.size());
    }

    /**
     * Holds the program's HTTP requests from now on until releaseRequests: they reach the stand-in
     * only then, so what the program shows while it waits for an answer stays shown.
     */
    public void holdRequests() throws Exception {
        gateOpen = new CountDownLatch(1);
        if (gate == null) {
            gate = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            System.setProperty("http.proxyPort", String.valueOf(gate.getLocalPort()));
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        java.net.Socket in = gate.accept();
                        Thread t = new Thread(() -> forward(in), "harness-gate");
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (java.io.IOException e) {
                    // closed by stop
                }
            }, "harness-gate");
            accept.setDaemon(true);
            accept.start();
        }
    }

    public void releaseRequests() {
        gateOpen.countDown();
    }

    /** Passes a connection on to the stand-in (or the closed port) once the gate is open. */
    private void forward(java.net.Socket in) {
        try (java.net.Socket client = in) {
            gateOpen.await(timeoutMillis, TimeUnit.MILLISECONDS);
            try (java.net.Socket out = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port)) {
                Thread back = new Thread(() -> pipe(out, client), "harness-gate");
                back.setDaemon(true);
                back.start();
                pipe(client, out);
                back.join(timeoutMillis);
            }
        } catch (Exception e) {
            // either side went away
        }
    }

    private static void pipe(java.net.Socket from, java.net.Socket to) {
        try {
            byte[] b = new byte[8192];
            java.io.InputStream in = from.getInputStream();
            for (int n; (n = in.read(b)) > 0; ) {
                to.getOutputStream().write(b, 0, n);
                to.getOutputStream().flush();
            }
            to.shutdownOutput();
        } catch (java.io.IOException e) {
            // closed
        }
    }

    public static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /** Sets a JAD attribute for the next start (an empty value leaves it empty). */
    public MidletHarness jad(String key, String value) {
        jad.setProperty(key, value);
        return this;
    }

    /** Starts the MIDlet (again, if it ran before: the RMS of the last run is kept). */
    public MIDlet start() throws Exception {
        exit();
        // one MIDlet runs at a time: what still listens on an SMS port belongs to one that has
        // gone (another harness's, say) and would take the port the program listens on
        Map<?, ?> listening = (Map<?, ?>) get(SmsCentre.class, "listening");
        Object[] connections;
        synchronized (SmsCentre.class) {
            connections = listening.values().toArray();
        }
        for (Object c : connections) {
            ((org.microemu.cldc.sms.Connection) c).close();
        }
        File file = File.createTempFile("midlet", ".jad");
        file.deleteOnExit();
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(JAD);
        props.load(in);
        in.close();
        props.putAll(jad);
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        for (String key : props.stringPropertyNames()) {
            w.write(key + ": " + props.getProperty(key).trim() + "\n");
        }
        w.close();
        List<String> list = new ArrayList<String>(Arrays.asList("--rms", "memory"));
        list.addAll(args);
        list.addAll(Arrays.asList(midletClass, "--propertiesjad", file.getPath()));
        Headless headless = new Headless();
        Common emulator = (Common) field(Headless.class, "emulator").get(headless);
        emulator.initParams(list, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (rms != null) {
            emulator.setRecordStoreManager(rms);
        }
        rms = emulator.getRecordStoreManager();
        watchPlatformRequests(emulator);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // the device display paints through the context it was made with, which need not be this start's
        ((org.microemu.EmulatorContext) get(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay(), "context"))
                .getDisplayComponent().addDisplayRepaintListener(image -> paints.incrementAndGet());
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new AssertionError("the MIDlet did not start: " + midlet);
        }
        threads = null;
        threads();
        // The MIDlet class loader leaves only java., javax. and sun.reflect. to its parent; since
        // Java 9 the reflection accessors (generated after ~15 calls of one method) extend
        // jdk.internal.reflect classes, which it would define again and then fail on.
        org.microemu.app.classloader.MIDletClassLoader loader =
                (org.microemu.app.classloader.MIDletClassLoader) midlet.getClass().getClassLoader();
        loader.disableClassPreporcessing("jdk.internal.reflect.MethodAccessorImpl");
        loader.disableClassPreporcessing("jdk.internal.reflect.ConstructorAccessorImpl");
        return midlet;
    }

    /** URLs the program handed to the platform (MIDlet.platformRequest), oldest first. */
    public final List<String> platformRequests = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /** When true, the platform refuses such requests (ConnectionNotFoundException), as a phone does that cannot handle the URL. */
    public volatile boolean refusePlatformRequests;

    /** Puts a recorder in front of the emulator's platformRequest (Headless only logs the URL and answers false). */
    private void watchPlatformRequests(Common emulator) throws Exception {
        Field f = field(Common.class, "emulatorContext");
        final org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) f.get(emulator);
        f.set(emulator, new org.microemu.EmulatorContext() {
            public org.microemu.DisplayComponent getDisplayComponent() {
                return context.getDisplayComponent();
            }
            public org.microemu.device.InputMethod getDeviceInputMethod() {
                return context.getDeviceInputMethod();
            }
            public org.microemu.device.DeviceDisplay getDeviceDisplay() {
                return context.getDeviceDisplay();
            }
            public org.microemu.device.FontManager getDeviceFontManager() {
                return context.getDeviceFontManager();
            }
            public java.io.InputStream getResourceAsStream(String name) {
                return context.getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                if (refusePlatformRequests) {
                    MidletHarness.<RuntimeException>sneakyThrow(new javax.microedition.io.ConnectionNotFoundException(url));
                }
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /** True while the MIDlet started last is the emulator's current one. */
    public boolean running() {
        return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
    }

    /**
     * Ends the MIDlet as the platform does (destroyApp(true)), unless it has ended, and then closes
     * what a phone closes with the ended program's VM and the emulator leaves open (its threads live
     * on): its SMS port, which the next run listens on, and its GPS link, as the stand-in receiver
     * serves one reader.
     */
    public void exit() throws Exception {
        if (running()) {
            // the emulator calls destroyApp(true) and then shows its launcher
            MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext(midlet));
        }
        if (midlet != null) {
            Object sms = get("SmsSender.connection");
            if (sms != null) {
                call(sms, "close");
            }
            Object gps = get("GpsReceiver.instance");
            if (gps != null) {
                call(gps, "disconnect");
            }
            rest(threads());
        }
    }

    /**
     * Waits until the ended MIDlet's threads are at rest (each waiting, sleeping or ended, twice in
     * a row): what it was doing in the background (a request, a store written) is then done and
     * does not overlap the next run, which shares the record stores and reaches the same server.
     */
    private static void rest(List<Thread> threads) {
        int[] quiet = {0};
        try {
            waitFor("the ended MIDlet's threads to rest", () -> {
                for (Thread t : threads) {
                    Thread.State state = t.getState();
                    if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED) {
                        quiet[0] = 0;
                        return false;
                    }
                }
                return ++quiet[0] >= 2;
            });
        } catch (AssertionError e) {
            StringBuilder b = new StringBuilder(e.getMessage());
            for (Thread t : threads) {
                if (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED) {
                    b.append("\n").append(t).append(' ').append(t.getState()).append(' ').append(Arrays.toString(t.getStackTrace()));
                }
            }
            // a phone would end them with the VM; here the next run goes on beside them
            System.err.println("warning: " + b);
        }
    }

    /** Pauses the MIDlet as the platform does (an incoming call, say). */
    public void pause() {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        idle();
    }

    /** Resumes the paused MIDlet (startApp again). */
    public void resume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).startApp();
        idle();
    }

    /** Ends the MIDlet and the stand-in server; the RMS goes with them. */
    public void stop() throws Exception {
        try {
            exit();
        } finally {
            rms = null;
            gateOpen.countDown();
            if (gate != null) {
                gate.close();
            }
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Waits until the MIDlet has ended (for example after the user chose exit). */
    public void waitExit() {
        waitFor("the MIDlet to end", () -> !running());
    }

    // ---------------------------------------------------------------- what the screen shows

    /** The id of the screen the router shows (BaseScreen.router.screenId), or -1 before it exists. */
    public int screenId() {
        Object router = get("BaseScreen.router");
        return router == null ? -1 : ((Integer) get(router, "screenId")).intValue();
    }

    /**
     * Waits until the router shows the screen with this id and the display has taken it (or what
     * the screen put up instead, such as a message), and returns what is on the display.
     */
    public Displayable waitScreen(int id) {
        // the router sets the id before it builds the screen and puts it on the display
        waitFor("screen " + id + " (now " + screenId() + ", " + describe() + ")",
                () -> screenId() == id && !(Boolean) get("BaseScreen.router.building") && current() != null);
        if (((Integer) get("BaseScreen.router.lastScreen")).intValue() == id) {
            idle();
        } else {
            settle();
        }
        return current();
    }

    /** The paints of the display: the emulator draws each repaint the program asks for. */
    private final java.util.concurrent.atomic.AtomicInteger paints = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Makes the change and waits until the display paints after it, with no further key. First
     * the repaints that come anyway are done: one the screen put off (Screen.requestRepaint) and
     * the one that takes a background task's status message off the screen.
     */
    public void painted(String what, Runnable change) {
        waitFor("the repaints to come anyway", () -> {
            Displayable d = current();
            return get("BaseScreen.router.overlay") == null && (d == null
                    || find(d.getClass(), "repaintPending") == null || !(Boolean) get(d, "repaintPending"));
        });
        idle();
        int before = paints.get();
        change.run();
        waitFor(what + " drawn", () -> paints.get() > before);
    }

    /** Waits until the display has shown the same displayable for 150 ms. */
    public Displayable settle() {
        Displayable last = null;
        long end = System.currentTimeMillis() + timeoutMillis;
        for (int same = 0; same < 3 && System.currentTimeMillis() < end; ) {
            idle();
            sleep(50);
            Displayable d = current();
            same = d == last ? same + 1 : 0;
            last = d;
        }
        return last;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What is on the display. */
    public Displayable current() {
        return running() ? display().getCurrent() : null;
    }

    private DisplayAccess display() {
        if (!running()) {
            throw new AssertionError("the MIDlet is not running");
        }
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the display shows a displayable whose title is this text. */
    public Displayable waitTitle(String title) {
        waitFor("the title \"" + title + "\" (now " + describe() + ")", () -> title.equals(title()));
        idle();
        return current();
    }

    public String title() {
        Displayable d = current();
        return d == null ? null : d.getTitle();
    }

    /** The title and the texts on the display: an alert's text, or the text rows of a program screen. */
    public String text() {
        Displayable d = current();
        StringBuilder b = new StringBuilder(String.valueOf(title()));
        if (d instanceof Alert) {
            b.append('\n').append(((Alert) d).getString());
        } else if (d != null && find(d.getClass(), "content") != null) {
            Object content = get(d, "content");
            int n = ((Integer) call(content, "size")).intValue();
            for (int i = 0; i < n; i++) {
                Object row = call(content, "get", i);
                if (row != null && find(row.getClass(), "text") != null) {
                    b.append('\n').append(get(row, "text"));
                }
            }
        }
        return b.toString();
    }

    /** Text number id of the program's string table (start-up loads it). */
    public String string(int id) {
        if (get("GuideAssets.strings") == null) {
            try {
                waitFor("the string table", () -> get("GuideAssets.strings") != null);
            } catch (AssertionError e) {
                throw new AssertionError(e.getMessage() + ", the start-up did not load it: " + describe() + "\n" + text());
            }
        }
        return (String) Array.get(get("GuideAssets.strings"), id);
    }

    /** The labels of the commands on the display, soft keys first. */
    public List<String> commands() {
        List<String> labels = new ArrayList<String>();
        for (Command c : commandList(current())) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    private String describe() {
        Displayable d = current();
        return !running() ? "the MIDlet has ended" : d == null ? "nothing shown" : d.getClass().getSimpleName() + " \"" + d.getTitle() + "\"";
    }

    // ---------------------------------------------------------------- the user's keys

    /**
     * Presses and releases a key (a key code as the device sends it), then waits until it is
     * handled (on the map by its key thread, see hold).
     */
    public MidletHarness key(int keyCode) {
        if (mapKeys() != null) {
            return hold(keyCode, 0);
        }
        DisplayAccess access = display();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        idle();
        return this;
    }

    /**
     * Holds a key down for so long, then releases it. The map reads keys on its own thread
     * (KeyController; held keys repeat, a key released before that thread has acted on it is
     * lost): there the key goes down when that thread waits for one, is held at least until it has
     * acted on it once, and the release waits until it is done and waits again.
     */
    public MidletHarness hold(int keyCode, long millis) {
        Object keys = mapKeys();
        Thread worker = keys == null ? null : thread(keys.getClass().getName() + ".run");
        if (worker != null) {
            waitFor("the map's key thread to wait for a key", () -> at(worker, Thread.State.WAITING, "awaitKey"));
        }
        long end = System.currentTimeMillis() + millis;
        DisplayAccess access = display();
        access.keyPressed(keyCode);
        idle();
        if (worker != null) {
            // a key that acts once is cleared by that thread when done; others repeat after a sleep
            waitFor("the map's key thread to act on the key", () -> ((Integer) get(keys, "keyCode")).intValue() == 0
                    || at(worker, Thread.State.TIMED_WAITING, "run"));
        }
        sleep(Math.max(0, end - System.currentTimeMillis()));
        access.keyReleased(keyCode);
        idle();
        if (worker != null) {
            try {
                waitFor("the map's key thread to be done with the key", () -> at(worker, Thread.State.WAITING, "awaitKey"));
            } catch (AssertionError e) {
                throw new AssertionError(e.getMessage() + ": " + worker.getState() + " " + Arrays.toString(worker.getStackTrace()));
            }
            idle();
        }
        return this;
    }

    /** The map's key reader (KeyController) when the map is on the display, else null. */
    private Object mapKeys() {
        Displayable d = current();
        Object keys = d != null && find(d.getClass(), "keyHandler") != null ? get(d, "keyHandler") : null;
        return keys != null && keys.getClass().getSimpleName().equals("KeyController") ? keys : null;
    }

    /** The live threads of the MIDlet started last. */
    private List<Thread> threads() {
        List<Thread> list = new ArrayList<Thread>();
        if (threads == null && running()) {
            threads = (Map<?, ?>) ((Map<?, ?>) get(MIDletThread.class, "midlets")).get(MIDletBridge.getMIDletContext(midlet));
        }
        if (threads != null) {
            // the emulator adds to its (unsynchronized) list as the program starts threads
            waitFor("the MIDlet's threads", () -> {
                list.clear();
                for (Object t : threads.keySet().toArray()) {
                    if (t != null && ((Thread) t).isAlive()) {
                        list.add((Thread) t);
                    }
                }
                return true;
            });
        }
        return list;
    }

    /** True when the thread is in this state with its innermost program frame in this method. */
    private static boolean at(Thread thread, Thread.State state, String method) {
        if (thread.getState() != state) {
            return false;
        }
        for (StackTraceElement e : thread.getStackTrace()) {
            if (e.getClassName().startsWith("unnamed.")) {
                return e.getMethodName().equals(method) && thread.getState() == state;
            }
        }
        return false;
    }

    /**
     * The running MIDlet's live thread that runs this method ("unnamed.KeyController.run"), found
     * among the threads the emulator registers for the MIDlet; null when none does.
     */
    public Thread thread(String method) {
        for (Thread t : threads()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if ((e.getClassName() + "." + e.getMethodName()).equals(method)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Presses a key and releases it only after the press is handled: a GameCanvas (the browser)
     * reads the keys held down (getKeyStates) while it handles the press.
     */
    public MidletHarness press(int keyCode) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(keyCode);
        idle();
        access.keyReleased(keyCode);
        idle();
        return this;
    }

    /** Presses the key for a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    public MidletHarness game(int action) {
        Displayable d = current();
        Canvas canvas = d instanceof Canvas ? (Canvas) d : new Canvas() {
            protected void paint(javax.microedition.lcdui.Graphics g) {
            }
        };
        return key(canvas.getKeyCode(action));
    }

    public MidletHarness up() {
        return game(Canvas.UP);
    }

    public MidletHarness down() {
        return game(Canvas.DOWN);
    }

    public MidletHarness left() {
        return game(Canvas.LEFT);
    }

    public MidletHarness right() {
        return game(Canvas.RIGHT);
    }

    public MidletHarness fire() {
        return game(Canvas.FIRE);
    }

    /** Types digits and the keys '*' and '#' on the keypad. */
    public MidletHarness type(String keys) {
        for (char c : keys.toCharArray()) {
            key(c);
        }
        return this;
    }

    /**
     * Chooses the command with this label as a user does: on the program's screens with the soft
     * key that holds it, or from the options menu (left soft key, down to it, FIRE); on MIDP
     * screens (alerts, forms) through the display's command dispatch.
     */
    public MidletHarness command(String label) {
        Displayable d = current();
        Command c = null;
        for (Command each : commandList(d)) {
            if (each.getLabel().equals(label)) {
                c = each;
                break;
            }
        }
        if (c == null) {
            throw new AssertionError("no command \"" + label + "\" on " + describe() + ": " + commands());
        }
        if (find(d.getClass(), "rightCommand") == null) {
            display().commandAction(c, d);
            idle();
        } else if (c == get(d, "rightCommand")) {
            key(SOFT_RIGHT);
        } else if (c == get(d, "leftCommand")) {
            key(SOFT_LEFT);
        } else {
            int index = ((Integer) call(get(d, "commandList"), "indexOf", c)).intValue();
            key(SOFT_LEFT);
            Object menu = get(d, "menu");
            // the menu keeps its last position and does not wrap
            for (int i = 0; i < 50 && ((Integer) get(menu, "selectedIndex")).intValue() != index; i++) {
                if (((Integer) get(menu, "selectedIndex")).intValue() > index) {
                    up();
                } else {
                    down();
                }
            }
            fire();
        }
        return this;
    }

    /** Chooses the command with this string number's label. */
    public MidletHarness command(int stringId) {
        return command(string(stringId));
    }

    private List<Command> commandList(Displayable d) {
        List<Command> list = new ArrayList<Command>();
        if (d == null) {
            return list;
        }
        if (find(d.getClass(), "rightCommand") != null) {
            if (get(d, "rightCommand") != null) {
                list.add((Command) get(d, "rightCommand"));
            }
            Object commands = get(d, "commandList");
            int n = commands == null ? 0 : ((Integer) get(commands, "size")).intValue();
            for (int i = 0; i < n; i++) {
                list.add((Command) call(commands, "get", i));
            }
        } else {
            Vector<?> v = (Vector<?>) call(d, "getCommands");
            for (Object c : v) {
                list.add((Command) c);
            }
        }
        return list;
    }

    /**
     * Waits until the display has handled every event queued so far (keys, repaints, callSerially),
     * or the MIDlet has ended.
     */
    public void idle() {
        if (!running()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        try {
            Display.getDisplay(midlet).callSerially(done::countDown);
        } catch (NullPointerException e) {
            return; // it has just ended
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!done.await(20, TimeUnit.MILLISECONDS) && running() && System.currentTimeMillis() < end) {
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * On the device picker (screen 20): waits for the GPS stand-in in the list, marked "* " as a GPS
     * device by its class, and chooses it. The emulated radio now and then misses a service search
     * right after the last run's link closed: then it searches again, as a user would.
     */
    public void chooseReceiver() {
        String listed = "(?s).*\n\\* " + GpsDevice.NAME + "(\n.*)?";
        waitFor("the receiver in the list", () -> text().matches(listed) || text().contains(string(45)));
        if (!text().matches(listed)) {
            command(138);
            waitScreen(20);
            waitFor("the receiver in the list", () -> text().matches(listed));
        }
        fire();
    }

    /** Polls the condition every 20 ms until it holds; fails after timeoutMillis. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet (for example the router is still being built)
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    // ---------------------------------------------------------------- ways through the program

    /** Starts (or restarts) the MIDlet, answers the welcome dialog and waits for the start-up tasks. */
    public void startToMenu() throws Exception {
        start();
        waitTitle(string(4));
        command(string(127));
        waitScreen(0);
        waitTasks();
    }

    /** Waits until the background task queue is empty and idle. */
    public void waitTasks() {
        waitFor("the background tasks", () -> ((Vector<?>) get("AppState.instance.tasks.queue")).isEmpty()
                && get("AppState.instance.tasks.current") == null);
        idle();
    }

    /** FIRE on the focused text field, then types the text into the editor and confirms it. */
    public void edit(String text) {
        fire();
        waitFor("the text editor", () -> current() instanceof TextBox);
        ((TextBox) current()).setString(text);
        command("OK");
    }

    /** Main menu item (0 search form, 1 planner, 2 map, 4 favourites, 5 settings), then waits for its screen. */
    public void menu(int item, int screen) {
        waitScreen(0);
        // the menu keeps the item chosen last
        for (int i = 0; i < 6; i++) {
            up();
        }
        for (int i = 0; i < item; i++) {
            down();
        }
        fire();
        waitScreen(screen);
    }

    /** Searches places by name from the main menu and leaves the results (13) shown. */
    public void search(String name) {
        menu(0, 8);
        edit(name);
        command(string(130));
        waitScreen(13);
        // the request runner sets the screen id before the display shows the results
        waitFor("the results", () -> commands().contains(string(133)));
    }

    /** The rows of a program screen, nested lists included, as their texts. */
    public List<String> rows() {
        List<String> rows = new ArrayList<String>();
        addRows(get(current(), "content"), rows);
        return rows;
    }

    private static void addRows(Object list, List<String> rows) {
        int n = ((Integer) call(list, "size")).intValue();
        for (int i = 0; i < n; i++) {
            Object row = call(list, "get", i);
            if (row.getClass().getSimpleName().equals("ItemList")) {
                addRows(row, rows);
            } else {
                rows.add((String) get(row, "text"));
            }
        }
    }

    /** The row the cursor is on (followed into nested lists), or null. */
    public Object focused() {
        Object row = get(current(), "content");
        while (row != null && row.getClass().getSimpleName().equals("ItemList")) {
            int i = ((Integer) get(row, "selectedIndex")).intValue();
            row = i < 0 ? null : call(row, "get", i);
        }
        return row;
    }

    /** Moves the cursor down to the row with this text, as a user does. */
    public void choose(String text) {
        try {
            waitFor("the row " + text, () -> rows().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + rows());
        }
        for (int i = 0; i < 30 && (focused() == null || !text.equals(get(focused(), "text"))); i++) {
            down();
        }
        Object row = focused();
        if (row == null || !text.equals(get(row, "text"))) {
            throw new AssertionError("the cursor is not on the row " + text + " but on " + (row == null ? null : get(row, "text")));
        }
    }

    // ---------------------------------------------------------------- the program's objects

    /** A class of the running program (a simple name means package unnamed). */
    public Class<?> cls(String name) {
        try {
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true,
                    midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A value by path from a static field of the running program: "AppState.instance.requestCode",
     * "BaseScreen.router.screenId", "ScreenManager.defaultScreen" (simple class names are in
     * package unnamed; a qualified one is taken up to the first part that names a class).
     */
    public Object get(String path) {
        String[] parts = path.split("\\.");
        int i = 0;
        String name = parts[0];
        Class<?> c = null;
        while (c == null) {
            try {
                c = cls(name);
            } catch (AssertionError e) {
                if (++i >= parts.length - 1) {
                    throw e;
                }
                name = name + "." + parts[i];
            }
        }
        Object value = c;
        for (i++; i < parts.length; i++) {
            value = value == null ? null : get(value, parts[i]);
        }
        return value;
    }

    /** A field of an object (or a static field, when target is a Class); dots walk a path. */
    public static Object get(Object target, String path) {
        Object value = target;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            try {
                value = field(value, name).get(value instanceof Class ? null : value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    /** Sets a field (last part of the path) of the object the rest of the path leads to. */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object target = get(path.substring(0, dot));
        try {
            field(target, path.substring(dot + 1)).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name and argument count (static when target is a Class). */
    public static Object call(Object target, String name, Object... arguments) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == arguments.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, arguments);
                    } catch (IllegalArgumentException e) {
                        continue;
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw new AssertionError(name + " threw " + e.getCause(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + "/" + arguments.length + " in " + target);
    }

    private static Field field(Object target, String name) {
        Field f = find(target instanceof Class ? (Class<?>) target : target.getClass(), name);
        if (f == null) {
            throw new AssertionError("no field " + name + " in " + target);
        }
        return f;
    }

    private static Field find(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        return null;
    }
}
