package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletItem extends WidgetGroup {
    public BulletItem(WidgetGroup parent) {
        super(parent);
    }

    /**
     * Children are laid out 11 pixels in. cursorX and lineStartX are restored afterwards, and 3
     * pixels separate this item from the next.
     */
    public final void update(Document state) {
        this.x = state.cursorX;
        this.y = state.cursorY;
        short lineStart = state.lineStartX;
        state.cursorX += 11;
        state.lineStartX = state.cursorX;
        super.update(state);
        this.width = (short) this.getWidth();
        this.height = (short) this.getHeight();
        state.cursorX = this.x;
        state.lineStartX = lineStart;
        // The next item starts 3 pixels below this one, also when its text wrapped.
        state.cursorY = (short) (this.y + this.getHeight() + 3);
    }

    public final void paint(Graphics graphics) {
        int color = graphics.getColor();
        graphics.setColor(0);
        // The bullet is an 8-pixel square centred vertically on the item.
        graphics.fillRect(this.x, this.y + this.height / 2 - 4, 8, 8);
        graphics.setColor(color);
        super.paint(graphics);
    }

    public final void add(Object child) {
        // Text children get their width limit from Document.
        if (child instanceof TextItem) {
            ((TextItem) child).maxWidth = Document.getWrapWidth();
        }

        super.add(child);
    }
}
