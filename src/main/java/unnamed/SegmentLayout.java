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
	private final int selectedCode;
	private final byte[] codeWidths;
	private final byte[] cellWidths;
	private final short[] glyphOffsets;
	private final short[] lineStarts;
	private final int cellHeight;
	private final Image image;
	private int alignment;
	private int cellGap;

	public SegmentLayout(Image image, int[] cellCodes, short[] glyphOffsets, byte[] codeWidths, int cellHeight
			, int selectedCode, int cellGap) {
		this.image = image;
		this.cellCodes = cellCodes;
		this.codeWidths = codeWidths;
		this.selectedCode = selectedCode;
		// Only 20 lines are held, so more than 20 lines from hard breaks or from reflow throws
		// ArrayIndexOutOfBoundsException.
		this.lineWidths = new short[20];
		this.lineStarts = new short[20];
		this.cellGap = cellGap;
		this.glyphOffsets = new short[cellCodes.length];
		this.cellWidths = new byte[cellCodes.length];
		short ls = 0;
		short mw = 0;
		short line = 0;

		for (int i = 0; i < cellCodes.length; i++) {
			int code;
			if ((code = cellCodes[i]) == -1) {
				continue;
			}

			if (code == -2) {
				if (ls > mw) {
					mw = ls;
				}

				this.lineStarts[line] = (short) i;
				this.lineWidths[line] = ls;
				ls = 0;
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
				ls += w;
			}
		}

		this.lineWidths[line] = ls;
		if (ls > mw) {
			mw = ls;
		}

		this.lineCount = line + 1;
		// Gaps sit only between lines: 3 lines of height 12 with gap 2 give 3 * 14 - 2 = 40.
		this.totalHeight = this.lineCount * (cellHeight + cellGap) - cellGap;
		this.maxWidth = mw;
		this.cellHeight = cellHeight;
	}

	public final void draw(int x, int y, Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int ex = cx + cw;
		int sx = x;

		// 8 and 1 are the Graphics RIGHT and HCENTER values. A line 50 wide, centred at 100,
		// starts at 75.
		boolean right = this.alignment == 8;
		boolean center;
		if ((center = this.alignment == 1)) {
			x = sx - this.lineWidths[0] / 2;
		} else if (right) {
			x = sx - this.lineWidths[0];
		}

		int ln = 0;
		byte w;
		for (int idx = 0; idx < this.glyphOffsets.length; idx++) {
			if ((w = this.cellWidths[idx]) == 0) {
				continue;
			}

			// Both -2 and -3 move to the next line, and the break cell itself is never drawn.
			if (w < 0) {
				++ln;
				if (center) {
					x = sx - this.lineWidths[ln] / 2;
				} else if (right) {
					x = sx - this.lineWidths[ln];
				} else {
					x = sx;
				}

				y += this.cellHeight + this.cellGap;
			} else if (x < ex) {
				// clipRect intersects with the caller's clip, which is restored after each cell.
				g.clipRect(x, y, w, this.cellHeight);
				int gx = x - this.glyphOffsets[idx];
				// 20 is TOP | LEFT.
				g.drawImage(this.image, gx, y, 20);
				x += w;
				g.setClip(cx, cy, cw, ch);
			}
		}
	}

	// The first line wraps at phase1w, every later line at phase2w.
	public final void reflow(int phase1w, int phase2w, int cellGap, int alignment) {
		this.alignment = alignment;
		this.cellGap = cellGap;
		int i = 0;
		short lw = 0;
		short mw = 0;
		int fmw = -1;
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
				this.lineWidths[i] = lw;
				if (lw > mw) {
					mw = lw;
				}

				lineStart = idx + 1;
				++i;
				lw = 0;
				continue;
			}

			// The last cell with selectedCode is the break candidate, and breakWidth is the line
			// width before it.
			if (this.cellCodes[idx] == this.selectedCode) {
				fmw = idx;
				breakWidth = lw;
			}

			// A break needs a candidate after the current line's start, so a line without one
			// stays overlong. The candidate's own width is carried into the next line. Only the
			// first line (i == 0) wraps at phase1w.
			if ((lw += cw) > (i == 0 ? phase1w : phase2w) && fmw > lineStart) {
				this.cellWidths[fmw] = -3;
				lineStart = fmw + 1;
				this.lineWidths[i] = breakWidth;
				if (breakWidth > mw) {
					mw = breakWidth;
				}

				lw -= breakWidth;
				++i;
			}
		}

		this.lineWidths[i] = lw;
		if (lw > mw) {
			mw = lw;
		}

		this.lineCount = i + 1;
		this.maxWidth = mw;
		this.totalHeight = this.lineCount * (this.cellHeight + this.cellGap) - this.cellGap;
	}
}
