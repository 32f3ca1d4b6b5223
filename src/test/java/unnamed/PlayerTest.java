/*
 * Drives the app's one music player through simulated key presses on a phone started once for the
 * class, then polls with Phone.waitFor until the expected player state, song, playback position or
 * lyric line appears. The tests share that player and its stored state, so several first press
 * STAR until the play mode they need is set, or step to a song by title, instead of relying on
 * what an earlier test left. The helpers read a song's persisted record back from the song store
 * and read the lyric view's private lines by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player: play, pause, next and previous; a song's end by play mode; the mode,
 * volume and play counts kept; seeking; the lyric line; the theme key; the backlight.
 */
public class PlayerTest {
	/**
	 * Set once in start() to the app's MusicPlayer; every test and helper reads the player through
	 * it.
	 */
	static MusicPlayer player;

	@BeforeClass
	public static void start() throws Exception {
		// The phone is brought up before the player is read, so the reference is the one the
		// running app uses.
		Phone.firstStart();
		player = AppState.musicPlayer;
	}

	/**
	 * Blocks until the player reports STARTED; the argument only labels the wait.
	 */
	static void playing(String what) {
		Phone.waitFor(what, () -> player.getPlayerState() == Player.STARTED);
	}

	/**
	 * Builds a fresh entry from the bytes stored under the song's key, so assertions see what was
	 * persisted rather than the live entry's fields.
	 */
	static CacheEntry stored(CacheEntry song) {
		CacheEntry entry = new CacheEntry();
		entry.load(AppState.songStore.getBytes(song.getKey()));
		return entry;
	}

	static void playTitle(String title) {
		// At most four RIGHT presses, 600 ms apart, step through the list until the title is
		// current; with four songs that reaches any of them.
		for (int i = 0; i < 4 && !player.getCurrentSong().getTitle().equals(title); i++) {
			Phone.key(Phone.RIGHT);
			Phone.pause(600);
		}
		assertEquals(title, player.getCurrentSong().getTitle());
		// FIRE toggles play and pause, so it is pressed only when the song is not already playing.
		if (player.getPlayerState() != Player.STARTED) {
			Phone.key(Phone.FIRE);
		}
		playing(title);
	}

	static String lyricLine() throws Exception {
		Field lines = LyricView.class.getDeclaredField("textLines");
		lines.setAccessible(true);
		// Element 1 of the view's textLines is the line the tests compare against.
		return ((String[]) lines.get(AppState.controller.playerView.lyricView))[1];
	}

	@Test
	public void firePlaysAndPausesLeftAndRightChangeTheSong() {
		CacheEntry first = player.getCurrentSong();
		// Playback is started first, so the next FIRE is a pause and not a start.
		if (player.getPlayerState() != Player.STARTED) {
			Phone.key(Phone.FIRE);
			playing("the first song");
		}
		Phone.key(Phone.FIRE);
		// A pause leaves the player PREFETCHED, not STOPPED.
		Phone.waitFor("the pause", () -> player.getPlayerState() == Player.PREFETCHED);
		Phone.key(Phone.FIRE);
		playing("the song again");
		Phone.key(Phone.RIGHT);
		Phone.waitFor("the next song", () -> !player.getCurrentSong().equals(first) && player.getPlayerState() == Player.STARTED);
		int next = player.getCurrentList().getSelectedIndex();
		Phone.pause(600);
		Phone.key(Phone.LEFT);
		Phone.waitFor("the first song again", () -> player.getCurrentSong().equals(first) && player.getPlayerState() == Player.STARTED);
		// LEFT must go back one place with wrap-around in the four-song list: if the next song was
		// at index 0, the first song is at 3, since (3 + 1) % 4 = 0.
		assertEquals(next, (player.getCurrentList().getSelectedIndex() + 1) % 4);
		// Counts come from the stored record; the first song was played before RIGHT and again
		// after LEFT.
		assertTrue(stored(first).getPlayCount() >= 2);
	}

	@Test
	public void aSongsEndFollowsThePlayModeAndTheModeAndVolumeAreKept() throws Exception {
		// STAR steps the mode 0, 1, 2 and back to 0.
		while (player.getPlayMode() != 0) {
			Phone.key(Phone.STAR);
		}
		playTitle("夜曲");
		CacheEntry song = player.getCurrentSong();
		int index = player.getCurrentList().getSelectedIndex();
		// Holding RIGHT seeks forward to the song's end, where mode 0 (全部循环) picks the next index
		// with wrap, so 3 goes to 0.
		Phone.hold(Phone.RIGHT, 300);
		Phone.waitFor("the next song by 全部循环", () -> player.getCurrentList().getSelectedIndex() == (index + 1) % 4);
		playing("the next song");

		Phone.key(Phone.STAR);
		assertEquals(1, player.getPlayMode());
		CacheEntry again = player.getCurrentSong();
		Phone.hold(Phone.RIGHT, 300);
		// In mode 1 the same song starts again, so its position falls back below 3.
		Phone.waitFor("the same song by 单曲循环", () -> player.getPlayMode() == 1 && player.getPlayerState() == Player.STARTED
				&& player.getPlaybackPosition() < 3);
		assertEquals(again, player.getCurrentSong());

		Phone.key(Phone.STAR);
		assertEquals(2, player.getPlayMode());
		int shuffled = player.getCurrentList().getSelectedIndex();
		Phone.hold(Phone.RIGHT, 300);
		// A random pick can't be predicted, so only a change of index is checked.
		Phone.waitFor("another song by 随机播放", () -> player.getCurrentList().getSelectedIndex() != shuffled);

		// UP raises the volume, and the new level is saved in the settings store as 30.
		Phone.key(Phone.UP);
		Phone.waitFor("the volume", () -> AppState.settingsStore.getInt("volume") == 30);
		// STAR wraps mode 2 to 0, and one more press sets mode 1, which the status line after
		// restart must show next to volume 30.
		Phone.key(Phone.STAR);
		assertEquals(0, player.getPlayMode());
		Phone.key(Phone.STAR);
		assertTrue(Phone.restart().startsWith("top=PlayerScreen list=全部歌曲 songs=4 mode=1 volume=30 "));
		assertNotEquals(song, null);
	}

