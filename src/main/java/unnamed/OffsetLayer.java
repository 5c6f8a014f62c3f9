package unnamed;

public final class OffsetLayer extends WidgetGroup {
	
	public OffsetLayer(WidgetGroup parent) {
		super(parent);
	}

	/**
	 * The indent of 5 is undone after the children update, so it applies only inside this group;
	 * doc.y then advances by 10.
	 */
	public final void update(Document doc) {
		doc.offset += 5;
		doc.x = doc.offset;
		x = doc.x;
		y = doc.y;
		super.update(doc);
		width = (short) getWidth();
		height = (short) getHeight();
		doc.offset -= 5;
		doc.y += 10;
	}
}
