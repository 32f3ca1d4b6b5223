/*
 * Keeps the download list and saves it to the "downloadinfo" record store as a count, one key per
 * index, and the serialized item under each key. A DownloadWorker runs on its own thread, started
 * by the constructor; startOrPauseSelected starts, switches or halts it for the selected item. The
 * worker reports through onDownloadEvent, which sets item statuses, saves the list and, once a
 * download finishes, adds the file to AppState.songStore and reindexes the songs. Follow-up tasks
 * run on new threads, and startNextPending starts the first item still at status 0.
 */
package unnamed;

public final class DownloadManager {
	private DownloadWorker worker;

	private DownloadItem currentItem;

	/**
	 * Keys are "downloadList" for the count, "downloadList" plus an index for each item key, and
	 * the item key for its serialized bytes.
	 */
	private RecordDatabase store = new RecordDatabase("downloadinfo");

	private ItemList playlist = new ItemList();

	/**
	 * The worker thread is started before the saved list is loaded.
	 */
	public DownloadManager() {
		worker = new DownloadWorker(this);
		DownloadItem m1 = new DownloadItem();
		m1.setUrl("http://s2.qq190.com/0826/017/1/yqka8.wma");
		m1.setPath("/c:/audio/sony/");
		m1.setName("死了都要爱.mp3");

		DownloadItem m2 = new DownloadItem();
		m2.setUrl("http://video1.smgbb.cn/radio101/ch.wma");
		m2.setPath("/c:/audio/sony/");
		m2.setName("\u70db\u5149.mp3");
		new Thread(worker).start();

		loadList();
	}

	public final ItemList getTasks() {
		return playlist;
	}

	/**
	 * Running downloads (status 2) are saved as paused before the worker begins. Called as the
	 * program ends.
	 */
	public final void stopAndSave() {
		stopWorker();
		// running downloads are saved as paused before the worker begins
		saveList(true);
		worker.begin();
	}

	public final boolean addTrack(DownloadItem m) {
		boolean ret = playlist.add(m);

		saveList(false);
		return ret;
	}

	/**
	 * Worker state 0 starts the selected item. If the worker is already on that item it is halted,
	 * which pauses it; otherwise the running download is cancelled and the selected item started.
	 */
	public final void startOrPauseSelected() {
		DownloadItem selectedMusic = (DownloadItem) playlist.getCurrent();
		if (worker.getState() == 0) {
			currentItem = selectedMusic;
			worker.start(selectedMusic);
			Log.info("start");
			return;
		}
		if (worker.getCurrentItem().equals(selectedMusic)) {
			stopWorker();
			return;
		}
		if (worker != null) {
			worker.cancel();
		}
		currentItem = selectedMusic;
		worker.start(selectedMusic);
		Log.info("change start");
	}

	public final boolean isDownloading() {
		if (worker.getState() == 1) {
			return true;
		}
		return false;
	}

	private void stopWorker() {
		if (worker != null) {
			worker.halt();
		}
	}

	public DownloadItem currentTrack;

	/**
	 * The removed item is kept in currentTrack. saveList rewrites the count and index keys, so the
	 * item's own record stays in the store but is no longer read by loadList.
	 */
	public final void deleteCurrent() {

		currentTrack = (DownloadItem) playlist.getCurrent();
		int index = playlist.getSelectedIndex();
		playlist.removeAt(index);

		if (currentTrack.equals(worker.getCurrentItem()))
			worker.halt();
		saveList(false);
	}

