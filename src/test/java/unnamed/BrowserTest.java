package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's own browser against the stand-in server: the info page at the map cursor
 * with its picture, its wf://route and wf://favorite links, back to the start page, whose form
 * (text field, drop-down, check box) is submitted.
 */
public class BrowserTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
        h.startToMenu();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private static Object page(MidletHarness h) {
        return h.get("Browser.instance.mainCanvas.document");
    }

    /** The page's text runs in document order. */
    private static void texts(Object widget, List<String> out) {
        if (has(widget, "content") && MidletHarness.get(widget, "content") != null) {
            out.add((String) MidletHarness.get(widget, "content"));
        }
        if (has(widget, "children") && MidletHarness.get(widget, "children") != null) {
            for (Object child : (Vector<?>) MidletHarness.get(widget, "children")) {
                texts(child, out);
            }
        }
    }

    /** The first widget of this class in the tree. */
    private static Object find(Object widget, String type) {
        if (widget.getClass().getSimpleName().equals(type)) {
            return widget;
        }
        if (has(widget, "children") && MidletHarness.get(widget, "children") != null) {
            for (Object child : (Vector<?>) MidletHarness.get(widget, "children")) {
                Object found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean has(Object o, String field) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<String> pageTexts() {
        List<String> out = new ArrayList<String>();
        texts(page(h), out);
        return out;
    }

    /** The text runs of the body of the page the stand-in serves for this path and query. */
    private List<String> served(String pathAndQuery) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + h.port + pathAndQuery).openStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile(">([^<]+)<").matcher(html.substring(html.indexOf("<body>")));
        while (m.find()) {
            out.add(m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&apos;", "'").replace("&amp;", "&"));
        }
        return out;
    }

    /** The browser's keys are read while held: each goes down, is handled, comes up. */
    static void key(MidletHarness h, int gameAction) {
        h.press(((Canvas) h.current()).getKeyCode(gameAction));
    }

    private static Object focused(MidletHarness h) {
        return MidletHarness.call(h.get("FocusNavigator.instance"), "getCurrent");
    }

    /** Moves down the page until the focused item is one the test wants. */
    private static Object focus(MidletHarness h, String what, Predicate<Object> wanted) {
        for (int i = 0; i < 60; i++) {
            Object f = focused(h);
            if (f != null && wanted.test(f)) {
                return f;
            }
            key(h, Canvas.DOWN);
        }
        throw new AssertionError("never focused " + what);
    }

    static Object focusLink(MidletHarness h, String href) {
        return focus(h, href, f -> f.getClass().getSimpleName().equals("LinkItem")
                && ((String) MidletHarness.get(f, "href")).contains(href));
    }

    static void waitPage(MidletHarness h, String title) {
        MidletHarness.waitFor("the page \"" + title + "\"", () -> !(Boolean) h.get("Browser.instance.busy")
                && page(h) != null && title.equals(MidletHarness.get(page(h), "title")));
        h.idle();
    }

    /** On the map (2): the command bar's "info at cursor" (the fourth entry) for the cursor's point. */
    static int[] infoAtCursor(MidletHarness h) {
        h.menu(2, 2);
        Object cursor = MidletHarness.call(h.get("AppState.instance.routeModel.mapView"), "takeCursor", true);
        h.hold(MidletHarness.SOFT_LEFT, 100);
        for (int i = 0; i < 3; i++) {
            h.hold(((Canvas) h.current()).getKeyCode(Canvas.DOWN), 100);
        }
        h.hold(MidletHarness.SOFT_LEFT, 100);
        return new int[] {(Integer) MidletHarness.call(cursor, "getLatitude"), (Integer) MidletHarness.call(cursor, "getLongitude")};
    }

    @Test
    public void infoPageAtTheCursorIsTheServersAndItsRouteLinkSetsTheDestination() throws Exception {
        int[] point = infoAtCursor(h);
        List<String> served = served("/show_info.php?u=u1001&lat=" + point[0] + "&lon=" + point[1]);
        // the place the server found near the cursor names the page
        waitPage(h, served.get(0));
        assertEquals(served, pageTexts());
        // its picture comes from the server as well, 160 x 100
        Object picture = find(page(h), "PageImage");
        MidletHarness.waitFor("the picture", () -> MidletHarness.get(picture, "image") != null);
        assertEquals(160, ((Image) MidletHarness.get(picture, "image")).getWidth());
        assertEquals(100, ((Image) MidletHarness.get(picture, "image")).getHeight());

        Object link = focusLink(h, "wf://route?");
        assertTrue(((String) MidletHarness.get(link, "href")).contains("action=dest"));
        Matcher m = Pattern.compile("lat=(-?\\d+)&amp;lon=(-?\\d+)").matcher((String) MidletHarness.get(link, "href"));
        assertTrue(m.find());
        key(h, Canvas.FIRE);
        h.waitScreen(3);
        Object end = h.get("AppState.instance.endPoint");
        assertEquals(served.get(0), MidletHarness.call(end, "getName"));
        // the link's numbers are read as floats: within a metre (107 units)
        assertEquals(Integer.parseInt(m.group(1)), (Integer) MidletHarness.call(end, "getLatitude"), 107);
        assertEquals(Integer.parseInt(m.group(2)), (Integer) MidletHarness.call(end, "getLongitude"), 107);
    }

    @Test
    public void backFromAnotherPageReturnsToTheInfoPage() throws Exception {
        int[] point = infoAtCursor(h);
        waitPage(h, served("/show_info.php?lat=" + point[0] + "&lon=" + point[1]).get(0));
        List<String> info = pageTexts();
        focusLink(h, "/?u=");
        key(h, Canvas.FIRE);
        waitPage(h, "Praha guide");
        // the history keeps the info page without its point: back asks with the user's parameters alone
        h.press(MidletHarness.SOFT_RIGHT);
        waitPage(h, info.get(0));
        assertEquals(info, pageTexts());
    }

    @Test
    public void favouriteLinkFillsThePlaceForm() throws Exception {
        int[] point = infoAtCursor(h);
        String name = served("/show_info.php?lat=" + point[0] + "&lon=" + point[1]).get(0);
        waitPage(h, name);
        Object link = focusLink(h, "wf://favorite?");
        key(h, Canvas.FIRE);
        h.waitScreen(6);
        // name and description as the link gave them, spaces decoded
        String desc = ((String) MidletHarness.get(link, "href")).replaceAll(".*desc=", "").replace("%20", " ");
        assertTrue(h.text(), h.text().contains(name + "\n") && h.text().contains(desc));
        assertEquals(name, MidletHarness.call(h.get("AppState.instance.editedPoint"), "getName"));
    }

    @Test
    public void backReturnsToTheStartPageWhoseFormSubmitsItsFields() throws Exception {
        int[] point = infoAtCursor(h);
        waitPage(h, served("/show_info.php?lat=" + point[0] + "&lon=" + point[1]).get(0));
        // the browser's menu: its entry "main page" (the service start page)
        h.press(MidletHarness.SOFT_LEFT);
        Object bar = h.get("Browser.instance.mainCanvas.menuBar");
        for (int i = 0; i < 5 && !h.string(334).equals(((Command) MidletHarness.call(
                MidletHarness.get(bar, "commands"), "get", MidletHarness.get(bar, "menuList.selectedIndex"))).getLabel()); i++) {
            key(h, Canvas.DOWN);
        }
        h.press(MidletHarness.SOFT_LEFT);
        waitPage(h, "Praha guide");
        List<String> start = pageTexts();

        // a sight's link leads to its info page; back returns to the start page
        Object sight = focusLink(h, "/show_info.php?");
        key(h, Canvas.FIRE);
        waitPage(h, (String) MidletHarness.get(sight, "content"));
        h.press(MidletHarness.SOFT_RIGHT);
        waitPage(h, "Praha guide");
        assertEquals(start, pageTexts());

        // the text field: edited in a text box
        focus(h, "the name field", f -> f.getClass().getSimpleName().equals("InputField"));
        key(h, Canvas.FIRE);
        MidletHarness.waitFor("the text box", () -> h.current() instanceof TextBox);
        ((TextBox) h.current()).setString("muzeum");
        h.command("Ok");
        MidletHarness.waitFor("the page again", () -> h.cls("BrowserCanvas").isInstance(h.current()));
        // the drop-down: its options in a list
        focus(h, "the category", f -> f.getClass().getSimpleName().equals("SelectBox"));
        key(h, Canvas.FIRE);
        MidletHarness.waitFor("the options", () -> h.cls("SelectionScreen").isInstance(h.current()));
        List<String> options = Arrays.asList(h.text().split("\n"));
        for (int i = 1; i < options.indexOf("Museum"); i++) {
            h.down();
        }
        h.command("Select");
        MidletHarness.waitFor("the page again", () -> h.cls("BrowserCanvas").isInstance(h.current()));
        // the check box: toggled in place
        Object box = focus(h, "the check box", f -> f.getClass().getSimpleName().equals("CheckBox"));
        key(h, Canvas.FIRE);
        assertEquals(Boolean.TRUE, MidletHarness.get(box, "checked"));
        // the submit button
        focus(h, "the button", f -> f.getClass().getSimpleName().equals("SubmitButton"));
        key(h, Canvas.FIRE);
        MidletHarness.waitFor("the answer", () -> !(Boolean) h.get("Browser.instance.busy")
                && "Search".equals(MidletHarness.get(page(h), "title")));
        String asked = (String) h.get("Browser.instance.loaderThread.pageUrl");
        assertTrue(asked, asked.contains("/find.php?") && asked.contains("q=muzeum") && asked.contains("near=true")
                && asked.contains("cat=Museum"));
        assertEquals(served(asked.substring(asked.indexOf("/find.php"))), pageTexts());
    }

    /** A link with the secure scheme is absolute, like an http: one: nothing is put before it. */
    @Test
    public void secureLinksAreAbsolute() throws Exception {
        String secure = "https://service-host.example/show_info.php";
        assertEquals(secure, MidletHarness.call(h.cls("UrlUtil"), "resolveUrl", secure));
    }
}
