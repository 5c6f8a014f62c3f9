package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Fetches a URL on its own thread and builds an HtmlParser for the document from the
 * UTF-8 stream.
 */
public final class DownloadThread extends Thread {
	private String url = null;
	private Document document = null;
	public volatile boolean cancelled = false;
	private Utf8Reader reader = null;
	private HtmlParser parser = null;

	public DownloadThread(String url, Document document) {
		this.url = UrlUtil.encodeSpaces(url);
		this.document = document;
	}

	public final void run() {
		if (this.url != null) {
			HttpConnection connection = null;
			InputStream stream = null;
			try {
				if ((connection = UrlUtil.getInstance().openHttpConnection(this.url)) != null && (stream = connection.openDataInputStream()) != null) {
					this.reader = new Utf8Reader(stream, "UTF-8");
				}
			} catch (IOException ignored) {
			}

			// A cancel that arrives before this point skips building the parser. The reader, stream
			// and connection are closed either way.
			try {
				if (this.reader != null && !this.cancelled) {
					this.parser = new HtmlParser(this.reader, this.document);
					this.reader.close();
					this.reader = null;
				}
			} catch (IOException ignored) {
			} finally {
				if (this.reader != null) {
					try {
						this.reader.close();
					} catch (IOException ignored) {
					}
				}

				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ignored) {
					}
				}

				if (connection != null) {
					try {
						connection.close();
					} catch (IOException ignored) {
					}
				}
			}

			// cancelled also marks the run as finished. Threads waiting on this object are woken
			// whether or not the download succeeded.
			this.cancelled = true;

			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	/**
	 * Returns -1 while no reader is open.
	 */
	public final long getLength() {
		return reader != null
				? this.reader.length
				: -1L;
	}

	/**
	 * Sets cancelled first, so a run that has not yet reached the parser step skips it.
	 */
	public final void cancel() {
		this.cancelled = true;
		if (this.parser != null) {
			try {
				this.parser.stop(this.reader);
			} catch (IOException ignored) {
			}
		}
	}
}
