package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The map screen around the shared MapCanvas: screen 2 browses the map, screen 23 shows it in run
 * (menu) mode. While shown it is the target of the map's key controller and popup menu, and the
 * Ticker ticks it.
 */
public final class MapCanvasScreen extends KeepAliveScreen implements Runnable {

    public MapCanvas canvas;
    private boolean queued;

    public MapCanvasScreen() {
        canvas = app2.routeModel.view;
    }

    /**
     * The map soft keys are handled by its KeyController, so no command comes here.
     */
    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Registers this screen with the map and the Ticker, then returns the map canvas.
     */
    public final Displayable buildScreen() {
        app2.routeModel.setScreen(this);
        loader.show(this);
        return canvas;
    }

    public final void release() {
        loader.show(null);
    }

    /**
     * Screens that lead here again from the map (2, 14, 23) are stored as the route planner, 3.
     */
    public final void setIndex(int i) {
        switch (i) {
            case 2:
            case 14:
            case 23:
                index = 3;
                break;
            default:
                index = i;
                break;
        }
    }

    /**
     * Shows the map's status and compass again after a mode change on the same canvas, and queues
     * run, which brings the map back as showing the canvas does.
     */
    public final void start() {
        canvas.setVisible(true);
        queued = true;
        Constants.display.callSerially(this);
    }

    /**
     * From 23 the canvas is set current again: a device then calls no showNotify, and the
     * emulator calls it and queues a hideNotify that drops the cells. The first call therefore
     * queues a second, which comes after that hideNotify and runs showNotify, so the cells of the
     * view are asked for and drawn.
     */
    public final void run() {
        if (queued) {
            queued = false;
            Constants.display.callSerially(this);
        } else {
            canvas.showNotify();
        }
    }

    public final void tick() {
        canvas.navInfo.show(routeState);
        canvas.repaint();
    }

    public final void show(boolean keepIndex, int id) {
        router.showScreen(id, keepIndex);
    }

    public final void back() {
        router.showScreen(index, false);
    }

    public final void onKey(int keyCode) {
        handleKeyCode(keyCode);
    }

    public final void showError(String title, String text) {
        router.showAlert(title, text);
    }
}
