package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** TagStreamReader over CharSource reads the sample server replies as ReplyParser walks them. */
public class TagStreamReaderTest {

    private static final String[] ELEMENTS = {
        "R", "activate_reply", "auth_token", "status_code", "message", "search_reply",
        "search_item_list", "search_item", "name", "lat", "lon", "top_region_reply",
        "top_region_crc_ok", "route_reply", "SUMMARY", "total_time", "boundingbox", "STEPS", "STEP",
        "description", "turn"
    };
    private static final String[] ATTRIBUTES = {
        "transaction_id", "uin", "numberitems", "search_item_type", "top_region_crc", "route_id",
        "north_lat", "south_lat"
    };

    private static TagStreamReader open(String xml) throws Exception {
        TagStreamReader reader = new TagStreamReader(ELEMENTS, ATTRIBUTES);
        reader.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        return reader;
    }

    /** Writes the element the reader is on: name, attributes, then children or text. */
    private static void dump(TagStreamReader r, StringBuffer out) throws Exception {
        out.append('<').append(r.currentString());
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            String value = r.takeStringAt(ATTRIBUTES[i]);
            if (value != null) {
                out.append(' ').append(ATTRIBUTES[i]).append('=').append(value);
            }
        }
        out.append('>');
        if (r.advanceToElement()) {
            do {
                dump(r, out);
            } while (r.nextElement());
        } else {
            String text = r.takeString();
            out.append(text == null ? "" : text);
        }
        out.append("</>");
    }

    private static String read(String xml) throws Exception {
        TagStreamReader r = open(xml);
        StringBuffer out = new StringBuffer();
        assertTrue(r.advanceToElement());
        dump(r, out);
        assertFalse(r.nextElement());
        return out.toString();
    }

    @Test
    public void readsAnActivateReplyAfterTheProlog() throws Exception {
        assertEquals("<R><activate_reply transaction_id=tr1 uin=USER><auth_token>TOKEN</></></>",
                read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE R>"
                        + "<R><activate_reply transaction_id=\"tr1\" uin=\"USER\">"
                        + "<auth_token>TOKEN</auth_token></activate_reply></R>"));
    }

    @Test
    public void readsNestedListsEmptyElementsAndEntities() throws Exception {
        assertEquals("<R><search_reply transaction_id=tr7><search_item_list numberitems=2>"
                + "<search_item search_item_type=1><name>Caf\u00e9 & Bar</><lat>597568426</>"
                + "<lon>-172083888</></><search_item search_item_type=3><name>Praha</></></></></>",
                read("<R><search_reply transaction_id=\"tr7\"><search_item_list numberitems=\"2\">"
                        + "<search_item search_item_type=\"1\"><name>Caf\u00e9 &amp; Bar</name>"
                        + "<lat>597568426</lat><lon>-172083888</lon></search_item>"
                        + "<search_item search_item_type='3'><name>Praha</name></search_item>"
                        + "</search_item_list></search_reply></R>"));
        assertEquals("<R><top_region_reply top_region_crc=C9><top_region_crc_ok></></></>",
                read("<R><top_region_reply top_region_crc=\"C9\"><top_region_crc_ok/></top_region_reply></R>"));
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
        assertTrue(r.nextElement());
        assertEquals("STEPS", r.currentString());
        assertTrue(r.advanceToElement());
        assertTrue(r.advanceToElement());
        assertEquals("turn", r.currentString());
        assertEquals(3, r.takeValue().parseDecimal());
        assertTrue(r.nextElement());
        assertEquals("Go", r.takeString());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
        assertFalse(r.nextElement());
    }

    @Test
    public void readsAnEnvelopeResultAndAnEmptyDocument() throws Exception {
        TagStreamReader r = open("<R><status_code>-208</status_code><message>new token</message>"
                + "<auth_token>T2</auth_token></R>");
        assertTrue(r.advanceToElement() && r.advanceToElement());
        assertEquals("status_code", r.currentString());
        assertEquals(-208, r.takeValue().parseDecimal());
        assertTrue(r.nextElement());
        assertEquals("new token", r.takeString());
        assertTrue(r.nextElement());
        assertEquals("T2", r.takeString());
        assertFalse(r.nextElement());

        assertFalse(open("").advanceToElement());
    }
}
