package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Follows the GPS receiver once a second: puts the own position on the map (MapView.setPosition)
 * with the course of the last fix as heading, and while tracking is on and not paused keeps the map
 * centred on it. Also holds what the map screen shows in its top-left corner and status bubble, which
 * the map screen's tick fills, with the map's name bars, from the guidance state.
 */
public final class Tracker implements Runnable {
    private final MapView view;
    private Thread thread;
    private boolean paused;
    /** Tracking on: the map follows the own position; the status bubble may show. */
    public boolean active;
    /** Hides the map cursor. */
    public boolean hidden;
    /** mapimages id of the top-left picture: 3 without a GPS fix, 4 with one. */
    public int iconId = 3;
    /** Course of the own position, 0 to 359 degrees clockwise from north. */
    public int heading;
    /** Width of the status bubble, set by the map screen. */
    public int labelWidth;
    // Contents of the status bubble; it shows only when statusImage is set.
    public Image statusImage;
    public SegmentLayout layout;
    public boolean offRoute;
    public String label;
    public boolean showRightIcon;
    public boolean showLeftIcon;
    public Image rightIcon;
    public Image leftIcon;

    public Tracker(MapView view) {
        this.view = view;
    }

    /**
     * Turns tracking off and starts the polling thread the first time.
     */
    public final void reset() {
        active = false;
        paused = false;
        if (thread == null) {
            rightIcon = view.strings.smallGuideImage(103);
            leftIcon = view.strings.smallGuideImage(99);
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void start() {
        active = true;
        paused = false;
    }

    public final void stop() {
        active = false;
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    /**
     * The receiver keeps the course in its course field.
     */
    public final void run() {
        GpsReceiver gps = GpsReceiver.getInstance();
        while (true) {
            boolean fix = gps.hasFix();
            int icon = fix ? 4 : 3;
            boolean changed = icon != iconId;
            iconId = icon;
            if (fix) {
                int course = gps.course % 360;
                heading = course < 0 ? course + 360 : course;
                view.setPosition(gps.latitude, gps.longitude);
                if (active && !paused) {
                    view.centerOn(gps.latitude, gps.longitude, true, false);
                } else {
                    MapView.display.repaint();
                }
            } else if (changed) {
                MapView.display.repaint();
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The bars name the current street and the next one. The bubble shows the next manoeuvre's
     * picture and its distance, the number in the map font and the unit beside it ("---" off the
     * route), with the speed warning and detour icons; it is cleared while no route is followed.
     * The layout is set before the picture, as the map paints the bubble once the picture is set.
     */
    public final void show(RouteState state) {
        view.title = state.previousName;
        view.subtitle = state.stepName;
        if (state.phase != 3) {
            statusImage = null;
            return;
        }
        StringBuffer text = new StringBuffer();
        UnitFormatter.appendDistance(Math.abs(state.turnDistance), text);
        String distance = text.toString();
        int space = distance.indexOf(' ');
        layout = BitmapFont.load("/mapfont.bmf").layout(distance.substring(0, space));
        label = distance.substring(space);
        offRoute = state.offRoute;
        showRightIcon = state.speedWarning;
        showLeftIcon = state.inDetour;
        statusImage = view.strings.mapItiImageFor(state.step);
    }
}
