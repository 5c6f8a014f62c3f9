package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Name tables of the page reader and the fonts pages are drawn with. The order of TAG_NAMES,
 * INPUT_TYPES and CSS_PROPERTIES is the order of HtmlParser's cases; text is index 26.
 */
public final class HtmlTables {

    public static final String[] TAG_NAMES = {
        "br", "img", "input", "a", "h1", "h2", "h3", "ul", "ol", "tr", "p", "form", "table", "td",
        "th", "li", "title", "html", "head", "body", "font", "i", "b", "select", "option", "hr"
    };

    /**
     * Attribute values are looked up by reference, so these are the literals HtmlParser passes.
     */
    public static final String[] ATTRIBUTE_NAMES = {
        "STYLE", "href", "target", "alt", "src", "width", "height", "name", "value", "type", "face",
        "size", "color", "action", "method"
    };

    /**
     * text and number edit in a text box (constraints ANY and NUMERIC), submit sends the form.
     */
    public static final String[] INPUT_TYPES = {"text", "number", "submit", "checkbox", "hidden"};

    public static final String[] CSS_PROPERTIES = {
        "font-size", "font-weight", "font-style", "color", "background-color"
    };

    public static final Font FONT_BOLD_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font FONT_BOLD_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font FONT_BOLD_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font FONT_PLAIN_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final String[] FONT_FACES = {"system", "monospace", "proportional"};
    public static final int[] FACE_FLAGS = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
    public static final String[] FONT_SIZE_NAMES = {"small", "medium", "large"};
    public static final int[] FONT_SIZE_VALUES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    public static final String[] FONT_STYLE_NAMES = {"plain", "bold", "italic", "underlined"};
    public static final int[] FONT_STYLE_FLAGS = {
        Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED
    };

    /**
     * Returns the value paired with the name in the range, or 0 for a null range or an unknown
     * name.
     */
    public static final int lookup(CharBuffer name, String[] names, int[] values) {
        int index;
        if (name == null || (index = name.indexOfAny(names)) == -1) {
            return 0;
        }
        return values[index];
    }

    /**
     * Parses "#rrggbb". A null range gives 0 (black), anything else that is not that form -1.
     */
    public static final int parseColor(CharBuffer value) {
        if (value == null) {
            return 0;
        }
        if (value.length() != 7 || value.charAt(0) != '#') {
            return -1;
        }
        int color = 0;
        for (int i = 1; i < 7; i++) {
            int digit = Character.digit(value.charAt(i), 16);
            if (digit < 0) {
                return -1;
            }
            color = (color << 4) | digit;
        }
        return color;
    }
}
