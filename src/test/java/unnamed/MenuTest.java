/*
 * Tests the 功能菜单 entries by driving the emulated phone through its keys, the file picker and the
 * LCDUI commands. The class boots the sample phone once and returns to the player before each
 * test. Most tests also check the files on the phone's file system and the shared library lists,
 * and some check the state line from a restart in a child JVM. The exit and reset checks run in
 * child JVMs of their own, so the class's phone is not ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 功能菜单: help and about, closing, the rescan, adding a folder and a file, the
 * settings, the factory reset and the song manager.
 */
public class MenuTest {
	/**
	 * The sample song is copied under other names to make new files for the rescan and the add
	 * tests.
	 */
	static final java.nio.file.Path SAMPLE = java.nio.file.Paths.get("stubs/phone/.microemulator/filesystem/c:/music/morning.mp3");

	@BeforeClass
	public static void start() throws Exception {
		Phone.firstStart();
	}

	@org.junit.Before
	public void home() {
		Phone.home();
	}

	/**
	 * Linear search of the whole library by title; returns null when no song has that title, which
	 * the deletion check relies on.
	 */
	static CacheEntry song(String title) {
		for (int i = 0; i < AppState.allSongs.size(); i++) {
			CacheEntry song = (CacheEntry) AppState.allSongs.get(i);
			if (song.getTitle().equals(title)) {
				return song;
			}
		}
		return null;
	}

	/**
	 * Waits for an Alert with exactly this text, then for the canvas to be shown again, so the
	 * next key reaches the program and not the Alert.
	 */
	static void message(String text) {
		Phone.waitFor(text, () -> AppState.getDisplay().getCurrent() instanceof Alert
				&& text.equals(((Alert) AppState.getDisplay().getCurrent()).getString()));
		Phone.waitFor("the canvas", () -> AppState.getDisplay().getCurrent() == AppState.getMainCanvas());
	}

	static void tick(String... titles) {
		for (String title : titles) {
			// Moves the selection down until the row's label equals the title, then FIRE ticks
			// that row.
			while (!((ChoiceItem) AppState.controller.songManager.getSelected()).getLabel().equals(title)) {
				Phone.key(Phone.DOWN);
			}
			Phone.key(Phone.FIRE);
		}
	}

	@Test
	public void helpAndAboutShowTheirTextAndBackReturns() {
		// Group 1, entry 1 of 功能菜单 is 帮助中心, and entry 2 of the same group is 关于.
		Phone.musicMenu(1, 1);
		assertTrue(Phone.form("帮助中心").startsWith("欢迎使用手机音乐！"));
		Phone.command(AppState.controller.backCommand);
		Phone.musicMenu(1, 2);
		assertEquals("手机音乐v1.30\nbuild：200901102", Phone.form("关于"));
		Phone.command(AppState.controller.backCommand);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor("the player", () -> Phone.top() == AppState.controller.playerView);
	}

	@Test
	public void updateAllMusicRescansAndAddFolderAndFileAddSongs() throws Exception {
		Files.copy(SAMPLE, Phone.path("/c:/music/evening.mp3").toPath());
		Phone.musicMenu(0, 3);
		assertEquals("更新全部音乐", AppState.getDisplay().getCurrent().getTitle());
		Phone.command(AppState.controller.confirmCommand);
		Phone.waitFor("the rescan's question", () -> AppState.getDisplay().getCurrent() instanceof Alert);
		assertTrue(((Alert) AppState.getDisplay().getCurrent()).getString().endsWith("是否将当前列表设置为全部列表？"));
		long songs;
		// The expected count comes from walking the phone's c: root with the program's own
		// audio-file test, so the rescan must find exactly those files.
		try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(Phone.path("/c:/").toPath())) {
			songs = all.filter(f -> AppState.isAudioFile(f.toString())).count();
		}
		assertEquals(songs, AppState.allSongs.size());
		// Showing the canvas directly dismisses the rescan's question without answering it.
		AppState.getDisplay().setCurrent(AppState.getMainCanvas());

		File extra = Phone.path("/c:/extra/");
		extra.mkdirs();
		Files.copy(SAMPLE, new File(extra, "night.mp3").toPath());
		Files.copy(SAMPLE, new File(extra, "noon.mp3").toPath());
		Phone.musicMenu(0, 2);
		// The last name is picked rather than entered, so the whole extra folder is added: two
		// songs.
		Phone.pick("c:/", "extra/");
		Phone.waitFor("the folder's songs", () -> AppState.allSongs.size() == songs + 2);
		AppState.getDisplay().setCurrent(AppState.getMainCanvas());

		Files.copy(SAMPLE, new File(extra, "dawn.mp3").toPath());
		Phone.musicMenu(0, 1);
		Phone.pick("c:/", "extra/", "dawn.mp3");
		Phone.waitFor("the file's song", () -> AppState.allSongs.size() == songs + 3);
		// The message names the song's tag title, not the file name dawn, since the file is a copy
		// of the sample.
		message("已添加 Morning");

