package unnamed;

/**
 * Pairs a display label with a RouteInfo. Both fields are final.
 */
public final class NamedValue extends Element {

    public final RouteInfo value;
    public final String label;

    public NamedValue(final String label, final RouteInfo value) {
        this.label = label;
        this.value = value;
    }
}
