/*
 * Carries one HTTP exchange with the server. The caller sets connection and output and writes
 * through createWriter. checkResponse accepts only status 200 with a text/xml type and opens the
 * input. parseXml builds a ReplyParser on that input, and handleResult turns the HTTP status or
 * the parsed reply into errorCode and a boolean. The calls must come in that order, because
 * handleResult reads the parser whenever the status is 200. closeStreams releases input, output
 * and connection.
 */
package unnamed;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public final class HttpRequest {
	private ServerConnection server;
	public HttpConnection connection;
	public int transactionId;
	public int errorCode;
	public int httpStatus;
	public String url;
	public java.io.OutputStream output;
	public java.io.InputStream input;
	private ReplyParser xmlParser;
	
	public HttpRequest(ServerConnection server, String url) {
		this.url = url;
		this.server = server;
	}
	
	/**
	 * Each close has its own try, so a failure on one stream still lets the others close; a field
	 * is nulled only when its close succeeds.
	 */
	public final void closeStreams() {
		try {
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (java.io.IOException e) {}
		try {
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (java.io.IOException e) {}
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (java.io.IOException e) {}
	}
	
	public final RequestWriter createWriter() throws java.io.IOException {
		return new RequestWriter(output, "UTF-8", transactionId);
	}
	
	public final boolean checkResponse() throws java.io.IOException {
		// Reset first so that an IOException from getResponseCode leaves 0; a 200 reply with a
		// missing or non-XML content type is also downgraded to 0 and so counts as a failure.
		httpStatus = 0;
		try {
			httpStatus = connection.getResponseCode();
			String type;
			if (httpStatus == 200 && ((type = connection.getType()) == null || !type.startsWith("text/xml"))) {
				httpStatus = 0;
			}
		} catch (java.io.IOException e) {}
		boolean ok;
		if (httpStatus == 200) {
			input = connection.openInputStream();
			ok = true;
		} else {
			ok = false;
		}
		return ok;
	}
	
	public final ReplyParser parseXml() throws ProtocolException, java.io.IOException {
		// Reads the input opened by a successful checkResponse.
		xmlParser = new ReplyParser(input, ServerConnection.ENCODING);
		return xmlParser;
	}
	
	/**
	 * errorCode combines a category value with the code through packBits. Status 2 fails without
	 * calling the ServerConnection.
	 */
	public final boolean handleResult() {
		boolean result;
		if (httpStatus != 200) {
			// Covers real non-200 codes and the downgraded 0 alike, and lets handleUrlFailure
			// decide the result.
			errorCode = ServerConnection.packBits(65536, httpStatus);
			result = server.handleUrlFailure(url, httpStatus);
		} else {
			int status;
			if ((status = xmlParser.status) == 2) {
				errorCode = 131072;
				result = false;
			} else if (status == 3) {
				errorCode = 65536;
				result = server.handleUrlFailure(url, 0);
			} else if (status == 1) {
				int code;
				// Server codes are grouped into categories: 262144 and 327680 for the listed
				// codes, 393216 for -307 to -301, and 524288 for any other code.
				switch (code = xmlParser.errorCode) {
					case -402:
					case -401:
					case -206:
					case -212:
					case -201:
					case -5:
						errorCode = ServerConnection.packBits(262144, code);
						result = false;
						break;
					case -211:
					case -210:
						result = true;
						break;
					// The token is saved under transactionId; a storage error is ignored and the
					// result stays true.
					case -208:
						try {
							RmsStorage.getInstance().savePassword(transactionId, xmlParser.authToken);
						} catch (RecordStoreException e) {}
						result = true;
						break;
					case -207:
					case -202:
						errorCode = ServerConnection.packBits(327680, code);
						result = false;
						break;
					default:
						if (code >= -307 && code <= -301) {
							errorCode = ServerConnection.packBits(393216, code);
						} else {
							errorCode = ServerConnection.packBits(524288, code);
						}
						result = false;
						break;
				}
			} else {
				// Any parser status other than 1, 2 or 3 counts as success: errorCode is 0, the
				// server is told, and the method returns false.
				errorCode = 0;
				server.onUrlSucceeded(url);
				result = false;
			}
		}
		return result;
	}
}
