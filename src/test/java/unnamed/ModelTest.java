/*
 * Tests the data rules under the screens: the song record, ID3 tags, lyric time tags, the custom
 * lists' keys in the settings and the status each download event sets. Most checks build objects
 * directly on the sample phone, booted once for the class. The lyric check writes .lrc files next
 * to the songs and reads the parsed arrays by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the songs and tasks rest on: the song record, the ID3 tags, the lyric time tags, the
 * custom lists' layout in the settings and the download statuses.
 */
public class ModelTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.firstStart();
	}

	static String info(String path) {
		CacheEntry song = new CacheEntry(path, (byte) 0);
		song.loadInfo();
		// Joins title, artist, album, genre and singer with "/" so each file's tags compare as one
		// string.
		return song.getTitle() + "/" + song.getArtist() + "/" + song.getAlbum() + "/" + song.getGenre() + "/" + song.getSinger();
	}

	@Test
	public void aSongRecordReadsBackWholeUnderItsPath() {
		CacheEntry song = new CacheEntry("/c:/music/a.mp3", (byte) 0);
		song.setArtist("歌手");
		song.setMood("蓝调节奏");
		song.setRating((byte) 3);
		song.setPlayCount(7);
		song.setLastPlayed(123L);
		song.setAddedTime(456L);
		song.setType((byte) 1);
		CacheEntry back = new CacheEntry();
		back.load(song.getData());
		assertEquals("/c:/music/a.mp3", back.getKey());
		// With no title tag, the title is the file name without its extension: /c:/music/a.mp3
		// gives "a".
		assertEquals("a", back.getTitle());
		assertArrayEquals(song.getData(), back.getData());
		assertEquals(song, back);
	}

	@Test
	public void tagsAreReadFromId3v2GbkAndUtf16AndFromId3v1() {
		assertEquals("晴天/周杰伦/叶惠美/流行/周杰伦", info("/c:/music/晴天.mp3"));
		assertEquals("夜曲/周杰伦/十一月的萧邦/摇滚/周杰伦", info("/c:/music/rock/夜曲.mp3"));
		assertEquals("Morning/Band A/First/未知/Band A", info("/c:/music/morning.mp3"));
		// The amr file yields no tags, so only the title, from the file name, differs from 未知.
		assertEquals("clip/未知/未知/未知/未知", info("/c:/music/clip.amr"));
	}

	/**
	 * The entries a song's lyric file gives, time and text, in order.
	 */
	static String timed(String name, byte[] lrc) throws Exception {
		// The lyric is written as the .lrc file of the same name, which loadLyric finds from the
		// song's .mp3 path.
		try (FileOutputStream out = new FileOutputStream(Phone.path("/c:/music/" + name + ".lrc"))) {
			out.write(lrc);
		}
		LyricView view = new LyricView(0, 0, 120, 130);
		view.loadLyric(new CacheEntry("/c:/music/" + name + ".mp3", (byte) 0));
		// The parsed times and lines are private, so reflection reads them.
		Field times = LyricView.class.getDeclaredField("lyricTimes");
		Field lines = LyricView.class.getDeclaredField("lyricLines");
		times.setAccessible(true);
		lines.setAccessible(true);
		int[] t = (int[]) times.get(view);
		String[] l = (String[]) lines.get(view);
		StringBuilder timed = new StringBuilder();
		for (int i = 0; i < t.length; i++) {
			// Null lines are skipped, and each kept entry appends its time with its text right
			// after it.
			if (l[i] != null) {
				timed.append(t[i]).append(l[i]).append(' ');
			}
		}
		return timed.toString();
	}

	@Test
	public void lyricTimeTagsGiveWholeSecondsInOrder() throws Exception {
		String tags = "\ufeff[ar:歌手]\n[01:02.50]一\n[00:10][00:50]副歌\n[00:20.125]二\n[00:30.5]三\n";
		// Times drop their fractions: [01:02.50] gives 62 and [00:20.125] gives 20. [00:10][00:50]
		// adds 副歌 twice. The [ar:] tag becomes a line at time 0, and the entries come out sorted
		// by time.
		assertEquals("0艺人：歌手 10副歌 20二 30三 50副歌 62一 ", timed("tags", tags.getBytes("UTF-8")));
		// GBK without a byte order mark, and a last line without a line feed
		assertEquals("0歌曲：晴天 1一 2二 ", timed("plain", "[ti:晴天]\r\n[00:01]一\r\n[00:02]二".getBytes("GBK")));
	}

	@Test
	public void customListsAreSavedAsCountNamesSizesAndKeys() {
		ItemList list = new ItemList("A");
		list.add(AppState.allSongs.get(0));
		list.add(AppState.allSongs.get(1));
		AppState.customLists.add(list);
		AppState.saveCustomPlaylists();
		RecordDatabase s = AppState.settingsStore;
		// Lists are counted under "custom" and named from "custom1". The list's name holds its
		// size, and its keys count from 0, so "A1" is the second song.
		assertEquals(1, s.getInt("custom"));
		assertEquals("A", s.getString("custom1"));
		assertEquals(2, s.getInt("A"));
		assertEquals(((CacheEntry) list.get(1)).getKey(), s.getString("A1"));
		// Index 0 of customLists is not a custom list, so the new list sits at index 1, and
		// reloading must put it back there.
		AppState.customLists.removeAt(1);
		AppState.loadCustomPlaylists();
		assertEquals(list.get(1), ((ItemList) AppState.customLists.get(1)).get(1));
	}

	@Test
	public void downloadEventsSetTheTaskStatus() {
		DownloadItem task = new DownloadItem();
		String[] events = { "CONNECTING", "CONNECTED", "PAUSE" };
		// Each event sets the status beside it: CONNECTING 1, CONNECTED 2, PAUSE 4.
		int[] statuses = { 1, 2, 4 };
		for (int i = 0; i < events.length; i++) {
			AppState.downloadManager.onDownloadEvent(events[i], task);
			assertEquals(statuses[i], task.getStatus());
		}
	}
}
