package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first start asks to scan, the scan finds the songs and the MV, 开始音乐之旅 lands on
 * the player, and a later start opens the player at once with the saved list.
 */
public class StartTest {
	@Test
	public void firstStartScansAndLaterStartOpensThePlayer() throws Exception {
		Phone.boot(Phone.newPhone());
		assertTrue(Phone.top() instanceof ScanScreen);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the scan's songs", () -> AppState.allSongs.size() == 4 && AppState.mvSongs.size() == 1);
		Phone.pause(500);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the player", () -> Phone.top() == AppState.controller.playerView);
		assertEquals(4, AppState.musicPlayer.getCurrentList().size());
		assertEquals(1, AppState.settingsStore.getInt("firststart"));

		assertEquals("top=PlayerScreen list=全部歌曲 songs=4 mode=0 volume=-1 custom= lyric=/c:/music/ download=/c:/music/ backlight=false tasks=", Phone.restart());
	}
}
