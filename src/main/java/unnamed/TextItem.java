/*
 * Breaks a string into lines that fit the wrap width and lays each line out as a TextLabel child,
 * starting at the document cursor. update splits the text into words, greedily adds words to the
 * current line until it would pass the wrap width, and emits a label per full line. It then leaves
 * the cursor just after the last line and registers the item with the document. The document's
 * line start is indented by 5 during layout and restored at the end.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import misc.Slots;

public class TextItem extends WidgetGroup {

    public String content = null;
    public Vector words = null;
    public short maxWidth = 0;

    public TextItem(WidgetGroup group, String s) {
        super(group);
        content = s;
    }

    public void update(Document document) {
        // Labels from an earlier layout are dropped, so a new layout does not draw the text twice.
        children.removeAllElements();
        words = takeWords(content);
        // Lines are spaced 2 pixels tighter than the font height.
        short lineHeight = (short) (font.getHeight() - 2);
        y = document.cursorY;
        x = document.cursorX;
        document.lineStartX += 5;
        document.cursorX += 5;
        short lineX = document.cursorX;
        short lineY = document.cursorY;
        short lineStart = document.lineStartX;
        // Large bold text keeps its previous maxWidth, 0 on a new item, and then falls back to
        // pageWidth.
        if (font != HtmlTables.FONT_BOLD_LARGE) {
            maxWidth = Document.getWrapWidth();
        }
        short wrapWidth;
        if (maxWidth > 0) {
            wrapWidth = maxWidth;
        } else {
            wrapWidth = document.pageWidth;
        }
        String s = "";
        Object obj = null;
        for (int i = 0; i < words.size(); i++) {
            String s1 = (String) words.elementAt(i);
            String s2 = (new StringBuffer()).append(s1).append(" ").toString();
            String previous = s;
            s = (new StringBuffer()).append(s).append(s2).toString();
            // Each word is measured with its trailing space. With wrapWidth 100, lineX 10 and
            // words 30 pixels wide, three words end at 100 and fit; the fourth reaches 130, so the
            // first three become a label and the fourth starts the next line at lineStart.
            if (lineX + font.stringWidth(s) > wrapWidth) {
                // When the line is still empty, no label is made and the over-wide word stays in s
                // while the line moves down.
                if (previous.length() > 0) {
                    TextLabel text = createLabel(previous, lineX, lineY, (short) font.stringWidth(previous), lineHeight);
                    add(text);
                    s = s2;
                }
                lineX = lineStart;
                lineY = (short) (lineY + lineHeight);
            }
        }

        if (s.length() > 0) {
            TextLabel text = createLabel(s, lineX, lineY, (short) font.stringWidth(s), lineHeight);
            add(text);
        }
        height = (short) getHeight();
        width = (short) getWidth();
        // The cursor ends 3 pixels before the end of the last line's text, trailing space
        // included, at that line's top.
        document.cursorX = (short) ((lineX + font.stringWidth(s)) - 3);
        document.cursorY = lineY;
        document.lineStartX -= 5;
        document.addWidget(this);
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    private static Vector takeWords(String s) {
        int i = stashWords(s);
        Vector vector = (Vector) Slots.slots[i];
        Slots.slots[i] = null;
        return vector;
    }

    /**
     * Splits on single spaces after trimming, so two spaces in a row give an empty word and an
     * empty string gives one empty word; the text after the last space is always added.
     */
    private static int stashWords(String s) {
        Vector vector = new Vector();
        s = s.trim();
        int i = 0;
        int j = 0;
        for (i = s.indexOf(" ", 0); i != -1;
             i = s.indexOf(" ", j)) {
            String s1 = s.substring(j, i);
            vector.addElement(s1);
            j = i + 1;
        }

        String s2 = s.substring(j, s.length());
        vector.addElement(s2);
        return Slots.stash(vector);
    }

    /**
     * Overridable factory for the per-line labels.
     */
    public TextLabel createLabel(String s,
                                 short x,
                                 short y,
                                 short width,
                                 short height) {
        return new TextLabel(this, s, x, y, width, height);
    }
}
