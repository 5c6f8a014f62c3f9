package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {

	public int state = 0;

	/**
	 * Elements are never selectable, and subclasses cannot change that.
	 */
	public final boolean isSelectable() {
		return false;
	}

	public abstract void paint(int left, int top, int bottom, int right, Graphics graphics);

}
