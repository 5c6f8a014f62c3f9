package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** A themed list screen under MicroEmulator with no window: cursor, FIRE and the options menu. */
public class ChoiceScreenTest {

    /** Shows an implicit ChoiceScreen with three rows and records the commands it dispatches. */
    public static class Host extends MIDlet {
        static ChoiceScreen screen;
        static Command info;
        static final Vector dispatched = new Vector();

        protected void startApp() {
            screen = new ChoiceScreen("Test", Choice.IMPLICIT, Constants.listStyle);
            screen.append("One", null);
            screen.append("Two", null);
            screen.append("Three", null);
            info = new Command("Info", Command.SCREEN, 2);
            screen.addCommand(info);
            screen.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    dispatched.addElement(c);
                }
            });
            Display.getDisplay(this).setCurrent(screen);
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void startEmulator() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", Host.class.getName()});
        for (int i = 0; i < 100 && (Host.screen == null || !Host.screen.isShown()); i++) {
            Thread.sleep(100);
        }
        assertNotNull("the MIDlet did not start", Host.screen);
        assertTrue("the screen is not shown", Host.screen.isShown());
    }

    private static void press(int keyCode) {
        Host.screen.keyPressed(keyCode);
    }

    private static int key(int gameAction) {
        return Host.screen.getKeyCode(gameAction);
    }

    @Test
    public void downMovesTheCursorFireSelectsAndTheLeftSoftKeyOpensTheMenu() {
        ChoiceScreen screen = Host.screen;
        assertEquals(3, screen.getSize());
        assertEquals(0, screen.getSelectedIndex());

        press(key(Canvas.DOWN));
        assertEquals(1, screen.getSelectedIndex());

        press(key(Canvas.FIRE));
        assertEquals(1, Host.dispatched.size());
        assertSame(ChoiceScreen.SELECT_COMMAND, Host.dispatched.elementAt(0));
        assertEquals(1, screen.getSelectedIndex());

        // The menu holds the select command and Info, so the left soft key opens it; down and
        // FIRE then pick Info from the menu, not a row.
        press(-6);
        // the open menu paints over the rows
        Image frame = Image.createImage(240, 320);
        screen.paint(frame.getGraphics());
        press(key(Canvas.DOWN));
        press(key(Canvas.FIRE));
        assertEquals(2, Host.dispatched.size());
        assertSame(Host.info, Host.dispatched.elementAt(1));
        assertEquals(1, screen.getSelectedIndex());
    }
}
