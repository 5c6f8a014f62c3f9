/*
 * Holds a map cell's position, size, grid column and row, kind, icon, offsets and frame as public
 * fields; the one-argument constructor places it at column 1, row 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapCell {

	
	public int x;

	public int y;

	public int width;

	public int height;

	public int column;

	public int row;

	public byte kind;

	public Image icon;

	public short offsetX;

	public short offsetY;

	public short frame;

	public MapCell(int col, int row, byte type) {
		this.column = col;
		this.row = row;
		kind = type;
	}

	public MapCell(byte type) {
		kind = type;
		column = 1;
		row = 1;
	}
}
