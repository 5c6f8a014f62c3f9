package unnamed;

/**
 * Has no members. It only appears as a constructor parameter type of SettingsPageForm.
 */
public final class SettingsScreenHelper {

}
