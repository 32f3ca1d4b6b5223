/*
 * Wraps JSR-135 Player calls so callers can pass a null player: createPlayer yields a realized,
 * prefetched player or null, and the other helpers skip null, log start and stop failures, and
 * report 0 or null instead of throwing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Null-safe JSR-135 calls: a null player is ignored and media errors are only logged.
 */
public final class MediaHelper {
	/**
	 * Realize must come before prefetch; a bad URL or a failure at either step is logged with the
	 * URL and gives null, which the other helpers accept.
	 */
	public static Player createPlayer(String url) {
		try {
			Player player = Manager.createPlayer(url);
			player.realize();
			player.prefetch();
			return player;
		} catch (Exception e) {
			Log.log("[MediaHelper][createPlayer]" + url + " " + e);
			return null;
		}
	}

	public static void addListener(Player player, PlayerListener listener) {
		if (player != null && listener != null)
			player.addPlayerListener(listener);
	}

	public static VolumeControl getVolumeControl(Player player) {
		return player == null ? null : (VolumeControl) player.getControl("VolumeControl");
	}

	public static VideoControl getVideoControl(Player player) {
		return player == null ? null : (VideoControl) player.getControl("VideoControl");
	}

	public static void start(Player player) {
		try {
			if (player != null)
				player.start();
		} catch (Exception e) {
			Log.log("[MediaHelper][start]" + e);
		}
	}

	public static void stop(Player player) {
		try {
			if (player != null)
				player.stop();
		} catch (Exception e) {
			Log.log("[MediaHelper][stop]" + e);
		}
	}

	public static void close(Player player) {
		if (player != null)
			player.close();
	}

	public static long getMediaTime(Player player) {
		return player == null ? 0L : player.getMediaTime();
	}

	/**
	 * Values are in microseconds, as with getMediaTime; a player that cannot tell its duration
	 * reports TIME_UNKNOWN, which passes through unchanged.
	 */
	public static long getDuration(Player player) {
		return player == null ? 0L : player.getDuration();
	}
}
