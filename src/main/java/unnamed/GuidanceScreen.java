/*
 * Shows turn guidance in a form that prepareScreen() builds once: two captions, a turn tile with a
 * marker for the next turn, a strip with distance and speed, and an eight-slot bar. tick()
 * refreshes all of them from the shared routeState and app2.route. prepareScreen() calls tick()
 * and registers the screen with loader, while release() unregisters it, drops the drawn images and
 * resets the stored turn types. The form's commands go back, open the send screen, or ask the
 * route follower to reroute.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import misc.Slots;

/**
 * Route and target screen: a tile with marker, two ellipsized text labels, a distance and speed
 * strip, and an eight-slot distance bar.
 */
public final class GuidanceScreen extends KeepAliveScreen{
    private Image emptyImage;
    private Image mapImage;
    private Image markerImage;
    private Image infoImage;
    private Image sideImage;

    private ItemList mainGroup;
    private ItemList topGroup;
    private ItemList rowGroup;
    private ItemList leftGroup;
    private ItemList rightGroup;

    private ImageLabel mapImageItem;
    private ImageLabel cellItem;
    private ImageLabel emptyCell;
    private ImageLabel infoItem;

    private TextBlock topLabel;
    private TextBlock bottomLabel;

    private boolean warningDrawn;
    private boolean detourDrawn;

    private boolean dirty;
    private int lastTurnType;
    private int lastNextTurnType;
    private long lastUpdate;

    private Image scratchImage;

    private static final Font infoFont;
    private StringBuffer textBuffer;

    private Image arrowImage;
    private OverlayScreen form;
    private Image tileImage;
    private Image arrowRightImage;
    
    private short[] levelThresholds;
    
