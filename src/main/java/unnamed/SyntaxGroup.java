/*
 * Holds ops with a condition value and a name; getOp indexes the array directly.
 */
package unnamed;

public final class SyntaxGroup
{
	/**
	 * Fixed ops. getOp throws ArrayIndexOutOfBoundsException outside 0 to length-1.
	 */
	private final SyntaxOp[] ops;
    public final int condition;
    public final String name;
    public SyntaxGroup(SyntaxOp[] ops, int condition, String name) {
        // The array is stored as given, so the caller's later changes show through getOp.
        this.ops = ops;
        this.condition = condition;
        this.name = name;
    }

    public final SyntaxOp getOp(int index)
    {
        return ops[index];
    }

}
