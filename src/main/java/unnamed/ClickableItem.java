package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A form row with a text and an optional image that hands FIRE to its handler, as the settings
 * links and the edit row do.
 */
public final class ClickableItem extends ImageItem {

    public ClickableItem(String text, Image image, ListTheme theme) {
        super(text, image, theme);
        // The list passes FIRE on this row to the handler only with an item command set.
        this.itemCommand = Constants.okCommand;
    }

    /**
     * Shows the chosen value as the row's text.
     */
    public final void takeResult(String text) {
        setText(text);
    }
}
