package unnamed;

/**
 * Copies every ticked song into the target folder and leaves the originals. Any failed copy marks the
 * whole check failed.
 */
final class CheckTask
implements Runnable
{
	private final FileAction fb;
	
	CheckTask(FileAction fb)
	{
		this.fb = fb;
	}
	
	public final void run()
	{
		ItemList list = AppState.notifier.allSongs.getCheckedSongs();
		for (int i = 0; i < list.size(); i++)
		{
			CacheEntry song = (CacheEntry) list.get(i);
			
			String src = song.getPath();
			String dst = FileAction.getBasePath(this.fb) + fb.targetFolder;
			
			if (FileSystem.copy(src, dst) == false)
			{
				this.fb.success = false;
			}
		}
		
		if (this.fb.success)
		{
			AppState.notifier.showMessage("操作成功！");
		}
		else
		{
			AppState.notifier.showMessage("操作失败！");
		}
	}
}