	static boolean lyricIs(String line) {
		try {
			return line.equals(lyricLine());
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void heldKeysSeekAndTheLyricLineMovesWithTheTime() throws Exception {
		while (player.getPlayMode() != 1) {
			Phone.key(Phone.STAR);
		}
		playTitle("晴天");
		// The positions follow the song's lyric times: the second line is shown at 3, the fourth
		// by 13 and the last by 15.
		Phone.waitFor("the second line", () -> player.getPlaybackPosition() == 3 && lyricIs("从出生那年就飘着"));
		Phone.hold(Phone.RIGHT, 300);
		// The held RIGHT must carry the position from 3 to at least 13.
		Phone.waitFor("the seek to the fourth line", () -> player.getPlaybackPosition() >= 13 && lyricIs("随记忆一直晃到现在"));
		Phone.waitFor("the last line", () -> player.getPlaybackPosition() >= 15 && lyricIs("刮风这天我试过握着你手"));
		Phone.hold(Phone.LEFT, 300);
		// Holding LEFT seeks back below 6, and the second line shows again.
		Phone.waitFor("the seek back", () -> player.getPlaybackPosition() < 6 && lyricIs("从出生那年就飘着"));
		while (player.getPlayMode() != 0) {
			Phone.key(Phone.STAR);
		}
		// Morning has no lyric, so the view shows the 歌词未找到 placeholder.
		playTitle("Morning");
		Phone.waitFor("no lyric", () -> lyricIs("歌词未找到"));
	}

	@Test
	public void aSongAskedForAsTheEngineStartsIsPlayed() {
		MediaPlayer engine = new MediaPlayer();
		new Thread(engine).start();
		// The source is set right after the engine's thread is started, and the song must still
		// reach STARTED.
		engine.setSource("file:///c:/music/morning.mp3", null);
		Phone.waitFor("the song", () -> engine.getState() == Player.STARTED);
		engine.shutdown();
	}

	@Test
	public void poundCyclesTheSongsThemeAndColoursThePlayer() {
		CacheEntry song = player.getCurrentSong();
		// Each POUND stores the next theme name in the song's record and paints the player view in
		// that theme's colour.
		Phone.key(Phone.POUND);
		assertEquals("幻红狂想", stored(song).getMood());
		assertEquals(0x00A00000, AppState.controller.playerView.backgroundColor);
		Phone.key(Phone.POUND);
		assertEquals("绿色和风", stored(song).getMood());
		assertEquals(0x00007800, AppState.controller.playerView.backgroundColor);
	}

	@Test
	public void theBacklightIsHeldOnWhilePlayingWhenTheSettingIsOn() {
		// The backlight request is only seen on standard output, so it is captured here and
		// restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			// SOFT_LEFT opens the music menu, and DOWN then FIRE opens the settings page.
			Phone.key(Phone.SOFT_LEFT);
			Phone.waitFor("the music menu", () -> Phone.top() == AppState.controller.musicMenu);
			Phone.keys(Phone.DOWN, Phone.FIRE);
			Phone.waitFor("the settings", () -> Phone.top() == AppState.controller.settingsPage);
			// This key path turns the backlight setting on, which must show as 1 in the settings
			// store.
			Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT);
			assertEquals(1, AppState.settingsStore.getInt("backlight"));
			// Two SOFT_RIGHT presses, with a pause between them, lead back to the player view.
			Phone.keys(Phone.SOFT_RIGHT);
			Phone.pause(800);
			Phone.keys(Phone.SOFT_RIGHT);
			Phone.waitFor("the player", () -> Phone.top() == AppState.controller.playerView);
			if (player.getPlayerState() != Player.STARTED) {
				Phone.key(Phone.FIRE);
			}
			// Once playback runs with the setting on, the device must be asked for light 0 at
			// level 100.
			Phone.waitFor("the lights", () -> seen.toString().contains("[DeviceControl] lights 0 level 100"));
		} finally {
			System.setOut(out);
		}
	}
}
