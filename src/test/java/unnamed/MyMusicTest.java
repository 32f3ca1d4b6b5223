/*
 * Tests 我的音乐 through the emulated phone's keys after one first start. The tests cover opening
 * lists and album groups, and the orders of the four built-in sub-lists. They also make, fill,
 * rename and delete custom lists, and search. The last test plays an MV. Helpers read the labels
 * of the top ListPanel and step back until the top screen changes. The checks look at the shared
 * player, the library and the state line from a restart in a child JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 我的音乐: browsing the lists and groups, the custom play lists, the search and the
 * MV screen.
 */
public class MyMusicTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.firstStart();
	}

	/**
	 * Joins the row labels with commas, so a one-row panel gives just the label.
	 */
	static String titles(ListPanel panel) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < panel.getItemCount(); i++) {
			s.append(i > 0 ? "," : "").append(((ChoiceItem) panel.getItemAt(i)).getLabel());
		}
		return s.toString();
	}

	static void back() {
		BaseContainer panel = Phone.top();
		Phone.key(Phone.SOFT_RIGHT);
		// Waiting for the top to change ensures the back key was handled before the next step
		// starts.
		Phone.waitFor("the panel to leave", () -> Phone.top() != panel);
	}

	@Test
	public void browseAListAndAGroupAndPlayASongFromIt() {
		Phone.myMusic(0);
		Phone.key(Phone.FIRE);
		ListPanel lists = (ListPanel) Phone.top();
		assertEquals("全部歌曲", lists.getSelected().toString());
		Phone.key(Phone.FIRE);
		ListPanel songs = (ListPanel) Phone.top();
		// The sample phone holds four songs, so 全部歌曲 shows all four.
		assertEquals(4, songs.getItemCount());
		back();
		Phone.myMusic(6);
		Phone.key(Phone.FIRE);
		ListPanel albums = (ListPanel) Phone.top();
		// The loop is bounded by the row count, so a missing album stops it, and the assertions
		// that follow report the miss.
		for (int i = 0; i < albums.getItemCount() && !albums.getSelected().toString().equals("叶惠美"); i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(4, albums.getItemCount());
		assertEquals("叶惠美", albums.getSelected().toString());
		Phone.key(Phone.FIRE);
		ListPanel album = (ListPanel) Phone.top();
		assertEquals("晴天", titles(album));
		Phone.key(Phone.FIRE);
		Phone.waitFor("the player", () -> Phone.top() == AppState.controller.playerView);
		Phone.waitFor("the song", () -> AppState.musicPlayer.getPlayerState() == Player.STARTED);
		assertEquals("晴天", AppState.musicPlayer.getCurrentSong().getTitle());
		// Playing from the album makes it the current list, holding only its one song.
		assertEquals("叶惠美", AppState.musicPlayer.getCurrentList().getName());
		assertEquals(1, AppState.musicPlayer.getCurrentList().size());
	}

	@Test
	public void theSubListsOfAllMusicKeepTheirOrders() {
		ItemList all = AppState.allSongs;
		for (int i = 0; i < all.size(); i++) {
			CacheEntry song = (CacheEntry) all.get(i);
			// Each field moves steadily with the index: rating and last played rise, play count
			// and added time fall. For the song at index 0: rating 0, 10 plays, last played 100,
			// added 200.
			song.setRating((byte) i);
			song.setPlayCount(10 - i);
			song.setLastPlayed(100 + i);
			song.setAddedTime(200 - i);
		}
		ItemList favourite = MyMusicScreen.sortPlaylist(new ItemList("我的最爱"));
		ItemList most = MyMusicScreen.sortPlaylist(new ItemList("最常播放"));
		ItemList recent = MyMusicScreen.sortPlaylist(new ItemList("最近播放"));
		ItemList newest = MyMusicScreen.sortPlaylist(new ItemList("最新添加"));
		for (int i = 0; i < all.size(); i++) {
			// The highest rating and the latest play come first, so both lists run backwards. The
			// most plays and the latest addition come first, so both run in library order.
			assertEquals(all.get(all.size() - 1 - i), favourite.get(i));
			assertEquals(all.get(i), most.get(i));
			assertEquals(all.get(all.size() - 1 - i), recent.get(i));
			assertEquals(all.get(i), newest.get(i));
		}
		assertEquals("最常播放", most.getName());
	}

	@Test
	public void playListsAreMadeFilledRenamedAndDeletedAndKept() throws Exception {
		Controller c = AppState.controller;
		for (String name : new String[] { "旅行", "跑步" }) {
			Phone.myMusic(2);
			Phone.key(Phone.FIRE);
			Phone.key(Phone.FIRE);
			assertEquals(c.nameForm, AppState.getDisplay().getCurrent());
			c.nameField.setString(name);
			Phone.command(c.saveCommand);
		}
		// Each list starts empty, in the order made.
		assertEquals("旅行:0,跑步:0", Phone.customLists());

		Phone.myMusic(2);
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		Phone.keys(Phone.SOFT_LEFT, Phone.FIRE);
		Phone.keys(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
		// The editor's top panel reaching three rows shows that the three ticked songs were saved
		// to 旅行.
		Phone.waitFor("the editor", () -> Phone.top() != null && ((ListPanel) Phone.top()).getItemCount() == 3);
		assertEquals("旅行:3,跑步:0", Phone.customLists());
		Phone.keys(Phone.DOWN, Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("音乐删除", AppState.getDisplay().getCurrent().getTitle());
		Phone.command(c.confirmCommand);
		// Confirming 音乐删除 takes one song out of 旅行.
		assertEquals("旅行:2,跑步:0", Phone.customLists());
		Phone.keys(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
		assertEquals("重命名", AppState.getDisplay().getCurrent().getTitle());
		c.nameField.setString("散步");
		Phone.command(c.saveCommand);
		// Renaming keeps the songs: 散步 still holds two.
		assertEquals("散步:2,跑步:0", Phone.customLists());

		Phone.myMusic(2);
		Phone.key(Phone.FIRE);
		// The 跑步 row is found by its label, so the steps that follow delete that list.
		while (!((ListPanel) Phone.top()).getSelected().toString().equals("跑步")) {
			Phone.key(Phone.DOWN);
		}
		Phone.keys(Phone.FIRE, Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
		assertEquals("我的列表删除", AppState.getDisplay().getCurrent().getTitle());
		Phone.command(c.confirmCommand);
		assertEquals("散步:2", Phone.customLists());
		// Only 散步 with its two songs is left after a restart.
		assertTrue(Phone.restart().contains(" custom=散步:2 "));
	}

	@Test
	public void searchByTitleAndByArtist() {
		Controller c = AppState.controller;
		Phone.myMusic(3);
		// RIGHT switches the search mode before FIRE opens the text field. Searching 周杰伦 this way
		// finds his two songs.
		Phone.keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		c.textField.setString("周杰伦");
		Phone.command(c.saveCommand);
		Phone.waitFor("the results", () -> Phone.top() instanceof ListPanel && ((ListPanel) Phone.top()).getItemCount() == 2);
		assertTrue(titles((ListPanel) Phone.top()).contains("晴天"));
		back();
		Phone.myMusic(3);
		Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		c.textField.setString("没有这首");
		Phone.command(c.saveCommand);
		Phone.waitFor("the message", () -> AppState.getDisplay().getCurrent() instanceof Alert);
		assertEquals("未找到符合的歌曲", ((Alert) AppState.getDisplay().getCurrent()).getString());
		// The pause lets the Alert go, so the next FIRE reaches the search again.
		Phone.pause(2500);
		Phone.keys(Phone.FIRE);
		c.textField.setString("晴");
		Phone.command(c.saveCommand);
		Phone.waitFor("the title's result", () -> Phone.top() instanceof ListPanel && titles((ListPanel) Phone.top()).equals("晴天"));
		back();
	}

	@Test
	public void anMvPlaysOnTheVideoScreenAndBackStopsIt() {
		ItemList songs = AppState.musicPlayer.getCurrentList();
		Phone.myMusic(8);
		Phone.keys(Phone.FIRE, Phone.FIRE);
		Phone.waitFor("the video screen", () -> Phone.top() == AppState.controller.mvScreen);
		Phone.waitFor("the MV", () -> AppState.musicPlayer.getPlayerState() == Player.STARTED);
		// Kind 1 marks the current song as the MV started from row 8.
		assertEquals(1, AppState.musicPlayer.getCurrentSong().getKind());
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor("the stop", () -> AppState.musicPlayer.getPlayerState() != Player.STARTED);
		assertNotEquals(AppState.controller.mvScreen, Phone.top());
		// Back restores the list from before the MV, so the current list's name matches the one
		// saved at the start.
		assertEquals(songs.getName(), AppState.musicPlayer.getCurrentList().getName());
	}
}
