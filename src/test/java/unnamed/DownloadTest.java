/*
 * Tests download tasks through 下载管理 against the portal server. Three tasks are queued with
 * addTrack, and the first is started, paused and resumed from the soft-key options. The test polls
 * each task's status until the song file reaches full length, the next task finishes and the
 * refused task ends in status 3. Viewing and deleting a task follow. A restart in a child JVM then
 * checks that the two remaining tasks are kept. A second test round-trips one task record and its
 * display text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tasks added through DownloadManager.addTrack are started, paused and resumed from 下载管理,
 * download from the portal stand-in into the phone, join the library, hand on to the next waiting
 * task, fail when refused, can be viewed and deleted, and are kept.
 */
public class DownloadTest extends PortalPhone {
	static DownloadItem task(String url, String folder, String name) {
		DownloadItem task = new DownloadItem();
		task.setUrl(url);
		task.setPath(folder);
		task.setName(name);
		// Registering the task with the shared manager is what makes it appear in the 下载管理 list
		// opened below.
		AppState.downloadManager.addTrack(task);
		return task;
	}

	@Test
	public void tasksDownloadPauseResumeJoinTheLibraryAndAreKept() throws Exception {
		DownloadItem song = task("http://portal.example/download/newsong.mp3", "/c:/music/", "newsong.mp3");
		DownloadItem mv = task("http://portal.example/download/newmv.3gp", "/c:/video/", "newmv.3gp");
		DownloadItem missing = task("http://portal.example/download/missing.mp3", "/c:/music/", "missing.mp3");
		assertEquals(3, AppState.downloadManager.getTasks().size());
		Phone.myMusic(1);
		Phone.key(Phone.FIRE);
		ListPanel list = (ListPanel) Phone.top();
		assertEquals(3, list.getItemCount());
		// Options entry 0 starts the selected task; choosing the same entry again pauses it, and
		// once more resumes it.
		Phone.option(0);
		Phone.waitFor("the download", () -> song.getStatus() == 2);
		Phone.option(0);
		Phone.waitFor("the pause", () -> song.getStatus() == 4);
		long part = Phone.path("/c:/music/newsong.mp3").length();
		// A paused download must leave a partial file: longer than 0 but shorter than the full
		// 1194392 bytes checked after resuming.
		assertTrue(part > 0 && part < 1194392);
		Phone.option(0);
		Phone.waitFor("the song", () -> song.getStatus() == 5);
		assertEquals(1194392, Phone.path("/c:/music/newsong.mp3").length());
		Phone.waitFor("the next task", () -> mv.getStatus() == 5);
		Phone.waitFor("the refused task", () -> missing.getStatus() == 3);
		// Finished downloads join the library: the song by its title, and the MV by the MV list
		// growing to two.
		Phone.waitFor("the songs", () -> MenuTest.song("下载的歌") != null && AppState.mvSongs.size() == 2);

		while (list.getSelected() != mv) {
			Phone.key(Phone.DOWN);
		}
		Phone.option(2);
		assertTrue(Phone.form("查看下载信息").startsWith("newmv.3gp 完成"));
		Phone.command(AppState.controller.backCommand);
		Phone.key(Phone.DOWN);
		assertEquals(missing, list.getSelected());
		Phone.option(1);
		// Stripping the fixed question must leave nothing, so the confirm form holds no other
		// text.
		assertEquals("", Phone.form("下载管理删除").replace("是否删除下载任务?", ""));
		Phone.command(AppState.controller.confirmCommand);
		assertEquals(2, list.getItemCount());
		Phone.option(3);
		Phone.waitFor("the settings", () -> Phone.top() == AppState.controller.settingsPage);
		// The deleted task is absent from the kept state, and both remaining tasks still read
		// status 5.
		assertTrue(Phone.restart().endsWith("tasks=newsong.mp3:5,newmv.3gp:5"));
	}

	@Test
	public void aTaskRecordReadsBackAndShowsItsStatus() {
		DownloadItem task = new DownloadItem();
		task.setUrl("http://portal.example/download/a.mp3");
		task.setPath("/c:/music/");
		task.setName("a.mp3");
		task.setStatus((byte) 4);
		// With status 4 and progress 2048 of 4096, the text shows 暂停 and 2K/4K, then the URL and
		// the folder on their own lines.
		task.setProgress(2048, 4096);
		DownloadItem back = new DownloadItem();
		back.deserialize(task.serialize());
		assertEquals(task, back);
		assertEquals("a.mp3 暂停 2K/4K\nhttp://portal.example/download/a.mp3\n/c:/music/", back.toString());
	}
}
