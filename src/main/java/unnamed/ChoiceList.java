package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Canvas version of an lcdui ChoiceGroup: rows of CheckableItem, radio buttons for an exclusive or
 * popup choice, check boxes for a multiple one and plain rows for an implicit one. FIRE on an
 * implicit list dispatches selectCommand through the screen; on the others it checks the row.
 */
public class ChoiceList extends ItemList {
    public boolean markerVisible;
    public Command selectCommand = ChoiceScreen.SELECT_COMMAND;
    private final int choiceType;

    public ChoiceList(String label, int choiceType, ListTheme style) {
        this(label, choiceType, new String[0], new Image[0], style, false);
    }

    public ChoiceList(String label, int choiceType, String[] texts, Image[] images, ListTheme style, boolean selectable) {
        super(selectable, style);
        // a theme without a focus style marks the row under the cursor as ItineraryScreen does
        if (focusStyle == null)
            focusStyle = Constants.focusFillStyle;
        this.label = label;
        this.choiceType = choiceType;
        // a choice in a form takes the focus like a selectable row
        this.mode = 3;
        for (int i = 0; i < texts.length; i++)
            append(texts[i], images[i], null);
    }

    private CheckableItem createRow(String text, Image image, ListTheme style) {
        int icon = choiceType == Choice.MULTIPLE ? 2 : choiceType == Choice.IMPLICIT ? 0 : 1;
        // a row without a style of its own takes the list's, which the focus style can replace
        return new CheckableItem(text, image, icon, style != null ? style : this.style);
    }

    public final int append(String text, Image image, ListTheme style) {
        add(createRow(text, image, style));
        return size() - 1;
    }

    public final void insert(int index, String text, Image image, ListTheme style) {
        insert(index, createRow(text, image, style));
    }

    public final void setItem(int index, String text, Image image, ListTheme style) {
        CheckableItem row = createRow(text, image, style);
        row.setSelected(((CheckableItem) get(index)).selected);
        set(index, row);
    }

    public final void delete(int index) {
        remove(index);
    }

    public final void deleteAll() {
        clear();
    }

    public final String getItemText(int index) {
        return ((CheckableItem) get(index)).text;
    }

    public final Image getItemImage(int index) {
        return ((CheckableItem) get(index)).image;
    }

    public final BaseText[] getItems() {
        BaseText[] items = new BaseText[size()];
        panels.toArray(items);
        return items;
    }

    /**
     * The checked row of an exclusive or popup choice, otherwise the row under the cursor.
     */
    public final int getSelectedIndex() {
        if (choiceType == Choice.EXCLUSIVE || choiceType == Choice.POPUP) {
            for (int i = 0; i < size(); i++) {
                if (((CheckableItem) get(i)).selected)
                    return i;
            }
            return -1;
        }
        return selectedIndex;
    }

    /**
     * Checks or unchecks a row; checking a radio row unchecks the others, and on an implicit list
     * it moves the cursor.
     */
    public final void setItemSelected(int index, boolean selected) {
        if (choiceType == Choice.IMPLICIT) {
            if (selected)
                setSelectedIndex(index);
            return;
        }
        if (selected && choiceType != Choice.MULTIPLE) {
            for (int i = 0; i < size(); i++)
                ((CheckableItem) get(i)).setSelected(false);
        }
        ((CheckableItem) get(index)).setSelected(selected);
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE && selectedIndex >= 0) {
            if (choiceType == Choice.IMPLICIT) {
                if (selectCommand == null || screen == null)
                    return false;
                screen.dispatchCommand(selectCommand);
            } else if (choiceType == Choice.MULTIPLE) {
                ((CheckableItem) get(selectedIndex)).toggle();
            } else {
                setItemSelected(selectedIndex, true);
            }
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }
}
