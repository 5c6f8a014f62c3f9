package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Every resource the program reads, loaded the way it loads them (GuideAssets, BitmapFont,
 * SyntaxReader), and the descriptor's properties as a started MIDlet sees them. MicroEmulator runs
 * headless so that images decode; it is started with the descriptor's properties (--propertiesjad).
 */
public class ResourcesTest {

    static final String JAD = "src/main/jad/MobileMapGuide.jad";

    /** Records what getAppProperty gives for the properties the program reads. */
    public static class Host extends MIDlet {
        static final Hashtable properties = new Hashtable();
        static volatile boolean started;

        protected void startApp() {
            String[] names = {"MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MIDlet-1", "MIDlet-Jar-URL",
                    "MicroEdition-Profile", "MicroEdition-Configuration", "MIDlet-Push-1", "WF-Language",
                    "WF-Activation", "WF-Uin"};
            for (int i = 0; i < names.length; i++) {
                String value = getAppProperty(names[i]);
                if (value != null) {
                    properties.put(names[i], value);
                }
            }
            started = true;
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    @BeforeClass
    public static void startEmulator() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--propertiesjad",
                new File(JAD).getAbsolutePath(), Host.class.getName()});
        for (int i = 0; i < 100 && !Host.started; i++) {
            Thread.sleep(100);
        }
        assertTrue("the MIDlet did not start", Host.started);
    }

    /** The whole resource as a stream gives it, and what available() reported at the start. */
    private static int[] lengths(String name) throws IOException {
        InputStream in = GuideAssets.openResource(name);
        assertNotNull(name + " is missing", in);
        try {
            int available = in.available();
            int total = 0;
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                total += n;
            }
            return new int[] {available, total};
        } finally {
            in.close();
        }
    }

    @Test
    public void resourcesComeOutWholeThroughAvailable() throws IOException {
        String[] names = {"/strings_CS_eurotelpraha", "/iconimages", "/mapimages", "/mapitiimages", "/itiimages",
                "/guideimages", "/small_guideimages", "/ne", "/nw", "/sw", "/se", "/mapfont.bmf", "/cs.syn"};
        for (int i = 0; i < names.length; i++) {
            int[] l = lengths(names[i]);
            assertTrue(names[i] + " is empty", l[1] > 0);
            assertEquals(names[i] + ": available() is not the whole resource", l[1], l[0]);
        }
    }

    @Test
    public void all437StringsAreThereAndNoMore() throws IOException {
        GuideAssets assets = new GuideAssets();
        assets.loadStrings();
        for (short i = 0; i < 437; i++) {
            assertNotNull("string " + i, assets.getString(i));
        }
        DataInputStream in = new DataInputStream(GuideAssets.openResource("/strings_CS_eurotelpraha"));
        try {
            for (int i = 0; i < 437; i++) {
                in.readUTF();
            }
            assertEquals("more than 437 strings", -1, in.read());
        } finally {
            in.close();
        }
        // A few that must say what their use needs.
        assertEquals("Back", assets.getString((short) 120));
        assertEquals("Cancel", assets.getString((short) 123));
        assertEquals("Follow position", assets.getString((short) 180));
        // Composed texts keep the spaces at the ends of their parts.
        assertEquals("Mobile Map Guide will now search for Bluetooth devices. Continue ?",
                assets.getString((short) 318) + assets.getString((short) 261) + " ?");
        assertEquals("You have received a place from +420123. Show it now?",
                assets.getString((short) 414) + "+420123" + assets.getString((short) 415));
        // The category labels, in English, sorted for display.
        assertEquals(15, assets.categories.length);
        assertEquals("Airport", assets.categories[0].sortKey);
    }

    /** Every string index a call site of the program reads, from src/main/java, is non-empty. */
    @Test
    public void everyUsedStringIsFilledIn() throws IOException {
        GuideAssets assets = new GuideAssets();
        assets.loadStrings();
        Vector sources = new Vector();
        collect(new File("src/main/java"), sources);
        Pattern p = Pattern.compile(
                "(?:getString|getText|get)\\(\\s*\\(short\\)\\s*(\\d+)\\s*\\)");
        int found = 0;
        for (Enumeration e = sources.elements(); e.hasMoreElements();) {
            File f = (File) e.nextElement();
            Matcher m = p.matcher(new String(readAll(new FileInputStream(f)), "UTF-8"));
            while (m.find()) {
                short index = Short.parseShort(m.group(1));
                assertTrue(f.getName() + " reads string " + index + ", which is empty",
                        assets.getString(index).length() > 0);
                found++;
            }
        }
        assertTrue(found > 200);
    }

    private static void collect(File dir, Vector files) {
        File[] list = dir.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                collect(list[i], files);
            } else if (list[i].getName().endsWith(".java")) {
                files.addElement(list[i]);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static RouteNode node(int type, boolean driveOnRight) {
        return new RouteNode(type, "step", 100, 10, "street", 0, 2, driveOnRight, null, 0, 0, null);
    }

    @Test
    public void everyRequestedImageDecodes() {
        GuideAssets assets = new GuideAssets();
        // Icons are decoded all at once; the ids callers use run from 0 to 36.
        for (int id = 0; id <= 36; id++) {
            assertNotNull("icon " + id, assets.iconImage(id));
        }
        for (int id = 0; id <= 15; id++) {
            assertNotNull("map image " + id, assets.mapImage(id));
        }
        // Node images: types 0 to 47 (unlisted types ask for their own number), both traffic sides.
        for (int type = 0; type < 48; type++) {
            for (int side = 0; side < 2; side++) {
                RouteNode n = node(type, side == 0);
                assertNotNull("iti image of type " + type, assets.itiImage(n));
                assertNotNull("guide image of type " + type, assets.guideImage(n));
                assertNotNull("small guide image of type " + type, assets.smallGuideImageFor(n));
                assertNotNull("map iti image of type " + type, assets.mapItiImageFor(n));
            }
        }
        assertNotNull(assets.guideImage(null));
        for (int idx = 0; idx < 48; idx++) {
            assertNotNull("guide image " + idx, assets.guideImageAt(idx));
        }
        for (int zoom = 0; zoom < 7; zoom++) {
            assertNotNull(assets.guideImageForZoom(zoom));
        }
        int[] nodes = {99, 103, 0};
        for (int i = 0; i < nodes.length; i++) {
            assertNotNull(assets.itiImageVariant(nodes[i], true));
            assertNotNull(assets.itiImageVariant(nodes[i], false));
            assertNotNull(assets.smallGuideImage(nodes[i]));
        }
        assertNotNull(assets.mapItiImageAt(0));
        assertNotNull(assets.mapItiImageAt(1));
    }

    @Test
    public void singleImagesAndWorldQuadrantsDecode() {
        String[] names = {"/splash.png", "/BLUEBAR.png", "/favoitem.png", "/mainback.png"};
        for (int i = 0; i < names.length; i++) {
            assertNotNull(names[i], GuideAssets.loadImage(names[i]));
        }
        GuideAssets assets = new GuideAssets();
        for (short q = 0; q < 4; q++) {
            byte[] data = assets.getGuideData(q);
            Image image = Image.createImage(data, 0, data.length);
            assertEquals(304, image.getWidth());
            assertEquals(152, image.getHeight());
        }
    }

    @Test
    public void mapFontMeasuresNumbers() {
        BitmapFont font = BitmapFont.load("/mapfont.bmf");
        assertNotNull(font);
        SegmentLayout six = font.glyph("000000");
        assertTrue(six.maxWidth > 0);
        SegmentLayout layout = font.glyph("12.5");
        layout.reflow(layout.maxWidth, layout.maxWidth, 0, 20);
        assertTrue(layout.maxWidth > 0 && layout.maxWidth < six.maxWidth);
        assertTrue("the map screen cuts 3 px off the height", layout.totalHeight > 3);
    }

    private static String said(TextResult result) {
        if (result == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < result.count; i++) {
            b.append(i == 0 ? "" : " ").append(result.items[i]);
        }
        return b.toString();
    }

    @Test
    public void voiceSyntaxAnnouncesEveryMessage() throws IOException {
        RouteAnnouncer announcer = RouteAnnouncer.load();
        assertEquals("in 300 metres turn3", said(announcer.select(1, node(3, true), 300, null, 0)));
        assertEquals("in 100 metres turn4 exit 2 then turn7",
                said(announcer.select(1, node(4, true), 100, node(7, true), 100)));
        assertEquals("turn1", said(announcer.select(1, node(1, true), 0, null, 0)));
        assertEquals("turn1", said(announcer.select(1, node(1, true), 5000, null, 0)));
        assertEquals("offroute", said(announcer.select(2, node(1, true), 300, null, 0)));
        assertEquals("arrive", said(announcer.select(3, node(27, true), 0, null, 0)));
        assertEquals("warning", said(announcer.select(4, node(1, true), 0, null, 0)));
        assertNull(announcer.select(0, null, -1, null, 0));
    }

    /** A clip the syntax names but the jar lacks would stop the voice thread; every one is there. */
    @Test
    public void everyClipTheSyntaxCanNameExists() throws IOException {
        RouteAnnouncer announcer = RouteAnnouncer.load();
        Hashtable names = new Hashtable();
        names.put("endofturn", "");
        for (int message = 0; message <= 5; message++) {
            for (int type = -1; type < 48; type++) {
                RouteNode current = type < 0 ? null : node(type, true);
                for (int distance = -1; distance <= 5000; distance = distance < 0 ? 0 : distance + 100) {
                    add(names, announcer.select(message, current, distance, null, 0));
                }
                for (int next = -1; next < 48; next++) {
                    add(names, announcer.select(message, current, 200, next < 0 ? null : node(next, true), 100));
                }
            }
            for (int exits = -1; exits < 20; exits++) {
                RouteNode roundabout = new RouteNode(4, "step", 100, 10, "street", 0, exits, true, null, 0, 0, null);
                add(names, announcer.select(message, roundabout, 300, null, 0));
            }
        }
        assertTrue(names.size() > 30);
        for (Enumeration e = names.keys(); e.hasMoreElements();) {
            String name = "/" + e.nextElement() + ".mp3";
            InputStream in = GuideAssets.openResource(name);
            assertNotNull(name + " is missing", in);
            in.close();
        }
    }

    private static void add(Hashtable names, TextResult result) {
        if (result != null) {
            for (int i = 0; i < result.count; i++) {
                names.put(result.items[i], "");
            }
        }
    }

    @Test
    public void descriptorPropertiesReachTheMidlet() {
        Hashtable p = Host.properties;
        String all = p.toString();
        assertEquals(all, "Mobile Map Guide, , wmmg.MobileMapGuide", p.get("MIDlet-1"));
        assertEquals(all, "MIDP-2.0", p.get("MicroEdition-Profile"));
        assertEquals(all, "CLDC-1.1", p.get("MicroEdition-Configuration"));
        assertEquals(all, "sms://:16235, wmmg.MobileMapGuide, *", p.get("MIDlet-Push-1"));
        assertEquals(all, "CS_eurotelpraha", p.get("WF-Language"));
        // Anonymous activation: an empty activation value counts as none.
        assertEquals(all, "", p.get("WF-Activation"));
        assertEquals(all, "", p.get("WF-Uin"));
        assertNotNull(all, p.get("MIDlet-Name"));
        assertNotNull(all, p.get("MIDlet-Vendor"));
        assertNotNull(all, p.get("MIDlet-Version"));
        assertNotNull(all, p.get("MIDlet-Jar-URL"));
    }
}
