package unnamed;

/**
 * Moves every ticked song into the target folder, then updates the song store and every
 * playlist to the new path.
 */
final class MoveTask
implements Runnable
{
	private final FilePicker owner;
	
	MoveTask(FilePicker owner)
	{
		this.owner = owner;
	}

	
	public final void run()
	{
		ItemList list = AppState.controller.songManager.getCheckedSongs();
		for (int i = 0; i < list.size(); i++)
		{
			CacheEntry item = (CacheEntry) list.get(i);
			// Playback of the current song stops before its file is copied and deleted.
			if (item.equals(AppState.musicPlayer.getCurrentSong()))
			{
				AppState.musicPlayer.stop();
			}

			boolean fileMoved = false;
			{
				String src = item.getPath();
				String dst = FilePicker.getBasePath(owner) + owner.targetFolder;
				{
					int p = src.lastIndexOf('/');
					if (p != -1)
					{
						// srcDir keeps its trailing '/' so it can be compared with dst. The source is
						// deleted only after the copy succeeds. A file already in the target
						// folder is left where it is and counts as moved.
						String srcDir = src.substring(0, p + 1);
						Log.log("dest " + dst);
						Log.log("move " + srcDir);
						/* only move a file which is not in the target dir */
						if (dst.equals(srcDir) || (FileSystem.copy(src, dst) && FileSystem.delete(src)))
						{
							fileMoved = true;
						}
					}
				}
			}

			if (fileMoved)
			{
				int ptr = item.getPath().lastIndexOf('/');
				String fileName = item.getPath().substring(ptr + 1);
				CacheEntry another = item.getCounterpart();

				Log.log("&&&&&&&&&&&&&&&&&&&&&&&&"
						+ FilePicker.getBasePath(owner) + owner.targetFolder
						+ fileName);
				item.setPath(FilePicker.getBasePath(owner) + owner.targetFolder
						+ fileName);

				Log.log("&&&&&&&&&&&&&&&&&&&&&&&&& media2 "
						+ another.getPath());
				
				// The store is keyed by path: the counterpart's old path is dropped and the record
				// is stored under the new path.
				AppState.songStore.remove(another.getPath());
				AppState.songStore.put(item.getKey(), item.getData());

				// replace item
				AppState.replaceSong(AppState.musicPlayer.getCurrentList(), another, item);

				for (int j = 0; j < AppState.customLists.size(); j++)
				{
					Object it = AppState.customLists.get(j);
					if (it instanceof ItemList)
					{
						AppState.replaceSong((ItemList) it, another, item);
					}
				}
			}
			else
			{
				// A single failure marks the whole move failed; success is never set back to true
				// here.
				owner.success = false;
			}
		}
		/* flush song list */
		AppState.songStore.flush();
		// Written once after the loop, so every change goes into a single store write.
		AppState.controller.refresh();

		// reload
		AppState.musicPlayer.switchList(AppState.musicPlayer.getCurrentList(), "");
		AppState.loadAndIndexSongs();
		AppState.saveCustomPlaylists();

		if (owner.success)
		{
			AppState.controller.showMessage("操作成功！");
		}
		else
		{
			AppState.controller.showMessage("操作失败！");
		}

	}
}
