/*
 * A TextScreen that paints the shared ScreenManager overlay over its content while showOverlay is
 * set, and lets an optional PairFilter take game-action keys before the container sees them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class OverlayScreen extends TextScreen {
	/**
	 * Read once at class initialisation, so a later change to BaseScreen.router is not seen here.
	 */
	public static ScreenManager overlayPainter = BaseScreen.router;
	public PairFilter keyFilter;
	public boolean showOverlay;

	public OverlayScreen(String title) {
		super(title);
		this.showOverlay = true;
	}

	public OverlayScreen(String title, ListTheme style) {
		super(title, style);
		this.showOverlay = true;
	}

	public boolean handleGameAction(int keyCode, int gameAction) {
		// A key filter that accepts the key takes it, and the container is not asked.
		return this.keyFilter != null && this.keyFilter.accept(keyCode, gameAction) ? true
				: super.handleGameAction(keyCode, gameAction);
	}

	public void paintContent(Graphics graphics) {
		super.paintContent(graphics);
		this.paintOverlay(graphics);
	}

	/**
	 * Paints only the base content and leaves the overlay to paintOverlay.
	 */
	public final void paintBase(Graphics graphics) {
		super.paintContent(graphics);
	}

	public final void paintOverlay(Graphics graphics) {
		if (this.showOverlay) {
			overlayPainter.paintOverlay(graphics,
					this.getContentHeight() - super.headerHeight - super.subtitleHeight);
		}

	}
}
