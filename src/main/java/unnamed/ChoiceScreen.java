package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A screen that shows a list of choices.
 */
public class ChoiceScreen extends Screen {

    /**
     * The default selection command.
     */
    public static final Command SELECT_COMMAND = new Command("Zvolit", Command.ITEM, 10);

    /**
     * The selection command for this screen.
     */
    private Command selectCommand = SELECT_COMMAND;

    /**
     * The type of choice.
     */
    private int choiceType;

    /**
     * The list of items displayed by this screen.
     */
    private ChoiceList choiceGroup;

    /**
     * The titles to show for items that have an image.
     */
    private ObjectList titleTexts;

    /**
     * Whether item texts are shown as the screen title.
     */
    private boolean hasTitles;

    /**
     * Creates a new <code>ChoiceScreen</code> with the specified properties.
     *
     * @param title The title to display.
     * @param choiceType The type of choice to display.
     * @param theme The theme to display with.
     * @see Screen
     */
    public ChoiceScreen(String title, int choiceType, ListTheme theme) {
        // Empty arrays make the list start with no items, so the select command or panel is first
        // set up by the first append.
        this(title, choiceType, new String[0], new Image[0], theme);
    }

    /**
     * Creates a new <code>ChoiceScreen</code> with the specified properties.
     *
     * @param title The title to display.
     * @param choiceType The type of choice to display.
     * @param texts The item texts to use.
     * @param images The item images to use.
     * @param theme The theme to display with.
     * @see Screen
     */
    public ChoiceScreen(String title, int choiceType, String[] texts, Image[] images, ListTheme theme) {
        super(title, theme, false);
        this.choiceType = choiceType;
        choiceGroup = new ChoiceList(null, this.choiceType, texts, images, theme, true);
        // The list reports to this screen and is also its content, so getSize reads the same items
        // as choiceGroup.
        choiceGroup.markerVisible = true;
        choiceGroup.screen = this;
        content = choiceGroup;
    }

    /**
     * Returns the number of items in the content.
     *
     * @return The item count.
     */
    public final int getSize() {
        return content.size();
    }

    /**
     * Returns the text of the specified item.
     *
     * @param index The item index to lookup.
     * @return The text of the item.
     */
    public final String getItemText(int index) {
        return choiceGroup.getItemText(index);
    }

    /**
     * Returns the image of the specified item.
     *
     * @param index The item index to lookup.
     * @return The image of the item.
     */
    public final Image getItemImage(int index) {
        return choiceGroup.getItemImage(index);
    }

    /**
     * Appends the specified item to the end of the list. Returns the index of the item.
     *
     * @param text The item text.
     * @param image The item image.
     * @return The item index.
     */
    public final int append(String text, Image image) {
        return appendItem(text, image, null);
    }

    /**
     * Appends the specified item to the end of the list and returns the index of the item.
     *
     * @param text The item text.
     * @param image The item image.
     * @param theme The item theme.
     * @return The item index.
     */
    public final int appendItem(String text, Image image, ListTheme theme) {
        // In title mode an item with both image and text is stored image-only and its text goes to
        // titleTexts. Any other item gets "" so titleTexts indices stay in step with the list.
        if (hasTitles) {
            if (image != null && text != null) {
                titleTexts.add(text);
                text = null;
                // Clears the title when the first title text is stored.
                if (titleTexts.size == 1) {
                    setTitle(null);
                }
            } else {
                titleTexts.add("");
            }
        }
        int result;
        // Index 0 means the list was empty before this append. Implicit lists with a select
        // command get the command; all others attach the list panel. deleteItem and clearItems
        // undo this when the list empties.
        if ((result = choiceGroup.append(text, image, theme)) == 0) {
            if (choiceType == Choice.IMPLICIT && selectCommand != null) {
                addCommand(selectCommand);
            } else {
                attachPanel(choiceGroup);
            }
        }
        return result;
    }

    /**
     * Inserts the specified item into the list.
     *
     * @param index The index to insert at.
     * @param text The item text.
     * @param image The item image.
     * @param theme The item theme.
     */
    public final void insertItem(int index, String text, Image image, ListTheme theme) {
        // In title mode the title goes to titleTexts at the same index, as in appendItem.
        if (hasTitles) {
            if (image != null && text != null) {
                titleTexts.insert(index, text);
                text = null;
                if (titleTexts.size == 1) {
                    setTitle(null);
                }
            } else {
                titleTexts.insert(index, "");
            }
        }
        choiceGroup.insert(index, text, image, theme);
    }

