/*
 * Places an image widget at the document's cursor and moves the cursor past it. When both sizes
 * are known in advance, the image is queued on document.imageQueue and painted only after setImage
 * delivers it. Otherwise it is loaded at once and sized from the loaded image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageImage extends Widget {
	private short imageWidth = 0;
	private short imageHeight = 0;
	private boolean loaded = false;
	public String path;
	private Image image = null;

	public PageImage(WidgetGroup group, String name, String path, short imageWidth,
			short imageHeight) {
		super(group);

		this.path = path;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public final void update(Document document) {
		try {
			if (this.imageHeight > 0 && this.imageWidth > 0) {
				document.imageQueue.enqueue(this);
			} else {
				image = ImageLoader.loadImage(this.path);
				this.imageWidth = (short) image.getWidth();
				this.imageHeight = (short) image.getHeight();
				this.loaded = true;
			}

			// The 4-pixel gap is added before the image. For example, cursorX 20 and width 30 give
			// x 24 and leave the cursor at 54.
			this.x = (short) (document.cursorX + 4);
			this.y = document.cursorY;
			this.width = imageWidth;
			this.height = imageHeight;
			document.cursorX = (short) (this.x + this.width);
			document.addWidget(this);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			this.loaded = false;
		}
	}

	public final void paint(Graphics graphics) {
		if (this.loaded) {
			graphics.drawImage(image, this.x, this.y + this.height,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	public final void setImage(Image image) {
		this.image = image;
		if (image != null) {
			this.imageWidth = (short) image.getWidth();
			this.imageHeight = (short) image.getHeight();
			this.loaded = true;
		}
	}
}
