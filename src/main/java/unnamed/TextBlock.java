/*
 * Wraps text into lines in layout and draws those lines in paint, so layout must run after any
 * text change and before paint, which reads lines and font. The first line may be narrower than
 * the rest, matching the left and lineLeft starting points in paint. applyStyle sets color and
 * font from a theme.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock extends BaseText
{
	public String text;
	public String[] lines;
	public int color;
	public Font font;

	public TextBlock( String label, String text )
	{
		this( label, text, 0 );
	}

	public TextBlock( String label, String text, ListTheme theme )
	{
		this( label, text, 0, theme );
	}

	public TextBlock( String label, String text, int mode )
	{
		this( label, text, mode, null );
	}

	public TextBlock( String label, String text, int mode, ListTheme theme )
	{
		super( label, 0, mode, theme );
		this.text = text;
	}

	public final void setText( String text )
	{
		this.text = text;
		// A null text also drops the old lines, and paint then draws nothing.
		if( text == null )
			lines = null;
		invalidate();
	}

	public final void setFont( Font font )
	{
		this.font = font;
		laidOut = false;
	}

	// left/top place the first line; later lines start at lineLeft,
	// right-aligned lines end at right.
	public void paint( int left, int top, int lineLeft, int right, Graphics g )
	{
		if( text == null )
			return;
		g.setFont( font );
		g.setColor( color );
		int lineStep = ( font.getHeight() + lineSpacing );
		int centerX = 0;
		// Centred lines share one centre halfway between lineLeft and right, so lineLeft 10 and
		// right 110 give 60.
		if( centered )
			centerX = lineLeft + ( ( right - lineLeft ) / 2 );
		for( int i = 0; i < lines.length; ++i )
		{
			String line = lines[i];
			if( rightAligned )
				g.drawString( line, right, top, Graphics.TOP | Graphics.RIGHT );
			else
			if( centered )
				g.drawString( line, centerX, top, Graphics.TOP | Graphics.HCENTER );
			else
				g.drawString( line, left, top, Graphics.TOP | Graphics.LEFT );
			// Only the first line starts at left; later lines start at lineLeft.
			left = lineLeft;
			top += lineStep;
		}
	}

	public void layout( int firstWidth, int width )
	{
		// Text with no font set falls back to the default font here, so both layout and paint have
		// a font.
		if( text != null && font == null )
			font = Font.getDefaultFont();
		if( text == null )
		{
			contentHeight = 0;
			contentWidth = 0;
		}
		else
		{
			String wrapped[] = TextUtil.wrap( text, font, firstWidth, width );
			int lineH = font.getHeight();
			// Spacing falls only between lines: three lines of height 12 with spacing 2 give 3 *
			// 14 - 2 = 40.
			contentHeight = wrapped.length * ( lineH + lineSpacing ) - lineSpacing;
			int maxTextLineWidth = 0;
			for( int j = 0; j < wrapped.length; ++j )
			{
				String line = wrapped[j];
				int w;
				if( ( w = font.stringWidth( line ) ) > maxTextLineWidth )
						maxTextLineWidth = w;
			}
			contentWidth = maxTextLineWidth;
			lines = wrapped;
		}
	}

    public void applyStyle( ListTheme theme )
    {
    	super.applyStyle( theme );
    	color = theme.textColor;
    	font = theme.font;
    }
}
