package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import gps.GpsDevice;

/**
 * The main menu (screen 0), its welcome wizard while no GPS device is stored, and moving to the
 * screens it names and back, driven as a user does on the running program.
 */
public class MainMenuTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** Starts the program (the stand-in activates it) and waits for the wizard's first step. */
    static void startAtWelcome(MidletHarness h) throws Exception {
        h.start();
        h.waitTitle(h.string(4));
    }

    /** Starts the program, answers the wizard with Cancel and returns the main menu. */
    static Displayable startAtMenu(MidletHarness h) throws Exception {
        startAtWelcome(h);
        h.command(127);
        h.waitFor("the main menu", () -> h.commands().contains(h.string(248)));
        return h.current();
    }

    /** Leaves the screen shown by the command with this string number, or by the right soft key (0, the map). */
    private void leave(Displayable menu, int label) {
        int from = h.screenId();
        if (label == 0) {
            h.hold(MidletHarness.SOFT_RIGHT, 100);
        } else {
            h.waitFor("the command " + h.string(label), () -> h.commands().contains(h.string(label)));
            h.command(label);
        }
        h.waitFor("the main menu again from screen " + from, () -> h.screenId() == 0 && h.current() == menu);
    }

    @Test
    public void wizardFirstCancelShowsItsToastAndTheMenu() throws Exception {
        startAtMenu(h);
        assertEquals(0, h.screenId());
        h.waitFor("the toast", () -> h.string(40).equals(MidletHarness.get(h.get("BaseScreen.router"), "overlay.text")));
    }

    @Test
    public void wizardLeadsToTheDevicePickerAndEndsOnceADeviceIsStored() throws Exception {
        GpsDevice.start(GpsDevice.TRACK);
        startAtWelcome(h);
        h.command(138);
        h.waitFor("the search question", () -> h.text().contains(h.string(318) + h.string(261) + " ?"));
        h.command(138);
        h.waitFor("the switch-on hint", () -> h.text().contains(h.string(115)));
        h.command(120);
        h.waitScreen(20);
        h.chooseReceiver();
        h.waitFor("the confirmation", () -> h.text().contains(h.string(41)));
        h.command(120);
        h.waitFor("the main menu", () -> h.screenId() == 0 && h.commands().contains(h.string(248)));
        // the device is kept: the next start goes straight to the menu
        h.start();
        h.waitFor("the main menu, no wizard", () -> h.screenId() == 0 && h.commands().contains(h.string(248)));
    }

    @Test
    public void wizardSecondCancelExits() throws Exception {
        startAtWelcome(h);
        h.command(138);
        h.waitFor("the search question", () -> h.text().contains(h.string(318)));
        h.command(127);
        h.waitExit();
    }

    @Test
    public void menuOpensEachScreenItNamesAndComesBack() throws Exception {
        Displayable menu = startAtMenu(h);
        // the items from the top: search form, route planner, map, search nearby, favourites,
        // settings; each with the command (string number) or soft key that leaves it
        int[][] items = {{8, 120}, {3, 123}, {2, 0}, {17, 120}, {1, 120}, {4, 120}};
        for (int[] item : items) {
            h.fire();
            h.waitFor("screen " + item[0], () -> h.screenId() == item[0] && h.current() != menu);
            h.waitScreen(item[0]);
            leave(menu, item[1]);
            h.down();
        }
        // the commands: GPS status, send, received messages
        int[][] commands = {{44, 19, 120}, {132, 26, 120}, {391, 27, 125}};
        for (int[] command : commands) {
            h.command(command[0]);
            h.waitFor("screen " + command[1], () -> h.screenId() == command[1] && h.current() != menu);
            h.waitScreen(command[1]);
            leave(menu, command[2]);
        }
        h.command(118);
        h.waitFor("the about box", () -> h.current() instanceof Alert && h.text().contains("6.3.21"));
        h.command("OK");
        h.waitFor("the main menu again", () -> h.current() == menu);
        // the last item ends the program without asking
        h.fire();
        h.waitExit();
    }

    /**
     * True when the screen on the display, painted again, has a pixel of another colour than its
     * soft key bar's in the rectangle x, y, width, height: something is drawn there on the bar.
     */
    private boolean drawnOnTheBar(int x, int y, int width, int height) {
        Canvas screen = (Canvas) h.current();
        h.painted("the screen", screen::repaint);
        Object context = MidletHarness.get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        BufferedImage display = (BufferedImage) ((J2SEMutableImage) ((EmulatorContext) context).getDisplayComponent()
                .getDisplayImage()).getImage();
        int bar = display.getRGB(0, screen.getHeight() - 1); // its bottom left corner
        for (int i = y; i < y + height; i++) {
            for (int j = x; j < x + width; j++) {
                if (display.getRGB(j, i) != bar) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void screensDrawOnTheWholeDisplay() throws Exception {
        Canvas menu = (Canvas) startAtMenu(h);
        int width = menu.getWidth(), bar = (Integer) MidletHarness.get(menu, "softKeyHeight");
        // the right soft key's label (Exit) in the bar's right quarter
        assertTrue(drawnOnTheBar(width * 3 / 4, menu.getHeight() - bar, width / 4, bar));
        // the search form's rows reach below the band under its title and tabs: its arrow shows
        h.menu(0, 8);
        int x = (Integer) MidletHarness.get(h.current(), "arrowX"), size = (Integer) MidletHarness.get(h.current(), "arrowSize");
        assertTrue(drawnOnTheBar(x, (Integer) MidletHarness.get(h.current(), "arrowY"), size, size));
    }

    @Test
    public void quitAsksFirst() throws Exception {
        Displayable menu = startAtMenu(h);
        h.command(139);
        h.waitFor("the question", () -> h.text().contains(h.string(38)));
        h.command(127);
        h.waitFor("the main menu again", () -> h.current() == menu);
        assertTrue(h.running());
        h.command(139);
        h.waitFor("the question", () -> h.text().contains(h.string(38)));
        h.command(138);
        h.waitExit();
    }
}
