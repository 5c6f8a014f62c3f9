/*
 * Calls repaint on its PageCanvas, sleeping 400 ms between calls, until halt sets the volatile
 * stopped flag; an interrupt only prints a trace and the loop continues.
 */
package unnamed;

public final class RepaintThread extends Thread {
    
    private volatile boolean stopped;
    private final PageCanvas canvas;
    
    private RepaintThread(final PageCanvas canvas) {
        this.canvas = canvas;
        this.stopped = false;
    }
    
    public final void run() {
        while (!this.stopped) {
            this.canvas.repaint();
            try {
                Thread.sleep(400L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Does not start the thread; PageCanvas calls start.
     */
    public RepaintThread(final PageCanvas canvas, final RepaintThreadAccess repaintThreadAccess) {
        this(canvas);
    }

    /**
     * Ends run after its current sleep.
     */
    public final void halt() {
        this.stopped = true;
    }
}