    public GuidanceScreen() {
        warningDrawn = false;
        detourDrawn = false;
        // Ascending distance thresholds for the bar; tick() picks the highest index whose value
        // the turn distance exceeds, so these nine entries give indexes 0 to 8.
        levelThresholds = new short[]{ 0, 35, 60, 110, 210, 510, 1010, 1510, 2010 };
        textBuffer = new StringBuffer();
        // -1 matches release(), so the first redraw after construction or release reloads the tile
        // and marker.
        lastTurnType = -1;
        lastNextTurnType = -1;
        dirty = false;
        form = new OverlayScreen(strings.getString((short) 191), Constants.ribbonAltStyle);
        form.addCommand(backCommand);
        form.addCommand(sendCommand);
        form.addCommand(recalculateRouteCommand);
        form.setCommandListener(this);
        form.keyFilter = this;
        topLabel = new TextBlock(" ", null, Constants.captionStyle);
        bottomLabel = new TextBlock(" ", null, Constants.captionStyle);
        topLabel.applyStyle(topLabel.style);
        bottomLabel.applyStyle(bottomLabel.style);
        emptyImage = strings.iconImage(33);
        arrowImage = strings.iconImage(34);
        tileImage = strings.iconImage(35);
        arrowRightImage = strings.iconImage(36);
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            // Back goes to the screen recorded by setIndex().
            router.showScreen(index, false);
        } else if (command == recalculateRouteCommand) {
            app2.getRouteFollower().requestReroute();
        } else if (command == sendCommand) {
            // The request screen returns here after sending.
            app2.returnScreen = 21;
            router.showScreen(26, true);
        }
    }
    
    /**
     * prepareScreen() parks the form in Slots and returns its slot; the slot is nulled once the
     * form is taken out so the shared array keeps no reference.
     */
    public final Displayable buildScreen() {
        final int slot = this.prepareScreen();
        final Object[] slots = Slots.slots;
        final Displayable displayable = (Displayable) slots[slot];
        slots[slot] = null;
        return displayable;
    }

    private final int prepareScreen() {
        // Setting dirty and clearing both drawn flags makes the next tick() redraw the tile and
        // both overlays on the rebuilt screen.
        this.dirty = true;
        this.warningDrawn = false;
        this.detourDrawn = false;
        // The widget tree is built only on the first call and reused on later ones.
        if (this.mainGroup == null) {
            this.mapImageItem = new ImageLabel(null, null, 3, null, 0);
            final int width = this.form.getWidth();
            final int height = this.form.getHeight();
            final Image icon = strings.iconImage(0);
            final int n = width - icon.getWidth() - width * 16 / 100;
            final int n2 = icon.getHeight() / 8 - height * 3 / 100;
            this.emptyCell = new ImageLabel(null, this.emptyImage, 0, null, Constants.cellStyle);
            this.cellItem = new ImageLabel(null, this.tileImage, 0, null, Constants.chipStyle);
            (this.topGroup = new ItemList(false, Constants.baseStyle)).add(this.mapImageItem);
            final ImageLabel arrowItem = new ImageLabel(null, this.arrowImage, 1, null, Constants.plainStyle);
            (this.leftGroup = new ItemList(false, Constants.spacerStyle)).add(arrowItem);
            final ImageLabel arrowRightItem = new ImageLabel(null, this.arrowRightImage, 1, null, Constants.plainStyle);
            (this.rightGroup = new ItemList(false, Constants.spacerStyle)).add(arrowRightItem);
            (this.rowGroup = new ItemList(false, Constants.equalTightStyle)).add(this.leftGroup);
            // Slot 0 holds the left arrow group and slots 1 to 7 start as empty cells, giving the
            // eight slots that tick() rewrites.
            for (int i = 1; i < 8; ++i) {
                this.rowGroup.add(this.emptyCell);
            }
            (this.mainGroup = new ItemList(false, Constants.baseStyle)).scrollOffset = 0;
            this.mainGroup.add(this.topGroup);
            this.mainGroup.add(this.rowGroup);
            this.infoItem = new ImageLabel(null, null, 51, null, 0, Constants.hintStyle);
            this.form.addChild(this.topLabel);
            this.form.addChild(this.mainGroup);
            this.form.addChild(this.infoItem);
            this.form.addChild(this.bottomLabel);
        }
        // tick() runs before the form is returned so it opens with current content;
        // loader.show(this) is undone by loader.show(null) in release().
        this.tick();
        loader.show(this);
        return Slots.stash(this.form);
    }
    
    public final void setIndex(final int index) {
        // Callers 2, 14 and 23 send Back to screen 3 instead of to themselves; any other caller is
        // returned to directly.
        switch (index) {
            case 2:
            case 14:
            case 23: {
                this.index = 3;
                return;
            }
            default: {
                this.index = index;
            }
        }
    }

    public final void tick() {
        Image image = this.infoImage;
        final ImageLabel mapImageItem = this.mapImageItem;
        Image mapImage = this.mapImage;
        Image markerImage = this.markerImage;
        final ImageLabel infoItem = this.infoItem;
        RouteNode routeNode = null;
        String s;
        String s2;
        Image tile;
        // In phases 0 and 1 the texts come from the route legs: the first leg names the bottom
        // label, and the second names the top label and picks the tile. The third leg, if any, is
        // kept for the mode 1 marker.
        if (routeState.phase == 0 || routeState.phase == 1) {
            final RouteQuery currentRoute;
            if ((currentRoute = app2.route) == null) {
                mapImageItem.setImage(strings.iconImage(0));
                return;
            }
            final Enumeration legsEnumeration;
            // A route without legs has nothing to name, as one whose legs are missing.
            if ((legsEnumeration = currentRoute.legsEnumeration()) == null || !legsEnumeration.hasMoreElements()) {
                mapImageItem.setImage(strings.iconImage(0));
                return;
            }
            // With one leg the second read is skipped and both labels show that leg: legs A, B put
            // B on top and A below, while A alone puts A in both.
            if (legsEnumeration.hasMoreElements()) {
                routeNode = (RouteNode) legsEnumeration.nextElement();
            }
            s = routeNode.name;
            if (legsEnumeration.hasMoreElements()) {
                routeNode = (RouteNode) legsEnumeration.nextElement();
            }
            s2 = routeNode.name;
            tile = strings.guideImage(routeNode);
            if (legsEnumeration.hasMoreElements()) {
                routeNode = (RouteNode) legsEnumeration.nextElement();
            }
        }
        else {
            // In other phases the names and tile come from routeState, and routeNode stays null
            // because no leg is read.
            s = routeState.previousName;
            s2 = routeState.stepName;
            tile = strings.guideImage(routeState.step);
        }
        // Both captions are cut to 90% of the form width less 10 pixels: on a 240-pixel form, 206
        // pixels.
        final String ellipsize = UnitFormatter.ellipsize(s, this.form.getWidth() * 90 / 100 - 10, this.bottomLabel.font);
        this.bottomLabel.setText(ellipsize);
        final String ellipsize2 = UnitFormatter.ellipsize(s2, this.form.getWidth() * 90 / 100 - 10, this.topLabel.font);
        this.topLabel.setText(ellipsize2);
        // Phase 0 shows the plain tile without marker or overlays; off route the placeholder icon
        // is shown instead.
        if (routeState.phase == 0) {
            mapImageItem.setImage(tile);
        }
        else if (routeState.offRoute) {
            mapImageItem.setImage(strings.iconImage(0));
        }
        else {
            // The base image is redrawn only when the update stamp changes, the screen was
            // rebuilt, or a flag differs from what is drawn. Redrawing wipes the corner overlays,
            // so both drawn flags are cleared to have them drawn again.
            if (routeState.changeCount != this.lastUpdate || this.dirty || this.warningDrawn != routeState.speedWarning || this.detourDrawn != routeState.inDetour) {
                this.lastUpdate = routeState.changeCount;
                this.dirty = false;
                this.warningDrawn = false;
                this.detourDrawn = false;
                // The tile is reloaded from routeState.step when missing or when the turn type
                // changed, and lastTurnType records the type that was loaded.
                if (tile == null || this.lastTurnType != routeState.turnType) {
                    this.lastTurnType = routeState.turnType;
                    tile = strings.guideImage(routeState.step);
                }
                // In phase 1 the marker comes from the third route leg, otherwise from the next
                // step; with no next step it keeps its previous value.
                if (markerImage == null || this.lastNextTurnType != routeState.nextTurnType) {
                    this.lastNextTurnType = routeState.nextTurnType;
                    if (routeState.phase == 1) {
                        markerImage = strings.smallGuideImageFor(routeNode);
                    }
                    else if (routeState.nextStep != null) {
                        markerImage = strings.smallGuideImageFor(routeState.nextStep);
                    }
                }
                if (mapImage == null) {
                    // Drawing needs a mutable image, so a blank one of the tile's size is created
                    // to compose onto.
                    mapImage = Image.createImage(tile.getWidth(), tile.getHeight());
                }
                final Graphics graphics = mapImage.getGraphics();
                // Turn types 4 and 5 are drawn on a separate side image, with routeState.exitCount
                // centred on the tile and the marker top-right.
                if (routeState.turnType == 5 || routeState.turnType == 4) {
                    // A new side image is made when none exists or when the label already shows
                    // it, so the new drawing does not land on the image on display.
                    if (this.sideImage == null || this.sideImage == mapImageItem.image) {
                        this.sideImage = Image.createImage(tile.getWidth(), tile.getHeight());
                    }
                    final Graphics graphics2 = this.sideImage.getGraphics();
                    graphics2.drawImage(tile, 0, 0, 20);
                    graphics2.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    // Anchor 17 is top and horizontal centre; the y value centres the text
                    // vertically, for example a 64-pixel tile and a 20-pixel font give y 22.
                    graphics2.drawString(String.valueOf(routeState.exitCount), tile.getWidth() / 2, (tile.getHeight() - graphics2.getFont().getHeight()) / 2, 17);
                    // Anchor 24 is top-right, which puts the marker 2 pixels in from the tile's
                    // top-right corner.
                    graphics2.drawImage(markerImage, tile.getWidth() - 2, 2, 24);
                    mapImageItem.setImage(this.sideImage);
                }
                else {
                    graphics.drawImage(tile, 0, 0, 20);
                    // While the stored turn type is 27 the tile is drawn without the marker.
                    if (this.lastTurnType != 27) {
                        graphics.drawImage(markerImage, tile.getWidth() - 2, 2, 24);
                    }
                    mapImageItem.setImage(mapImage);
                }
            }
            Image overlayTarget;
            // Overlays can only be painted onto a mutable image. The drawn flag is set even when
            // the overlay image is absent, so no retry happens until the next full redraw.
            if (routeState.speedWarning && !this.warningDrawn && (overlayTarget = mapImageItem.image) != null && overlayTarget.isMutable()) {
                final Graphics graphics3 = overlayTarget.getGraphics();
                this.warningDrawn = routeState.speedWarning;
                final Image overlay;
                if ((overlay = strings.smallGuideImage(103)) != null) {
                    // Anchor 40 places the warning at the bottom-right, 2 pixels in; the detour
                    // mark below uses anchor 36, the bottom-left.
                    graphics3.drawImage(overlay, overlayTarget.getWidth() - 2, overlayTarget.getHeight() - 2, 40);
                    mapImageItem.setImage(overlayTarget);
                }
            }
            if (routeState.inDetour && !this.detourDrawn && (overlayTarget = mapImageItem.image) != null && overlayTarget.isMutable()) {
                final Graphics graphics4 = overlayTarget.getGraphics();
                this.detourDrawn = routeState.inDetour;
                final Image overlay2;
                if ((overlay2 = strings.smallGuideImage(99)) != null) {
                    graphics4.drawImage(overlay2, 2, overlayTarget.getHeight() - 2, 36);
                    mapImageItem.setImage(overlayTarget);
                }
            }
        }
        // abs stays 0 when there is no current step, which leaves the strip untouched and puts the
        // bar in its nearest state.
        int abs = 0;
        if (routeState.step != null) {
            // The turn distance can be negative, and its magnitude drives both the strip and the
            // bar.
            if ((abs = routeState.turnDistance) < 0) {
                abs *= -1;
            }
            this.textBuffer.setLength(0);
            UnitFormatter.appendDistance(abs, this.textBuffer);
            final String string = this.textBuffer.toString();
            // The number before the first space is drawn in the bitmap font and the unit after it
            // in infoFont, so the formatted distance must contain a space or substring() throws.
            final BitmapFont load = BitmapFont.load("/mapfont.bmf");
            final SegmentLayout glyph;
            (glyph = load.layout(string.substring(0, string.indexOf(32)))).reflow(glyph.maxWidth, glyph.maxWidth, 0, 20);
            final int height = glyph.totalHeight - 3;
            final String substring = string.substring(string.indexOf(32));
            if (image == null) {
                // The strip is 90% of the form width, for example 216 pixels on a 240-pixel form,
                // and as tall as the laid-out glyphs less 3 pixels.
                image = Image.createImage(this.form.getWidth() - 10 * this.form.getWidth() / 100, height);
            }
            final Graphics graphics5 = image.getGraphics();
            graphics5.setColor(16777215);
            // Filling with white erases the previous text before redrawing.
            graphics5.fillRect(0, 0, image.getWidth(), height);
            graphics5.setColor(0);
            graphics5.setFont(GuidanceScreen.infoFont);
            // The unit is drawn at the bottom-right, anchor 40, and the number glyphs are placed
            // directly to its left.
            graphics5.drawString(substring, image.getWidth(), height, 40);
            glyph.draw(image.getWidth() - GuidanceScreen.infoFont.stringWidth(substring) - glyph.maxWidth, 0, graphics5);
            this.textBuffer.setLength(0);
            UnitFormatter.appendSpeed(GpsReceiver.getInstance().speed, this.textBuffer);
            final String string2 = this.textBuffer.toString();
            // Speed is split the same way, so its text also needs a space: the number goes
            // bottom-left, anchor 36, and the unit 2 pixels after it.
            final String substring2 = string2.substring(0, string2.indexOf(32));
            final String substring3 = string2.substring(string2.indexOf(32) + 1);
            graphics5.drawString(substring2, 0, height, 36);
            graphics5.setFont(GuidanceScreen.infoFont);
            graphics5.drawString(substring3, GuidanceScreen.infoFont.stringWidth(substring2) + 2, height, 36);
            infoItem.setImage(image);
        }
        // the highest threshold below the distance decides how many cells are filled
        int n = 0;
        // For example, 250 first exceeds 210 at index 4, so n is 4: slots 1 to 3 get empty cells
        // and slots 4 to 7 get chips; 3000 gives n 8 and no chips.
        for (int i = this.levelThresholds.length - 1; i >= 0; --i) {
            if (abs > this.levelThresholds[i]) {
                n = i;
                break;
            }
        }
        // Index 0 covers distances of at most 35, and a missing step; slot 0 swaps to the right
        // arrow group and n becomes 1, so slots 1 to 7 all show chips.
        if (n == 0) {
            this.rowGroup.set(0, this.rightGroup);
            n = 1;
        }
        else {
            this.rowGroup.set(0, this.leftGroup);
        }
        if (n > 8) {
            n = 8;
        }
        for (int i = 1; i < n; ++i) {
            this.rowGroup.set(i, this.emptyCell);
        }
        for (int i = n; i < 8; ++i) {
            this.rowGroup.set(i, this.cellItem);
        }
    }
    
    /**
     * Relies on prepareScreen() having built the labels; resetting both turn types to -1 makes the
     * next tick() reload the tile and the marker.
     */
    public final void release() {
        loader.show(null);
        this.lastNextTurnType = -1;
        this.lastTurnType = -1;
        this.mapImageItem.setImage(null);
        this.mapImage = null;
        this.scratchImage = null;
        this.markerImage = null;
        this.infoItem.setImage(null);
        this.infoImage = null;
    }
    
    static {
        // Large bold proportional font used for the units and speed text in the strip.
        infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
}
