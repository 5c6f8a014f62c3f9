package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Main menu screen. It handles its own item selections, soft commands and dialog key answers. The
 * state field records which dialog is open, so handleKey can read the next key press correctly.
 */
public final class MainMenu
extends BaseScreen
implements CommandHandler, PairFilter {
    private OverlayItem menu2;
    private Command cmdSearch;
    private Command cmdAbout;
    private Command cmdExit;
    private Command cmdHelp;
    private Command cmdRoute;
    private Command cmdSettings;
    private TitledItem homeItem;
    private TitledItem routeItem;
    private TitledItem mapItem;
    private TitledItem searchItem;
    private TitledItem helpItem;
    private TitledItem aboutItem;
    private TitledItem exitItem;
    private int state;
    private boolean welcomeShown;

    public MainMenu() {
        this.menu2 = new OverlayItem(null, Constants.mainBackStyle);
        this.menu2.touchHandler = this;
        // Items are created in one order and added in another. Only the addItem calls below fix
        // their sequence in menu2.
        this.homeItem = this.createItem(strings.getString((short)32), strings.iconImage(0));
        this.routeItem = this.createItem(strings.getString((short)430), strings.iconImage(1));
        this.mapItem = this.createItem(strings.getString((short)35), strings.iconImage(3));
        this.searchItem = this.createItem(strings.getString((short)60), strings.iconImage(4));
        this.helpItem = this.createItem(strings.getString((short)178), strings.iconImage(8));
        this.aboutItem = this.createItem(strings.getString((short)94), strings.iconImage(5));
        this.exitItem = this.createItem(strings.getString((short)325), strings.iconImage(17));
        this.menu2.addChild(this.homeItem);
        this.menu2.addChild(this.searchItem);
        this.menu2.addChild(this.mapItem);
        this.menu2.addChild(this.helpItem);
        this.menu2.addChild(this.routeItem);
        this.menu2.addChild(this.aboutItem);
        this.menu2.addChild(this.exitItem);
        // Type 8 is Command.ITEM, and the third argument is the priority, so these commands run
        // from 1 to 9 in the order written.
        this.cmdSearch = new Command(strings.getString((short) 248), 8, 1);
        new Command(strings.getString((short)249), 8, 2);
        this.cmdRoute = new Command(strings.getString((short)309), 8, 4);
        this.cmdSettings = new Command(strings.getString((short)44), 8, 6);
        this.cmdAbout = new Command(strings.getString((short)118), 8, 7);
        this.cmdExit = new Command(strings.getString((short)132), 8, 8);
        this.cmdHelp = new Command(strings.getString((short)391), 8, 9);
        this.menu2.setCommandListener(this);
    }

    /**
     * Takes the new item back out of the shared Slots array and clears that slot, so the array
     * keeps no reference after the call.
     */
    private TitledItem createItem(String string, Image image) {
        int index = this.createItemIndex(string, image);
        Object[] array = Slots.slots;
        Object object = array[index];
        array[index] = null;
        return (TitledItem)object;
    }

    /**
     * Setting this as the handler routes a selection of the item to handleCommand.
     */
    private int createItemIndex(String string, Image image) {
        TitledItem titledItem;
        titledItem = new TitledItem(this.menu2, image, string, Constants.accentStyle2);
        titledItem.handler = this;
        // The list hands FIRE to the handler only with an item command, as in RoutePlannerScreen.
        titledItem.setItemCommand(selectCommand);
        return Slots.stash(titledItem);
    }

    private void addCommands() {
        this.menu2.addCommand(this.cmdSearch);
        this.menu2.addCommand(this.cmdRoute);
        this.menu2.addCommand(this.cmdSettings);
        this.menu2.addCommand(this.cmdAbout);
        this.menu2.addCommand(this.cmdExit);
        this.menu2.addCommand(this.cmdHelp);
        this.menu2.addCommand(this.exitCommand);
    }

    private void removeCommands() {
        this.menu2.removeCommand(this.cmdSearch);
        this.menu2.removeCommand(this.cmdRoute);
        this.menu2.removeCommand(this.cmdAbout);
        this.menu2.removeCommand(this.cmdExit);
        this.menu2.removeCommand(this.cmdHelp);
        this.menu2.removeCommand(this.cmdSettings);
        this.menu2.removeCommand(this.exitCommand);
    }

    /**
     * Returns null instead of the menu while the welcome dialog is showing.
     */
    public final Displayable buildScreen() {
        int index = this.buildMenu();
        Object[] array = Slots.slots;
        Object object = array[index];
        array[index] = null;
        return (Displayable)object;
    }

    private final int buildMenu() {
        Object object;
        // The task worker start (kept if already running) and the pending push check run on every
        // build, not only the first.
        app2.menu.startWorker();
        SmsSender.getInstance().checkPendingPush();
        if (this.showWelcome()) {
            object = null;
        } else {
            // Removing and then re-adding leaves menu2 with exactly this command set after every
            // build.
            this.removeCommands();
            this.addCommands();
            object = this.menu2;
        }
        return Slots.stash(object);
    }

    /**
     * Quit and search set state before opening their dialog, so the answer key that reaches
     * handleKey is read against that state.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            this.state = 5;
            router.showMessage(strings.getString((short) 139), strings.getString((short) 38), 3);
        } else if (command == this.cmdAbout) {
            StringBuffer stringBuffer = new StringBuffer(100);
            stringBuffer.append("Acme Navigator");
            stringBuffer.append("\n");
            stringBuffer.append("6.3.21");
            stringBuffer.append("\n");
            stringBuffer.append("Northwind Maps Ltd");
            stringBuffer.append("\n");
            stringBuffer.append(strings.getString((short) 324));
            stringBuffer.append(": ");
            stringBuffer.append("Sony-Ericsson/K800i");
            stringBuffer.append("\n");
            stringBuffer.append("2006-08-30 15:53");
            stringBuffer.append("\n");
            router.showAlert(strings.getString((short) 118), stringBuffer.toString());
        } else if (command == this.cmdSearch) {
            this.state = 3;
            router.showPortalNotice();
        } else if (command == this.cmdRoute) {
            router.showScreen(22, true);
        } else if (command == this.cmdSettings) {
            router.showScreen(19, true);
        } else if (command == this.cmdExit) {
            app2.retryCount = 0;
            router.showScreen(26, true);
        } else if (command == this.cmdHelp) {
            router.showScreen(27, true);
        }
    }

    /**
     * The action depends on both the button and the current state. State 1 (welcome): button 0
     * opens a second dialog and moves to state 2. Button 1 queues a task and stays in state 1.
     * State 2: button 0 repeats a dialog, button 1 exits, button 2 opens screen 20. State 3:
     * button 2 returns the result of openExtension. State 5: button 0 exits, button 1 drops back to
     * state 0. Any other pair returns true and leaves state unchanged.
     */
    public final boolean handleKey(int button) {
        boolean result = true;
        switch (button) {
            case 0: {
                switch (this.state) {
                    case 1: {
                        router.showMessage(strings.getString((short)114), strings.getString((short)318) + strings.getString((short)261) + " ?", 3);
                        this.state = 2;
                        return false;
                    }
                    case 2: {
                        router.showMessage(strings.getString((short)114), strings.getString((short)115), 4);
                        return false;
                    }
                    case 5: {
                        router.exit();
                        result = false;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.state) {
                    case 1: {
                        // State stays 1 here, so the welcome dialog keeps handling keys.
                        TaskScheduler.getInstance().enqueue(new TaskEvent(strings.getString((short) 40), 31, 5));
                        return true;
                    }
                    case 2: {
                        router.exit();
                        result = false;
                        break;
                    }
                    case 5: {
                        this.state = 0;
                    }
                }
                break;
            }
            case 2: {
                switch (this.state) {
                    case 2: {
                        router.showScreen(20, true);
                        this.state = 0;
                        result = false;
                        break;
                    }
                    case 3: {
                        this.state = 0;
                        result = router.openExtension();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shows the welcome dialog at most once per instance, and only while no account is set. It
     * sets state 1 so that handleKey treats the next key as the dialog's answer.
     */
    private boolean showWelcome() {
        if (!this.welcomeShown && app2.apiKey == null) {
            this.welcomeShown = true;
            this.state = 1;
            router.showMessage(strings.getString((short) 4), strings.getString((short) 39), 3);
            return true;
        }
        return false;
    }

    /**
     * Items are matched by identity. The exit item ends the midlet at once, with no confirmation
     * dialog, unlike the quit command (exitCommand).
     */
    public final void handleCommand(Command command, BaseText tabSegment) {
        if (tabSegment == this.routeItem) {
            router.showScreen(1, true);
        } else if (tabSegment == this.homeItem) {
            router.showScreen(8, true);
        } else if (tabSegment == this.mapItem) {
            router.showScreen(2, true);
        } else if (tabSegment == this.searchItem) {
            router.showScreen(3, true);
        } else if (tabSegment == this.aboutItem) {
            router.showScreen(4, true);
        } else if (tabSegment == this.helpItem) {
            router.showScreen(17, true);
        } else if (tabSegment == this.exitItem) {
            router.exit();
        }
    }

    /**
     * Rejects every pair.
     */
    public final boolean accept(int first, int second) {
        return false;
    }
}
