package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The phone's files through JSR-75. Paths look like "/c:/music/a.mp3"; folders end in "/".
 * Failures give null or false.
 */
public final class FileSystem {
	public static Enumeration listRoots() {
		return FileSystemRegistry.listRoots();
	}

	/**
	 * The entry names of a folder, folder names ending in "/".
	 */
	public static Enumeration list(String dir) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file://" + dir, Connector.READ);
			return fc.list();
		} catch (Exception e) {
			Log.log("[FileSystem][list]" + dir + " " + e);
			return null;
		} finally {
			ConnectionHandler.closeConnection(fc);
		}
	}

	public static InputConnection openFile(String path) {
		try {
			return (InputConnection) Connector.open("file://" + path, Connector.READ);
		} catch (Exception e) {
			Log.log("[FileSystem][openFile]" + path + " " + e);
			return null;
		}
	}

	/**
	 * Opens a file for writing, creating it (and appending when it exists and append is true).
	 */
	public static OutputStream openOutput(String path, boolean append) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
			if (!fc.exists()) {
				fc.create();
			} else if (!append) {
				fc.truncate(0);
			}
			return fc.openOutputStream(append ? fc.fileSize() : 0);
		} catch (Exception e) {
			Log.log("[FileSystem][openOutput]" + path + " " + e);
			return null;
		}
	}

	/**
	 * The size in bytes, or -1 when the file is missing.
	 */
	public static long size(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file://" + path, Connector.READ);
			return fc.exists() ? fc.fileSize() : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			ConnectionHandler.closeConnection(fc);
		}
	}

	/**
	 * Copies a file into dstFolder under its own name. A file never overwrites itself.
	 */
	public static boolean copy(String src, String dstFolder) {
		String dst = dstFolder + src.substring(src.lastIndexOf('/') + 1);
		if (dst.equals(src) || size(src) < 0) {
			return false;
		}
		InputConnection ic = openFile(src);
		InputStream in = ConnectionHandler.openInputStream(ic);
		OutputStream out = openOutput(dst, false);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			Log.log("[FileSystem][copy]" + src + " " + e);
			return false;
		} finally {
			IoUtil.close(in);
			IoUtil.close(out);
			ConnectionHandler.closeConnection(ic);
		}
	}

	public static boolean delete(String path) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
			fc.delete();
			return true;
		} catch (Exception e) {
			Log.log("[FileSystem][delete]" + path + " " + e);
			return false;
		} finally {
			ConnectionHandler.closeConnection(fc);
		}
	}
}