    /**
     * Sets the item to the specified values.
     *
     * @param index The index to modify.
     * @param text The item text.
     * @param image The item image.
     * @param theme The item theme.
     */
    public final void setItem(int index, String text, Image image, ListTheme theme) {
        choiceGroup.setItem(index, text, image, theme);
    }

    /**
     * Deletes the item at the specified index.
     *
     * @param index The index to delete.
     */
    public final void deleteItem(int index) {
        // The title is removed before the item so both lists drop the same index.
        if (hasTitles) {
            titleTexts.removeAt(index);
        }
        choiceGroup.delete(index);
        if (choiceGroup.size() == 0) {
            if (choiceType == Choice.IMPLICIT && selectCommand != null) {
                super.removeCommand(selectCommand);
            } else {
                detachPanel(choiceGroup);
            }
        }
    }

    /**
     * Deletes all items in the list.
     */
    public final void clearItems() {
        if (hasTitles) {
            titleTexts.clear();
        }
        choiceGroup.deleteAll();
        // Runs even when the list was already empty.
        if (choiceType == Choice.IMPLICIT && selectCommand != null) {
            super.removeCommand(selectCommand);
        } else {
            detachPanel(choiceGroup);
        }
    }

    /**
     * Returns the selected index.
     *
     * @return The selected index.
     */
    public final int getSelectedIndex() {
        return choiceGroup.getSelectedIndex();
    }

    /**
     * Flags the item state.
     *
     * @param index The index of the item.
     * @param selected <code>true</code> to set the item selected.
     */
    public final void setItemSelected(int index, boolean selected) {
        choiceGroup.setItemSelected(index, selected);
    }

    /**
     * Removes the specified command.
     *
     * @param command The command to remove.
     */
    public final void removeCommand(Command command) {
        // Forgetting the select command stops appendItem and setSelectCommand from adding it back.
        if (command == selectCommand) {
            selectCommand = null;
        }
        super.removeCommand(command);
    }

    /**
     * Sets the selection command.
     *
     * @param command The command to set.
     */
    public final void setSelectCommand(Command command) {
        // Other choice types ignore this call.
        if (choiceType == Choice.IMPLICIT) {
            if (selectCommand != null) {
                super.removeCommand(selectCommand);
            }
            selectCommand = command;
            // As in appendItem, the command is shown only while the list has items.
            if (choiceGroup.size() > 0) {
                addCommand(command);
            }
            choiceGroup.selectCommand = command;
        }
    }

    /**
     * Applies the specified theme to the screen.
     *
     * @param theme The theme to apply.
     */
    public final void setScreenData(ListTheme theme) {
        super.setScreenData(theme);
        Boolean flag;
        // A missing flag leaves title mode unchanged.
        if ((flag = theme.getFlag(37)) != null) {
            hasTitles = flag.booleanValue();
            // Titles are built only the first time title mode is enabled. Turning it off and on
            // again keeps the existing titleTexts.
            if (hasTitles && titleTexts == null) {
                titleTexts = new ObjectList();
                BaseText[] items = choiceGroup.getItems();
                for (int i = 0; i < items.length; i++) {
                    CheckableItem item;
                    String text;
                    // Existing item texts move into titleTexts and are blanked in the rows. The
                    // first item's text becomes the screen title.
                    if ((text = (item = (CheckableItem) items[i]).text) != null) {
                        item.setText((String) null);
                        titleTexts.add(text);
                        if (i == 0) {
                            setTitle(text);
                        }
                    } else {
                        titleTexts.add("");
                    }
                }
            }
        }
    }

    /**
     * Called when a key is pressed.
     *
     * @param keyCode The key code.
     * @param gameAction The action to perform.
     * @return <code>true</code> if the list handled the key.
     */
    public boolean handleGameAction(int keyCode, int gameAction) {
        boolean handled;
        int index;
        // The title follows the selection only when the list handled the key and something is
        // selected. -1 means no selection.
        if ((handled = choiceGroup.handleKey(keyCode, gameAction)) && hasTitles && (index = choiceGroup.getSelectedIndex()) != -1) {
            setTitle((String) titleTexts.get(index));
        }
        return handled;
    }

}
