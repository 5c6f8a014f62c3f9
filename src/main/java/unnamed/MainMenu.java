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
    private OverlayScreen form;
    private Command cmdExtend;
    private Command cmdAbout;
    private Command cmdSend;
    private Command cmdMessages;
    private Command cmdServices;
    private Command cmdGpsStatus;
    private TitledItem searchItem;
    private TitledItem favoritesItem;
    private TitledItem mapItem;
    private TitledItem routePlannerItem;
    private TitledItem nearbyItem;
    private TitledItem settingsItem;
    private TitledItem exitItem;
    private int state;
    private boolean welcomeShown;

    public MainMenu() {
        this.form = new OverlayScreen(null, Constants.mainBackStyle);
        this.form.keyFilter = this;
        // Items are created in one order and added in another. Only the addItem calls below fix
        // their sequence in form.
        this.searchItem = this.createItem(strings.getString((short)32), strings.iconImage(0));
        this.favoritesItem = this.createItem(strings.getString((short)430), strings.iconImage(1));
        this.mapItem = this.createItem(strings.getString((short)35), strings.iconImage(3));
        this.routePlannerItem = this.createItem(strings.getString((short)60), strings.iconImage(4));
        this.nearbyItem = this.createItem(strings.getString((short)178), strings.iconImage(8));
        this.settingsItem = this.createItem(strings.getString((short)94), strings.iconImage(5));
        this.exitItem = this.createItem(strings.getString((short)325), strings.iconImage(17));
        this.form.addChild(this.searchItem);
        this.form.addChild(this.routePlannerItem);
        this.form.addChild(this.mapItem);
        this.form.addChild(this.nearbyItem);
        this.form.addChild(this.favoritesItem);
        this.form.addChild(this.settingsItem);
        this.form.addChild(this.exitItem);
        // The third argument is the priority, so these commands run from 1 to 9 in the order
        // written.
        this.cmdExtend = new Command(strings.getString((short) 248), Command.ITEM, 1);
        new Command(strings.getString((short)249), Command.ITEM, 2);
        this.cmdServices = new Command(strings.getString((short)309), Command.ITEM, 4);
        this.cmdGpsStatus = new Command(strings.getString((short)44), Command.ITEM, 6);
        this.cmdAbout = new Command(strings.getString((short)118), Command.ITEM, 7);
        this.cmdSend = new Command(strings.getString((short)132), Command.ITEM, 8);
        this.cmdMessages = new Command(strings.getString((short)391), Command.ITEM, 9);
        this.form.setCommandListener(this);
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
        titledItem = new TitledItem(this.form, image, string, Constants.accentStyle2);
        titledItem.handler = this;
        // The list hands FIRE to the handler only with an item command, as in RoutePlannerScreen.
        titledItem.setItemCommand(selectCommand);
        return Slots.stash(titledItem);
    }

    private void addCommands() {
        this.form.addCommand(this.cmdExtend);
        this.form.addCommand(this.cmdServices);
        this.form.addCommand(this.cmdGpsStatus);
        this.form.addCommand(this.cmdAbout);
        this.form.addCommand(this.cmdSend);
        this.form.addCommand(this.cmdMessages);
        this.form.addCommand(this.exitCommand);
    }

    private void removeCommands() {
        this.form.removeCommand(this.cmdExtend);
        this.form.removeCommand(this.cmdServices);
        this.form.removeCommand(this.cmdAbout);
        this.form.removeCommand(this.cmdSend);
        this.form.removeCommand(this.cmdMessages);
        this.form.removeCommand(this.cmdGpsStatus);
        this.form.removeCommand(this.exitCommand);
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
        app2.tasks.startWorker();
        SmsSender.getInstance().checkPendingPush();
        if (this.showWelcome()) {
            object = null;
        } else {
            // Removing and then re-adding leaves form with exactly this command set after every
            // build.
            this.removeCommands();
            this.addCommands();
            object = this.form;
        }
        return Slots.stash(object);
    }

    /**
     * Quit and extend set state before opening their dialog, so the answer key that reaches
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
        } else if (command == this.cmdExtend) {
            this.state = 3;
            router.showPortalNotice();
        } else if (command == this.cmdServices) {
            router.showScreen(22, true);
        } else if (command == this.cmdGpsStatus) {
            router.showScreen(19, true);
        } else if (command == this.cmdSend) {
            app2.returnScreen = 0;
            router.showScreen(26, true);
        } else if (command == this.cmdMessages) {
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
                        StatusQueue.getInstance().enqueue(new StatusMessage(strings.getString((short) 40), 31, 5));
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
        if (!this.welcomeShown && app2.gpsDeviceUrl == null) {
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
    public final void handleCommand(Command command, BaseText item) {
        if (item == this.favoritesItem) {
            router.showScreen(1, true);
        } else if (item == this.searchItem) {
            router.showScreen(8, true);
        } else if (item == this.mapItem) {
            router.showScreen(2, true);
        } else if (item == this.routePlannerItem) {
            router.showScreen(3, true);
        } else if (item == this.settingsItem) {
            router.showScreen(4, true);
        } else if (item == this.nearbyItem) {
            router.showScreen(17, true);
        } else if (item == this.exitItem) {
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
