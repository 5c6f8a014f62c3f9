/*
 * Shows GPS status in one of two screens. While the receiver is disconnected, it shows a form with
 * a notice and a connect command. Once connected, it shows a canvas with a dial that places each
 * active channel by azimuth and elevation, plus coordinates, speed and one signal bar per channel.
 * buildScreen chooses between the two on every call, building each one lazily and keeping it for
 * later calls. Both screens send their commands to commandAction, which goes back, connects, hands
 * the current fix to screen 6 as an edited point, or opens the send screen. The static GpsReceiver
 * is shared state: this class sets its trackSatellites flag when the canvas is shown and clears it
 * on back, and the canvas reads position, speed and per-channel data from it while painting.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import misc.Slots;

public final class GpsStatusScreen extends BaseScreen implements PairFilter {
    /**
     * One receiver instance, shared by every GpsStatusScreen and read by the inner canvas through
     * getSettings.
     */
    private static final GpsReceiver settings = GpsReceiver.getInstance();
    private GaugeCanvas gaugeCanvas;
    private OverlayScreen form;
    private TextBlock infoItem;
    private Command connectCommand;
    /**
     * Scratch buffer used both for the point name in commandAction and for the speed text in
     * paintContent; each use empties it first with setLength(0), so neither leaves text behind for
     * the other.
     */
    private StringBuffer textBuffer = new StringBuffer(30);

    /**
     * Gets the screen through the Slots entry that stashDisplayable fills, then nulls that entry
     * so the slot array does not keep holding the screen.
     */
    public final Displayable buildScreen() {
        final int slot = this.stashDisplayable();
        final Displayable displayable = (Displayable) Slots.slots[slot];
        Slots.slots[slot] = null;
        return displayable;
    }

    /**
     * Returns a Slots index, not the screen. The choice is made again on each call from
     * isConnected, so a call made after connecting returns the canvas even if the form was built
     * earlier.
     */
    private final int stashDisplayable() {
        OverlayScreen current;
        if (!GpsStatusScreen.settings.isConnected()) {
            // Built once and reused; its strings and commands are fixed, so later calls refresh
            // nothing.
            if (this.form == null) {
                this.form = new OverlayScreen(BaseScreen.strings.getString((short) 179), Constants.warnStyle);
                this.infoItem = new TextBlock(null, BaseScreen.strings.getString((short) 190), Constants.footnoteStyle);
                this.form.addChild(this.infoItem);
                this.connectCommand = new Command(BaseScreen.strings.getString((short) 138), Command.SCREEN, 1);
                this.form.addCommand(this.connectCommand);
                this.form.addCommand(BaseScreen.backCommand);
                this.form.setCommandListener(this);
            }
            current = this.form;
        } else {
            // Set before the canvas is shown; the back command clears it again.
            GpsStatusScreen.settings.trackSatellites = true;
            if (this.gaugeCanvas == null) {
                this.gaugeCanvas = new GaugeCanvas();
                this.gaugeCanvas.setCommandListener(this);
                this.gaugeCanvas.keyFilter = this;
            }
            // The canvas is passed to loader.show here, and back passes null to it.
            BaseScreen.loader.show(this.gaugeCanvas);
            current = this.gaugeCanvas;
        }
        return Slots.stash(current);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        // Undoes the two steps taken when the canvas was shown, then routes to screen 0.
        if (command == BaseScreen.backCommand) {
            GpsStatusScreen.settings.trackSatellites = false;
            BaseScreen.loader.show(null);
            BaseScreen.router.showScreen(0, false);
        } else if (command == this.connectCommand) {
            // Without a gpsDeviceUrl this goes to screen 20 instead of connecting.
            if (app2.gpsDeviceUrl == null) {
                BaseScreen.router.showScreen(20, true);
            } else {
                // A connection that is already open is not opened again. Screen 19 is shown right
                // after, the same id the send branch stores as returnScreen.
                if (!GpsStatusScreen.settings.isConnected()) {
                    GpsStatusScreen.settings.connect();
                }
                BaseScreen.router.showScreen(19, false);
            }
        } else if (command == BaseScreen.saveFavoriteCommand) {
            // Without a fix this command does nothing. The point name is string 300, a space and
            // the receiver timestamp formatted by UnitFormatter, and kind 0 is passed as the last
            // GpsFix argument.
            if (GpsStatusScreen.settings.hasFix()) {
                this.textBuffer.setLength(0);
                this.textBuffer.append(GpsStatusScreen.strings.getString((short) 300));
                this.textBuffer.append(' ');
                UnitFormatter.appendDateTime(GpsStatusScreen.settings.timestamp, this.textBuffer);
                final GpsFix point = new GpsFix(textBuffer.toString(), GpsStatusScreen.settings.getCoordinateText(), GpsStatusScreen.settings.latitude, GpsStatusScreen.settings.longitude, (short) 0);
                app2.editedPoint = point;
                BaseScreen.router.showScreen(6, true);
            }
        } else if (command == BaseScreen.sendCommand) {
            // The request screen returns here after sending.
            app2.returnScreen = 19;
            BaseScreen.router.showScreen(26, true);
        }
    }

    /**
     * A second argument of 8, the value of Canvas.FIRE, is handled as the save command and returns
     * true; any other value returns false.
     */
    public final boolean accept(int aX, int aY) {
        final boolean handled;
        if (aY == 8) {
            handled = true;
            this.commandAction(BaseScreen.saveFavoriteCommand, null);
        } else {
            handled = false;
        }
        return handled;
    }

    public static final GpsReceiver getSettings() {
        return GpsStatusScreen.settings;
    }

    /**
     * Lets the inner canvas reuse the owner's buffer instead of allocating its own.
     */
    public static final StringBuffer getTextBuffer(final GpsStatusScreen screen) {
        return screen.textBuffer;
    }

    /**
     * Canvas whose layout is computed once, in the constructor, into final fields. From the top it
     * holds the dial, two value lines and a caption, and the bottom quarter holds twelve
     * signal-bar slots.
     */
    final class GaugeCanvas extends OverlayScreen implements TickListener {
        private final int canvasWidth;
        private final int canvasHeight;
        private final int centerX;
        private final Font titleFont;
        private final Font smallFont;
        private final Font valueFont;
        private final int bottomHeight;
        private final int dialSize;
        private final int dialDiameter;
        private final int dialOffsetX;
        private final int dialOffsetY;
        private final int dialCenterX;
        private final int dialCenterY;
        private final int barAreaWidth;
        private final int barSpacing;
        private final int barWidth;
        private final int barMaxHeight;
        private final int barHalfHeight;
        /**
         * True while sendCommand is on the canvas; updateCommands keeps it in step, so the command
         * is added or removed only when the fix state changes.
         */
        private boolean helpShown;
        private String caption;
        /**
         * Outer screen whose text buffer paintContent borrows.
         */
        private final GpsStatusScreen owner;

        private GaugeCanvas() {
            super(BaseScreen.strings.getString((short) 179));
            this.owner = GpsStatusScreen.this;
            this.addCommand(BaseScreen.backCommand);
            this.addCommand(BaseScreen.saveFavoriteCommand);
            // Send is offered from the start only when there is a fix; updateCommands adjusts it
            // later.
            if (GpsStatusScreen.getSettings().hasFix()) {
                this.addCommand(BaseScreen.sendCommand);
                this.helpShown = true;
            }
            super.showNotify();
            this.canvasWidth = this.getWidth();
            this.canvasHeight = super.getContentHeight();
            this.centerX = this.canvasWidth / 2;
            // The bottom quarter of the content height is the bar area.
            this.bottomHeight = this.canvasHeight / 4;
            if (this.canvasWidth > 140) {
                this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            } else {
                this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }
            this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (this.canvasWidth > 140) {
                this.valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            } else {
                this.valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }
            // Height left for the dial after the two value lines, the caption, the bar area and a
            // 3 px margin; availableWidth keeps 3 px on each side.
            final int limit = this.canvasHeight - 2 * this.valueFont.getHeight() - this.titleFont.getHeight() - this.bottomHeight - 3;
            final int availableWidth = this.canvasWidth - 6;
            // The dial takes the smaller of the two sizes and is centred along the other axis, so
            // dialDiameter always equals dialSize. Example: width 176 and limit 93 give
            // availableWidth 170, dialOffsetX (170 - 93) / 2 = 38 and a 93 px dial.
            if (availableWidth < limit) {
                this.dialOffsetY = (limit - availableWidth) / 2;
                this.dialSize = availableWidth;
                this.dialOffsetX = 0;
                this.dialDiameter = availableWidth;
            } else if (availableWidth > limit) {
                this.dialOffsetX = (availableWidth - limit) / 2;
                this.dialDiameter = limit;
                this.dialOffsetY = 0;
                this.dialSize = limit;
            } else {
                this.dialSize = limit;
                this.dialDiameter = availableWidth;
                this.dialOffsetX = 0;
                this.dialOffsetY = 0;
            }
            // The 3 is the same margin that paintContent adds when it draws the dial.
            this.dialCenterX = 3 + this.dialOffsetX + this.dialSize / 2;
            this.dialCenterY = 3 + this.dialOffsetY + this.dialSize / 2;
            this.barAreaWidth = this.canvasWidth - 6;
            // Twelve equal slots span the bar area, and each bar is a third of its slot.
            this.barSpacing = this.barAreaWidth / 12;
            this.barWidth = this.barSpacing / 3;
            // The bar area minus a small-font label and 4 px is split a quarter for the tracked
            // box and three quarters for the signal bar; 32 px gives 8 and 24.
            this.barHalfHeight = (this.bottomHeight - this.smallFont.getHeight() - 4) / 4;
            this.barMaxHeight = (this.bottomHeight - this.smallFont.getHeight() - 4) * 3 / 4;
            this.caption = BaseScreen.strings.getString((short) 187);
        }

        public final void paintContent(final Graphics graphics) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(0);
            // Draws the outer ellipse and one of half its size around the same centre.
            graphics.drawArc(3 + this.dialOffsetX, 3 + this.dialOffsetY, this.dialDiameter, this.dialSize, 0, 360);
            graphics.drawArc(3 + this.dialOffsetX + this.dialDiameter / 4, 3 + this.dialOffsetY + this.dialSize / 4, this.dialDiameter / 2, this.dialSize / 2, 0, 360);
            int spare = 0;
            int spare2 = 0;
            int remaining = 12;
            graphics.setColor(0);
            graphics.setFont(this.valueFont);
            // Anchor 33 is HCENTER | BOTTOM, so each line is centred on centerX with its bottom at
            // the given y. Going upward from the bar area come the caption, then speed, then
            // coordinates.
            if (GpsStatusScreen.getSettings().hasFix()) {
                graphics.drawString(GpsStatusScreen.getSettings().getCoordinateText(), this.centerX, this.canvasHeight - this.bottomHeight - this.titleFont.getHeight() - this.valueFont.getHeight(), 33);
            } else {
                graphics.drawString(BaseScreen.strings.getString((short) 277), this.centerX, this.canvasHeight - this.bottomHeight - this.titleFont.getHeight() - this.valueFont.getHeight(), 33);
            }
            if (GpsStatusScreen.getSettings().hasFix()) {
                // The buffer is emptied first because commandAction also writes to it.
                GpsStatusScreen.getTextBuffer(this.owner).setLength(0);
                UnitFormatter.appendSpeed(GpsStatusScreen.getSettings().speed, GpsStatusScreen.getTextBuffer(this.owner));
                graphics.drawString(GpsStatusScreen.getTextBuffer(this.owner).toString(), this.centerX, this.canvasHeight - this.bottomHeight - this.titleFont.getHeight(), 33);
            } else {
                graphics.drawString(BaseScreen.strings.getString((short) 278), this.centerX, this.canvasHeight - this.bottomHeight - this.titleFont.getHeight(), 33);
            }
            graphics.setFont(this.titleFont);
            graphics.drawString(this.caption, this.centerX, this.canvasHeight - this.bottomHeight, 33);
            graphics.drawRect(3, this.canvasHeight - this.bottomHeight, this.barAreaWidth, this.bottomHeight - 1);
            // Centres the slots in whatever integer division left over: 170 px gives slots of 14,
            // 2 px spare and a first bar at x 7.
            int barX = 6 + (this.barAreaWidth - 12 * this.barSpacing) / 2;
            graphics.setFont(this.smallFont);
            // rewindChannels runs first so the walk starts over on each paint; after each
            // nextActiveChannel, the getCurrent calls read the channel it reached.
            GpsStatusScreen.getSettings().rewindChannels();
            while (GpsStatusScreen.getSettings().nextActiveChannel()) {
                // Elevation 90 puts the marker at the full radius and 0 at the centre. Sin gives x;
                // y is subtracted because screen y grows downward. Diameter 97 and elevation 45
                // give 40 * 45 / 90 = 20 px.
                final int dialX = (int) (this.dialCenterX + (this.dialDiameter / 2 - 8) * GpsStatusScreen.getSettings().getCurrentElevation() / 90 * Math.sin(Math.toRadians(GpsStatusScreen.getSettings().getCurrentAzimuth()))) - 8;
                final int dialY = (int) (this.dialCenterY - (this.dialDiameter / 2 - 8) * GpsStatusScreen.getSettings().getCurrentElevation() / 90 * Math.cos(Math.toRadians(GpsStatusScreen.getSettings().getCurrentAzimuth()))) - 8;
                if (GpsStatusScreen.getSettings().isCurrentTracked()) {
                    graphics.setColor(2660070);
                } else {
                    graphics.setColor(12632256);
                }
                // The 16 px marker was shifted by 8 on both axes above, so it is centred on the
                // computed point.
                graphics.fillArc(dialX, dialY, 16, 16, 0, 360);
                graphics.setColor(0);
                graphics.drawArc(dialX, dialY, 16, 16, 0, 360);
                String channelText = String.valueOf(GpsStatusScreen.getSettings().channelIndex);
                // Numbers are drawn inside markers only on canvases wider than 140 px; bar labels
                // are drawn at every size.
                if (this.canvasWidth > 140) {
                    graphics.drawString(channelText, dialX + 8, dialY + 1, 17);
                }
                graphics.drawRect(barX, this.canvasHeight - this.bottomHeight + 2, this.barWidth, this.barMaxHeight);
                // The signal value is taken as a percentage of barMaxHeight and filled from the
                // bottom of the outline up: with barMaxHeight 24, a value of 50 gives a 12 px bar
                // whose top is 12 px below the outline's top.
                graphics.fillRect(barX, this.canvasHeight - this.bottomHeight + (this.barMaxHeight - GpsStatusScreen.getSettings().getCurrentSnr() * this.barMaxHeight / 100 + 2), this.barWidth, GpsStatusScreen.getSettings().getCurrentSnr() * this.barMaxHeight / 100);
                // Below the bar sits a box, filled for tracked channels and outlined otherwise.
                if (GpsStatusScreen.getSettings().isCurrentTracked()) {
                    graphics.fillRect(barX, this.canvasHeight - this.bottomHeight + 2 + this.barMaxHeight + 2, this.barWidth + 1, this.barHalfHeight + 1);
                } else {
                    graphics.drawRect(barX, this.canvasHeight - this.bottomHeight + 2 + this.barMaxHeight + 2, this.barWidth, this.barHalfHeight);
                }
                graphics.drawString(channelText, barX + 1 + this.barWidth / 2, this.canvasHeight - 2, 33);
                barX += this.barSpacing;
                // At most twelve channels are drawn; the walk stops once every slot is used.
                if (--remaining == 0) {
                    break;
                }
            }
            // If any channel was drawn, the unused slots get empty outlines. If none was, the
            // whole canvas is cleared, dial included, and only string 188 is drawn, with anchor 17
            // (HCENTER | TOP) at mid-height.
            if (remaining != 12) {
                while (remaining-- != 0) {
                    graphics.drawRect(barX, this.canvasHeight - this.bottomHeight + 2, this.barWidth, this.barMaxHeight);
                    graphics.drawRect(barX, this.canvasHeight - this.bottomHeight + 2 + this.barMaxHeight + 2, this.barWidth, this.barHalfHeight);
                    barX += this.barSpacing;
                }
            } else {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                graphics.setColor(0);
                graphics.setFont(Font.getDefaultFont());
                graphics.drawString(BaseScreen.strings.getString((short) 188), this.centerX, (this.canvasHeight - Font.getDefaultFont().getHeight()) / 2, 17);
            }
            // The overlay is painted last, so it stays on top in both cases.
            overlayPainter.paintOverlay(graphics, this.getContentHeight());
        }

        /**
         * Repaints on every call, whether or not the command set changed.
         */
        public final void updateCommands() {
            if (GpsStatusScreen.getSettings().hasFix()) {
                if (!this.helpShown) {
                    this.addCommand(BaseScreen.sendCommand);
                    this.helpShown = true;
                }
            } else if (this.helpShown) {
                this.removeCommand(BaseScreen.sendCommand);
                this.helpShown = false;
            }
            this.repaint();
        }
    }
}
