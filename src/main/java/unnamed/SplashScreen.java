/*
 * Startup splash: a canvas shows a splash image and a status line while loading runs. setProgress
 * rewrites the status text and repaints, and at 100 moves to the first real screen. showError
 * swaps in a modal alert with the Quit command and sets fatalError, which takes the canvas out of
 * full-screen mode on its next paint. The static accessors let the anonymous canvas read the
 * screen's private fields.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wmmg.MobileMapGuide;

public final class SplashScreen extends BaseScreen 
{
	public Canvas splashCanvas;

	private String statusText;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, Font.SIZE_LARGE);

	private MobileMapGuide midlet;

	private Command quitCommand;
	private boolean fatalError;
	private StringBuffer statusBuffer;

	public SplashScreen(MobileMapGuide midlet) {
		this.midlet = midlet;
		statusText = " ";
		statusBuffer = new StringBuffer(20);
		splashCanvas = new Canvas() {
		    private final Image image;
			{
			    // A missing image leaves image null, and paint then draws only the background and
			    // text.
			    image = GuideAssets.loadImage("/splash.png");
			    setFullScreenMode(!isFatalError(SplashScreen.this));
			}
			
			public void paint(Graphics g) {
				// Checked on every paint, since fatalError can be set after the canvas is built.
				setFullScreenMode(!isFatalError(SplashScreen.this));
				g.setColor(2112873);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setFont(SplashScreen.getFont(SplashScreen.this));
				g.setColor(0xFFFFFF);
				if(image != null) 
				    g.drawImage(image,getWidth()/2 - image.getWidth()/2,0,Graphics.TOP|Graphics.LEFT);

				// The status line is centred one font height above the bottom edge.
				g.drawString(getStatusText(SplashScreen.this), getWidth() / 2, 
						getHeight() - SplashScreen.getFont(SplashScreen.this).getHeight(), 
						Graphics.TOP | Graphics.HCENTER);
			}
			
		};
		splashCanvas.setCommandListener(this);
		quitCommand = new Command("Quit", Command.EXIT, 1);
		splashCanvas.addCommand(quitCommand);
	}

	
	public Displayable buildScreen() {
		return splashCanvas;
	}

	public void commandAction(Command c, Displayable s) {
		if (c == quitCommand) {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}

	
	/**
	 * Example: 42 sets the text to "Loading...(42%)"; 100 leaves the text as it was and changes
	 * screen.
	 */
	public void setProgress(int progress) {
		if (progress == 100) {
			showFirstScreen();
		} else {    
			// The lock keeps concurrent calls from mixing their text in the shared buffer.
			synchronized (statusBuffer) {
				statusBuffer.setLength(0);
				statusBuffer.append("Loading...");
				statusBuffer.append("(");
				statusBuffer.append(progress);
				statusBuffer.append("%)");
				statusText = statusBuffer.toString();
			}
		}
		splashCanvas.repaint();
	}

	private void showFirstScreen() {
		// With no saved credentials, requestCode is set to 7 and screen 14 is shown; otherwise
		// screen 0.
		if (RmsStorage.getInstance().isCredentialsEmpty()) {
            app2.requestCode = 7;
			router.showScreen(14, false);
		} else {
			router.showScreen(0, false);
		}
	}
	
	public void showError( String str) {
		Alert alert = new Alert("Could not start!", str, null, null);
		// The alert stays until the user picks Quit, which commandAction handles.
		alert.setTimeout(Alert.FOREVER);
		alert.setType(AlertType.ERROR);
		alert.addCommand(quitCommand);
		alert.setCommandListener(this);
		statusText = "Fatal error!";
		
		Display.getDisplay(midlet).setCurrent(alert);
		fatalError = true;
	}

	
	public static final boolean isFatalError(SplashScreen screen)
	{
	    return screen.fatalError;
	}
	
	public static final Font getFont(SplashScreen screen)
	{
	    return screen.font;
	}
	
	public static final String getStatusText(SplashScreen screen)
	{
	    return screen.statusText;
	}
}
