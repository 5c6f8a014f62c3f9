package unnamed;

public final class SyntaxGroup
{
	/**
	 * Fixed typed values. getItem throws ArrayIndexOutOfBoundsException outside 0 to length-1.
	 */
	private final SyntaxOp[] items;
    public final int version;
    public final String name;
    public SyntaxGroup(SyntaxOp[] items, int version, String name) {
        this.items = items;
        this.version = version;
        this.name = name;
    }

    public final SyntaxOp getItem(int index)
    {
        return items[index];
    }

}
