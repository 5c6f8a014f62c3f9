/*
 * Checks TagStreamReader on XML fed as UTF-8 bytes: open builds a reader from the element and
 * attribute name tables and sets its input. The tests step with advanceToElement and nextElement,
 * then read text, attributes and numbers at the current element. They cover entity decoding,
 * skipping an unread subtree, nesting twenty levels deep, and switching input after an empty
 * element was left open.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** TagStreamReader over CharSource: entities in text, and a subtree the parser does not read is skipped. */
public class TagStreamReaderTest {

    /**
     * Every element and attribute name used in the test XML appears in these tables passed to the
     * reader.
     */
    private static final String[] ELEMENTS = {
        "R", "name", "route_reply", "SUMMARY", "total_time", "boundingbox", "STEPS", "STEP", "description", "turn"
    };
    private static final String[] ATTRIBUTES = {"route_id", "north_lat", "south_lat"};

    private static TagStreamReader open(String xml) throws Exception {
        TagStreamReader reader = new TagStreamReader(ELEMENTS, ATTRIBUTES);
        reader.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        return reader;
    }

    @Test
    public void decodesEntitiesInText() throws Exception {
        // Both tags are entered before reading; the text mixes the non-ASCII é with named, decimal
        // (&#65;) and hexadecimal (&#x42;) references, giving "<AB>".
        TagStreamReader r = open("<R><name>Caf\u00e9 &amp; Bar &lt;&#65;&#x42;&gt;</name></R>");
        assertTrue(r.advanceToElement() && r.advanceToElement());
        assertEquals("Caf\u00e9 & Bar <AB>", r.takeString());
    }

    @Test
    public void nextElementSkipsAnUnreadSubtree() throws Exception {
        TagStreamReader r = open("<R><route_reply route_id=\"R1\"><SUMMARY><total_time>0:10:00</total_time>"
                + "<boundingbox north_lat=\"5\" south_lat=\"4\"/></SUMMARY><STEPS><STEP><turn>3</turn>"
                + "<description>Go</description></STEP></STEPS></route_reply></R>");
        assertTrue(r.advanceToElement());
        assertTrue(r.advanceToElement());
        assertEquals("R1", r.takeStringAt("route_id"));
        assertTrue(r.advanceToElement());
        assertEquals("SUMMARY", r.currentString());
        // nextElement passes over SUMMARY's children, total_time and boundingbox, and stops on its
        // sibling STEPS.
        assertTrue(r.nextElement());
        assertEquals("STEPS", r.currentString());
        assertTrue(r.advanceToElement());
        assertTrue(r.advanceToElement());
        assertEquals("turn", r.currentString());
        assertEquals(3, r.takeValue().parseDecimal());
        assertTrue(r.nextElement());
        assertEquals("Go", r.takeString());
        // The description is the last element, so every later nextElement call keeps returning
        // false.
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
    }

    @Test
    public void readsNestingDeeperThanSixteen() throws Exception {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            xml.append("<STEP>");
        }
        xml.append("<name>deep</name>");
        for (int i = 0; i < 20; i++) {
            xml.append("</STEP>");
        }
        TagStreamReader r = open(xml.toString());
        // Twenty STEP levels plus name make 21 advances to reach the text.
        for (int i = 0; i < 21; i++) {
            assertTrue(r.advanceToElement());
        }
        assertEquals("deep", r.takeString());
    }

    @Test
    public void aNewInputIsReadAfterAnAbandonedEmptyElement() throws Exception {
        TagStreamReader r = open("<R><boundingbox north_lat=\"5\"/></R>");
        assertTrue(r.advanceToElement() && r.advanceToElement());
        // The first input is dropped while inside boundingbox, which was never closed.
        r.setInput(new ByteArrayInputStream("<R><name>again</name></R>".getBytes("UTF-8")), "UTF-8");
        assertTrue(r.advanceToElement() && r.advanceToElement());
        assertEquals("again", r.takeString());
    }
}
