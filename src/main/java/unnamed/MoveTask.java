package unnamed;

/**
 * Moves every song in allSongs into the target folder, then updates the song store and every
 * playlist to the new path.
 */
final class MoveTask
implements Runnable
{
	private final FileBrowser owner;
	
	MoveTask(FileBrowser owner)
	{
		this.owner = owner;
	}

	
	public final void run()
	{
		SongList list = App.notifier.allSongs.getAll();
		for (int i = 0; i < list.size(); i++)
		{
			Song item = (Song) list.get(i);
			// Playback of the current song stops before its file is copied and deleted.
			if (item.equals(App.playlistStore.getCurrentSong()))
			{
				App.playlistStore.stop();
			}

			boolean fileMoved = false;
			{
				String src = item.getPath();
				String dst = FileBrowser.getBasePath(owner) + owner.targetFolder;
				{
					int p = src.lastIndexOf('/');
					if (p != -1)
					{
						// pp keeps its trailing '/' so it can be compared with dst. The source is
						// deleted only after the copy succeeds. A file already in the target
						// folder counts as not moved.
						String pp = src.substring(0, p + 1);
						Log.log("dest " + dst);
						Log.log("move " + pp);
						/* only move a file which is not in the target dir */
						if ((dst.equals(pp) == false) && FileSystem.copy(src, dst) && FileSystem.delete(src))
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
				Song another = item.getCounterpart();

				Log.log("&&&&&&&&&&&&&&&&&&&&&&&&"
						+ FileBrowser.getBasePath(owner) + owner.targetFolder
						+ fileName);
				item.setPath(FileBrowser.getBasePath(owner) + owner.targetFolder
						+ fileName);

				Log.log("&&&&&&&&&&&&&&&&&&&&&&&&& media2 "
						+ another.getPath());
				
				// The store is keyed by path: the counterpart's old path is dropped and the new
				// path is stored with the duration.
				App.songStore.remove(another.getPath());
				App.songStore.putInt(item.getPath(), item.getDuration());

				// replace item
				App.replaceSong(App.playlistStore.getCurrentList(), another, item);

				for (int j = 0; j < App.customLists.size(); j++)
				{
					Object it = App.customLists.get(j);
					if (it instanceof SongList)
					{
						App.replaceSong((SongList) it, another, item);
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
		App.songStore.flush();
		// Written once after the loop, so every change goes into a single store write.
		App.notifier.refresh();

		// reload
		App.playlistStore.setCurrentList(App.playlistStore.getCurrentList(), "");
		App.loadAndIndexSongs();
		App.saveCustomPlaylists();

		if (owner.success)
		{
			App.notifier.showMessage("操作成功！");
		}
		else
		{
			App.notifier.showMessage("操作失败！");
		}

	}
}
