package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 22, the service portal. It has no display of its own: building it opens the portal page
 * in the in-app browser.
 */
public final class ServicePortalScreen extends BaseScreen {

    public final Displayable buildScreen() {
        app2.webPages.openServiceUrl();
        // The browser shows itself. The opener stays the current screen, so the browser's main
        // menu link returns there instead of opening the portal again.
        router.screenId = index;
        return null;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }
}
