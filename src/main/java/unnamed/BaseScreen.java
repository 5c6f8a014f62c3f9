package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shared base for screens. router and strings must be set before initCommands, which fills the
 * shared commands and menu.
 */
public abstract class BaseScreen implements CommandListener {

    public static ScreenManager router;
    public static GuideAssets strings;
    public static AppState app;
    public static AppState app2;
    public int index;
    public static Command commandBack;
    public static Command commandB;
    public static Command commandC;
    public static Command commandD;
    public static Command commandE;
    public static Command commandF;
    public static Command commandG;
    public static Command commandH;
    public static Command commandI;
    public static Command commandJ;
    public static Command commandK;
    public static Command commandL;
    public static Command commandM;
    public static Command commandN;
    public static Command commandO;
    public static Command commandP;
    public static ScrollingText menu;
    public static Loader loader;

    static {
        new Command(" ", Command.SCREEN, 8);
    }

    public BaseScreen() {
    }

    public static final void initCommands() {
        // Labels come from string ids. The type and priority decide where each command appears in
        // the MIDP softkey menus.
        commandBack = new Command(strings.getString((short) 119), Command.SCREEN, 3);
        commandB = new Command(strings.getString((short) 120), Command.BACK, 0);
        commandC = new Command(strings.getString((short) 125), Command.ITEM, 1);
        commandD = new Command(strings.getString((short) 128), Command.OK, 0);
        commandE = new Command(strings.getString((short) 129), Command.OK, 0);
        commandF = new Command(strings.getString((short) 130), Command.OK, 0);
        commandG = new Command(strings.getString((short) 131), Command.OK, 0);
        commandH = new Command(strings.getString((short) 132), Command.SCREEN, 8);
        commandI = new Command(strings.getString((short) 134), Command.SCREEN, 2);
        commandJ = new Command(strings.getString((short) 133), Command.SCREEN, 3);
        commandK = new Command(strings.getString((short) 135), Command.SCREEN, 4);
        commandL = new Command(strings.getString((short) 137), Command.SCREEN, 4);
        commandM = new Command(strings.getString((short) 139), Command.BACK, 4);
        commandN = new Command(strings.getString((short) 252), Command.OK, 0);
        commandO = new Command(strings.getString((short) 377), Command.SCREEN, 9);
        commandP = new Command(strings.getString((short) 123), Command.CANCEL, 4);
        menu = new ScrollingText(router, Constants.menuStyle);
        // Every call starts another Loader thread and replaces the shared loader.
        loader = new Loader();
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
     * The default handler reports every key as handled.
     */
    public boolean handleKey(int i) {
        return true;
    }

    /**
     * Called by ScreenManager.retryScreen when the data this screen shows has changed.
     */
    public void reload() {

    }

    /**
     * Called by ScreenManager when this kept screen is left; undoes what buildScreen registered.
     */
    public void release() {

    }

    /**
     * Valid only after initCommands has created menu.
     */
    public static final void showMessage(String s) {
        menu.setText(s);
    }
}
