package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The small busy indicator at the bottom left of the map, just above the bar. Its picture is map
 * image 11, a strip of square frames side by side. While enabled (the map is shown, a route map is
 * loading) its own thread steps to the next frame every 300 ms and has the canvas repaint it.
 */
public final class BusyIndicator implements Runnable {
    private final MapCanvas canvas;
    private Image frames;
    private int size;
    private int count;
    private int frame;
    private int x;
    private int y;
    private boolean enabled;

    public BusyIndicator(MapCanvas canvas) {
        this.canvas = canvas;
    }

    public final void setAssets(GuideAssets assets) {
        frames = assets.mapImage(11);
        if (frames != null) {
            size = frames.getHeight();
            count = frames.getWidth() / size;
        }
    }

    /**
     * (x, y) is the bottom-left corner.
     */
    public final void setBounds(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y - size;
    }

    public final int getWidth() {
        return size;
    }

    public final int getHeight() {
        return size;
    }

    public final void paint(Graphics g) {
        if (!enabled || frames == null) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y - size, size, size);
        g.drawImage(frames, x - frame * size, y, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public final synchronized void setEnabled(boolean on) {
        enabled = on;
        notifyAll();
        canvas.repaintBusyIndicator();
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                while (!enabled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (count > 0) {
                frame = (frame + 1) % count;
            }
            canvas.repaintBusyIndicator();
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
            }
        }
    }
}
