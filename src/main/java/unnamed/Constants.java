/*
 * Holds the application's shared references, a fixed set of ListTheme styles and an image loader.
 * loadImage calls stashImage, which takes the image from imageCache when that path is already
 * cached, or otherwise creates it from the resource path and caches it if asked. stashImage then
 * stores the image in a Slots slot, and loadImage reads that slot back and clears it. The themes
 * are static finals built in textual order during class initialization, so any theme nested inside
 * another theme, and every theme placed in digitIcons, must be declared above the code that uses
 * it.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * 
 * application-wide constants and utility methods
 * 
 */
public final class Constants {
	
    /**
     * loads the image through the shared slot array and clears the slot again
     */
    public static final Image loadImage(final String uri, final Object keepMe,
                                        final boolean cache) throws IOException {
        // stashImage returns only a slot index, so the image is read from the slot and the slot is
        // nulled straight away; without the null assignment the shared slot array would keep the
        // image reachable after the caller is done with it.
        final int key = stashImage(uri, keepMe, cache);
        final Object[] slots = Slots.slots;
        final Image image = (Image) slots[key];
        slots[key] = null;
        return image;
    }
	
    /**
     * returns the slot index holding the cached or newly created image
     */
    private static final int stashImage(final String uri,
                                        final Object keepMe,
                                        final boolean cache) throws IOException {
        final Image img;
        final Object cached;
        // The cache is checked whatever the cache flag says. For example,
        // loadImage("/favoitem.png", o, true) creates and stores the image; a later
        // loadImage("/favoitem.png", o, false) returns that same stored Image and creates no new
        // one.
        if (imageCache != null && (cached = imageCache.get(uri)) != null) {
            img = (Image) cached;
        } else {
            // If createImage throws IOException, the exception leaves loadImage before anything is
            // cached or stashed.
            img = Image.createImage(uri);
            if (cache) {
                // The table is created on the first image that is cached, so imageCache stays null
                // until then, which is why the lookup above tests it for null first.
                if (imageCache == null) {
                    imageCache = new Hashtable();
                }
                imageCache.put(uri, img);
            }
        }
        
        return Slots.stash(img);
    }
	
    /**
     * Keys are resource paths and values are Image objects; nothing in this class removes entries,
     * so each cached image stays reachable as long as this table is.
     */
    public static Hashtable imageCache;
	
    /**
     * Static fields initialize in textual order, and a theme above this line could not name it, so
     * it must stay above every theme that uses it.
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	
    /**
     * Both this field and defaultBorder are null, and baseStyle is the only theme that passes
     * them, so baseStyle ends up with the same arguments as plainStyle.
     */
    public static final Element defaultDecor = null;
	
    public static final BaseState defaultBorder = null;
	
