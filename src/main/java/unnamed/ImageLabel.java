/*
 * Shows an image when one is set and otherwise a single line of text, measuring itself in layout
 * and drawing itself in paint. applyStyle copies the theme's text colour and font. layout falls
 * back to the default font when none has been set, so text can be measured before any style
 * arrives. A new image always clears laidOut, but new text clears it only while there is no image,
 * because text does not affect the size while an image is shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabel extends BaseText {
	public Image image;
	private String text;
	private int textColor;
	private Font font;

	public ImageLabel(String label, Image image, int align, String text) {
		this(label, image, align, text, 0, null);
	}

	public ImageLabel(String label, Image image, int align, String text,
			ListTheme theme) {
		this(label, image, align, text, 0, theme);
	}

	public ImageLabel(String label, Image image, int align, String text, int mode) {
		this(label, image, align, text, mode, null);
	}

	/**
	 * The shorter constructors pass mode 0 and a null theme.
	 */
	public ImageLabel(String label, Image image, int align, String text, int mode,
			ListTheme theme) {
		super(label, align, mode, theme);
		this.image = image;
		this.text = text;
	}

	public final void setImage(Image image) {
		this.laidOut = false;
		this.image = image;
	}

	public final void setText(String text) {
		this.text = text;
		if (this.image == null) {
			this.laidOut = false;
		}
	}

	/**
	 * Alignment flags apply only to the image, and text is always drawn at the top-left. The
	 * parameters end with lineLeft, then right.
	 */
	public final void paint(int left, int top, int lineLeft, int right,
			Graphics graphics) {
		if (this.image != null) {
			if (this.aligned) {
				if (this.centered) {
					// Centred images are anchored at the midpoint of the span. For example, left
					// 10 and right 110 put the HCENTER anchor at x 60.
					graphics.drawImage(this.image, left + (right - left) / 2, top,
							Graphics.HCENTER | Graphics.TOP);
				} else if (this.rightAligned) {
					graphics.drawImage(this.image, right, top,
							Graphics.RIGHT | Graphics.TOP);
				} else {
					graphics.drawImage(this.image, left, top,
							Graphics.LEFT | Graphics.TOP);
				}
			} else {
				graphics.drawImage(this.image, left, top,
						Graphics.LEFT | Graphics.TOP);
			}
		} else if (this.text != null) {
			// textColor holds 0 until applyStyle has run at least once.
			graphics.setColor(this.textColor);
			graphics.setFont(this.font);
			graphics.drawString(this.text, left, top,
					Graphics.LEFT | Graphics.TOP);
		}

	}

	/**
	 * The content size comes from the image when there is one, else from the font's line height
	 * and the string width, else zero. For example, a 16-pixel font and text 40 pixels wide give
	 * 40 by 16. Nothing here clears laidOut.
	 */
	public final void layout(int availableWidth, int availableHeight) {
		if (this.image != null) {
			this.contentHeight = this.image.getHeight();
			this.contentWidth = this.image.getWidth();
		} else if (this.text != null) {
			if (this.font == null) {
				this.font = Font.getDefaultFont();
			}

			this.contentHeight = this.font.getHeight();
			this.contentWidth = this.font.stringWidth(this.text);
		} else {
			this.contentHeight = 0;
			this.contentWidth = 0;
		}

	}

	public final void applyStyle(ListTheme theme) {
		super.applyStyle(theme);
		this.textColor = theme.textColor;
		this.font = theme.font;
	}
}
