/*
 * Stores a growable list of int pairs in two parallel arrays that share one size counter, so pair
 * i is xs[i] with ys[i]. add grows both arrays together when full, the getters check bounds
 * against size rather than capacity, and clear resets only size and keeps the arrays for reuse.
 */
package unnamed;

public final class IntPairList {
    private int[] xs;
    private int[] ys;
    public int size = 0;
    private int growthPercent;

    public IntPairList() {
        this(25, 50);
    }

    public IntPairList(int capacity, int growth) {
        xs = new int[capacity];
        ys = new int[capacity];

        growthPercent = growth;
    }

    public final void add(int x, int y) {
        if (size >= xs.length) {
            grow();
        }

        xs[size] = x;
        ys[size] = y;

        size++;
    }

    public final int getX(int index) {
        if ((index < 0) || (index >= size))
            throw new IndexOutOfBoundsException();
        return xs[index];
    }

    public final int getY(int index) {
        if ((index < 0) || (index >= size))
            throw new IndexOutOfBoundsException();
        return ys[index];
    }

    public final void clear() {
        size = 0;
    }

    private void grow() {
        int length = xs.length;
        // Grows by growthPercent of the length, rounded down, so 25 at 50 gives 37. If that adds
        // nothing, as with length 0 or 1, the next step adds one slot so add always has room.
        int n = length + length * growthPercent / 100;

        if (n == length) n++;

        int[] newXs = new int[n];
        int[] newYs = new int[n];
        System.arraycopy(xs, 0, newXs, 0, size);
        System.arraycopy(ys, 0, newYs, 0, size);

        xs = newXs;
        ys = newYs;
    }
}
