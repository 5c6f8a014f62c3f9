/*
 * Background thread that downloads each queued PageImage over HTTP in queue order, sets the
 * decoded image on it and repaints the canvas. halt sets a flag that run checks before it starts
 * and after each image. loadImage separately reads a whole resource on the caller's thread and
 * decodes it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread {
	public Vector queue = new Vector();
	public Canvas canvas = null;
	private boolean stopThread = false;
	
	public final void run() {		
		if (stopThread) return;
		// The size is read on every pass, so items added before the loop reaches the end are also
		// loaded.
		for (int i = 0; i < queue.size(); i++) {
			InputStream imageStream = null;
            
			PageImage imageItem = (PageImage)queue.elementAt(i);
			String filename = UrlUtil.resolveUrl(imageItem.path);
			HttpConnection imageConnection = UrlUtil.getInstance().openHttpConnection(filename);
			if (imageConnection!=null) try {
				// A null stream ends the whole run; the finally block still closes the connection.
				if ((imageStream = imageConnection.openDataInputStream()) == null) return;
				
				Image image = Image.createImage(imageStream);
				imageItem.setImage(image);
			
				if (canvas != null) canvas.repaint();
				if (stopThread) return;
			} catch (IOException e) {
			} finally {
				if (imageStream != null) try { imageStream.close(); } catch (IOException e) { }
				if (imageConnection != null) try { imageConnection.close(); } 
				catch (IOException e) { }
			}
		}
	}

	/**
	 * static synchronized, so calls from any thread load one image at a time; the stream is copied
	 * byte by byte before decoding.
	 */
	public final static synchronized Image loadImage(String tmpPath) throws IOException {
		String path = UrlUtil.encodeSpaces(tmpPath);
		DataInputStream ds = new DataInputStream(UrlUtil.getInstance().openStream(path));
		Image result;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			int b = 0;
			while ((b = ds.read()) != -1) {
				bos.write(b);
			}
			
			byte[] data = bos.toByteArray();
			bos.close();
			result = Image.createImage(data, 0, data.length);
		} finally {
			ds.close();
		}
		
		return result;
	}

	public final void enqueue(PageImage item) {
		queue.addElement(item);
	}
	
	public final void halt() {
		stopThread = true;
	}
}
