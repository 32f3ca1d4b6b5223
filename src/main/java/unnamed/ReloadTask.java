/*
 * A Runnable that, when run, calls DownloadManager.startNextPending with the manager it was built
 * with.
 */
package unnamed;

final class ReloadTask implements Runnable
{
    private final DownloadManager manager;

    ReloadTask(DownloadManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        DownloadManager.startNextPending(manager);
    }
}
