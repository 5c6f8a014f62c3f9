/*
 * Base for the app's screens, holding in static fields the screen router, string assets, app
 * state, the shared command set, a scrolling message bar and a loader ticker. initCommands builds
 * every shared Command from strings by id and starts the loader thread, so strings and router must
 * be assigned before it runs, and menu exists only afterwards. Subclasses produce their
 * Displayable in buildScreen and may override handleKey, reload and release; setIndex records a
 * screen id except for the request screen 14.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen implements CommandListener {

    public static ScreenManager router;
    public static GuideAssets strings;
    public static AppState app;
    public static AppState app2;
    /**
     * Per-instance id set through setIndex; every other field here is static and shared by all
     * screens.
     */
    public int index;
    public static Command saveFavoriteCommand;
    public static Command backCommand;
    public static Command selectCommand;
    public static Command nextCommand;
    public static Command findRouteCommand;
    public static Command saveCommand;
    public static Command detailsCommand;
    public static Command sendCommand;
    public static Command setStartCommand;
    public static Command setDestinationCommand;
    public static Command showOnMapCommand;
    public static Command recalculateRouteCommand;
    public static Command exitCommand;
    public static Command recalculateCommand;
    public static Command infoCommand;
    public static Command cancelCommand;
    public static ScrollingText menu;
    public static Ticker loader;

    static {
        new Command(" ", Command.SCREEN, 8);
    }

    public BaseScreen() {
    }

    /**
     * Each label comes from strings by id, so the assets must be loaded first; the priority number
     * is the MIDP hint where a lower number is placed first among commands of the same type.
     */
    public static final void initCommands() {
        saveFavoriteCommand = new Command(strings.getString((short) 119), Command.SCREEN, 3);
        backCommand = new Command(strings.getString((short) 120), Command.BACK, 0);
        selectCommand = new Command(strings.getString((short) 125), Command.ITEM, 1);
        nextCommand = new Command(strings.getString((short) 128), Command.OK, 0);
        findRouteCommand = new Command(strings.getString((short) 129), Command.OK, 0);
        saveCommand = new Command(strings.getString((short) 130), Command.OK, 0);
        detailsCommand = new Command(strings.getString((short) 131), Command.OK, 0);
        sendCommand = new Command(strings.getString((short) 132), Command.SCREEN, 8);
        setStartCommand = new Command(strings.getString((short) 134), Command.SCREEN, 2);
        setDestinationCommand = new Command(strings.getString((short) 133), Command.SCREEN, 3);
        showOnMapCommand = new Command(strings.getString((short) 135), Command.SCREEN, 4);
        recalculateRouteCommand = new Command(strings.getString((short) 137), Command.SCREEN, 4);
        exitCommand = new Command(strings.getString((short) 139), Command.BACK, 4);
        recalculateCommand = new Command(strings.getString((short) 252), Command.OK, 0);
        infoCommand = new Command(strings.getString((short) 377), Command.SCREEN, 9);
        cancelCommand = new Command(strings.getString((short) 123), Command.CANCEL, 4);
        // menu is built with router, so router must be assigned before this call.
        menu = new ScrollingText(router, Constants.menuStyle);
        // Every call starts another Ticker thread and replaces the shared loader.
        loader = new Ticker();
        (new Thread(loader)).start();
    }

    /**
     * Only a reroute's request screen (14) hands its id to a screen that keeps this method; such a
     * screen keeps the way back it had.
     */
    public void setIndex(int i) {
        if (i != 14) {
            index = i;
        }
    }

    public abstract Displayable buildScreen();

    /**
     * Returns true for every key code unless a subclass overrides it.
     */
    public boolean handleKey(int i) {
        return true;
    }

    /**
     * Called by ScreenManager.reloadScreen when the data this screen shows has changed.
     */
    public void reload() {

    }

    /**
     * Called by ScreenManager when this kept screen is left; undoes what buildScreen registered.
     */
    public void release() {

    }

    /**
     * Fails with NullPointerException until initCommands has created menu; every screen writes to
     * this one menu, so each message replaces the last.
     */
    public static final void showMessage(String s) {
        menu.setText(s);
    }
}
