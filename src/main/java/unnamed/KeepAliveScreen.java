/*
 * Base for screens that keep the display lit and share '*' and '#' key handling. Each
 * updateCommands call runs the subclass's tick and then sets the lights to level 100; at most once
 * every 55 seconds it first sets them to 0. '*' lights the display, and '#' with an active route
 * cycles the router through screens 2, 21 and 23.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import javax.microedition.lcdui.Canvas;

public abstract class KeepAliveScreen
        extends BaseScreen
        implements TickListener, PairFilter {
    private long lastLightTime;

    public KeepAliveScreen() {
        this.routeState = app2.routeState;
    }

    public RouteState routeState;

    public final synchronized void updateCommands() {
        tick();
        long now;
        // The 55000 ms gap is measured from lastLightTime, which starts at 0, so the first call
        // always takes this branch.
        if ((now = System.currentTimeMillis()) - lastLightTime > 55000L) {
            lastLightTime = now;

            DeviceControl.setLights(0, 0);
        }
        DeviceControl.setLights(0, 100);
    }

    public abstract void tick();

    private void cycleMode() {
        if (app2.route == null) {
            return;
        }

        int toScreen;
        // Any other current screen id leaves the screen unchanged.
        switch (router.screenId) {
            case 2:
                toScreen = 21;
                break;
            case 21:
                toScreen = 23;
                break;
            case 23:
                toScreen = 2;
                break;
            default:
                return;
        }

        router.showScreen(toScreen, false);
    }

    /**
     * The second argument is ignored.
     */
    public final boolean accept(int keyCode, int n) {
        return handleKeyCode(keyCode);
    }

    /**
     * Returns true when the key was consumed; '#' is consumed only with an active route.
     */
    public final boolean handleKeyCode(int keyCode) {
        boolean handled = false;

        if (keyCode == Canvas.KEY_STAR) {
            // Turns the display light on at once.
            DeviceControl.setLights(0, 100);
            handled = true;
        } else if ((app2.route != null) && (keyCode == Canvas.KEY_POUND)) {
            loader.show(null);
            cycleMode();
            handled = true;
        }

        return handled;
    }
}
