package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A popup list view of commands. Handles the
 * soft keys, and the list keys when visible.
 */
public final class CommandBar {
    private final KeyController owner;
    private final int height;
    private final int width;
    private final ObjectList commands;
    private final CommandListView listView;
    private final Font font;
    private final String leftLabel;
    private final String rightLabel;
    private final int barHeight;
    private final int barTop;
    public boolean expanded;
    private int listWidth;
    private int listTop;


    /**
     * The bar sits at the bottom, with 2 pixels above and below the font. For example, a 20 pixel
     * font on a 320 pixel screen gives a 24 pixel bar starting at 296.
     */
    public CommandBar(KeyController owner, int width, int height) {
        this.owner = owner;
        this.height = height;
        this.width = width;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        leftLabel = "Zvolit";
        rightLabel = "Zrušit";
        barHeight = font.getHeight() + 4;
        barTop = this.height - barHeight;

        commands = new ObjectList();
        listView = new CommandListView();
    }


    /**
     * Inserts before the first command with a higher priority value. The list stays sorted by
     * ascending priority, and equal priorities keep arrival order. commands and listView must stay
     * index-aligned, because selectedIndex is used to look up the command.
     */
    public final void addCommand(Command command) {
        int priority = command.getPriority();
        TextBlock labelElement = new TextBlock(null, command.getLabel(),
                                                    3,
                                                    Constants.toggleStyle);
        if (commands.size != 0) {
            Command[] list = (Command[])commands.toArray(new Command[commands.size]);
            boolean added = false;
            for (int i = 0; i < list.length; i++) {
                Command other = list[i];
                if (other.getPriority() > priority) {
                    commands.insert(i, command);
                    listView.insert(i, labelElement);
                    added = true;
                    break;
                }
            }
            if (!added) {
                commands.add(command);
                listView.add(labelElement);
            }
        } else {
            commands.add(command);
            listView.add(labelElement);
        }
    }


    /**
     * Removes from both lists at the same index. An unknown command is ignored.
     */
    public final void removeCommand(Command command) {
        int index = commands.indexOf(command);
        if (index != -1) {
            listView.remove(index);
            commands.remove(command);
        }
    }


    /**
     * The list is three quarters of the width wide, for example 180 on a 240 wide screen. When
     * list plus bar fit on screen, the offset puts the list just above the bar. Otherwise it
     * starts at barTop with no offset.
     */
    public final void layout() {
        if (expanded) {
            listWidth = width * 3 / 4;
            int listViewHeight = listView.measureHeight(listWidth, listWidth);
            if (listViewHeight + barHeight > height) {
                listView.setPosition(0, barTop);
                listTop = 0;
            } else {
                listTop = height - (listViewHeight + barHeight);
            }
        }
    }


    public final void paint(Graphics g) {
        if (expanded) {
            g.setClip(0, 0, width, height);

            // Paint the commands list.
            listView.paint(0, listTop, 0, listWidth, g);
            g.setClip(0, 0, width, height);

            // Paint the command bar.
            g.setColor(MapCanvas.accentColor);
            g.fillRect(0, barTop, width, height);

            g.setColor(MapCanvas.textColor);
            g.setFont(font);
            g.drawString(leftLabel, 3, barTop + 3, Graphics.TOP | Graphics.LEFT);
            g.drawString(rightLabel, width - 3, barTop + 3, Graphics.TOP | Graphics.RIGHT);
        }
    }


    /** Handle command bar specific keys.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        // -6 acts as select, matching leftLabel. -7 acts as cancel, matching rightLabel. -11 only
        // closes an open list.
        if (keyCode == -6) {
            // While collapsed with commands, the first press only opens the list. Any other press
            // runs the selected command and collapses; with no commands the key is not handled.
            if (!expanded && commands.size > 0) {
                // Show the list.
                expanded = true;
                layout();
                return true;
            } else if (commands.size > 0) {
                // Quick command or list select.
                int current = listView.selectedIndex;
                Command command = (Command)commands.get(current);
                owner.handleCommand(command);
                expanded = false;
                return true;
            }
        }
        if (keyCode == -7) {
            if (expanded) {
                expanded = false;
                return true;
            } else {
                // While collapsed, cancel goes to the owner as its back command.
                owner.handleCommand(owner.backCommand);
                return true;
            }
        }
        if (keyCode == -11) {
            if (expanded) {
                expanded = false;
                return true;
            }
        } else if (expanded) {
            // FIRE runs the focused entry. Every other key goes to the list only while it is
            // expanded. When collapsed, false is returned so the caller handles the key.
            if (gameAction == Canvas.FIRE) {
                // Select focused entry directly.
                int index = listView.selectedIndex;
                Command command = (Command)commands.get(index);
                owner.handleCommand(command);
                expanded = false;
                return true;
            } else {
                return listView.handleKey(keyCode, gameAction);
            }
        }
        return false;
    }

}
