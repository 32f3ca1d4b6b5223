/*
 * A Runnable that hands the given DownloadManager to DownloadManager.startNextPending when run.
 */
package unnamed;

final class RefreshTask implements Runnable
{
    private final DownloadManager manager;

    RefreshTask(DownloadManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        DownloadManager.startNextPending(manager);
    }
}
