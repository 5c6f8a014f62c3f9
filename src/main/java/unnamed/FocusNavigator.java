package unnamed;

import java.util.Vector;

import misc.Slots;

/**
 * Keeps an ordered list of items and the index of the current one, which is -1 while the list is
 * empty. The leaving item always loses the focus before the arriving one gets it.
 */
public final class FocusNavigator {

	private static FocusNavigator instance = null;
	private Vector items = null;
	private Vector savedItems = null;
	private int currentIndex = -1;
	private int savedIndex = -1;

	private FocusNavigator() {
		this.items = new Vector();
		this.savedItems = new Vector();
	}

	public static final FocusNavigator getInstance() {
		if (instance == null) {
			instance = new FocusNavigator();
		}
		return instance;
	}

	/**
	 * Only the first item added becomes current. Later additions leave the index where it is.
	 */
	public final void add(Navigable item) {
		this.items.addElement(item);
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
			getCurrent().focus();
		}
	}

	public final Navigable next() {
		// The result is handed over through the shared slot array.
		int index = stashNext();
		Object[] slots = Slots.slots;
		Navigable item = (Navigable) slots[index];
		slots[index] = null;
		return item;
	}

	/**
	 * At the last item, or with no items, nothing is unfocused and null is stashed.
	 */
	private final int stashNext() {
		Navigable item = null;
		if (this.currentIndex < this.items.size() - 1) {
			((Navigable) this.items.elementAt(this.currentIndex)).unfocus();
			this.currentIndex++;
			item = (Navigable) this.items.elementAt(this.currentIndex);
			item.focus();
		}
		return Slots.stash(item);
	}

	public final Navigable previous() {
		int index = stashPrevious();
		Object[] slots = Slots.slots;
		Navigable item = (Navigable) slots[index];
		slots[index] = null;
		return item;
	}

	/**
	 * At index 0, or with no items, nothing changes and null is stashed.
	 */
	private final int stashPrevious() {
		Navigable item = null;
		if (this.currentIndex > 0) {
			((Navigable) this.items.elementAt(this.currentIndex)).unfocus();
			this.currentIndex--;
			item = (Navigable) this.items.elementAt(this.currentIndex);
			item.focus();
		}
		return Slots.stash(item);
	}

	public final Widget peekNext() {
		int index = this.stashPeekNext();
		Object[] slots = Slots.slots;
		Widget widget = (Widget) slots[index];
		slots[index] = null;
		return widget;
	}

	/**
	 * Looks ahead without moving the index or calling focus on either item.
	 */
	private final int stashPeekNext() {
		return Slots.stash(this.currentIndex + 1 < this.items.size()
				? (Widget) this.items.elementAt(this.currentIndex + 1)
				: null);
	}

	public final Widget peekPrevious() {

		return this.currentIndex - 1 >= 0
				? (Widget) this.items.elementAt(this.currentIndex - 1)
				: null;
	}

	public final Navigable getCurrent() {

		return this.currentIndex >= 0
				? (Navigable) this.items.elementAt(this.currentIndex)
				: null;
	}

	/**
	 * Unfocuses the current item, then copies the list aside and empties it, so getCurrent returns
	 * null until restore.
	 */
	public final void stash() {
		this.savedItems.removeAllElements();
		this.savedIndex = this.currentIndex;
		Navigable item;
		if ((item = getCurrent()) != null) {
			item.unfocus();
		}

		for (int i = 0; i < this.items.size(); i++) {
			this.savedItems.addElement(this.items.elementAt(i));
		}

		this.items.removeAllElements();
		this.currentIndex = -1;
	}

	public final void restore() {
		this.currentIndex = this.savedIndex;

		for (int i = 0; i < this.savedItems.size(); i++) {
			this.items.addElement(this.savedItems.elementAt(i));
		}

		// Re-entering the saved item through moveTo unfocuses it and then calls focus on it
		// again. A page without navigable items had none to re-enter.
		if (this.currentIndex >= 0) {
			this.moveTo((Navigable) this.items.elementAt(this.currentIndex));
		}
	}

	/**
	 * When the item is not in the list, this returns false and leaves the index and every item
	 * untouched. Passing the current item unfocuses it and focuses it again in place.
	 */
	public final boolean moveTo(Navigable item) {

		int index;
		boolean moved;
		if ((index = this.items.indexOf(item)) >= 0) {
			((Navigable) this.items.elementAt(this.currentIndex)).unfocus();
			((Navigable) this.items.elementAt(index)).focus();
			this.currentIndex = index;
			moved = true;
		} else {
			moved = false;
		}

		return moved;
	}

	public final Navigable takeFirstIn(Rect area) {

		int index = this.stashFirstIn(area);
		Object[] slots = Slots.slots;
		Navigable item = (Navigable) slots[index];
		slots[index] = null;
		return item;
	}

	/**
	 * Searches in list order, so the earliest overlapping item wins. stashLastIn scans backwards
	 * instead.
	 */
	private final int stashFirstIn(Rect area) {

		Navigable item = null;

		for (int i = 0; i < this.items.size(); i++) {
			Widget widget;
			if (overlaps(widget = (Widget) this.items.elementAt(i), area)) {
				item = (Navigable) widget;
				break;
			}
		}

		return Slots.stash(item);
	}

	public final Navigable takeLastIn(Rect area) {
		int index = this.stashLastIn(area);
		Object[] slots = Slots.slots;
		Navigable item = (Navigable) slots[index];
		slots[index] = null;
		return item;
	}

	private final int stashLastIn(Rect area) {

		Navigable item = null;

		for (int i = this.items.size() - 1; i >= 0; i--) {
			Widget widget;
			if (overlaps(widget = (Widget) this.items.elementAt(i), area)) {
				item = (Navigable) widget;
				break;
			}
		}

		return Slots.stash(item);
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
