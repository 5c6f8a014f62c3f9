package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OverlayPagedScreen extends PagedScreen {
	
	/**
	 * Read once at class initialisation, like OverlayScreen's painter.
	 */
	private static ScreenManager overlayPainter = BaseScreen.router;
	
	public OverlayPagedScreen(String title, String[] labels, Image[] icons, ListTheme style) {
		super(title, labels, icons, style);
	}

	public final void paintContent(Graphics graphics) {
		super.paintContent(graphics);
		// Painted after the page so the overlay sits on top. No margin is subtracted, unlike
		// OverlayScreen.
		overlayPainter.paintOverlay(graphics, this.getContentHeight() - super.headerHeight);
	}
}
