/*
 * Parses HTML pages with HtmlParser into a Document and checks the widget tree it builds, where
 * layout puts each widget, the query a form sends, the focus order and the painting of an empty
 * select. A class-wide setup installs MicroEmulator's default device before any test runs, because
 * fonts need one. Each test builds a fresh Document, feeds a page through a StringReader and halts
 * the document's image queue. The first and third tests also lay the page out, and the child
 * helper reads a group's children by index.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** HtmlParser builds a page into a Document that lays its widgets out under each other. */
public class HtmlParserTest {

    /**
     * The page has one of each element the first test checks: a styled body, a heading, a
     * paragraph with a link, a form with text, checkbox, select, hidden and submit fields, a list,
     * a two-row table, a sized image and a rule.
     */
    private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<html><head><title>Test page</title></head>\n"
            + "<body STYLE=\"background-color: #f0f0f0; color: #101010;\">\n"
            + "<h1>Welcome</h1>\n"
            + "<p>Go to <a href=\"/next.html\" target=\"_blank\">the next page</a> now.</p>\n"
            + "<form action=\"/find?\" method=\"get\"><input type=\"text\" name=\"q\" value=\"cafe\"/>"
            + "<input type=\"checkbox\" name=\"open\" value=\"true\"/><select name=\"kind\">"
            + "<option value=\"1\">One</option><option value=\"2\">Two</option></select>"
            + "<input type=\"hidden\" name=\"h\" value=\"x\"/><input type=\"submit\" name=\"go\" value=\"Search\"/></form>\n"
            + "<ul><li>First</li><li>Second</li></ul>\n"
            + "<table><tr><th>Name</th><th>Distance</th></tr><tr><td>A</td><td>12 km</td></tr></table>\n"
            + "<img src=\"/logo.png\" width=\"20\" height=\"10\"/><hr/>\n"
            + "</body></html>";

