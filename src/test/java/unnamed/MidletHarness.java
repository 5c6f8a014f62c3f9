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

import server.StandInServer;

/**
 * Runs the MIDlet wmmg.MobileMapGuide headless in the test JVM, as MicroEmulator's Main runs it for
 * a user: with the application descriptor (src/main/jad, plus overrides), a memory RMS and the
 * stand-in server reached through http.proxyHost/http.proxyPort. Each start loads the program in a
 * fresh MIDlet class loader (a new "phone VM": no static state survives), while the memory RMS is
 * handed on from one start to the next, so a restart sees what the last run stored. Program objects
 * live in that class loader: reach them with {@link #get(String)}, {@link #set} and {@link #call}.
 * Keys, soft keys and commands go through the emulator's display, one at a time, each waited for.
 */
public final class MidletHarness {

    /** The MIDlet class started. */
    public static String midletClass = "wmmg.MobileMapGuide";
    public static final String JAD = "src/main/jad/MobileMapGuide.jad";
    /** Left and right soft key codes, as the program's canvases read them. */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static long timeoutMillis = 15000;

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

    /** Starts the stand-in server on a free loopback port and points the HTTP proxy at it. */
    public MidletHarness() throws Exception {
        this(true);
    }

    /** With server false, no stand-in runs and the proxy points at a closed port. */
    public MidletHarness(boolean server) throws Exception {
        System.setProperty("java.awt.headless", "true");
        quietEmulator();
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
        if (midlet == null || !midlet.getClass().getName().equals(midletClass)) {
            throw new AssertionError("the MIDlet did not start: " + midlet);
        }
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
        waitFor("screen " + id + " (now " + screenId() + ", " + describe() + ")",
                () -> screenId() == id && current() != null);
        if (((Integer) get("BaseScreen.router.lastScreen")).intValue() == id) {
            idle();
        } else {
            settle();
        }
        return current();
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
        waitFor("the string table (" + describe() + ")", () -> get("GuideAssets.strings") != null);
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

    /** Presses and releases a key (a key code as the device sends it), then waits until it is handled. */
    public MidletHarness key(int keyCode) {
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
        Displayable d = current();
        Object keys = d != null && find(d.getClass(), "keyHandler") != null ? get(d, "keyHandler") : null;
        Thread worker = keys == null || !keys.getClass().getSimpleName().equals("KeyController") ? null
                : thread(keys.getClass().getName() + ".run");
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
        Map<?, ?> midlets = (Map<?, ?>) get(MIDletThread.class, "midlets");
        List<Thread> threads = new ArrayList<Thread>();
        // the emulator adds to its (unsynchronized) lists as the program starts threads
        waitFor("the MIDlet's threads", () -> {
            threads.clear();
            Map<?, ?> mine = (Map<?, ?>) midlets.get(MIDletBridge.getMIDletContext(midlet));
            for (Object t : mine == null ? new Object[0] : mine.keySet().toArray()) {
                if (t != null) {
                    threads.add((Thread) t);
                }
            }
            return true;
        });
        for (Thread t : threads) {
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
     * A value by path from a static field of the running program: "AppState.instance.pageIndex",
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
