/*
 * Builds an item for a kind code: a kind of 99 or more yields a RouteLandmark holding all the
 * given fields, and any lower kind yields null.
 */
package unnamed;

public final class ComponentFactory {

    public static final Item create(int kind, int index, String text, String address, boolean selectable, boolean checkable, boolean expandable, boolean iconLeft) {
        if (kind >= 99) {
            return new RouteLandmark(kind, iconLeft, index, text, address, selectable, checkable, expandable);
        }
        return null;
    }
}
