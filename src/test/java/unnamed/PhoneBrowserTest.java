package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main menu's extension command hands the portal page to the phone's browser, and so do
 * the links of a page in the program's browser that are meant for it.
 */
public class PhoneBrowserTest {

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
        Displayable menu = MainMenuTest.startAtMenu(h);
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
    public void infoPageLinksForThePhonesBrowserReachThePlatform() throws Exception {
        h.startToMenu();
        BrowserTest.infoAtCursor(h);
        MidletHarness.waitFor("the info page", () -> !(Boolean) h.get("Browser.instance.busy")
                && MidletHarness.get(h.get("Browser.instance.mainCanvas.document"), "title") != null);
        Object page = h.get("Browser.instance.mainCanvas.document");
        // an https: link, then a link marked to open in the phone's browser (target="_blank")
        String secure = (String) MidletHarness.get(BrowserTest.focusLink(h, "https://"), "href");
        BrowserTest.key(h, Canvas.FIRE);
        Object blank = BrowserTest.focusLink(h, "http://");
        assertEquals(Boolean.TRUE, MidletHarness.get(blank, "targetBlank"));
        BrowserTest.key(h, Canvas.FIRE);
        h.waitFor("the platform requests", () -> h.platformRequests.size() == 2);
        assertEquals(Arrays.asList(secure, MidletHarness.get(blank, "href")), h.platformRequests);
        // the program's browser stays on its page
        assertEquals(page, h.get("Browser.instance.mainCanvas.document"));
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
