/*
 * Checks two kinds of resources the program depends on. The first test scans the main sources for
 * string reads with a literal short index and asserts that each of those strings loaded by
 * GuideAssets is non-empty. The second test loads RouteAnnouncer and checks the clip sequence it
 * selects for each message kind. The helpers `collect`, `readAll`, `node` and `said` serve those
 * two tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The resources the jobs rest on beyond what the job tests reach: every string a screen reads is
 * filled in, and the voice syntax (SyntaxReader, RouteAnnouncer) says each kind of message.
 */
public class ResourcesTest {

    /** Every string index a call site of the program reads, from src/main/java, is non-empty. */
    @Test
    public void everyUsedStringIsFilledIn() throws IOException {
        GuideAssets assets = new GuideAssets();
        assets.loadStrings();
        Vector sources = new Vector();
        // The path is relative, so the test must run with the project root as its working
        // directory.
        collect(new File("src/main/java"), sources);
        // Only literal indexes behind a (short) cast match: "getString((short) 42)" yields group
        // 42, while a read through a variable is not checked.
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
        // The count keeps the test from passing with no matches, for example if the pattern or the
        // source path stops matching anything.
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

    /**
     * The finally block closes the stream even when a read throws.
     */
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
        // Only the node type and the driving side vary; every other argument is fixed, so the
        // clips depend on those two and on the select arguments.
        return new RouteNode(type, "step", 100, 10, "street", 0, 2, driveOnRight, null, 0, 0, null);
    }

    /**
     * Joins the first count clips with single spaces, so a sequence reads as one phrase; a null
     * result stays null.
     */
    private static String said(Announcement result) {
        if (result == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < result.count; i++) {
            b.append(i == 0 ? "" : " ").append(result.clips[i]);
        }
        return b.toString();
    }

    /** GuidanceTest hears a plain turn ahead; the syntax's other rules are checked here. */
    @Test
    public void voiceSyntaxAnnouncesEveryMessage() throws IOException {
        RouteAnnouncer announcer = RouteAnnouncer.load();
        assertEquals("in 100 metres turn4 exit 2 then turn7",
                said(announcer.select(1, node(4, true), 100, node(7, true), 100)));
        assertEquals("turn1", said(announcer.select(1, node(1, true), 0, null, 0)));
        // At distance 0 and at 5000 the announcer gives the same bare clip, with no distance
        // phrase.
        assertEquals("turn1", said(announcer.select(1, node(1, true), 5000, null, 0)));
        assertEquals("offroute", said(announcer.select(2, node(1, true), 300, null, 0)));
        assertEquals("arrive", said(announcer.select(3, node(27, true), 0, null, 0)));
        assertEquals("warning", said(announcer.select(4, node(1, true), 0, null, 0)));
        // Kind 0 with no node gives no announcement at all.
        assertNull(announcer.select(0, null, -1, null, 0));
    }
}
