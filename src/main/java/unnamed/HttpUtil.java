/*
 * For a POST the method is set, the whole body written and its stream closed before the connection
 * is returned. On any exception the partly opened connection is closed and null returned;
 * getResponseCode gives -1 for a null connection or an error.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens HTTP connections: a GET, or a POST when a body is given. Failures give null or -1.
 */
public final class HttpUtil {
	public static HttpConnection open(String url, byte[] body) {
		HttpConnection con = null;
		try {
			con = (HttpConnection) Connector.open(url);
			if (body != null) {
				con.setRequestMethod(HttpConnection.POST);
				OutputStream out = ConnectionHandler.openOutputStream(con);
				out.write(body);
				IoUtil.close(out);
			}
			return con;
		} catch (Exception e) {
			Log.log("[HttpUtil][open]" + url + " " + e);
			ConnectionHandler.closeConnection(con);
			return null;
		}
	}

	public static int getResponseCode(HttpConnection con) {
		try {
			return con == null ? -1 : con.getResponseCode();
		} catch (Exception e) {
			Log.log("[HttpUtil][getResponseCode]" + e);
			return -1;
		}
	}
}
