/*
 * Mutable integer coordinate pair with public posX and posY fields.
 */
package unnamed;

public final class Point {
    public int posX;
    public int posY;

    public Point(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
