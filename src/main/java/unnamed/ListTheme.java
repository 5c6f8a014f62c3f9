package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Style of a screen, a list or an item: outer margins, inner paddings, spacing, alignment flags,
 * text colour, font, background painter and a table of keyed values (1 the focus style, 4 and 5
 * the columns, 7 the image placement, 16 the bar colour, 36 the arrow colour, 37 the title mode).
 */
public final class ListTheme {
    /**
     * Stored under key 37 by the themes whose lists show the item texts as the screen title.
     */
    public static final Boolean titleMode = Boolean.TRUE;

    public final int marginLeft;
    public final int marginRight;
    public final int marginTop;
    public final int marginBottom;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final int paddingBottom;
    public final int spacingX;
    public final int spacingY;
    /**
     * The low six bits are Graphics anchors for the content; 2048 makes the content fill the width.
     */
    public final int flags;
    public final int textColor;
    public final Font font;
    public final Element background;
    public final BaseState infoPanel;
    private final short[] keys;
    private final Object[] values;

    public ListTheme(int marginLeft, int marginRight, int marginTop, int marginBottom,
            int paddingLeft, int paddingRight, int paddingTop, int paddingBottom,
            int spacingX, int spacingY, int flags, int textColor, Font font,
            Element background, BaseState infoPanel, String imagePath, short[] keys, Object[] values) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.flags = flags;
        this.textColor = textColor;
        this.font = font;
        this.background = background;
        this.infoPanel = infoPanel;
        this.keys = keys;
        this.values = values;
    }

    /**
     * Returns the value stored under key, or null.
     */
    public final Object get(int key) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key)
                    return values[i];
            }
        }
        return null;
    }

    /**
     * Returns the number stored under key, or null when there is none.
     */
    public final Integer getInteger(int key) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    /**
     * Returns the flag stored under key, or null when there is none.
     */
    public final Boolean getFlag(int key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