    /** Fonts need a device: MicroEmulator's default one, set up as its Headless runner does. */
    @BeforeClass
    public static void setUpDevice() throws Exception {
        // Headless keeps its EmulatorContext in a private field named context, so reflection reads
        // it from a fresh Headless to build the device with.
        Field context = Headless.class.getDeclaredField("context");
        context.setAccessible(true);
        EmulatorContext emulator = (EmulatorContext) context.get(new Headless());
        // Once this device is set, the tests' Font calls and the parser's fonts have a device to
        // measure with.
        DeviceFactory.setDevice(DeviceImpl.create(emulator, HtmlParserTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    private static Widget child(WidgetGroup group, int index) {
        return (Widget) group.children.elementAt(index);
    }

    @Test(timeout = 10000)
    public void laysOutLinksFormListTableAndImage() throws Exception {
        FocusNavigator.getInstance().stash();
        // The rule at the end of the page is checked against this width of 176.
        Document.setScreenWidth(176);
        // The origin's y of 20 is where the heading is expected to start.
        Document doc = new Document(new Point(0, 20));
        new HtmlParser(new StringReader(PAGE), doc);
        doc.imageQueue.halt();
        doc.layout();

        assertEquals("Test page", doc.title);
        assertEquals(0xf0f0f0, doc.backgroundColor);
        // Line breaks come before and after the heading (index 1) and the paragraph (4); the form
        // is at 6, the list at 8, the table at 9, the image at 10 and the rule at 11.
        Class[] kinds = {LineBreak.class, WidgetGroup.class, LineBreak.class, LineBreak.class,
            WidgetGroup.class, LineBreak.class, HtmlForm.class, LineBreak.class,
            ListBlock.class, GridLayout.class, PageImage.class, HorizontalLine.class};
        assertEquals(kinds.length, doc.childCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], child(doc, i).getClass());
        }
        // One empty line of this height separates the heading from the paragraph, so the
        // paragraph's y is 20 + heading.height + line.
        int line = Font.getDefaultFont().getHeight();

        // The heading starts at the origin; the paragraph follows an empty line below it.
        TextItem heading = (TextItem) child((WidgetGroup) child(doc, 1), 0);
        assertEquals(20, heading.y);
        assertEquals(HtmlTables.FONT_BOLD_LARGE, heading.font);
        WidgetGroup paragraph = (WidgetGroup) child(doc, 4);
        TextItem before = (TextItem) child(paragraph, 0);
        LinkItem link = (LinkItem) child(paragraph, 1);
        TextItem after = (TextItem) child(paragraph, 2);
        assertEquals(heading.y + heading.height + line, before.y);
        assertEquals(0x101010, before.textColor);
        assertEquals("/next.html", link.href);
        assertTrue(link.targetBlank);
        assertEquals(before.y, link.y);
        assertEquals(before.y, after.y);
        // The 5 pixel slack lets neighbouring text runs touch or overlap a little at the link's
        // edges.
        assertTrue(before.x + before.width <= link.x + 5 && link.x + link.width <= after.x + 5);

        // The form's fields stand in one row below the paragraph and make up its query.
        HtmlForm form = (HtmlForm) child(doc, 6);
        InputField text = (InputField) child(form, 0);
        CheckBox check = (CheckBox) child(form, 1);
        SelectBox select = (SelectBox) child(form, 2);
        SubmitButton submit = (SubmitButton) child(form, 4);
        assertEquals("/find?", form.action);
        assertTrue(text.y >= before.y + before.height);
        assertEquals(text.y, select.y);
        assertTrue(text.x + text.width < check.x && check.x + check.width < select.x
                && select.x + select.width < submit.x);
        // The hidden field is sent too, and the select sends "2", the value of its last option, so
        // after parsing the last option is the one chosen.
        assertEquals("?q=cafe&open=true&kind=2&h=x&go=Search", HtmlForm.buildQuery(form, true));
        // setText takes an option's label and getText returns that option's value, so "One" reads
        // back as "1".
        select.setText("One");
        assertEquals("1", select.getText());

        // Focus goes through the link and the visible fields in page order.
        FocusNavigator navigator = FocusNavigator.getInstance();
        // The link holds focus first, and next() then goes through the form fields, skipping the
        // hidden field at index 3.
        assertSame(link, navigator.getCurrent());
        Navigable[] order = {text, check, select, submit};
        for (int i = 0; i < order.length; i++) {
            assertSame(order[i], navigator.next());
        }

        // List items stack with a bullet margin; the list is indented by 5.
        ListBlock list = (ListBlock) child(doc, 8);
        BulletItem first = (BulletItem) child(list, 0);
        BulletItem second = (BulletItem) child(list, 1);
        assertTrue(list.y >= text.y + text.height);
        // The list is indented by 5, an item's content starts 11 further in, and consecutive items
        // have a 3 pixel gap between them.
        assertEquals(5, first.x);
        assertEquals(first.x + 11, child(first, 0).x);
        assertEquals(first.y + first.height + 3, second.y);

        // Table rows stack and their columns line up at the widest cell.
        GridLayout table = (GridLayout) child(doc, 9);
        GridRow head = (GridRow) child(table, 0);
        GridRow row = (GridRow) child(table, 1);
        assertEquals(2, table.childCount());
        assertTrue(table.y >= second.y + second.height);
        assertEquals(head.y + head.height, row.y);
        assertEquals(child(head, 1).x, child(row, 1).x);
        // The first column has the same width in both rows, and it is wider than the "A" cell's
        // text because the header "Name" sets that width.
        assertEquals(child(head, 0).width, child(row, 0).width);
        assertTrue(child(row, 0).width > child((WidgetGroup) child(row, 0), 0).width);

        // The sized image waits for the loader, which the layout started; the rule spans the page.
        PageImage image = (PageImage) child(doc, 10);
        assertEquals(table.y + table.height, image.y);
        // The queue holds the single image request, and a thread state other than NEW shows that
        // the loader thread has been started.
        assertEquals(1, doc.imageQueue.queue.size());
        assertNotEquals(Thread.State.NEW, doc.imageQueue.getState());
        HorizontalLine rule = (HorizontalLine) child(doc, 11);
        assertEquals(176, rule.width);
        // The document's content height ends at the bottom of the rule, the last widget.
        assertEquals(rule.y + rule.height, doc.contentHeight);
    }

    /** A font tag's face, size and style; a STYLE whose last declaration has no ';'; an input without a type. */
    @Test(timeout = 10000)
    public void fontTagLastStyleDeclarationAndUntypedInput() throws Exception {
        // This test only parses the page without laying it out, so it checks structure and styles
        // but no positions.
        Document doc = new Document(new Point(0, 0));
        new HtmlParser(new StringReader("<html><body><p><font face=\"monospace\" size=\"large\" STYLE=\"bold\">Big</font>"
                + "</p><p STYLE=\"color: #800000\">Red</p><form action=\"/f?\"><input name=\"q\" value=\"x\"/></form>"
                + "</body></html>"), doc);
        doc.imageQueue.halt();
        // The font tag's face, size and STYLE bold combine into one Font on the first paragraph's
        // text.
        assertEquals(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE),
                child((WidgetGroup) child(doc, 1), 0).font);
        // The color declaration is still read even though it has no closing ';'.
        assertEquals(0x800000, child((WidgetGroup) child(doc, 4), 0).textColor);
        HtmlForm form = (HtmlForm) child(doc, 6);
        // An input without a type behaves as a text field and adds its name and value to the
        // query.
        assertEquals("?q=x", HtmlForm.buildQuery(form, true));
    }

    @Test(timeout = 10000)
    public void paintsASelectWithoutOptions() throws Exception {
        Document doc = new Document(new Point(0, 20));
        new HtmlParser(new StringReader("<html><body><form action=\"/f\"><select name=\"k\"></select>"
                + "</form></body></html>"), doc);
        doc.imageQueue.halt();
        doc.layout();
        // With no text before the form, the form is the document's first child and the select is
        // the form's first child.
        SelectBox select = (SelectBox) child((WidgetGroup) child(doc, 0), 0);
        // The test passes if painting an option-less select onto a 176 by 220 image throws
        // nothing.
        select.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
    }
}
