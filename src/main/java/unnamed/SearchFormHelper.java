package unnamed;

/**
 * Has no members. It only appears as a constructor parameter type of SearchFormPager.
 */
public final class SearchFormHelper {

}
