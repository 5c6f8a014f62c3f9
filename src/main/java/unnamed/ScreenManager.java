package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import misc.Slots;

import wmmg.MobileMapGuide;

/**
 * Routes between application screens by id, 0 to 28, and shows alerts, message forms and browser
 * requests.
 */
public final class ScreenManager {

    /**
     * The <code>Display</code> instance.
     */
    private Display display;

    /**
     * The <code>MobileMapGuide</code> instance.
     */
    public MobileMapGuide midlet;

    /**
     * The textual resources.
     */
    private GuideAssets textTable;

    /**
     * The application screens.
     */
    private BaseScreen[] screens;

    /**
     * The index of the last successfully shown screen, or -1.
     *
     * @see #showScreen(int,boolean)
     */
    private volatile int lastScreen = -1;

    /**
     * True while showScreen builds a screen; an alert shown meanwhile is kept in builtAlert and
     * shown in front of that screen.
     */
    private boolean building;
    private Alert builtAlert;

    /**
     * The displayed screen index.
     */
    public volatile int screenId;

    public static int defaultScreen;

    /**
     * The application settings instance.
     */
    private AppState config;

    /**
     * The overlay painted over the current screen.
     */
    public StatusMessage overlay;

    /**
     * The pending action.
     */
    private int pendingAction = -1;

    static {
        defaultScreen = 21;
    }

    /**
     * Creates a new <code>ScreenManager</code> with the specified properties.
     *
     * @param midlet The owning <code>MobileMapGuide</code>.
     */
    public ScreenManager(MobileMapGuide midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        // The shared BaseScreen statics must be set before any screen is constructed, so this runs
        // before initCommands and the screens below.
        BaseScreen.app2 = (config = AppState.getInstance());
        BaseScreen.strings = (textTable = BaseScreen.app2.resources);
        BaseScreen.app = config;
        BaseScreen.router = this;
        BaseScreen.initCommands();
        // Only screens 0, 9 and 21 are built up front. showScreen creates the others on first use.
        screens = new BaseScreen[29];
        screens[0] = new MainMenu();
        screens[9] = new ItineraryScreen();
        screens[21] = new GuidanceScreen();
        screenId = 0;
    }

