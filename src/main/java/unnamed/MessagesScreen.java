/*
 * Runs one form through three modes over the user messages that RmsStorage loads at construction:
 * a list of senders and descriptions, then the chosen record's detail text, then a menu of three
 * actions. Each step clears the list and the commands, adds the rows and command for the next
 * mode, and counts mode up. The row chosen in mode 0 is kept in selectedIndex for the later steps.
 * commandAction performs every transition, and accept turns FIRE into the command of the current
 * mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the places received by SMS. Open shows one record's details, continue offers actions for it.
 */
public final class MessagesScreen extends BaseScreen implements PairFilter {

    private OverlayScreen form;
    private ItemList list;
    private int mode; // to control flow of the form
    /**
     * Loaded once, in the constructor; delete removes a record from storage but not from this
     * array.
     */
    private ReceivedMessage[] entries;
    /**
     * Set on open from the list selection, and read in modes 1 and 2 after the list has been
     * replaced.
     */
    private int selectedIndex = -1;
    private Command openCommand;
    private Command continueCommand;
    private Command deleteCommand;
    
    public MessagesScreen() {
        entries = RmsStorage.getInstance().loadUserMessages();
        form = new OverlayScreen("",Constants.noticeStyle);
        list = new ItemList(true, Constants.buttonAltStyle);
        // 0 is the record list, 1 the detail view, 2 the action menu. accept maps FIRE to the
        // command of the current mode.
        mode = 0;

        // Null and empty both get the notice form, where only selectCommand is added and
        // openCommand stays null, which accept checks.
        if (entries == null || entries.length == 0) {
            form.setTitle(strings.getString((short) 301));
            final TextBlock block = new TextBlock(null, strings.getString((short) 390), Constants.hintFillStyle);
            
            list.add(block);
            form.addChild(list);
            form.addCommand(selectCommand);
        } else {
            form.setTitle(strings.getString((short) 391));
            form.addChild(list);
            // Back is added only in this branch, and clearCommands never removes it, so it stays
            // available in modes 1 and 2.
            openCommand = new Command(strings.getString((short) 392), Command.OK, 1);
            deleteCommand = new Command(strings.getString((short) 124), Command.ITEM, 2);

            form.addCommand(openCommand);
            form.addCommand(deleteCommand);
            form.addCommand(backCommand);
            fillList();
        }
        form.setCommandListener(this);
        form.keyFilter = this;
    }

    /**
     * Row i shows entries[i], so list.selectedIndex indexes entries while mode is 0.
     */
    private void fillList() {
        for (int i = 0; i < entries.length; i++) {
            TextBlock block = new TextBlock(null, new StringBuffer().append(entries[i].sender).append("\n").append(entries[i].description).toString(), Constants.hintFillStyle);
            block.mode = 3;
            list.add(block);
        }
    }

    /**
     * Always the same form, so mode and list contents carry over between shows.
     */
    public final Displayable buildScreen() {
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            // Select exists in mode 0 only on the notice form, so it just routes to index.
            if (mode == 0) {
                router.showScreen(index, false);
            } else {
                // The cases follow the three rows appended on continue. Reorder both together.
                switch (list.selectedIndex) {
                    case 0:
                        // Sets the end point from the record, asks the route follower to reroute
                        // for kind 5 records, then opens screen 3.
                        app2.setEndPoint(new GpsFix(entries[selectedIndex].name, entries[selectedIndex].description, entries[selectedIndex].latitude, entries[selectedIndex].longitude, (short) 0));
                        if (entries[selectedIndex].kind == 5) {
                            app2.getRouteFollower().requestReroute();
                        }
                        router.showScreen(3, false);
                        return;
                    case 1:
                        app2.routeModel.moveTo(entries[selectedIndex].latitude, entries[selectedIndex].longitude);
                        router.showScreen(2, false);
                        return;
                    case 2:
                        GpsFix fix = new GpsFix(entries[selectedIndex].name, entries[selectedIndex].description, entries[selectedIndex].latitude, entries[selectedIndex].longitude, (short) 0);
                        AppState.getInstance().editedPoint = fix;
                        router.showScreen(6, true);
                        return;
                    default: break;
                }
            }
        } else {
            if (command == openCommand) {
                // The selection is read before clear empties the list.
                int selected = list.selectedIndex;
                selectedIndex = selected;
                list.clear();
                mode++;
                TextBlock block = new TextBlock(null, new StringBuffer().append(entries[selected].description).append("\n ").append(strings.getString((short) 1)).append(": ").append(entries[selected].text).toString(), Constants.hintFillStyle);
                                
                list.add(block);
                // A new continue command is built on every open.
                continueCommand = new Command(strings.getString((short) 261), Command.OK, 4);
                // clearCommands runs before continue is added, so continue survives this step.
                clearCommands();
                form.addCommand(continueCommand);
            } else {
                if (command == backCommand) {
                    router.showScreen(index, false);
                } else {
                    if (command == continueCommand) {
                        list.clear();
                        mode++;
                        form.setTitle(strings.getString((short) 416));
                        // Kind 5 records get string 121 as the first row and others get 133; both
                        // lead to case 0 in the select branch.
                        if (entries[selectedIndex].kind == 5) {
                            TextBlock block = new TextBlock(null, strings.getString((short) 121), Constants.hintFillStyle);
                            
                            block.mode = 3;
                            list.add(block);
                        } else {
                            TextBlock block = new TextBlock(null, strings.getString((short) 133), Constants.hintFillStyle);
                            
                            block.mode = 3;
                            list.add(block);
                        }
                        TextBlock mapRow = new TextBlock(null, strings.getString((short) 135), Constants.hintFillStyle);
                        mapRow.mode = 3;
                        list.add(mapRow);
                        TextBlock favoriteRow = new TextBlock(null, strings.getString((short) 119), Constants.hintFillStyle);
                        favoriteRow.mode = 3;
                        list.add(favoriteRow);
                        clearCommands();
                        form.addCommand(selectCommand);
                    } else if (command == deleteCommand) {
                        // Indexes entries with the current list selection, which lines up with
                        // entries only in mode 0, the only mode with delete. Neither the list nor
                        // entries changes before the router shows screen 27.
                        RmsStorage.getInstance().deleteUserMessage(entries[list.selectedIndex]);
                        router.showScreen(27, false);
                    }
                }
            }
        }
    }

    // clearing the commands from screen
    public final void clearCommands() {
        form.removeCommand(selectCommand);
        form.removeCommand(openCommand);
        form.removeCommand(continueCommand);
        form.removeCommand(deleteCommand);
    }

    public final void setIndex(int id) {
        // index becomes 0 whatever id is passed; select in mode 0 and back both route there.
        index = 0;
    }
    
    public final boolean accept(int keyCode, int gameAction) {
        if (gameAction != Canvas.FIRE) {
            return false;
        }
        // Unmatched modes do nothing but still report the event as handled. With no records mode 0
        // has only the placeholder and selectCommand, which FIRE takes.
        switch (mode) {
            case 0:
                commandAction(openCommand != null ? openCommand : selectCommand, form);
                break;
            case 1:
                commandAction(continueCommand, form);
                break;
            case 2:
                commandAction(selectCommand, form);
                break;
        }
        return true;
    }
}
