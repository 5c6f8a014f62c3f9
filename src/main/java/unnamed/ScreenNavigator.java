package unnamed;

import java.util.Vector;

import misc.Slots;

/**
 * Keeps an ordered list of screens and the index of the current one, which is -1 while the list is
 * empty. The leaving screen is always reset before the arriving one gets isReady.
 */
public final class ScreenNavigator {

	private static ScreenNavigator instance = null;
	private Vector screens = null;
	private Vector savedScreens = null;
	private int currentIndex = -1;
	private int savedIndex = -1;

	private ScreenNavigator() {
		this.screens = new Vector();
		this.savedScreens = new Vector();
	}

	public static final ScreenNavigator getInstance() {
		if (instance == null) {
			instance = new ScreenNavigator();
		}
		return instance;
	}

	/**
	 * Only the first screen added becomes current. Later additions leave the index where it is.
	 */
	public final void add(Navigable screen) {
		this.screens.addElement(screen);
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
			getCurrent().isReady();
		}
	}

	public final Navigable next() {
		// The result is handed over through the shared slot array.
		int index = computeNextIndex();
		Object[] slots = Slots.slots;
		Navigable screen = (Navigable) slots[index];
		slots[index] = null;
		return screen;
	}

	/**
	 * At the last screen, or with no screens, nothing is reset and null is stashed.
	 */
	private final int computeNextIndex() {
		Navigable screen = null;
		if (this.currentIndex < this.screens.size() - 1) {
			((Navigable) this.screens.elementAt(this.currentIndex)).reset();
			this.currentIndex++;
			screen = (Navigable) this.screens.elementAt(this.currentIndex);
			screen.isReady();
		}
		return Slots.stash(screen);
	}

	public final Navigable previous() {
		int index = computePreviousIndex();
		Object[] slots = Slots.slots;
		Navigable screen = (Navigable) slots[index];
		slots[index] = null;
		return screen;
	}

	/**
	 * At index 0, or with no screens, nothing changes and null is stashed.
	 */
	private final int computePreviousIndex() {
		Navigable screen = null;
		if (this.currentIndex > 0) {
			((Navigable) this.screens.elementAt(this.currentIndex)).reset();
			this.currentIndex--;
			screen = (Navigable) this.screens.elementAt(this.currentIndex);
			screen.isReady();
		}
		return Slots.stash(screen);
	}

	public final Widget peekNext() {
		int index = this.nextSlotIndex();
		Object[] slots = Slots.slots;
		Widget widget = (Widget) slots[index];
		slots[index] = null;
		return widget;
	}

	/**
	 * Looks ahead without moving the index or calling isReady on either screen.
	 */
	private final int nextSlotIndex() {
		return Slots.stash(this.currentIndex + 1 < this.screens.size()
				? (Widget) this.screens.elementAt(this.currentIndex + 1)
				: null);
	}

	public final Widget peekPrevious() {

		return this.currentIndex - 1 >= 0
				? (Widget) this.screens.elementAt(this.currentIndex - 1)
				: null;
	}

	public final Navigable getCurrent() {

		return this.currentIndex >= 0
				? (Navigable) this.screens.elementAt(this.currentIndex)
				: null;
	}

	/**
	 * Resets the current screen, then copies the list aside and empties it, so getCurrent returns
	 * null until restore.
	 */
	public final void stash() {
		this.savedScreens.removeAllElements();
		this.savedIndex = this.currentIndex;
		Navigable screen;
		if ((screen = getCurrent()) != null) {
			screen.reset();
		}

		for (int i = 0; i < this.screens.size(); i++) {
			this.savedScreens.addElement(this.screens.elementAt(i));
		}

		this.screens.removeAllElements();
		this.currentIndex = -1;
	}

	public final void restore() {
		this.currentIndex = this.savedIndex;

		for (int i = 0; i < this.savedScreens.size(); i++) {
			this.screens.addElement(this.savedScreens.elementAt(i));
		}

		// Re-entering the saved screen through moveTo resets it and then calls isReady on it
		// again. A page without navigable items had none to re-enter.
		if (this.currentIndex >= 0) {
			this.moveTo((Navigable) this.screens.elementAt(this.currentIndex));
		}
	}

	/**
	 * When the screen is not in the list, this returns false and leaves the index and every screen
	 * untouched. Passing the current screen resets it and readies it in place.
	 */
	public final boolean moveTo(Navigable screen) {

		int index;
		boolean moved;
		if ((index = this.screens.indexOf(screen)) >= 0) {
			((Navigable) this.screens.elementAt(this.currentIndex)).reset();
			((Navigable) this.screens.elementAt(index)).isReady();
			this.currentIndex = index;
			moved = true;
		} else {
			moved = false;
		}

		return moved;
	}

	public final Navigable takeFirstIn(Rect area) {

		int index = this.firstIndexIn(area);
		Object[] slots = Slots.slots;
		Navigable screen = (Navigable) slots[index];
		slots[index] = null;
		return screen;
	}

	/**
	 * Searches in list order, so the earliest overlapping screen wins. lastIndexIn scans backwards
	 * instead.
	 */
	private final int firstIndexIn(Rect area) {

		Navigable screen = null;

		for (int i = 0; i < this.screens.size(); i++) {
			Widget widget;
			if (overlaps(widget = (Widget) this.screens.elementAt(i), area)) {
				screen = (Navigable) widget;
				break;
			}
		}

		return Slots.stash(screen);
	}

	public final Navigable takeLastIn(Rect area) {
		int index = this.lastIndexIn(area);
		Object[] slots = Slots.slots;
		Navigable screen = (Navigable) slots[index];
		slots[index] = null;
		return screen;
	}

	private final int lastIndexIn(Rect area) {

		Navigable screen = null;

		for (int i = this.screens.size() - 1; i >= 0; i--) {
			Widget widget;
			if (overlaps(widget = (Widget) this.screens.elementAt(i), area)) {
				screen = (Navigable) widget;
				break;
			}
		}

		return Slots.stash(screen);
	}

	/**
	 * True only when a corner of the widget lies strictly inside the area, so touching edges do
	 * not count. For example, a widget at x 0 with width 10 against left 0 and right 20 qualifies
	 * only through its right edge at 10. A widget that covers the whole area has no corner inside
	 * it and is not reported.
	 */
	public static final boolean overlaps(Widget widget, int left, int top,
			int right, int bottom) {
		int widgetRight = widget.x + widget.width;
		int widgetBottom = widget.y + widget.height;
		if (widget.x > left && widget.x < right) {
			if (widget.y > top && widget.y < bottom) {
				return true;
			}

			if (widgetBottom > top && widgetBottom < bottom) {
				return true;
			}
		}

		if (widgetRight > left && widgetRight < right) {
			if (widget.y > top && widget.y < bottom) {
				return true;
			}

			if (widgetBottom > top && widgetBottom < bottom) {
				return true;
			}
		}

		return false;
	}

	public static final boolean overlaps(Widget widget, Rect area) {

		return overlaps(widget, area.left, area.right, area.top, area.bottom);
	}
}
