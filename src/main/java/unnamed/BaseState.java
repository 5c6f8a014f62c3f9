/*
 * Base for states whose value field starts at 1.
 */
package unnamed;

public abstract class BaseState {

    public int value;

    public BaseState() {
        value = 1;
    }
}