    /**
     * Every constructor call in this file passes twelve ints, a Font, three object references,
     * then a short[] and an Object[]. The two arrays are either both null or of equal length, with
     * entries paired by position.
     */
    public static final ListTheme baseStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 0, 0, defaultFont, 
            defaultDecor, defaultBorder, null, null, null);
	
    public static final ListTheme spacerStyle = new ListTheme(0,0, 0,6, 0,0, 0,0, 0,0, 0, 0, defaultFont, 
            null, null, null, null, null);
	
    /**
     * In every theme here, key 5 is paired with a String such as "equal", "-1,60" or "60,-1", and
     * key 4 is paired with an Integer.
     */
    public static final ListTheme normalStyle = new ListTheme(0,0, 0,0, 0,0, 0,0, 0,0, 0, 0, defaultFont, 
            null, null, null, new short[] {5, 4}, new Object[] {"normal", new Integer(2)});
	
    public static final ListTheme hiddenStyle = new ListTheme(0,0, 0,0, 0,0, 0,0, 0,0, 9251, 0, defaultFont, 
            null, null, null, null, null);
	
    /**
     * captionSmallStyle is built from exactly the same arguments but is a separate instance, so a
     * comparison by reference tells the two apart.
     */
    public static final ListTheme captionStyle = new ListTheme(0,12, 0,0, 0,1, 1,1, 1,1, 4147, 0, defaultFont,
            null, null, null, null, null);

    /**
     * Differs from selectedFillStyle only in the color given to its ColorFill.
     */
    public static final ListTheme focusFillStyle = new ListTheme(0,0, 1,1, 2,2, 2,2, 2,2, 10256, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		new ColorFill(10066329), null, null, null, null);

    public static final ListTheme selectedFillStyle = new ListTheme(0,0, 1,1, 2,2, 2,2, 2,2, 10256, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		new ColorFill(11259135), null, null, null, null);

    public static final ListTheme equalStyle = new ListTheme(0,0, 0,0, 1,1, 0,0, 1,1, 2048, 0, defaultFont, 
            null, null, null, new short[] {5, 4}, new Object[] {"equal", new Integer(2)});
	
    /**
     * The written form "3,- 3" is simply the int -3; several themes pass negative values in these
     * positions.
     */
    public static final ListTheme titleStyle = new ListTheme(5,0, 3,- 3, 0,0, 0,0, 0,0, 1, 0, 
                                               Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 
                                               null, null, null, null, null);
	
    public static final ListTheme titleSmallStyle = new ListTheme(0,12, 0,- 3,
					      0,0, 0,0, 0,0, 4147, 0, 
                                              defaultFont, 
                                              new ColorFill(0xffffff), null, null, null, null);
	
    /**
     * Matches equalStyle except that the seventh and eighth ints are 2,2 instead of 0,0.
     */
    public static final ListTheme equalTightStyle = new ListTheme(0,0, 0,0, 1,1, 2,2, 1,1, 2048, 0, defaultFont, 
            null, null, null, new short[] {5, 4}, 
            new Object[] {"equal", new Integer(2)});
	
    /**
     * Same arguments as baseStyle once its null defaultDecor and defaultBorder are substituted,
     * yet a distinct object.
     */
    public static final ListTheme plainStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 0, 0, defaultFont, 
            null, null, null, null, null);

    static {
        // instance is not kept
        new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 1024, 0, 
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), null, null, null, null, null);
    }
	
    public static final ListTheme boldStyle = new ListTheme(0,0, 2,- 3, 
					      0,0, 0,0, 0,0, 
					      1, 0xff0000, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
	
    public static final ListTheme headerStyle = new ListTheme(0,0, 0,1, 2,2, 2,1, 2,2, 2051, 0,
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);
	
    public static final ListTheme captionSmallStyle = new ListTheme(0,12, 0,0, 0,1, 1,1, 1,1, 4147, 0, defaultFont,
            null, null, null, null, null);

    static {
        // instance is not kept
        new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 1024, 0, 
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), null, null, null, null, null);
    }
	
    /**
     * accentStyle2 matches this theme except that the third and fourth ints are 2,2 instead of
     * 5,5.
     */
    public static final ListTheme accentStyle = new ListTheme(0,0, 5,5, 2,2, 2,2, 2,2, 51, 0,
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            null, null, 
            null, 
            new short[] {7},
            new Object[]{new Integer(4)});
	
    public static final ListTheme hintStyle = new ListTheme(6,0, 1,1, 2,2, 2,2, 2,2, 17, 0, 
			      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			      null, null, null, null, null);
	
    public static final ListTheme labelStyle = new ListTheme(0,0, 2,- 3, 
					      0,0, 0,0, 0,0, 
					      1, 0, 
                                              Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 
                                              null,null,null,null,null);
	
    public static final ListTheme highlightStyle = new ListTheme(0,0, 0,1, 2,2, 2,1, 2,2, 2051, 0xffffff,
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), new ColorFill(0x203d69), null, null, null, null);

    static {
        // instance is not kept
        new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10240, 0, defaultFont, new ColorFill(0xffffff), null, null,
                new short[]{36}, new Object[]{new Integer(0xffffff)});
    }
	
    public static final ListTheme hintFillStyle = new ListTheme(6,0, 1,1, 2,2, 2,2, 2,2, 17, 0, 
			      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                              new ColorFill(0xf2f6fa), null, null, null, null);
	
    public static final ListTheme footnoteStyle = new ListTheme(0,0, 6,1, 0,0, 1,- 3, 1,1, 4147, 0, defaultFont, null, null, 
                                              null, null, null);

    /**
     * In every theme here, key 36 is paired with the Integer 0xffffff.
     */
    public static final ListTheme selectedStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10259, 0, defaultFont,
		new ColorFill(0xf2f6fa), null, null, new short[]{36},new Object[]{new Integer(0xffffff)});
	
    /**
     * This theme and favoriteStyle are the only ones that pass a non-null third object reference,
     * and both pass the same resource path string.
     */
    public static final ListTheme iconStyle = new ListTheme(1,1, 1,1, 2,2, 2,2, 2,2, 49, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
		null, 
		null, 
		"/favoitem.png", 
		null, 
		null);

    public static final ListTheme toggleStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 6176, 0, defaultFont,
		null, null, null,new short[]{7},new Object[] {new Integer(0)});

    public static final ListTheme subtitleStyle = new ListTheme(6,0, 1,1, 2,2, 2,2, 2,2, 10291, 0, 
			      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			      null, null, null, null, null);

    public static final ListTheme valueStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10241, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), new ColorFill(0xf2f6fa), null, null, null, null);

    static {
        // instance is not kept
        new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 1024, 0, 
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM), null, null, null, null, null);
    }

    public static final ListTheme menuStyle = new ListTheme(2,2, 0,0, 6,4, 1,1, 1,1, 0, 0,
		Font.getDefaultFont(),new RoundedBar(0xeef1e5, 8,8), null, null, null, null);
	
    public static final ListTheme tagStyle = new ListTheme(0,0, 2,0, 5,2, 2,2, 2,2, 1, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, null, null);

    static {
        // instance is not kept
        new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 1024, 0, 
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null, null);
    }
	
    public static final ListTheme bannerStyle = new ListTheme(0,0, 0,0, 10,8, 1,1, 1,1, 0, 0xffffff,
                                               Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
                                               new RoundedBar(0x203d69, 8,8), 
                                               null, null, null, null);

    public static final ListTheme accentStyle2 = new ListTheme(0,0, 2,2, 2,2, 2,2, 2,2, 51, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                null, null, null, new short[]{7}, new Object[]{new Integer(4)});
	
    public static final ListTheme plainSmallStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 0, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), null, null, null, null, null);
	
    public static final ListTheme cellStyle = new ListTheme(0,0, 3,3, 2,2, 2,2, 2,2, 10291, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 
                new BorderedRect(0,0,2),
                null, null, null, null);
	
    /**
     * gridStyle is placed in the Object[] of warnStyle, ribbonStyle, ribbonAltStyle, listStyle,
     * buttonStyle and buttonAltStyle, and under "0" in digitIcons, so a change here reaches all of
     * them.
     */
    public static final ListTheme gridStyle = new ListTheme(0,0, 0,1, 2,2, 2,2, 2,2, 10257, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), 
                new RoundRectPainter(0xffffff, 8,8,0,2),
                null, null, null, null);
	
    /**
     * Nested in errorStyle, dividerStyle and barStyle, and stored under "2" in digitIcons.
     */
    public static final ListTheme emphasisStyle = new ListTheme(0,0, 0,0, 1,5, 1,1, 1,1, 6177, 0,
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 
                new ColorFill(0xffffff), 
                null, null, null, null);
	
    public static final ListTheme bulletStyle = new ListTheme(0,0, 1,1, 2,2, 2,2, 2,2, 10256, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, null, null, new short[]{36}, new Object[]{new Integer(0xffffff)});
	
    /**
     * checkAltStyle is the same except that the third and fourth ints are 0,0 instead of 3,3.
     */
    public static final ListTheme checkStyle = new ListTheme(0,0, 3,3, 2,2, 2,2, 2,2, 10291, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 
                new BorderedRect(0xf2f6fa,0,2), 
                null, null, 
                new short[]{7}, 
                new Object[]{new Integer(0x4)});

    public static final ListTheme checkAltStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10291, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 
                new BorderedRect(0xf2f6fa,0,2), 
                null, null, 
                new short[]{7}, 
                new Object[]{new Integer(0x4)});

    public static final ListTheme cornerStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 6176, 0xffffff,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
                new ColorFill(0x203d69),
                null, null, null, null);

    public static final ListTheme cornerAltStyle = new ListTheme(0,0, 2,0, 5,2, 2,2, 2,2, 2049, 0xffffff,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL)
