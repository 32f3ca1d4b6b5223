package unnamed;

/**
 * Copies every ticked song into the target folder and leaves the originals. Any failed copy marks the
 * whole check failed.
 */
final class CopyTask
implements Runnable
{
	private final FilePicker picker;
	
	CopyTask(FilePicker picker)
	{
		this.picker = picker;
	}
	
	public final void run()
	{
		ItemList list = AppState.controller.songManager.getCheckedSongs();
		for (int i = 0; i < list.size(); i++)
		{
			CacheEntry song = (CacheEntry) list.get(i);
			
			String src = song.getPath();
			String dst = FilePicker.getBasePath(this.picker) + picker.targetFolder;
			
			if (FileSystem.copy(src, dst) == false)
			{
				this.picker.success = false;
			}
		}
		
		if (this.picker.success)
		{
			AppState.controller.showMessage("操作成功！");
		}
		else
		{
			AppState.controller.showMessage("操作失败！");
		}
	}
}
