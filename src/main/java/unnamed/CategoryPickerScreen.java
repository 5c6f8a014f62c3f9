package unnamed;

/**
 * Screen 11, the category picker of the search form (screen 8). It lists the place categories by
 * their labels; the chosen one becomes the search category, and both select and Back return to
 * the form.
 */
public final class CategoryPickerScreen extends RegionPickerScreen {

    public CategoryPickerScreen() {
        super((short) 31, strings.categories, app2.getCategory());
    }

    final void choose(int index) {
        app2.setCategory(strings.categories[index]);
    }
}
