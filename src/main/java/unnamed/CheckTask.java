package unnamed;

/**
 * Copies every song into the target folder and leaves the originals. Any failed copy marks the
 * whole check failed.
 */
final class CheckTask
implements Runnable
{
	private final FileBrowser fb;
	
	CheckTask(FileBrowser fb)
	{
		this.fb = fb;
	}
	
	public final void run()
	{
		SongList list = App.notifier.allSongs.getAll();
		for (int i = 0; i < list.size(); i++)
		{
			Song song = (Song) list.get(i);
			
			String src = song.getPath();
			String dst = FileBrowser.getBasePath(this.fb) + fb.targetFolder;
			
			if (FileSystem.copy(src, dst) == false)
			{
				this.fb.success = false;
			}
		}
		
		if (this.fb.success)
		{
			App.notifier.showMessage("操作成功！");
		}
		else
		{
			App.notifier.showMessage("操作失败！");
		}
	}
}
