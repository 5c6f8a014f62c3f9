package unnamed;

public final class ListBlock extends WidgetGroup {
	
	public ListBlock(WidgetGroup parent) {
		super(parent);
	}

	/**
	 * The indent of 5 is undone after the children update, so it applies only inside this group;
	 * the cursor then moves down by 10.
	 */
	public final void update(Document doc) {
		doc.lineStartX += 5;
		doc.cursorX = doc.lineStartX;
		x = doc.cursorX;
		y = doc.cursorY;
		super.update(doc);
		width = (short) getWidth();
		height = (short) getHeight();
		doc.lineStartX -= 5;
		doc.cursorY += 10;
	}
}
