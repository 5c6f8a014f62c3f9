package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A bitmap font: a PNG strip holding the glyphs side by side, cut by SegmentLayout. The resource
 * (e.g. /mapfont.bmf) is big-endian, as read by DataInputStream:
 * <pre>
 * UTF      characters  the characters of the font; glyph i draws characters.charAt(i)
 * byte     height      glyph height in pixels
 * byte[n]  widths      width of glyph i in pixels, n = characters.length()
 * int      length      byte count of the PNG
 * byte[length]         PNG strip, height pixels high: glyph 0 at x 0, each next glyph right
 *                      after the one before (its x is the sum of the widths before it)
 * </pre>
 * Characters the font lacks are skipped, '\n' breaks the line, and a space is where reflow may
 * wrap. A font is read once per resource name.
 */
public final class BitmapFont {
    private static final Hashtable loaded = new Hashtable();
    private final String characters;
    private final int height;
    private final byte[] widths;
    private final short[] offsets;
    private final Image image;

    private BitmapFont(DataInputStream in) throws IOException {
        characters = in.readUTF();
        height = in.readUnsignedByte();
        int n = characters.length();
        widths = new byte[n];
        offsets = new short[n];
        in.readFully(widths);
        for (int i = 1; i < n; i++) {
            offsets[i] = (short) (offsets[i - 1] + widths[i - 1]);
        }
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        image = Image.createImage(png, 0, png.length);
    }

    /**
     * Returns null when the resource cannot be read.
     */
    public static final synchronized BitmapFont load(String name) {
        BitmapFont font = (BitmapFont) loaded.get(name);
        if (font == null) {
            InputStream raw = GuideAssets.openResource(name);
            if (raw == null) {
                return null;
            }
            DataInputStream in = new DataInputStream(raw);
            try {
                font = new BitmapFont(in);
                loaded.put(name, font);
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return font;
    }

    /**
     * Lays out the text on one line (more at '\n'); maxWidth and totalHeight give its size.
     */
    public final SegmentLayout layout(String text) {
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = text.charAt(i);
            codes[i] = c == '\n' ? -2 : characters.indexOf(c);
        }
        return new SegmentLayout(image, codes, offsets, widths, height, characters.indexOf(' '), 0);
    }
}
