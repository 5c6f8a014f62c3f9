package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {

	public int state = 0;

	/**
	 * Elements never ask for a repaint, and subclasses cannot change that.
	 */
	public final boolean refresh() {
		return false;
	}

	public abstract void paint(int x, int y, int width, int height, Graphics graphics);

}
