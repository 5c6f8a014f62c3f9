/*
 * Form submit button that lays itself out on the document cursor line, draws a rounded grey box
 * with its text and a blue outline when focused, and on activation sends its form. The constructor
 * walks up the parent groups to the nearest HtmlForm; activate appends HtmlForm.buildQuery's
 * result for that form to the form's action and hands the URL to the shared Browser. focus and
 * unfocus only flip selected, which the next paint reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SubmitButton extends Widget implements Navigable {

    public boolean selected = false;
    private String title;
    private String text;
    private HtmlForm form = null;

    public SubmitButton(WidgetGroup group, String name, String value) {
        super(group);
        title = name;
        text = value;
        WidgetGroup obj;
        // walk up to the enclosing form
        for (obj = group;
             !(obj instanceof HtmlForm);
             obj = obj.parent) {
        }
        // This cast only runs if an ancestor is a HtmlForm. Without one, the walk reaches
        // null and obj.parent throws NullPointerException.
        form = (HtmlForm) obj;
    }

    /**
     * Always accepts focus and returns true.
     */
    public final boolean focus() {
        selected = true;
        return selected;
    }

    public final void unfocus() {
        selected = false;
    }

    /**
     * Text width plus 6 pixels of padding; the cursor moves right by width plus 3 on the same
     * line, so a 40 pixel label gives width 46 and moves cursorX by 49.
     */
    public final void update(Document document) {
        width = (short) (HtmlTables.FONT_PLAIN_SMALL.stringWidth(text) + 6);
        height = (short) (HtmlTables.FONT_PLAIN_SMALL.getHeight() + 1);
        x = (short) (document.cursorX + 3);
        y = (short) (document.cursorY + 2);
        document.cursorX += width + 3;
    }

    public final void paint(Graphics graphics) {
        int i = graphics.getColor();
        graphics.setColor(0xd3d3d3);
        graphics.fillRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        graphics.setColor(0, 0, 0);
        graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        graphics.setColor(0, 0, 0);
        // 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawString(text, x + 3, y + 1, 20);
        if (selected) {
            graphics.setColor(0x203d69);
            graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        } else {
            graphics.setColor(0xd3d3d3);
            graphics.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        }
        // Restores the caller's colour.
        graphics.setColor(i);
    }

    public final void activate() {
        String query = form.action;
        // A trailing '?' is dropped before the query is appended, so an action of search? becomes
        // search.
        char c = query.charAt(query.length() - 1);
        if (c == '?') {
            query = query.substring(0, query.length() - 1);
        }
        String s = HtmlForm.buildQuery(form, true);
        s = (new StringBuffer()).append(query).append(s).toString();
        Browser.getInstance().openUrl(s, false, false);
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }
}
