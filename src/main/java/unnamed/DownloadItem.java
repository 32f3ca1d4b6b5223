/*
 * Holds one download's fields and converts them to and from bytes for storage. serialize writes
 * url, path and name as modified UTF, then the status byte and two longs, and deserialize reads
 * them back in that same order, so the two methods must change together. Equality and hash use
 * only the URL, matching getKey, so two items for one URL in different folders count as the same.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One download task: a URL saved into a folder under a file name. Status: 0 waiting, 1
 * connecting, 2 downloading, 3 failed, 4 paused, 5 done. Its key in "downloadinfo" is the URL.
 */
public final class DownloadItem {
	/**
	 * Indexed directly by status in toString, so a status outside 0 to 5 throws there.
	 */
	private static final String[] STATUS_TEXT = { "等待", "连接中", "下载中", "失败", "暂停", "完成" };
	private String url = "";
	private String path = "";
	private String name = "";
	private byte status;
	private long done;
	private long total;

	public final String getKey() {
		return url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getFileName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final byte getStatus() {
		return status;
	}

	public final void setStatus(byte status) {
		this.status = status;
	}

	public final void setProgress(long done, long total) {
		this.done = done;
		this.total = total;
	}

	/**
	 * On a write error the bytes written so far are still returned.
	 */
	public final byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(url);
			dos.writeUTF(path);
			dos.writeUTF(name);
			dos.writeByte(status);
			dos.writeLong(done);
			dos.writeLong(total);
		} catch (Exception e) {
			Log.log("[DownloadItem][serialize]" + e);
		}
		return baos.toByteArray();
	}

	/**
	 * A failure part-way leaves the fields read so far updated and the rest unchanged.
	 */
	public final void deserialize(byte[] data) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			url = dis.readUTF();
			path = dis.readUTF();
			name = dis.readUTF();
			status = dis.readByte();
			done = dis.readLong();
			total = dis.readLong();
		} catch (Exception e) {
			Log.log("[DownloadItem][deserialize]" + e);
		} finally {
			IoUtil.close(dis);
		}
	}

	public final boolean equals(Object o) {
		return o instanceof DownloadItem && ((DownloadItem) o).url.equals(url);
	}

	public final int hashCode() {
		return url.hashCode();
	}

	/**
	 * The row text and the 查看 text: name, status and progress, then the URL and folder.
	 */
	public final String toString() {
		// Sizes are whole kilobytes by integer division: 1536 bytes shows as 1K.
		return name + " " + STATUS_TEXT[status] + " " + done / 1024 + "K/" + total / 1024 + "K\n" + url + "\n" + path;
	}
}