, new ColorFill(0x203d69), null, null, null, null);

    /**
     * Nested in noticeStyle and dividerAltStyle, and stored under "3" in digitIcons.
     */
    public static final ListTheme chipStyle = new ListTheme(5,0, 0,0, 2,2, 2,2, 2,2, 10257, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		new BorderedRect(0xffffff,0,1),
                null, null, 
                null, null);
	
    public static final ListTheme favoriteStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10289, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
                new BorderedRect(0xffffff,0,1),
                null, "/favoitem.png", 
                null, null);
	
    public static final ListTheme chipAltStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 10289, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
                new BorderedRect(0xf2f6fa,0,1), 
                null, null, 
                null, null);
	
    /**
     * In every theme here, key 1 is paired with another ListTheme, and each such theme is declared
     * above the theme that uses it. Moving gridStyle below this line would make the reference an
     * illegal forward reference and the class would not compile.
     */
    public static final ListTheme warnStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 10259, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null, new short[]{5, 4, 1}, new Object[]{"-1,60", new Integer(2), gridStyle});

    public static final ListTheme headingStyle = new ListTheme(0,0, 0,0, 1,1, 1,0, 1,1, 2048, 0,
		defaultFont,new ColorFill(0xffffff), null, null, 
                new short[]{1, 47, 36}, 
                new Object[]{chipAltStyle, new Integer(0), new Integer(0xffffff)});

    public static final ListTheme errorStyle = new ListTheme(12,12, 3,- 25, 0,0, 3,- 25, 1,1, 5139, 0,
		defaultFont, new ColorFill(0xffffff), null, null, 
                new short[]{1}, 
                new Object[]{emphasisStyle});
	
    public static final ListTheme noticeStyle = new ListTheme(1,1, 1,1, 1,1, 1,1, 1,1, 10257, 0,
		Font.getDefaultFont(),new ColorFill(0xf2f6fa), null, null, 
            new short[]{4, 1}, new Object[]{new Integer(1),chipStyle});
	
    public static final ListTheme footerStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10291, 0,
                defaultFont, new ColorFill(0xffffff), null, null, 
                new short[]{4, 1, 36}, new Object[]{new Integer(1),favoriteStyle, new Integer(0xffffff)});
	
    public static final ListTheme tabStyle = new ListTheme(2,0, 0,0, 2,2, 2,2, 2,2, 0, 0xffffff,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 
                new BorderedRect(0xffffff,0x203d69,2),
			null, null, new short[]{1, 16}, new Object[]{cornerAltStyle, new Integer(0x203d69)});
	
    public static final ListTheme dividerStyle = new ListTheme(0,0, 0,1, 1,1, 0,0, 1,16, 4147, 0,
		defaultFont,null, null, null, new short[]{5, 4, 1}, new Object[]{"60,-1", new Integer(2), emphasisStyle});
	
    public static final ListTheme dividerAltStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10259, 0,
		defaultFont,new ColorFill(0xffffff), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1),chipStyle, new Integer(0xffffff)});
	
    /**
     * buttonStyle is built from exactly the same arguments, and buttonAltStyle differs only in its
     * first int, 3 instead of 0.
     */
    public static final ListTheme ribbonStyle = new ListTheme(0,0, 2,5, 4,2, 2,2, 2,2, 10257, 0,
		Font.getDefaultFont(),
                new RoundRectPainter(0xffffff,8,8,0,1), 
                null, null, new short[]{1}, new Object[]{gridStyle});
	
    public static final ListTheme ribbonAltStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10259, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null, new short[]{1, 36}, new Object[]{gridStyle, new Integer(0xffffff)});
	
    public static final ListTheme tileStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10259, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null, new short[]{36, 1}, new Object[]{new Integer(0xffffff),checkAltStyle});
	
    public static final ListTheme tileAltStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10257, 0,
		defaultFont,new ColorFill(0xffffff), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1),favoriteStyle, new Integer(0xffffff)});
	
    public static final ListTheme badgeStyle = new ListTheme(0,0, 0,0, 1,1, 1,1, 1,1, 10241, 0,
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 
                new ColorFill(0xffffff), null, null, new short[]{1, 36}, new Object[]{bulletStyle,new Integer(0xffffff)});
	
    /**
     * ListTheme.titleMode belongs to another class. Whatever it holds when this class
     * initializes is what gets stored here.
     */
    public static final ListTheme dialogStyle = new ListTheme(10,10, 0,0, 1,1, 1,1, 1,1, 10291, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null,
                new short[]{5, 4, 37, 1}, 
                new Object[]{"equal", new Integer(2),ListTheme.titleMode,checkStyle});
	
    public static final ListTheme listStyle = new ListTheme(0,0, 0,- 2, 1,1, 1,1, 1,1, 10259, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null,
                new short[]{1, 5, 4}, 
                new Object[]{gridStyle,"-1,40",new Integer(2)});
	
    /**
     * Reads ListTheme.titleMode at this same point of initialization, as dialogStyle does.
     * Compared with dialogStyle it pairs Integer 3 instead of 2 with key 4 and adds key 36.
     */
    public static final ListTheme mainBackStyle = new ListTheme(0,0, 0,0, 2,2, 2,2, 2,2, 10259, 0,
		defaultFont,new ImageFill(0xf2f6fa,"/mainback.png",-1,33), null, null,
                new short[]{5, 4, 37, 1, 36}, 
                new Object[]{"equal", new Integer(3),ListTheme.titleMode,checkStyle,new Integer(0xffffff)});
	
    public static final ListTheme buttonStyle = new ListTheme(0,0, 2,5, 4,2, 2,2, 2,2, 10257, 0,
		Font.getDefaultFont(),
                new RoundRectPainter(0xffffff,8,8,0,1), 
                null, null, new short[]{1}, new Object[]{gridStyle});

    public static final ListTheme buttonAltStyle = new ListTheme(3,0, 2,5, 4,2, 2,2, 2,2, 10257, 0,
		Font.getDefaultFont(),
                new RoundRectPainter(0xffffff,8,8,0,1), 
                null, null, new short[]{1}, new Object[]{gridStyle});

    /**
     * fieldAltStyle matches this theme except that the third int is 0 instead of 5; both nest
     * cornerStyle under key 1.
     */
    public static final ListTheme inputStyle = new ListTheme(10,10, 5,0, 1,1, 1,1, 1,1, 2048, 0,
		defaultFont,new BorderedRect(0x00ffffff, 0,1),
                null, null, new short[]{1}, new Object[]{cornerStyle});
	
    /**
     * Matches footnoteStyle except for the second int (4 instead of 0) and the emphasisStyle
     * nested under key 1.
     */
    public static final ListTheme barStyle = new ListTheme(0,4, 6,1, 0,0, 1,- 3, 1,1, 4147, 0,
		defaultFont, null, null, null, new short[]{1}, new Object[]{emphasisStyle});
	
    public static final ListTheme fieldStyle = new ListTheme(10,10, 0,0, 1,1, 1,1, 1,1, 10291, 0,
		defaultFont,new ColorFill(0xf2f6fa), null, null, 
                new short[]{5, 4, 1}, 
                new Object[]{"equal", new Integer(2),checkAltStyle});

    public static final ListTheme fieldAltStyle = new ListTheme(10,10, 0,0, 1,1, 1,1, 1,1, 2048, 0,
		defaultFont,new BorderedRect(0x00ffffff, 0,1), null, null, 
                new short[]{1}, 
                new Object[]{cornerStyle});

    /**
     * The initial capacity works out to 9 * 1 + 60 = 69 for the ten entries added below. Looking
     * up any key other than the one-character strings "0" to "9" returns null.
     */
    public static final Hashtable digitIcons = new Hashtable(9 * 1 + 60);

    static {
        // The keys are Strings, so a lookup must pass "7" and not the Integer 7; the themes stored
        // must be declared above this block for it to compile.
        digitIcons.put("0", gridStyle);
        digitIcons.put("1", chipAltStyle);
        digitIcons.put("2", emphasisStyle);
        digitIcons.put("3", chipStyle);
        digitIcons.put("4", favoriteStyle);
        digitIcons.put("5", cornerAltStyle);
        digitIcons.put("6", checkAltStyle);
        digitIcons.put("7", bulletStyle);
        digitIcons.put("8", checkStyle);
        digitIcons.put("9", cornerStyle);
    }
	
    /**
     * Nothing in this class assigns these three: Screen sets the shown screen and the status
     * poller, and the MIDlet sets the display.
     */
    public static Screen screen;
	
    /**
     * Stays null until it is assigned from outside, so code that runs earlier sees null here.
     */
    public static Display display;
	
    public static StatusPoller statusPoller;
	
    /**
     * In MIDP a lower priority number marks the more important command, so okCommand (2) ranks
     * above cancelCommand (3).
     */
    public static final Command okCommand = new Command("OK", Command.OK, 2);
	
    /**
     * This is a different Command object from SelectionScreen's private cancelCommand, so a
     * listener that compares commands by reference must check against the instance it actually
     * added.
     */
    public static final Command cancelCommand = new Command("Zru\u0161it", Command.CANCEL, 3);

}