	/**
	 * Synchronized because the worker thread reports here. Statuses set: 1 connecting, 2
	 * connected, 3 failed, 4 paused or interrupted, 5 done. The first four events act on
	 * currentItem and the rest on eventItem. Event names must match the sender exactly.
	 */
	public final synchronized void onDownloadEvent(String event, Object eventItem) {
		if (event.equals("SUCCESS")) {
			DownloadItem music = currentItem;
			music.setStatus((byte) 5);
			saveList(false);

			// The finished file's location is the item's path followed by its file name.
			String url = music.getPath() + music.getFileName();
			if (AppState.isAudioFile(url)) {
				CacheEntry cd = new CacheEntry(url);
				// 判断是否存在
				if (AppState.songStore.getBytes(cd.getKey()) == null) {

					cd.loadInfo();
					cd.setAddedTime(System.currentTimeMillis());
					AppState.songStore.put(cd.getKey(), cd.getData());

					Log.info("put to DataBase" + cd);
					AppState.songStore.flush();

					AppState.loadAndIndexSongs();

					// If the player is showing the list with this name, it is switched to the
					// rebuilt allSongs.
					if (AppState.musicPlayer.getCurrentList().getName()
							.equals("全部歌曲")) {
						AppState.musicPlayer.switchList(AppState.allSongs, "");
					}
				}
			} else if (AppState.isVideoFile(url)) {// video put path
				CacheEntry cd = new CacheEntry(url);
				// Video entries get type 1 and skip loadInfo.
				cd.setType((byte) 1);
				if (AppState.songStore.getBytes(cd.getKey()) == null) {
					cd.setAddedTime(System.currentTimeMillis());
					AppState.songStore.put(cd.getKey(), cd.getData());
					Log.info("put to DataBase" + cd);
					AppState.songStore.flush();
					AppState.loadAndIndexSongs();
				}
			}

			new Thread(new ReloadTask(this)).start();

			Log.info("SUCCESS");
		} else if (event.equals("FAILTRUE")) {
			DownloadItem music = currentItem;
			music.setStatus((byte) 3);
			saveList(false);

			new Thread(new RetryTask(this)).start();
			Log.info("FAILED");
		} else if (event.equals("BADRESPOND")) {
			DownloadItem music = currentItem;
			music.setStatus((byte) 3);
			saveList(false);
			new Thread(new RefreshTask(this)).start();
		} else if (event.equals("UPDATEDB")) {
			DownloadItem music = currentItem;
			music.setStatus((byte) 2);
			saveList(false);
			Log.info("UPDATE_DB" + music.toString());
		} else if (event.equals("INTERRUPT")) {
			// From this event on, the status changes act on the reported item rather than on
			// currentItem, and the list is not saved.
			DownloadItem music = (DownloadItem) eventItem;
			music.setStatus((byte) 4);
			Log.info("Interrupted");
			new Thread(new TaskRunner(this)).start();
		} else if (event.equals("CONNECTING")) {
			DownloadItem music = (DownloadItem) eventItem;
			music.setStatus((byte) 1);
			Log.info("Connectiing");
		} else if (event.equals("CONNECTED")) {
			DownloadItem music = (DownloadItem) eventItem;
			music.setStatus((byte) 2);

			Log.info("Connected");
		} else if (event.equals("PAUSE")) {
			DownloadItem music = (DownloadItem) eventItem;
			music.setStatus((byte) 4);
			Log.info("Paused");
		}
	}

	/**
	 * All items are written, then flushed once. Keys of indexes at or beyond the new size are left
	 * behind, but the count written first makes loadList ignore them.
	 */
	private void saveList(boolean start) {
		store.putInt("downloadList", playlist.size());
		int i = 0;
		while (i < playlist.size()) {
			DownloadItem playitem = (DownloadItem) playlist.get(i);
			if (start) {
				if (playitem.getStatus() == 2) {
					playitem.setStatus((byte) 4);
				}
			}
			store.putString("downloadList" + i, playitem.getKey());
			store.put(playitem.getKey(), playitem.serialize());
			++i;
		}
		store.flush();
	}

	private void loadList() {
		int count;
		// A negative count is replaced by 0 in the store, and the loop below then reads nothing.
		if ((count = store.getInt("downloadList")) < 0) {
			store.putInt("downloadList", 0);
			store.flush();
		}
		playlist.clear();
		for (int i = 0; i < count; i++) {
			byte[] item = store.getBytes(store.getString("downloadList" + i));
			// An index whose item bytes are missing is skipped.
			if (item != null) {
				DownloadItem playitem = new DownloadItem();
				playitem.deserialize(item);
				// downloads that were running are restored as paused
				if (playitem.getStatus() == 2 || playitem.getStatus() == 1) {
					playitem.setStatus((byte) 4);
				}
				Log.info("getList " + playitem.toString());
				playlist.add(playitem);
			}
		}
	}

	/**
	 * Only the first item with status 0 is handled. It becomes the selected item before
	 * startOrPauseSelected runs.
	 */
	static void startNextPending(DownloadManager manager) {
		// Runs on the caller's thread and changes the list's selection as a side effect.
		for (int i = 0; i < manager.playlist.size(); i++) {
			DownloadItem item = (DownloadItem) manager.playlist.get(i);
			if (item.getStatus() != 0)
				continue;
			manager.playlist.setSelectedIndex(i);
			manager.startOrPauseSelected();
			return;
		}
	}
}
