package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * The one download thread. start(item) queues a task; the thread fetches it over HTTP into the
 * item's folder and reports to the manager: CONNECTING, CONNECTED, UPDATEDB (every 64K), then
 * SUCCESS, FAILTRUE (an I/O error), BADRESPOND (an answer other than 200/206), PAUSE (halt, or
 * a cancel that another start replaces) or INTERRUPT (a cancel alone). A paused file resumes
 * from its size. State 0 is idle and 1 downloading; it is back to 0 before the last event.
 */
public final class DownloadWorker implements Runnable {
	private final DownloadManager manager;
	private DownloadItem current;
	private DownloadItem next;
	private int state;
	private String abort;

	public DownloadWorker(DownloadManager manager) {
		this.manager = manager;
	}

	public final synchronized int getState() {
		return state;
	}

	public final synchronized DownloadItem getCurrentItem() {
		return current;
	}

	public final synchronized void start(DownloadItem item) {
		next = item;
		notifyAll();
	}

	public final synchronized void halt() {
		if (current != null) {
			abort = "PAUSE";
		}
	}

	public final synchronized void cancel() {
		if (current != null) {
			abort = "INTERRUPT";
		}
	}

	/**
	 * Starts afresh: any queued task is dropped.
	 */
	public final synchronized void begin() {
		next = null;
	}

	public final void run() {
		while (true) {
			DownloadItem item;
			synchronized (this) {
				while (next == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				item = current = next;
				next = null;
				abort = null;
				state = 1;
			}
			String end = download(item);
			synchronized (this) {
				current = null;
				state = 0;
				if (end.equals("INTERRUPT") && next != null) {
					end = "PAUSE";
				}
			}
			manager.onDownloadEvent(end, item);
		}
	}

	private String download(DownloadItem item) {
		String file = item.getPath() + item.getFileName();
		long done = item.getStatus() == 4 ? Math.max(0, FileSystem.size(file)) : 0;
		manager.onDownloadEvent("CONNECTING", item);
		HttpConnection con = HttpUtil.open(item.getUrl(), null);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (con == null) {
				return "FAILTRUE";
			}
			if (done > 0) {
				con.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int rc = HttpUtil.getResponseCode(con);
			if (rc == -1) {
				return "FAILTRUE";
			}
			if (rc != HttpConnection.HTTP_OK && rc != HttpConnection.HTTP_PARTIAL) {
				return "BADRESPOND";
			}
			if (rc == HttpConnection.HTTP_OK) {
				done = 0;
			}
			manager.onDownloadEvent("CONNECTED", item);
			long total = done + con.getLength();
			item.setProgress(done, total);
			out = FileSystem.openOutput(file, done > 0);
			in = ConnectionHandler.openInputStream(con);
			byte[] buf = new byte[4096];
			long reported = done;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				item.setProgress(done, total);
				synchronized (this) {
					if (abort != null) {
						return abort;
					}
				}
				if (done - reported >= 65536) {
					reported = done;
					manager.onDownloadEvent("UPDATEDB", item);
				}
			}
			return "SUCCESS";
		} catch (Exception e) {
			Log.log("[DownloadWorker]" + item.getUrl() + " " + e);
			return "FAILTRUE";
		} finally {
			IoUtil.close(in);
			IoUtil.close(out);
			ConnectionHandler.closeConnection(con);
		}
	}
}
