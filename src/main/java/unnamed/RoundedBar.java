/*
 * Paints a one-colour bar with rounded top corners and square bottom corners: a rounded rectangle,
 * then a plain rectangle over its lower half.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RoundedBar extends Element
{
	private final int color;
	private final int arcWidth;
	private final int arcHeight;


	public RoundedBar(int color, int arcWidth, int arcHeight)
	{
		super();
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
	

	public final void paint(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(this.color);
		g.fillRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
		int y2 = y + height / 2;
		int h = 0;
		// For height 7, the plain rectangle starts at y+3 and is 5 rows tall.
		if((height & 1) == 1)
		{
			h = height / 2 + 1;
		}
		else
		{
			h = height / 2;
		}
		g.fillRect(x, y2, width, h + 1);
	}
}