		// Songs whose files are gone leave a kept list and the current list at the next rescan,
		// two side by side too.
		ItemList kept = new ItemList("夜行");
		for (String name : new String[] { "night", "noon", "dawn" }) {
			// Each song is looked up by an entry built from the same path, so the kept list holds
			// the library's own objects.
			kept.add(AppState.allSongs.get(AppState.allSongs.indexOf(new CacheEntry("/c:/extra/" + name + ".mp3", (byte) 0))));
		}
		AppState.customLists.add(kept);
		AppState.musicPlayer.switchList(kept, "");
		Files.delete(new File(extra, "night.mp3").toPath());
		Files.delete(new File(extra, "noon.mp3").toPath());
		Phone.musicMenu(0, 3);
		Phone.command(AppState.controller.confirmCommand);
		Phone.waitFor("the rescan's question", () -> AppState.getDisplay().getCurrent() instanceof Alert);
		// Only dawn's file is left, so the rescan cuts 夜行 to one song; the current list, switched
		// to 夜行, shrinks the same way.
		assertTrue(Phone.customLists(), Phone.customLists().endsWith("夜行:1"));
		assertEquals(1, AppState.musicPlayer.getCurrentList().size());
		AppState.getDisplay().setCurrent(AppState.getMainCanvas());
	}

	@Test
	public void settingsPickTheFoldersAndAreKept() throws Exception {
		Phone.musicMenu(1, 0);
		Phone.waitFor("the settings", () -> Phone.top() == AppState.controller.settingsPage);
		Phone.key(Phone.FIRE);
		Phone.pick("c:/", "music/", "rock/");
		// Left with 返回, so this pick is dropped.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.musicMenu(1, 0);
		Phone.waitFor("the settings", () -> Phone.top() == AppState.controller.settingsPage);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.pick("c:/", "video/");
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
		message("设置成功");
		// The rock folder was only chosen before 返回, so this setting keeps /c:/music/.
		assertEquals("/c:/music/", AppState.settingsStore.getString("songtip"));
		// The saved settings outlast a restart: the download folder is the video folder chosen on
		// the second visit.
		assertTrue(Phone.restart().contains("lyric=/c:/music/ download=/c:/video/ backlight=true"));
		Phone.keys(Phone.SOFT_RIGHT);
	}

	@Test
	public void theSongManagerEditsCopiesMovesAndDeletes() throws Exception {
		Phone.musicMenu(0, 0);
		Phone.waitFor("the song manager", () -> Phone.top() == AppState.controller.songManager);
		tick("夜曲");
		// The play count is read before editing, to check that saving the editor leaves it
		// unchanged.
		int plays = song("夜曲").getPlayCount();
		Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
		Phone.waitFor("the editor", () -> Phone.top() == AppState.controller.songEditor.getScreen());
		Phone.key(Phone.FIRE);
		AppState.controller.textField.setString("小夜曲");
		Phone.command(AppState.controller.saveCommand);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
		message("保存成功");
		CacheEntry edited = song("小夜曲");
		assertEquals("绿色和风", edited.getMood());
		assertEquals(3, edited.getRating());
		assertEquals(plays, edited.getPlayCount());
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor("the manager", () -> Phone.top() == AppState.controller.songManager);

		tick("Morning", "晴天");
		// The entry one below the first copies: afterwards both files exist in the video folder,
		// and the originals remain in music.
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
		Phone.pick("c:/", "video/");
		message("操作成功！");
		assertTrue(Phone.path("/c:/video/morning.mp3").exists() && Phone.path("/c:/music/morning.mp3").exists());
		assertTrue(Phone.path("/c:/video/晴天.mp3").exists());

		// The entry two below the first moves: the old file is gone, and the song's path and its
		// store key follow the new folder.
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.pick("c:/", "music/", "rock/");
		message("操作成功！");
		assertFalse(Phone.path("/c:/music/morning.mp3").exists());
		assertTrue(Phone.path("/c:/music/rock/晴天.mp3").exists());
		assertEquals("/c:/music/rock/morning.mp3", song("Morning").getPath());
		assertTrue(AppState.songStore.getBytes("/c:/music/morning.mp3") == null);

		// With the file deleted, moving Morning fails, and the program reports 操作失败！.
		Files.delete(Phone.path("/c:/music/rock/morning.mp3").toPath());
		tick("Morning");
		Phone.keys(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.pick("c:/", "video/");
		message("操作失败！");

		tick("clip");
		// UP from the first options entry selects the entry that deletes the song; both the
		// library entry and the file must go.
		Phone.keys(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
		Phone.waitFor("the deletion", () -> song("clip") == null);
		assertFalse(Phone.path("/c:/music/clip.amr").exists());
		Phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void zCloseKeepsThePlayListAndTheResetLeadsToAFirstStart() throws Exception {
		// Each child JVM reports whether the MIDlet ended by itself after the menu action.
		String closed = Phone.restart("exit");
		assertFalse(closed, closed.contains("still running"));
		// After a normal exit the next start goes straight to the player.
		assertTrue(Phone.restart().startsWith("top=PlayerScreen"));
		String reset = Phone.restart("reset");
		assertFalse(reset, reset.contains("still running"));
		// After the factory reset the next start begins with the scan again.
		assertTrue(Phone.restart().startsWith("top=ScanScreen"));
	}
}
