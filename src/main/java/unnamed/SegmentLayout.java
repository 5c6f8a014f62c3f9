package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Lays out cells cut from one strip image and wraps them into lines.
// Cell code -1 is skipped, -2 is a hard line break; a cell width of -3 marks a soft break set by reflow.
public final class SegmentLayout {
	public int totalHeight;
	public int maxWidth;
	private short[] lineWidths;
	private final int[] cellCodes;
	private int lineCount;
	private final int breakCode;
	private final byte[] codeWidths;
	private final byte[] cellWidths;
	private final short[] glyphOffsets;
	private final short[] lineStarts;
	private final int cellHeight;
	private final Image image;
	private int alignment;
	private int cellGap;

	public SegmentLayout(Image image, int[] cellCodes, short[] glyphOffsets, byte[] codeWidths, int cellHeight
			, int breakCode, int cellGap) {
		this.image = image;
		this.cellCodes = cellCodes;
		this.codeWidths = codeWidths;
		this.breakCode = breakCode;
		// Only 20 lines are held, so more than 20 lines from hard breaks or from reflow throws
		// ArrayIndexOutOfBoundsException.
		this.lineWidths = new short[20];
		this.lineStarts = new short[20];
		this.cellGap = cellGap;
		this.glyphOffsets = new short[cellCodes.length];
		this.cellWidths = new byte[cellCodes.length];
		short lineWidth = 0;
		short widest = 0;
		short line = 0;

		for (int i = 0; i < cellCodes.length; i++) {
			int code;
			if ((code = cellCodes[i]) == -1) {
				continue;
			}

			if (code == -2) {
				if (lineWidth > widest) {
					widest = lineWidth;
				}

				this.lineStarts[line] = (short) i;
				this.lineWidths[line] = lineWidth;
				lineWidth = 0;
				// Cells with code -1 keep width 0, which draw skips. A break gets -2, which makes
				// draw move to the next line.
				this.cellWidths[i] = -2;
				line++;
			} else {
				// The offset is the cell's x position in the strip image. Draw shifts the image
				// left by this amount so only this cell shows through the clip.
				this.glyphOffsets[i] = glyphOffsets[code];
				byte w = codeWidths[code];
				this.cellWidths[i] = w;
				lineWidth += w;
			}
		}

		this.lineWidths[line] = lineWidth;
		if (lineWidth > widest) {
			widest = lineWidth;
		}

		this.lineCount = line + 1;
		// Gaps sit only between lines: 3 lines of height 12 with gap 2 give 3 * 14 - 2 = 40.
		this.totalHeight = this.lineCount * (cellHeight + cellGap) - cellGap;
		this.maxWidth = widest;
		this.cellHeight = cellHeight;
	}

	public final void draw(int x, int y, Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int clipRight = cx + cw;
		int startX = x;

		// A line 50 wide, centred at 100, starts at 75.
		boolean right = this.alignment == Graphics.RIGHT;
		boolean center;
		if ((center = this.alignment == Graphics.HCENTER)) {
			x = startX - this.lineWidths[0] / 2;
		} else if (right) {
			x = startX - this.lineWidths[0];
		}

		int line = 0;
		byte w;
		for (int idx = 0; idx < this.glyphOffsets.length; idx++) {
			if ((w = this.cellWidths[idx]) == 0) {
				continue;
			}

			// Both -2 and -3 move to the next line, and the break cell itself is never drawn.
			if (w < 0) {
				++line;
				if (center) {
					x = startX - this.lineWidths[line] / 2;
				} else if (right) {
					x = startX - this.lineWidths[line];
				} else {
					x = startX;
				}

				y += this.cellHeight + this.cellGap;
			} else if (x < clipRight) {
				// clipRect intersects with the caller's clip, which is restored after each cell.
				g.clipRect(x, y, w, this.cellHeight);
				int imageX = x - this.glyphOffsets[idx];
				g.drawImage(this.image, imageX, y, Graphics.TOP | Graphics.LEFT);
				x += w;
				g.setClip(cx, cy, cw, ch);
			}
		}
	}

	// The first line wraps at firstWidth, every later line at width.
	public final void reflow(int firstWidth, int width, int cellGap, int alignment) {
		this.alignment = alignment;
		this.cellGap = cellGap;
		int line = 0;
		short lineWidth = 0;
		short widest = 0;
		int breakIndex = -1;
		short breakWidth = 0;
		int lineStart = 0;

		for (int idx = 0; idx < this.cellWidths.length; idx++) {
			byte cw;
			// Soft breaks from an earlier reflow go back to their code width first, so reflow can
			// run again with other widths.
			if ((cw = this.cellWidths[idx]) == -3) {
				cw = this.codeWidths[this.cellCodes[idx]];
				this.cellWidths[idx] = cw;
			} else if (cw == -2) {
				this.lineWidths[line] = lineWidth;
				if (lineWidth > widest) {
					widest = lineWidth;
				}

				lineStart = idx + 1;
				++line;
				lineWidth = 0;
				continue;
			}

			// The last cell with breakCode is the break candidate, and breakWidth is the line
			// width before it.
			if (this.cellCodes[idx] == this.breakCode) {
				breakIndex = idx;
				breakWidth = lineWidth;
			}

			// A break needs a candidate after the current line's start, so a line without one
			// stays overlong. The candidate's own width is carried into the next line. Only the
			// first line (line == 0) wraps at firstWidth.
			if ((lineWidth += cw) > (line == 0 ? firstWidth : width) && breakIndex > lineStart) {
				this.cellWidths[breakIndex] = -3;
				lineStart = breakIndex + 1;
				this.lineWidths[line] = breakWidth;
				if (breakWidth > widest) {
					widest = breakWidth;
				}

				lineWidth -= breakWidth;
				++line;
			}
		}

		this.lineWidths[line] = lineWidth;
		if (lineWidth > widest) {
			widest = lineWidth;
		}

		this.lineCount = line + 1;
		this.maxWidth = widest;
		this.totalHeight = this.lineCount * (this.cellHeight + this.cellGap) - this.cellGap;
	}
}
