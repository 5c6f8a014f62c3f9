package unnamed;

/**
 * Growable list of objects kept in one array. size counts the entries in use, and clear keeps the
 * capacity.
 */
public final class ObjectList {
    private Object[] items;
    public int size = 0;
    private int growthPercent;

    public ObjectList() {
        this(10, 50);
    }

    public ObjectList(int capacity) {
        this(capacity, 50);
    }

    public ObjectList(int capacity, int growthPercent) {
        items = new Object[capacity];
        this.growthPercent = growthPercent;
    }

    public final void add(Object item) {
        insert(size, item);
    }

    public final void insert(int index, Object item) {
        if ((index < 0) || (index > size))
            throw new IndexOutOfBoundsException();
        if (size >= items.length) {
            // Integer growth; the increment keeps growth going when the percentage rounds to zero.
            int n = items.length + items.length * growthPercent / 100;
            if (n == items.length) n++;
            Object[] newItems = new Object[n];
            System.arraycopy(items, 0, newItems, 0, size);
            items = newItems;
        }
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
    }

    public final Object get(int index) {
        if ((index < 0) || (index >= size))
            throw new IndexOutOfBoundsException();
        return items[index];
    }

    public final void set(int index, Object item) {
        if ((index < 0) || (index >= size))
            throw new IndexOutOfBoundsException();
        items[index] = item;
    }

    /**
     * Returns the first index holding the same object, or -1.
     */
    public final int indexOf(Object item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item)
                return i;
        }
        return -1;
    }

    public final boolean contains(Object item) {
        return indexOf(item) != -1;
    }

    /**
     * Removes the entry at index and returns it; later entries move up by one.
     */
    public final Object removeAt(int index) {
        Object item = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return item;
    }

    /**
     * Removes the first occurrence of item; an unknown item is ignored.
     */
    public final boolean remove(Object item) {
        int index = indexOf(item);
        if (index == -1)
            return false;
        removeAt(index);
        return true;
    }

    public final void clear() {
        for (int i = 0; i < size; i++)
            items[i] = null;
        size = 0;
    }

    /**
     * Copies the entries into the given array, which must hold at least size entries, and returns it.
     */
    public final Object[] toArray(Object[] array) {
        System.arraycopy(items, 0, array, 0, size);
        return array;
    }
}
