package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A status message that StatusQueue shows over the current screen. Type 1 is a busy message that
 * stays until it is removed; type 2 is shown for a number of seconds.
 */
public final class StatusMessage {

    public final String text;
    public final int priority;
    public final int type;
    /** Time left to show a type 2 event, in milliseconds. */
    public long duration;
    public long timestamp;

    public StatusMessage(String text, int priority) {
        this.text = text;
        this.priority = priority;
        this.type = 1;
        this.timestamp = System.currentTimeMillis();
    }

    public StatusMessage(String text, int priority, int seconds) {
        this.text = text;
        this.priority = priority;
        this.type = 2;
        this.duration = seconds * 1000L;
        this.timestamp = System.currentTimeMillis();
    }

    /** Called when the event comes to the head of the queue; its age counts from now. */
    public final void begin() {
        timestamp = System.currentTimeMillis();
    }

    /** Takes the time already shown off the remaining duration. */
    public final void consume(long elapsed) {
        duration -= elapsed;
    }

    /**
     * Paints the text in a framed box at the bottom of an area of the given height, as wide as
     * the clip.
     */
    public final void paint(Graphics g, int height) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = g.getClipX() + g.getClipWidth();
        int boxHeight = font.getHeight() + 4;
        int y = height - boxHeight - 2;
        g.setColor(0xffffe0);
        g.fillRect(2, y, width - 5, boxHeight);
        g.setColor(0x000000);
        g.drawRect(2, y, width - 5, boxHeight);
        g.setFont(font);
        g.drawString(text, width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
