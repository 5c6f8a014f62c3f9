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
        this.menu2 = new OverlayItem(null, Constants.MENU_STYLE);
        this.menu2.handler = this;
        // Items are created in one order and added in another. Only the addItem calls below fix
        // their sequence in menu2.
        this.homeItem = this.createItem(strings.getText((short)32), strings.getIcon(0));
        this.routeItem = this.createItem(strings.getText((short)430), strings.getIcon(1));
        this.mapItem = this.createItem(strings.getText((short)35), strings.getIcon(3));
        this.searchItem = this.createItem(strings.getText((short)60), strings.getIcon(4));
        this.helpItem = this.createItem(strings.getText((short)178), strings.getIcon(8));
        this.aboutItem = this.createItem(strings.getText((short)94), strings.getIcon(5));
        this.exitItem = this.createItem(strings.getText((short)325), strings.getIcon(17));
        this.menu2.addItem(this.homeItem);
        this.menu2.addItem(this.searchItem);
        this.menu2.addItem(this.mapItem);
        this.menu2.addItem(this.helpItem);
        this.menu2.addItem(this.routeItem);
        this.menu2.addItem(this.aboutItem);
        this.menu2.addItem(this.exitItem);
        // Type 8 is Command.ITEM, and the third argument is the priority, so these commands run
        // from 1 to 9 in the order written.
        this.cmdSearch = new Command(strings.getText((short) 248), 8, 1);
        new Command(strings.getText((short)249), 8, 2);
        this.cmdRoute = new Command(strings.getText((short)309), 8, 4);
        this.cmdSettings = new Command(strings.getText((short)44), 8, 6);
        this.cmdAbout = new Command(strings.getText((short)118), 8, 7);
        this.cmdExit = new Command(strings.getText((short)132), 8, 8);
        this.cmdHelp = new Command(strings.getText((short)391), 8, 9);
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
        titledItem = new TitledItem(this.menu2, image, string, Constants.ITEM_STYLE);
        titledItem.handler = this;
        titledItem.setFontProvider(this.fontProvider);
        return Slots.stash(titledItem);
    }

    private void addCommands() {
        this.menu2.addCommand(this.cmdSearch);
        this.menu2.addCommand(this.cmdRoute);
        this.menu2.addCommand(this.cmdSettings);
        this.menu2.addCommand(this.cmdAbout);
        this.menu2.addCommand(this.cmdExit);
        this.menu2.addCommand(this.cmdHelp);
        this.menu2.addCommand(this.quitCommand);
    }

    private void removeCommands() {
        this.menu2.removeCommand(this.cmdSearch);
        this.menu2.removeCommand(this.cmdRoute);
        this.menu2.removeCommand(this.cmdAbout);
        this.menu2.removeCommand(this.cmdExit);
        this.menu2.removeCommand(this.cmdHelp);
        this.menu2.removeCommand(this.cmdSettings);
        this.menu2.removeCommand(this.quitCommand);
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
        // Refresh and the pending push check run on every build, not only the first.
        app2.context.refresh();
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
        if (command == this.quitCommand) {
            this.state = 5;
            controller.showDialog(strings.getText((short) 139), strings.getText((short) 38), 3);
        } else if (command == this.cmdAbout) {
            StringBuffer stringBuffer = new StringBuffer(100);
            stringBuffer.append("Acme Navigator");
            stringBuffer.append("\n");
            stringBuffer.append("6.3.21");
            stringBuffer.append("\n");
            stringBuffer.append("Northwind Maps Ltd");
            stringBuffer.append("\n");
            stringBuffer.append(strings.getText((short) 324));
            stringBuffer.append(": ");
            stringBuffer.append("Sony-Ericsson/K800i");
            stringBuffer.append("\n");
            stringBuffer.append("2006-08-30 15:53");
            stringBuffer.append("\n");
            controller.showMessage(strings.getText((short) 118), stringBuffer.toString());
        } else if (command == this.cmdSearch) {
            this.state = 3;
            controller.showOptions();
        } else if (command == this.cmdRoute) {
            controller.showScreen(22, true);
        } else if (command == this.cmdSettings) {
            controller.showScreen(19, true);
        } else if (command == this.cmdExit) {
            controller.showScreen(26, true);
        } else if (command == this.cmdHelp) {
            controller.showScreen(27, true);
        }
    }

    /**
     * The action depends on both the button and the current state. State 1 (welcome): button 0
     * opens a second dialog and moves to state 2. Button 1 queues a task and stays in state 1.
     * State 2: button 0 repeats a dialog, button 1 exits, button 2 opens screen 20. State 3:
     * button 2 returns the result of applyOptions. State 5: button 0 exits, button 1 drops back to
     * state 0. Any other pair returns true and leaves state unchanged.
     */
    public final boolean handleKey(int button) {
        boolean result = true;
        switch (button) {
            case 0: {
                switch (this.state) {
                    case 1: {
                        controller.showDialog(strings.getText((short)114), strings.getText((short)318) + strings.getText((short)261) + " ?", 3);
                        this.state = 2;
                        return false;
                    }
                    case 2: {
                        controller.showDialog(strings.getText((short)114), strings.getText((short)115), 4);
                        return false;
                    }
                    case 5: {
                        controller.exit();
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
                        TaskQueue.getInstance().enqueue(new TaskEvent(strings.getText((short) 40), 31, 5));
                        return true;
                    }
                    case 2: {
                        controller.exit();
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
                        controller.showScreen(20, true);
                        this.state = 0;
                        result = false;
                        break;
                    }
                    case 3: {
                        this.state = 0;
                        result = controller.applyOptions();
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
        if (!this.welcomeShown && app2.account == null) {
            this.welcomeShown = true;
            this.state = 1;
            controller.showDialog(strings.getText((short) 4), strings.getText((short) 39), 3);
            return true;
        }
        return false;
    }

    /**
     * Items are matched by identity. The exit item ends the midlet at once, with no confirmation
     * dialog, unlike quitCommand.
     */
    public final void handleCommand(Command command, BaseText tabSegment) {
        if (tabSegment == this.routeItem) {
            controller.showScreen(1, true);
        } else if (tabSegment == this.homeItem) {
            controller.showScreen(8, true);
        } else if (tabSegment == this.mapItem) {
            controller.showScreen(2, true);
        } else if (tabSegment == this.searchItem) {
            controller.showScreen(3, true);
        } else if (tabSegment == this.aboutItem) {
            controller.showScreen(4, true);
        } else if (tabSegment == this.helpItem) {
            controller.showScreen(17, true);
        } else if (tabSegment == this.exitItem) {
            app2.midlet.exit();
        }
    }

    /**
     * Rejects every pair.
     */
    public final boolean accept(int first, int second) {
        return false;
    }
}
