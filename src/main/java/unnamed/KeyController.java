package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Runs on its own thread and turns key presses recorded by setKey into map, menu and tracking
 * actions. A held key is dispatched again after every sleep in run until it is released.
 */
public final class KeyController implements Runnable {

    private int keyCode;
    private int gameAction;
    private int repeatCount;
    // counts the presses setKey takes, so run counts down only the press it dispatched
    private volatile int presses;

    private final MapView mapView;
    private final ActionMenu actionMenu;
    private final Tracker tracking;

    private AppState appState;

    public boolean awaitingInput;
    public MapCanvasScreen screen;

    private CommandBar commandBar;

    public Command backCommand;

    private Command zoomInCommand;
    private Command zoomOutCommand;
    private Command setStartCommand;
    private Command setEndCommand;
    private Command saveFavoriteCommand;
    private Command infoCommand;
    private Command trackCommand;

    public KeyController(final MapView mapView, final ActionMenu actionMenu, final Tracker tracking) {
        this.mapView = mapView;
        this.actionMenu = actionMenu;
        this.tracking = tracking;
    }

    /**
     * Must run before handleCommand or any key dispatch, because commandBar and appState are first
     * assigned here. It registers every command and then asks the bar to drop its start/end/track set.
     */
    public final void createCommands(final CommandBar commandBar,
            final GuideAssets strings) {

        this.commandBar = commandBar;

        this.appState = AppState.getInstance();

        this.backCommand = new Command(
            strings.getString((short) 120), Command.CANCEL, 0);

        // The " (9)" suffix matches key 9, which toggles tracking the same way in dispatchKey.
        this.trackCommand = new Command(
            new StringBuffer().append(
                strings.getString((short) 180))
            .append(" (9)").toString(), Command.SCREEN, 1);

        this.setEndCommand = new Command(
            strings.getString((short) 133), Command.SCREEN, 2);

        this.setStartCommand = new Command(
            strings.getString((short) 134), Command.SCREEN, 3);

        this.zoomInCommand = new Command(
            strings.getString((short) 181), Command.SCREEN, 4);

        this.zoomOutCommand = new Command(
            strings.getString((short) 182), Command.SCREEN, 5);

        this.saveFavoriteCommand = new Command(
            strings.getString((short) 119), Command.SCREEN, 6);

        this.infoCommand = new Command(
            strings.getString((short) 377), Command.SCREEN, 8);

        this.commandBar.addCommand(this.setStartCommand);
        this.commandBar.addCommand(this.setEndCommand);

        this.commandBar.addCommand(this.zoomInCommand);
        this.commandBar.addCommand(this.zoomOutCommand);

        this.commandBar.addCommand(this.saveFavoriteCommand);
        this.commandBar.addCommand(this.infoCommand);

        this.commandBar.addCommand(this.trackCommand);

        // On return the bar holds only the commands it did not drop. addStartEndTrackCommands puts
        // set start, set end and track back as a group.
        this.removeStartEndTrackCommands();
    }

    /**
     * Commands are matched by identity against the instances built in createCommands. Both set start
     * and set end store the cursor position, as the start point and the end point respectively, and
     * then show screen 3.
     */
    public final void handleCommand(final Command command) {

        if (command == this.backCommand) {
            this.screen.back();

        } else if (command == this.zoomInCommand) {
            this.mapView.stepZoom(true);

        } else if (command == this.zoomOutCommand) {
            this.mapView.stepZoom(false);

        } else if (command == this.setStartCommand) {
            this.appState.setStartPoint(this.mapView.takeCursor(true));
            this.screen.show(false, 3);

        } else if (command == this.setEndCommand) {
            this.appState.setEndPoint(this.mapView.takeCursor(true));
            this.screen.show(false, 3);

        } else if (command == this.saveFavoriteCommand) {
            this.actionMenu.saveFavorite();

        } else if (command == this.trackCommand) {

            if (this.tracking.active) {
                this.tracking.stop();
            } else {
                this.tracking.start();
            }
        } else if (command == this.infoCommand) {
            this.actionMenu.showInfo();
        }
    }

    /**
     * Set start, set end and track are always removed and re-added together.
     */
    public final void removeStartEndTrackCommands() {
        this.commandBar.removeCommand(this.setStartCommand);
        this.commandBar.removeCommand(this.setEndCommand);
        this.commandBar.removeCommand(this.trackCommand);
    }

    public final void addStartEndTrackCommands() {
        this.commandBar.addCommand(this.setStartCommand);
        this.commandBar.addCommand(this.setEndCommand);
        this.commandBar.addCommand(this.trackCommand);
    }

    /**
     * Called from the event thread. notifyAll wakes awaitKey on the worker thread.
     */
    public final synchronized void setKey(final int keyCode, final int gameAction) {
        this.keyCode = keyCode;
        this.gameAction = gameAction;
        this.presses++;

        // These keys act once per press; all others repeat until released.
        if (this.gameAction == Canvas.FIRE) {
            this.repeatCount = 1;

        } else {
            switch (this.keyCode) {
            case -11:
            case -7:
            case -6:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                this.repeatCount = 1;
                break;

            default:
                // A count of -1 only moves further below zero in run, so the key repeats until
                // clearKey zeroes keyCode.
                this.repeatCount = -1;
                break;
            }
        }
        this.notifyAll();
    }

