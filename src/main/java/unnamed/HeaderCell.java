package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HeaderCell extends GridCell
{
	public HeaderCell(WidgetGroup parent)
	{
		super(parent);
	}


	/**
	 * Paints in the small bold system font, then restores the caller's font.
	 */
	public final void paint(Graphics g)
	{
		Font font = g.getFont();
		Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(smallFont);
		super.paint(g);
		g.setFont(font);
	}
}
