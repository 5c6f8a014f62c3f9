package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J16: the main menu's extension command hands the portal page to the phone's browser. */
public class J16Test {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** From the menu: the extension command, its notice, and Back on the notice. */
    private Displayable extend() throws Exception {
        Displayable menu = J2Test.startAtMenu(h);
        h.command(248);
        h.waitFor("the notice", () -> h.text().contains(h.string(302)));
        h.command(120);
        return menu;
    }

    @Test
    public void extensionCommandHandsThePortalUrlToThePlatform() throws Exception {
        Displayable menu = extend();
        h.waitFor("the main menu again", () -> h.current() == menu);
        h.waitFor("the platform request", () -> !h.platformRequests.isEmpty());
        String user = (String) MidletHarness.call(h.get("RmsStorage.instance"), "getUserName");
        assertTrue("activated", user.length() > 0);
        assertEquals(Collections.singletonList("http://portal.example/extension.php?u=" + user
                + "&s=eu&l=cs&c=demo-client&v=6.3.21"), h.platformRequests);
    }

    @Test
    public void refusedRequestShowsTheMessage() throws Exception {
        h.refusePlatformRequests = true;
        Displayable menu = extend();
        h.waitTitle(h.string(296));
        assertTrue(h.text().contains(h.string(297)));
        h.command(120);
        h.waitFor("the main menu again", () -> h.current() == menu);
    }
}
