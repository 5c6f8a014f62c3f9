/*
 * Composite widget that keeps its children in a Vector and forwards paint and update to each in
 * insertion order, so later children draw over earlier ones. Position and size are derived from
 * the children: shiftBy moves the whole subtree, and the size methods measure from the group's own
 * x and y to the farthest child edge.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WidgetGroup extends Widget {
    public Vector children;
    
    public WidgetGroup(WidgetGroup parent) {
        super(parent);
        children = new Vector();
    }
    
    public void paint(Graphics g) {
        Enumeration it = children.elements();
        while (it.hasMoreElements()) {
            Widget child = (Widget) it.nextElement();
            child.paint(g);
        }
    }
    
    public void update(Document doc) {
        int i = 0;
        while (i < children.size()) {
            Widget child = (Widget) children.elementAt(i);
            child.update(doc);
            i += 1;
        }
    }
    
    public final int childCount() {
        return children.size();
    }
    
    /**
     * Accepts any Object, but paint, update, shiftBy and the size methods cast each element to
     * Widget.
     */
    public void add(Object object) {
        children.addElement(object);
    }
    
    public final void shiftBy(int dx) {
        x += dx;
        
        int i = 0;
        while (i < childCount()) {
            Widget child = (Widget) children.elementAt(i);
            // Nested groups shift their own x and recurse; plain widgets move through setX.
            if (child instanceof WidgetGroup) {
                ((WidgetGroup) child).shiftBy(dx);
            }
            else {
                child.setX(child.x + dx);
            }
            
            i += 1;
        }
    }
    
    public final int getWidth() {
        int width = 0;
        
        if (childCount() > 0) {
            Widget child1 = (Widget) children.elementAt(0);
            for (int i = 1; i < childCount(); i++) {
                Widget child2 = (Widget) children.elementAt(i);
                // Keeps the child with the largest right edge. With the group at x 10 and children
                // at x 10 width 20 and x 25 width 30, the edges are 30 and 55, so the width is 45.
                if (child1.x + child1.getWidth() < child2.x  + child2.getWidth()) {
                    child1 = child2;
                }
            }
            width = child1.x - x + child1.getWidth();
        }
        
        return width;
    }
    
    public final int getHeight() {
        int height = 0;
        
        if (childCount() > 0) {
            int startY = y;
            for (int i = 0; i < childCount(); i++) {
                Widget child = (Widget) children.elementAt(i);
                int bottom = child.y + child.getHeight();
                // Starting at y means children wholly above the group top cannot make the height
                // negative; with no children the height is 0.
                if (bottom > startY) {
                    startY = bottom;
                }
            }
            height = startY - y;
        }
        
        return height;
    }
    
    public final void applyFontStyle(int style) {
        // Style bits are ORed in, so styles only accumulate while face and size stay the same.
        font = Font.getFont(font.getFace(), font.getStyle() | style, font.getSize());
    }

}
