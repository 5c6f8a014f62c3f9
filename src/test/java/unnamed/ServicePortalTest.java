package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The service portal (screen 22) opens the service start page in the in-app browser. */
public class ServicePortalTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void servicesCommandOpensTheServicePageAndBackReturnsToTheMenu() throws Exception {
        Displayable menu = MainMenuTest.startAtMenu(h);
        h.command(309);
        h.waitFor("the service page", () -> h.current() instanceof GameCanvas
                && MidletHarness.get(h.current(), "document.title") != null);
        // the page history keeps URLs without their query
        assertEquals("http://service-host.example", MidletHarness.call(h.get("NavigationHistory.instance"), "current"));
        // the menu stays the current screen, so the browser's Back returns to it
        assertEquals(0, h.screenId());
        h.hold(MidletHarness.SOFT_RIGHT, 100);
        h.waitFor("the main menu again", () -> h.current() == menu);
    }
}
