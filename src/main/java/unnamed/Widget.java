package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public short x = 0;
	public short y = 0;
	public short width = 0;
	public short height = 0;
	public boolean visible = true;
	public int textColor = 0;
	public int backgroundColor = 0xFFFFFF;
	public Font font;
	public WidgetGroup parent;
	
	/**
	 * Colours and font are copied from the parent only here; later changes to the parent do
	 * not carry over.
	 */
	public Widget(WidgetGroup parent) {
		if (parent != null) {
			textColor = parent.textColor;
			backgroundColor = parent.backgroundColor;
			font = parent.font;
		}
		this.parent = parent;
	}
	
	public abstract void paint(Graphics g);

	public abstract void update(Document doc);
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * The value is cast to short, so values out of range wrap; for example, 40000 becomes -25536.
	 */
	public final void setX(int x) {
		this.x = (short) x;
	}
	
	public final void setWidth(int width) {
		this.width = (short) width;
	}
}
