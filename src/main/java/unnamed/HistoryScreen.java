package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Lists stored records. Open shows one record's details, confirm offers actions for it.
 */
public final class HistoryScreen extends BaseScreen implements PairFilter {

    private OverlayItem form;
    private ItemList list;
    private int mode; // to control flow of the form
    private RecordData[] entries;
    /**
     * Set on open, because the later steps replace the list rows and can no longer use the cursor
     * to find the record.
     */
    private int selectedIndex = -1;
    private Command openCommand;
    private Command confirmCommand;
    private Command deleteCommand;
    
    public HistoryScreen() {
        entries = app.createRoute();
        form = new OverlayItem("",Constants.X);
        list = new ItemList(true, Constants.al);
        // 0 is the record list, 1 the detail view, 2 the action menu. accept maps aY 8 to the
        // command of the current mode.
        mode = 0;

        // With no records there is only a placeholder row and selectCommand. openCommand and
        // deleteCommand stay null.
        if (entries == null || entries.length == 0) {
            form.setTitle(strings.get((short) 301));
            final TextBlock block = new TextBlock(strings.get((short) 390), null, Constants.x);
            
            list.append(block);
            form.setBody(list);
            form.addCommand(selectCommand);
        } else {
            form.setTitle(strings.get((short) 391));
            form.setBody(list);
            openCommand = new Command(strings.get((short) 392), Command.OK, 1);
            deleteCommand = new Command(strings.get((short) 124), Command.ITEM, 2);

            form.addCommand(openCommand);
            form.addCommand(deleteCommand);
            form.addCommand(backCommand);
            fillList();
        }
        form.setCommandListener(this);
        form.touchHandler = this;
    }

    /**
     * Row i shows entries[i], so list.cursor indexes entries while mode is 0.
     */
    private void fillList() {
        for (int i = 0; i < entries.length; i++) {
            TextBlock block = new TextBlock(null, new StringBuffer().append(entries[i].url).append("\n").append(entries[i].value).toString(), Constants.x);
            block.alignment = 3;
            list.append(block);
        }
    }

    public final Displayable buildScreen() {
        return form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // In mode 0, select exists only beside the placeholder, and it leaves the screen.
        if (command == selectCommand) {
            if (mode == 0) {
                router.navigate(index, false);
            } else {
                // The cases follow the three rows appended on confirm. Reorder both together.
                switch (list.cursor) {
                    case 0:
                        app2.setEndPoint(new GpsFix(entries[selectedIndex].name, entries[selectedIndex].value, entries[selectedIndex].version, entries[selectedIndex].flags, (short) 0));
                        // For id 5 the renderer is refreshed as well.
                        if (entries[selectedIndex].id == 5) {
                            app2.pollRenderer().refresh();
                        }
                        router.navigate(3, false);
                        return;
                    case 1:
                        app2.routeModel.moveTo(entries[selectedIndex].version, entries[selectedIndex].flags);
                        router.navigate(2, false);
                        return;
                    case 2:
                        GpsFix fix = new GpsFix(entries[selectedIndex].name, entries[selectedIndex].value, entries[selectedIndex].version, entries[selectedIndex].flags, (short) 0);
                        AppState.getInstance().centerPoint = fix;
                        router.navigate(6, false);
                        return;
                    default: break;
                }
            }
        } else {
            if (command == openCommand) {
                // Captured before clear, which discards the rows the cursor refers to.
                int para = list.cursor;
                selectedIndex = para;
                list.clear();
                mode++;
                TextBlock block = new TextBlock(new StringBuffer().append(entries[para].value).append("\n ").append(strings.get((short) 1)).append(": ").append(entries[para].note).toString(), null, Constants.x);
                                
                list.append(block);
                // A new command is made on every open. It is kept in a field so the comparison
                // below matches it.
                confirmCommand = new Command(strings.get((short) 261), Command.OK, 4);
                // backCommand stays attached through every mode.
                clearCommands();
                form.addCommand(confirmCommand);
            } else {
                if (command == backCommand) {
                    router.navigate(index, false);
                } else {
                    if (command == confirmCommand) {
                        list.clear();
                        mode++;
                        form.setTitle(strings.get((short) 416));
                        if (entries[selectedIndex].id == 5) {
                            TextBlock block = new TextBlock(null, strings.get((short) 121), Constants.x);
                            
                            block.alignment = 3;
                            list.append(block);
                        } else {
                            TextBlock block = new TextBlock(null, strings.get((short) 133), Constants.x);
                            
                            block.alignment = 3;
                            list.append(block);
                        }
                        TextBlock space = new TextBlock(null, strings.get((short) 135), Constants.x);
                        space.alignment = 3;
                        list.append(space);
                        TextBlock instr = new TextBlock(null, strings.get((short) 119), Constants.x);
                        instr.alignment = 3;
                        list.append(instr);
                        clearCommands();
                        form.addCommand(selectCommand);
                    } else if (command == deleteCommand) {
                        // Reachable only in mode 0, where the cursor still indexes entries. Screen
                        // 27 is shown after removal.
                        app.removeRecord(entries[list.cursor]);
                        router.navigate(27, false);
                    }
                }
            }
        }
    }

    // clearing the commands from screen
    public final void clearCommands() {
        form.removeCommand(selectCommand);
        form.removeCommand(openCommand);
        form.removeCommand(confirmCommand);
        form.removeCommand(deleteCommand);
    }

    public final void setIndex(int para) {
        index = 0;
    }
    
    @Override
    public final boolean accept(int aX, int aY) {
        if (aY != 8) {
            return false;
        }
        // Unmatched modes do nothing but still report the event as handled.
        switch (mode) {
            case 0:
                commandAction(openCommand, form);
                break;
            case 1:
                commandAction(confirmCommand, form);
                break;
            case 2:
                commandAction(selectCommand, form);
                break;
        }
        return true;
    }
}
