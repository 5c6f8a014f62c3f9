/*
 * Runs the MIDlet's lifecycle. On a first start it shows a splash screen and probes for network
 * permission. It then builds the server connection, record storage, app state, strings,
 * favourites, screen manager and user rights in order, advancing the splash progress bar as it
 * goes. Each kind of start-up failure becomes its own error message on the splash. A resume after
 * pauseApp skips all of this. The started and paused flags tie the three lifecycle methods
 * together around the SMS listener and the saving of settings on exit.
 */
package wmmg;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Browser;
import unnamed.AppState;
import unnamed.BaseScreen;
import unnamed.Constants;
import unnamed.GpsReceiver;
import unnamed.GuideAssets;
import unnamed.UserRights;
import unnamed.NavigationHandler;
import unnamed.PersistentKeeper;
import unnamed.FavoriteList;
import unnamed.RmsStorage;
import unnamed.ScreenManager;
import unnamed.ServerConnection;
import unnamed.SmsSender;
import unnamed.SplashScreen;

public class MobileMapGuide extends MIDlet {

    /**
     * Set only when start-up gets past loading user rights without throwing; it gates the SMS
     * listener and all saving in destroyApp.
     */
    private boolean started;
    /**
     * True from pauseApp until the next startApp, so that call takes the resume branch instead of
     * repeating start-up.
     */
    private boolean paused = false;

    public final void startApp() throws MIDletStateChangeException {

        Constants.display = Display.getDisplay(this);
        Display display = Display.getDisplay(this);
        if (!paused) {
            SplashScreen splash = new SplashScreen(this);
            try {
                // Probe network permission; only a SecurityException is relevant here
                try {
                    // Opening a loopback URL makes the platform check HTTP permission. Ordinary
                    // failures, such as nothing listening there, are swallowed, while the rethrown
                    // SecurityException reaches the outer handler.
                    HttpConnection connection = (HttpConnection) Connector.open("http://127.0.0.1:80");
                    connection.close();
                }catch (SecurityException se){
                    throw se;
                }
                catch (Exception e) {}

                display.setCurrent(splash.splashCanvas);

                ServerConnection server = new ServerConnection();
                splash.setProgress(20);

                RmsStorage rmsStorage = RmsStorage.create(server);
                splash.setProgress(30);

                PersistentKeeper.create(this);
                splash.setProgress(40);

                GuideAssets assets = new GuideAssets();
                AppState appSettings = AppState.init(assets, server, getAppProperty("WF-Language"));
                appSettings.initServices();

                appSettings.url = getAppProperty("WF-Activation");
                // An empty WF-Activation value is treated like an absent one. Only a non-null URL
                // stores the WF-Uin user name and clears the host.
                if (appSettings.url != null && appSettings.url.length() == 0) {
                    appSettings.url = null;
                }
                if (appSettings.url != null) {
                    String userName = getAppProperty("WF-Uin");
                    rmsStorage.setUserName(userName);
                    appSettings.host = null;
                }
                splash.setProgress(60);

                assets.loadStrings();

                splash.setProgress(70);
                FavoriteList.takeInstance();

                appSettings.routeModel.reset();

                splash.setProgress(80);
                new ScreenManager(this);
                try {
                    String verified = getAppProperty("MIDlet-For-Java-Verified");
                    // getAppProperty returns null for a missing attribute, so equals throws a
                    // NullPointerException. The empty catch below handles it and leaves flag
                    // unchanged.
                    if (verified.equals("1")) {
                        appSettings.flag = true;
                    }
                } catch (Exception e) {
                }

                splash.setProgress(90);

                rmsStorage.loadTopRegions();
                UserRights rights = rmsStorage.loadUserRights();

                // Missing user rights become an empty UserRights, so userRights is never null after this.
                if (rights == null) {
                    appSettings.userRights = new UserRights();
                }
                else{
                    appSettings.userRights = rights;
                }

                // Server tasks are queued only when stored credentials exist.
                if (!rmsStorage.isCredentialsEmpty()){
                    appSettings.queueServerTasks();
                }
                started = true;
                appSettings.webPages = new NavigationHandler();

                // The GPS receiver connects only when a device URL is configured.
                if(appSettings.gpsDeviceUrl != null) {
                    GpsReceiver.getInstance().connect();
                }
                // Last, so the first screen finds app2.webPages set.
                splash.setProgress(100);

            }

            catch (IOException e) {
                // An IOException from any step above is reported as an install that needed
                // internet access.
                splash.showError("The application could not finish the install!" +
                            "\n\nDuring this step the application needs to access the internet in order to retrieve resources." +
                            "\n\nPlease check your internet access point");
            }
            catch (SecurityException se){
                // The probe throws before the splash canvas is made current at the top of the try,
                // so it must be shown here before the error can appear on it.
                display.setCurrent(splash.splashCanvas);
                splash.showError("The application does not have permission to access the internet." +
                            "\n\nPlease check the internet access point for your phone and/or for Java");
            }
            catch (OutOfMemoryError e) {
                // OutOfMemoryError is a subclass of VirtualMachineError, so it must be caught
                // first to get this memory-specific message.
                splash.showError("Could not start the application\n" +
                            "\nYour device does not have enough memory to run this application.");

            }
            catch (VirtualMachineError e) {
                splash.showError("Could not start the application\n" +
                            "\nA VirtualMachineError has occured while trying to start" +
                            "the application. This indicates that the Java environment on your device is broken" +
                            "\n\nPlease contact your phone's vendor for more information");
            }
            catch (Throwable e){
                // Any other throwable is shown with its toString text appended for support.
                splash.showError("An unexpected error has occured!\n\n" +
                            "A serious problem has occurred which hinders this application from starting properly.\n" +
                            "Please contact customer support with the following information: \n\n"
                            + e.toString());
            }

        } else {
            // On resume, screen 0 is shown only when the display has nothing current.
            if (display.getCurrent() == null) {
                BaseScreen.router.showScreen(0, false);
            }
        }
        // This runs on both first start and resume because pauseApp closes the SMS connection; after
        // a failed start-up nothing listens, as destroyApp then stops nothing.
        if (started) {
            SmsSender.getInstance().startListening();
        }
        // Cleared here so that only a call following pauseApp counts as a resume.
        paused = false;
    }

    public final void pauseApp() {
        // Closed on every pause; startApp reopens it by calling startListening when started is
        // true.
        SmsSender.getInstance().closeConnection();
        paused = true;
    }

    public final void destroyApp(boolean unconditional) {
        if (started) {
            SmsSender.getInstance().stopListening(unconditional);

            AppState appSettings = AppState.getInstance();
            RmsStorage storage = RmsStorage.getInstance();
            // Saving is skipped if either singleton is null. The server list is written only when
            // it is marked dirty.
            if (appSettings != null && storage != null) {
                storage.saveSettings(appSettings);
                storage.saveNavigation(appSettings);
                if (appSettings.server.dirty) {
                    storage.saveServerList(appSettings.server);
                }
            }

        }
        // The web pages' canvas repaints until its thread is halted.
        if (Browser.getInstance() != null) {
            Browser.getCanvas(Browser.getInstance()).repaintThread.halt();
        }
    }
}
