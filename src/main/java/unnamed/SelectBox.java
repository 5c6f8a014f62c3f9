/*
 * A drop-down form control that keeps its options as a Hashtable from value key to display label
 * and remembers one selected key. Options arrive through add: a String creates a key with an empty
 * label and selects it, and a following TextItem supplies that key's label. update places the box
 * at the document cursor. paint draws the selected label, an arrow and a focus outline. getText
 * returns the selected key, and setText selects a key by its label.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SelectBox extends WidgetGroup implements TextTarget {

    public Hashtable options = new Hashtable();
    public String name = null;
    public boolean focused = false;
    private String selected = null;

    public SelectBox(WidgetGroup parent, String name) {
        super(parent);
        this.name = name;
    } // SelectBox
    
    public final void paint(Graphics g) {
        // background
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        // outline
        g.setColor(0x00000000);
        g.drawRect(x, y, width, height);
        // label
        // With no options nothing is selected and the box shows no label.
        String label = InputField.truncateText(g.getFont(), selected != null ? (String) options.get(selected) : null, (short) (100));
        g.setColor(128, 128, 128);
        g.drawString(label, x+4, y+2, Graphics.TOP | Graphics.LEFT);
        // active combo
        g.setColor(0x00ffffff);
        g.fillRect(x + 100, y + 1, 14, height - 1);
        // draw an inverse triangle
        g.setColor(0x00203d69);
        // x0 lies 12 pixels left of the right edge, and each of six rows draws a shorter line,
        // from 11 pixels wide down to a single point, forming a downward triangle.
        int x0 = x + width - 14 + 2;
        int y0 = y + (height / 2) - 3;
        for(int i = 0; i < 6; i++)
            g.drawLine(x0 + i, y0 + i, x0 + 10 - i, y0 + i);
        // draw outline
        if (focused) {
            g.setColor(0x00203d69);
            g.drawRect(x + 1, y + 1, 100 + 12, height - 2);
        } else {
            g.setColor(255, 255, 255);
            g.drawRect(x + 1, y + 1, 100 + 12, height - 2);
        }
    } // paint
    
    public final void update(Document root) {
        // x sits 2 pixels right of the cursor, and the cursor then moves on by width+2 = 116,
        // which ends exactly at the box's right edge.
        x = (short) (root.cursorX + 2);
        y = root.cursorY;
        width = 100 + 14;
        height = (short) (HtmlTables.FONT_PLAIN_SMALL.getHeight() + 3);
        root.cursorX += width + 2;
        root.addWidget(this);
    } // update

    public final void add(Object o) {
        if(o instanceof String) {
            // new option value, becomes the selected key
            String next = (String) o;
            options.put(next, "");
            selected = next;
        }
        if(o instanceof TextItem){
            // detach,attach in hashmap
            String next = ((TextItem) o).content;
            // The label replaces the empty one stored for the key most recently added as a String.
            options.remove(selected);
            options.put(selected, next);
        }
    }

    public final String getText() {
        return selected;
    }

    public final void setText(String s) {
        // update selection key
        Enumeration e = options.keys();
        while(e.hasMoreElements()) {
            String k = (String) e.nextElement();
            String v;
            if((v = (String) options.get(k)).equals(s)) {
                selected = k;
                break;
            }
        }
    }
    
    public final String getTitle() {
        return name;
    } // getTitle
    
    public final int getConstraints() {
        return 0;
    }

    public final boolean focus() {
        // Side effect: marks the box so paint draws the focus outline, until unfocus().
        focused = true;
        return true;
    } // focus

    public final void unfocus() {
        focused = false;
    }

} // class SelectBox