    /**
     * Displays the specified URL in the device web browser.
     *
     * @param url The URL.
     */
    public final void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // Shown when the platform cannot handle the URL.
            showAlert(textTable.getString((short) 74), textTable.getString((short) 48));
        }
    }

    /**
     * Switches the application to the specified screen.
     *
     * @param id The screen index.
     * @param keepIndex <code>true</code> to pass the previous screen index to the new screen.
     * @see BaseScreen
     */
    public final void showScreen(int id, boolean keepIndex) {
        // Stays -1 unless a screen is actually displayed. reloadScreen relies on this.
        lastScreen = -1;
        int left = screenId;
        BaseScreen leftScreen = screens[screenId];
        switch (screenId) {
            // Screens with these ids are dropped on leave and rebuilt on the next visit. All other
            // screens are only released and kept.
            case 4:
            case 10:
            case 11:
            case 20:
            case 22:
            case 26:
            case 27:
                screens[screenId] = null;
                break;
            default:
                screens[screenId].release();
                break;
        }
        try {
            if (screens[id] == null) {
                screens[id] = takeScreen(id);
            }
        } catch (Exception e) {
            // If creation fails, the previous id is kept as the last shown screen and the current
            // screen id does not change; a screen dropped on leave is put back.
            screens[screenId] = leftScreen;
            lastScreen = screenId;
            return;
        }
        if (keepIndex) {
            // Must run before screenId is reassigned, because it passes the id of the screen being
            // left.
            screens[id].setIndex(screenId);
        }
        screenId = id;
        Displayable displayable = null;
        builtAlert = null;
        building = true;
        try {
            // A failed build is ignored. The display then keeps its old content, screenId goes back
            // to the screen shown (put back if it was dropped) and lastScreen stays -1.
            displayable = screens[id].buildScreen();
        } catch (Exception e) {
            screenId = left;
            screens[left] = leftScreen;
        }
        building = false;
        if (displayable != null) {
            // An alert the screen showed while it was built (the planner's refusals) stays in
            // front of it until dismissed.
            if (builtAlert != null) {
                display.setCurrent(builtAlert, displayable);
            } else {
                display.setCurrent(displayable);
            }
            lastScreen = id;
        }
        // Screens 2 and 23 are always ProgressScreens, as created in createScreenInstance.
        if (id == 2) {
            ((MapCanvasScreen) screens[id]).canvas.setOverviewMode(false);
            ((MapCanvasScreen) screens[id]).start();
        } else if (id == 23) {
            ((MapCanvasScreen) screens[id]).canvas.setOverviewMode(true);
        }
    }

    /**
     * Displays the specified alert message.
     *
     * @param title The title text.
     * @param message The message text.
     */
    public final void showAlert(String title, String message) {
        Alert alert;
        (alert = new Alert(title, message, null, null)).setTimeout(Alert.FOREVER);
        alert.setType(AlertType.INFO);
        if (building) {
            builtAlert = alert;
        } else {
            display.setCurrent(alert);
        }
    }

    /**
     * Shows the specified command message form.
     *
     * @param title The title text.
     * @param message The message text.
     * @param mode The command set: 3 for OK and Cancel, 4 for Back.
     * @see CommandForm
     */
    public final void showMessage(String title, String message, int mode) {
        display.setCurrent(new CommandForm(title, message, mode).form);
    }

    /**
     * Called when a key is pressed.
     *
     * @param keyCode The key code.
     */
    public final void handleKey(int keyCode) {
        if (pendingAction == 0) {
            pendingAction = -1;
            Displayable displayable;
            if ((displayable = screens[screenId].buildScreen()) != null) {
                display.setCurrent(displayable);
            }
            openServicePage();
        }
        // showReceivedPrompt sets 1. Key code 0 then opens screen 27 and any other key shows a message.
        // The key answers the prompt only and is not passed to the current screen.
        if (pendingAction == 1) {
            pendingAction = -1;
            if (keyCode == 0) {
                showScreen(27, true);
            } else {
                showMessage(null, textTable.getString((short) 412), 4);
            }
            return;
        }
        Displayable displayable;
        // The display is refreshed only when the screen reports the key as handled and returns
        // something to show.
        if (screens[screenId].handleKey(keyCode) && (displayable = screens[screenId].buildScreen()) != null) {
            display.setCurrent(displayable);
        }
    }

    /**
     * Returns a screen instance.
     *
     * @param id The screen index.
     * @return The screen.
     */
    private BaseScreen takeScreen(int id) {
        int index = createScreenInstance(id);
        Object[] slots = Slots.slots;
        BaseScreen screen = (BaseScreen) slots[index];
        // Clears the slot so the shared array keeps no reference to the screen.
        slots[index] = null;
        return screen;
    }

    /**
     * Returns a screen instance.
     *
     * @param id The screen index.
     * @return A screen index.
     * @see #takeScreen(int)
     */
    private int createScreenInstance(int id) {
        BaseScreen screen;
        switch (id) {
            case 1:
                screen = new FavoritesScreen();
                break;
            case 2:
                MapCanvasScreen mapScreen;
                (mapScreen = new MapCanvasScreen()).canvas.setOverviewMode(false);
                screen = mapScreen;
                break;
            case 3:
                screen = new RoutePlannerScreen();
                break;
            case 4:
                screen = new SettingsScreen();
                break;
            case 5:
                screen = new FavoriteDetailScreen();
                break;
            case 6:
                screen = new FavoriteEditScreen();
                break;
            case 8:
                screen = new SearchFormScreen();
                break;
            case 9:
                screen = new ItineraryScreen();
                break;
            case 10:
                screen = new RegionPickerScreen();
                break;
            case 11:
                screen = new CategoryPickerScreen();
                break;
            case 12:
                screen = new AreaChooserScreen();
                break;
            case 13:
                screen = new ResultsScreen();
                break;
            case 14:
                screen = new RequestScreen();
                break;
            case 15:
                screen = new ItemDetailScreen();
                break;
            case 17:
                screen = new NearbySearchScreen();
                break;
            case 19:
                screen = new GpsStatusScreen();
                break;
            case 20:
                screen = new DeviceListScreen();
                break;
            case 21:
                screen = new GuidanceScreen();
                break;
            case 22:
                screen = new ServicePortalScreen();
                break;
            case 23:
                (mapScreen = new MapCanvasScreen()).canvas.setOverviewMode(true);
                screen = mapScreen;
                break;
            case 26:
                screen = new SendScreen();
                break;
            case 27:
                screen = new MessagesScreen();
                break;
            // Ids without a case stash null.
            default:
                screen = null;
                break;
        }
        return Slots.stash(screen);
    }

    /**
     * Prepares the guidance and itinerary screens for a new route.
     *
     * @see #takeScreen(int)
     */
    public final void prepareRouteScreens() {
        if (screens[21] == null) {
            screens[21] = takeScreen(21);
        }
        if (screens[9] == null) {
            screens[9] = takeScreen(9);
        }
        // Builds both screens and then releases them straight away.
        screens[21].buildScreen();
        screens[9].buildScreen();
        screens[21].release();
        screens[9].release();
    }

    /**
     * Opens the services page in the device web browser.
     */
    public final void openServicePage() {
        try {
            String host = "http://services.example";
            StringBuffer buffer;
            (buffer = new StringBuffer(100)).append("?u=");
            ServerConnection.urlEncode(RmsStorage.getInstance().getUserName(), buffer);
            buffer.append("&s=eu");
            buffer.append("&l=");
            buffer.append(config.language.code);
            buffer.append("&c=");
            ServerConnection.urlEncode("demo-client", buffer);
            buffer.append("&v=");
            ServerConnection.urlEncode("6.3.21", buffer);
            String url = new StringBuffer().append(host).append(buffer.toString()).toString();
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // A failed request is only logged. No message is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to show the place just received from the specified sender.
     *
     * @param sender The sender's number.
     * @see CommandForm
     */
    public final void showReceivedPrompt(String sender) {
        showMessage(textTable.getString((short) 413), new StringBuffer().append(textTable.getString((short) 414)).append(sender).append(textTable.getString((short) 415)).toString(), 3);
        // Set after the form is shown, so the next handleKey call deals with the user's response.
        pendingAction = 1;
    }

    /**
     * Opens the extension page.
     *
     * @return <code>true</code> if the page was opened.
     */
    public final boolean openExtension() {
        StringBuffer buffer;
        (buffer = new StringBuffer(100)).append("http://portal.example/extension.php");
        buffer.append("?u=");
        ServerConnection.urlEncode(RmsStorage.getInstance().getUserName(), buffer);
        buffer.append("&s=eu");
        buffer.append("&l=");
        buffer.append(config.language.code);
        buffer.append("&c=");
        ServerConnection.urlEncode("demo-client", buffer);
        buffer.append("&v=");
        ServerConnection.urlEncode("6.3.21", buffer);
        boolean opened;
        try {
            midlet.platformRequest(buffer.toString());
            opened = true;
        } catch (Exception e) {
            // Any exception from platformRequest results in the failure message and a false
            // return.
            showMessage(textTable.getString((short) 296), textTable.getString((short) 297), 4);
            opened = false;
        }
        return opened;
    }

    /**
     * Exits the application immediately.
     */
    public final void exit() {
        midlet.destroyApp(false);
        // destroyApp performs the cleanup. notifyDestroyed then tells the platform the MIDlet has
        // ended.
        midlet.notifyDestroyed();
    }

    public final BaseScreen getCurrentScreen() {
        return screens[screenId];
    }

    /**
     * Reloads the specified screen if it is the last one shown.
     *
     * @param id The screen index.
     * @return <code>true</code> if the screen was reloaded.
     */
    public final boolean reloadScreen(int id) {
        BaseScreen screen;
        // Reload failures are swallowed, and true is still returned once the screen matched.
        if (id == lastScreen && (screen = screens[lastScreen]) != null && id == lastScreen) {
            try {
                screen.reload();
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    public final void showPortalNotice() {
        showMessage(textTable.getString((short) 301), textTable.getString((short) 302), 4);
    }

    /**
     * Paints the overlay, if any.
     */
    public final void paintOverlay(Graphics graphics, int height) {
        StatusMessage current;
        // The field is read once, so a concurrent setOverlay(null) cannot clear it between the
        // check and paint.
        if ((current = overlay) != null) {
            current.paint(graphics, height);
        }
    }

    /**
     * Sets the overlay and repaints the canvas.
     */
    public final void setOverlay(StatusMessage task) {
        synchronized (this) {
            overlay = task;
        }
        repaintCanvas();
    }

    /**
     * Repaints the canvas.
     */
    private void repaintCanvas() {
        Displayable current;
        // Only Canvas screens are repainted. Forms and alerts are left alone.
        if ((current = display.getCurrent()) != null && (current instanceof Canvas)) {
            ((Canvas) current).repaint();
        }
    }
}
