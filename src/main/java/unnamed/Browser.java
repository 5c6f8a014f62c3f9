/*
 * Keeps a single Browser, created on the first getInstance call together with a BrowserCanvas, and
 * routes every navigation through openUrl. Empty URLs are rejected. Silent opens and wf:, https:
 * and callto: URLs go to linkHandler when one is set. Other URLs are resolved and fetched on a
 * LoaderThread, which waits on its DownloadThread's monitor and then installs the new Document,
 * pushes history, clears busy and refreshes the canvas. The busy flag and loaderThread are written
 * by UI calls and by the loader thread alike.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import misc.Slots;

public final class Browser {
	private PageCanvas mainCanvas = null;
	private static Browser instance = null;
	public NavigationHandler linkHandler = null;
	private LoaderThread loaderThread = null;
	public boolean busy = false;
	private Hashtable properties = null;
	
	private Browser(Hashtable properties) {
		this.properties = properties;
	}
	
	/**
	 * The midlet and properties are used only when no instance exists yet; later calls ignore them
	 * and return the same Browser. The object travels through a Slots index, and the slot is
	 * cleared after it is read.
	 */
	public static final Browser getInstance(MIDlet midlet, Hashtable properties) {
		int slot = createInstance(midlet, properties);
		java.lang.Object[] slots = Slots.slots;
		Browser result = (Browser) slots[slot];
		slots[slot] = null;
		return result;
	}
	
	private static final int createInstance(MIDlet midlet, Hashtable properties) {
		if (instance == null) {
			instance = new Browser(properties);
			instance.mainCanvas = new BrowserCanvas(Display.getDisplay(midlet));
		}
		return Slots.stash(instance);
	}
	
	public static final Browser getInstance() {
		return instance;
	}
	
	public final Object getProperty(Object key) {
		return properties.get(key);
	}
	
	/**
	 * Returns false only for a null or empty URL; every other path returns true, even if the load
	 * later fails or is cancelled.
	 */
	public final boolean openUrl(String url, boolean addToHistory, boolean silent) {
		boolean result;
		if (url == null || url.length() == 0) {
			result = false;
		} else if (silent && linkHandler != null) {
			linkHandler.openUrl(url);
			result = true;
		} else {
			// A document still fetching images has its loader halted before navigating; with no
			// document yet, an empty one at contentTop is installed and the canvas shown.
			if (mainCanvas.document != null) {
				ImageLoader loader;
				if ((loader = mainCanvas.document.imageQueue).isAlive()) {
					loader.halt();
				}
			} else {
				mainCanvas.setDocument(new Document(new Point(0, instance.mainCanvas.contentTop)));
				instance.showCanvas();
			}
			if (url.startsWith("wf:") && linkHandler != null) {
				linkHandler.handleUrl(url);
				result = true;
			} else if (url.startsWith("https:") && linkHandler != null) {
				linkHandler.openUrl(url);
				result = true;
			} else if (url.startsWith("callto:") && linkHandler != null) {
				linkHandler.handleUrl(url);
				result = true;
			} else {
				// When linkHandler is null, URLs with the special schemes also end up here and are
				// resolved and loaded like any other.
				startLoading(UrlUtil.resolveUrl(url), addToHistory);
				result = true;
			}
		}
		return result;
	}
	
	public final boolean showCanvas() {
		if (mainCanvas == null) {
			return false;
		}
		mainCanvas.show();
		return true;
	}
	
	public static final void showStartScreen() {
		instance.linkHandler.onMenuCommand(MenuCommands.backCommand);
	}
	
	public final void reload(boolean fromHistory) {
		if (fromHistory) {
			startLoading(NavigationHistory.getInstance().current(), false);
		} else {
			mainCanvas.updateCommands();
			mainCanvas.repaint();
		}
	}
	
	private void startLoading(final String url, final boolean addToHistory) {
		// busy is raised before the thread starts and cleared by the loader whether or not it was
		// cancelled; the focus stashed here is restored only on cancel.
		busy = true;
		FocusNavigator.getInstance().stash();
		final Document document;
		(document = new Document(new Point(0, instance.mainCanvas.contentTop))).imageQueue.canvas = mainCanvas;
		loaderThread = new LoaderThread() {
			public String pageUrl = null;
			public Document pageDoc = null;
			public DownloadThread downloader = null;
			private boolean cancelled = false;
			private boolean pushHistory = true;
			public StringBuffer log;
			final Browser outer;
			
			{
				outer = Browser.this;
				log = new StringBuffer("[");
				pageUrl = url;
				pageDoc = document;
				pushHistory = addToHistory;
				downloader = new DownloadThread(url, document);
			}
			
			public final void run() {
				downloader.start();
				// The wait loop ends only once one of the two cancelled flags is set, and both are
				// re-checked after every wakeup.
				synchronized (downloader) {
					while (!cancelled && !downloader.cancelled) {
						try {
							downloader.wait();
						} catch (InterruptedException e) {}
					}
				}
				if (!cancelled) {
					getCanvas(outer).requestRedraw();
					getCanvas(outer).setDocument(pageDoc);
					// History is pushed only after the new document is installed, and only when
					// the caller asked for it.
					if (pushHistory) {
						NavigationHistory.getInstance().push(pageUrl);
					}
				} else {
					FocusNavigator.getInstance().restore();
				}
				setBusy(outer, false);
				// Runs in both outcomes so that commands are updated and the canvas repainted
				// after busy drops.
				outer.reload(false);
			}
			
			public final void cancel() {
				cancelled = true;
				downloader.cancel();
			}
			
			public final String getProgressText() {
				int slot = formatProgress();
				java.lang.Object[] slots = Slots.slots;
				String result = (String) slots[slot];
				slots[slot] = null;
				return result;
			}
			
			// formats the downloaded amount as "[x.yKb]" in half-kilobyte steps
			private final int formatProgress() {
				// Cutting the buffer back to length 1 keeps the leading "[" and reuses the buffer
				// on each call.
				log.setLength(1);
				int total;
				// Bytes are counted in 512-byte units, so 3000 bytes gives 5, which prints as 5/2
				// = 2, then '.', then 5%2*5 = 5, giving "[2.5Kb]"; remainders below 512 are
				// dropped.
				log.append((total = (int) (downloader.getLength() / 512L)) / 2).append('.').append(total % 2 * 5).append('K').append('b').append(']');
				return Slots.stash(log.toString());
			}
		};
		loaderThread.start();
	}
	
	public final String getLoadProgress() {
		if (loaderThread != null) {
			return loaderThread.getProgressText();
		}
		// Before any load has started the progress text is empty; after a load ends, the last
		// loader still answers.
		return "";
	}
	
	public final void cancelLoading() {
		// Requires startLoading to have run at least once, since loaderThread is null until then.
		loaderThread.cancel();
	}
	
	public static final PageCanvas getCanvas(Browser app) {
		return app.mainCanvas;
	}
	
	public static final boolean setBusy(Browser app, boolean busy) {
		app.busy = busy;
		return busy;
	}
	
	private abstract class LoaderThread extends Thread {
		public abstract void cancel();
		
		public abstract String getProgressText();
	}
}