    /**
     * Zeroing keyCode ends the repeat loop in run. No notify is needed, because only a nonzero key
     * wakes the worker.
     */
    public final synchronized void clearKey() {
        this.keyCode = 0;
        this.gameAction = 0;
    }

    private synchronized void awaitKey() {

        // The wait is released when either field is nonzero. Any exception from wait just repeats
        // the check.
        while (this.keyCode == 0 && this.gameAction == 0) {
            try {
                this.wait();
            } catch (Exception e) {
            }
        }
    }

    /**
     * step is the pan distance per dispatch, 1 or 2 as chosen in run.
     */
    private void dispatchKey(int step) {

        // In zoom display mode only the soft keys, star and pound act. Every other key is ignored.
        if (MapView.display.inOverview) {

            switch (this.keyCode) {
            case -11:
                this.screen.back();
                break;

            case -7:
                this.screen.back();
                break;

            case -6:
                this.appState.getRouteFollower().requestReroute();
                break;

            case Canvas.KEY_STAR:
            case Canvas.KEY_POUND:
                this.screen.onKey(this.keyCode);
                break;
            }

            return;
        }

        // After FIRE in non-picking mode, keys go to actionMenu until it reports the input
        // handled.
        if (this.awaitingInput) {

            if (this.actionMenu.handleEvent(this.keyCode, this.gameAction)) {
                this.awaitingInput = false;
            }
            return;
        }

        // A key the command bar consumes hides the start/end/track set. It is not handled as a map key.
        if (this.commandBar.handleKey(this.keyCode, this.gameAction)) {

            this.removeStartEndTrackCommands();
            this.mapView.onForeground();

        } else if (!this.commandBar.expanded) {

            // Key 5 is left out here because its own case below zooms in.
            if (this.gameAction == Canvas.FIRE && this.keyCode != Canvas.KEY_NUM5) {
                this.mapView.onForeground();
            }

            switch (this.keyCode) {
            case -11:
                this.screen.back();
                break;

            case Canvas.KEY_NUM1:
                break;

            case Canvas.KEY_NUM3:
                this.mapView.centerOnScreen();
                break;

            case Canvas.KEY_NUM6:
                this.tracking.stop();
                this.mapView.panTo(step, 0, false);
                break;

            case Canvas.KEY_NUM2:
                this.tracking.stop();
                this.mapView.panTo(0, step, false);
                break;

            case Canvas.KEY_NUM8:
                this.tracking.stop();
                this.mapView.panTo(0, -step, false);
                break;

            case Canvas.KEY_NUM9:

                if (this.tracking.active) {
                    this.tracking.stop();
                } else {
                    this.tracking.start();
                }
                break;

            case Canvas.KEY_NUM0:
                this.tracking.pause();
                this.mapView.stepZoom(false);
                break;

            case Canvas.KEY_NUM7:
                this.mapView.toggleDisplay();
                break;

            case Canvas.KEY_NUM4:
                this.tracking.stop();
                this.mapView.panTo(-step, 0, false);
                break;

            case Canvas.KEY_NUM5:
                this.tracking.pause();
                this.mapView.stepZoom(true);
                break;

            case Canvas.KEY_STAR:
            case Canvas.KEY_POUND:
                this.screen.onKey(this.keyCode);
                break;

            default:

                // Direction keys are matched by game action and pass true to panTo, while numeric
                // keys pass false.
                switch (this.gameAction) {
                    case Canvas.UP:
                        this.tracking.stop();
                        this.mapView.panTo(0, step, true);
                        break;

                    case Canvas.LEFT:
                        this.tracking.stop();
                        this.mapView.panTo(-step, 0, true);
                        break;

                    case Canvas.RIGHT:
                        this.tracking.stop();
                        this.mapView.panTo(step, 0, true);
                        break;

                    case Canvas.DOWN:
                        this.tracking.stop();
                        this.mapView.panTo(0, -step, true);
                        break;

                    // In picking mode FIRE stores the cursor as nearPoint and shows screen 17.
                    // Otherwise it starts route input.
                    case Canvas.FIRE:

                        AppState state;
                        if ((state = AppState.getInstance()).pickingNearPoint) {
                            state.nearPoint = this.mapView.takeCursor(true);
                            this.screen.show(false, 17);
                        } else {
                            this.awaitingInput = true;
                        }
                        break;

                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * With the menu collapsed and no route input pending, a held key pans 2 units every 7 ms.
     * Otherwise each repeat waits 300 ms and moves 1 unit.
     */
    public final void run() {
        int step;
        long sleepTime;

        while (true) {
            step = 1;
            this.awaitKey();

            if (this.isInputIdle()) {
                sleepTime = 7L;
                step = 2;
            } else {
                sleepTime = 300L;
            }

            while (this.keyCode != 0) {
                final int press = this.presses;
                this.dispatchKey(step);

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }

                synchronized (this) {
                    // A count of 1 reaches 0 after one dispatch and ends the press. A count of -1
                    // goes to -2, -3 and so on, and stops only through clearKey. A press that came
                    // during the dispatch or the sleep keeps its count, so it is dispatched next.
                    if (press == this.presses) {
                        this.repeatCount--;
                    }

                    if (this.repeatCount == 0) {
                        this.keyCode = 0;
                        // also ends the wait condition in awaitKey: the release may go to another screen
                        this.gameAction = 0;
                    }
                }
            }
        }
    }

    private boolean isInputIdle() {
        return !this.awaitingInput && !this.commandBar.expanded;
    }
}
