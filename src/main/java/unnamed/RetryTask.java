/*
 * When executed, it passes the manager it holds to DownloadManager.startNextPending.
 */
package unnamed;

final class RetryTask implements Runnable
{
    private final DownloadManager manager;

    RetryTask(DownloadManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        DownloadManager.startNextPending(manager);
    }
}
