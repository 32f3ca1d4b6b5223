/*
 * Runnable that calls DownloadManager.startNextPending for the loader it was given.
 */
package unnamed;

final class TaskRunner implements Runnable {
	private final DownloadManager loader;

	TaskRunner(DownloadManager loader) {
		this.loader = loader;
	}

	public final void run() {
		DownloadManager.startNextPending(this.loader);
	}
}
