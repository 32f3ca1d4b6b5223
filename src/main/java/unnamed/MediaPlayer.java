/*
 * Plays one media source at a time on a worker thread that runs run(). setSource records the URL
 * and optional video canvas, sets a request flag and wakes the worker. The worker then closes the
 * previous player, builds a new one, carries the volume over, attaches video when a canvas was
 * given, starts playback and calls the listener's prepareSong. The other methods act on whichever
 * player is current: playback calls, seeking, volume steps, and text made from microsecond media
 * times.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayer implements Runnable {
	private MusicPlayer listener = null;
	private Player player = null;
	private VolumeControl volumeControl = null;
	private VideoControl videoControl = null;
	private long duration = 1L;
	private boolean quit;
	private boolean requested;
	private String mediaUrl;
	private Object displayCanvas;
	/**
	 * Used for the next player's volume control, but each load first overwrites it from the
	 * outgoing control, so a value from setVolumeLevel only counts while no control is held.
	 */
	private int volumeLevel = 20;

	public final void setVolumeLevel(final int level) {
		volumeLevel = level;
	}

	public final void setListener(MusicPlayer listener) {
		this.listener = listener;
	}

	public final void play() {
		MediaHelper.start(this.player);
	}

	public final void pause() {
		MediaHelper.stop(this.player);
	}

	public final void stop() {
		MediaHelper.close(this.player);
	}

	/**
	 * The offset is in microseconds, like all Player media times. The target is clamped to 0, or
	 * to 200000 (0.2 s) before the end when it would pass the duration. Example: at 10 s of a 12 s
	 * track, +5 s lands at 11.8 s and −15 s lands at 0.
	 */
	public final void seek(long offset) {
		try {
			if ((this.player == null) || (this.player.getState() == Player.CLOSED)) {
				return;
			}
			if (this.player.getMediaTime() + offset > this.player.getDuration()) {
				this.player.setMediaTime(this.player.getDuration() - 200000L);
			} else if (this.player.getMediaTime() + offset >= 0L) {
				this.player.setMediaTime(this.player.getMediaTime() + offset);
			} else {
				this.player.setMediaTime(0L);
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public final String getDurationText() {
		return formatTime(this.duration);
	}

	// 当前播放位置
	public final String getPositionText() {
		long position = MediaHelper.getMediaTime(this.player);
		return formatTime(position);
	}

	public final long getPositionSeconds() {
		long position = MediaHelper.getMediaTime(this.player);
		return position / 1000 / 1000;
	}

	/**
	 * Converts microseconds to zero-padded minutes and seconds. Example: 125,000,000 is 125 s,
	 * which gives "02:05". Minutes do not roll into hours, so 6000 s gives "100:00". Zero or
	 * negative times give "00:00", and so does the initial duration of 1.
	 */
	private static String formatTime(long time) {
		if (time <= 0L) {
			return "00:00";
		}
		StringBuffer buffer = new StringBuffer();
		try {
			long totalSeconds = time / 1000 / 1000;
			long minutes = totalSeconds / 60;
			long seconds = totalSeconds % 60;
			if (minutes < 10)
				buffer.append(0);
			buffer.append(minutes).append(":");

			if (seconds < 10)
				buffer.append(0);
			buffer.append(seconds);
		} catch (Exception e) {
			Log.debug("[MeidaPlayer][convert]" + e);
		}
		return buffer.toString();
	}

	/**
	 * Only stores the request and wakes the worker, so nothing plays unless a thread is running
	 * this object's run().
	 */
	public final void setSource(String url, Object canvas) {
		this.mediaUrl = url;
		this.displayCanvas = canvas;

		synchronized ("playerlock") {
			requested = true;
			"playerlock".notifyAll();
		}
		Log.debug("request..." + url);
	}

	public final int getState() {
		// Returns -100 before any load; every Player state constant is zero or positive, so this
		// value never collides with one.
		if (this.player != null)
			return this.player.getState();
		else
			return -100;
	}

	public final void shutdown() {
		// quit is set before the lock is taken, so the woken worker leaves its loop instead of
		// loading again.
		this.quit = true;
		synchronized ("playerlock") {
			MediaHelper.close(player);
			"playerlock".notifyAll();
		}
	}

	public final void run() {
		// The worker holds this lock while it loads and lets go only inside wait(). So setSource
		// and shutdown block until a load has finished, and shutdown closes the player last
		// loaded. Every "playerlock" literal is the same interned string, so they all share one
		// monitor. A request made before the worker waits is loaded without waiting.
		synchronized ("playerlock") {
			while (!quit) {
				try {
					// 等待被notify
					Log.debug("MeidaPlayer is wait");
					if (!requested)
						"playerlock".wait();
					requested = false;

				} catch (InterruptedException e) {
					Log.debug("[MeidaPlayer][run]" + e);
				}
				Log.debug("MeidaPlayer is notified");
				if (quit) {
					break;
				}
				// The old player is closed and dropped before the next is created, so at most one
				// is held at a time. System.gc asks the VM to reclaim the old one first.
				MediaHelper.close(this.player);
				this.player = null;
				System.gc();
				this.player = MediaHelper.createPlayer(mediaUrl);
				// After a failed load the worker waits again with no player, and duration keeps
				// its previous value.
				if (player == null) {
					Log.debug("exception is occured in load media");
					continue;
				}
				MediaHelper.addListener(player, listener);
				// 恢复音量
				if (this.volumeControl != null) {
					// Taking the level from the outgoing control carries a volume change made
					// during the last song over to the next one.
					this.volumeLevel = this.volumeControl.getLevel();
				}
				this.volumeControl = MediaHelper.getVolumeControl(player);
				if (this.volumeControl != null) {
					this.volumeControl.setLevel(this.volumeLevel);
				}

				if (this.displayCanvas != null) {
					this.videoControl = MediaHelper.getVideoControl(player);
					if (this.videoControl != null) {
						this.videoControl
								.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.displayCanvas);
						try {
							this.videoControl.setDisplaySize(AppState.lyricWidth,
									AppState.lyricTop);
						} catch (MediaException e) {
							e.printStackTrace();
						}
						this.videoControl.setDisplayLocation(0,
								AppState.lyricLineHeight);
						this.videoControl.setVisible(true);
					}
				}

				MediaHelper.start(this.player);

				// The listener is told only after playback has started and duration holds the new
				// value.
				this.duration = MediaHelper.getDuration(this.player);
				Log.debug("duraton " + this.duration);
				if (this.listener != null) {
					this.listener.prepareSong();
				}
			}
		}
		Log.debug("MeidaPlayer is terminated");
	}

	public final void increaseVolume(int step) {
		if (volumeControl != null) {
			int volumeLevel = this.volumeControl.getLevel();
			volumeControl.setLevel(volumeLevel + step);
		}
	}

	public final void setVolume(int volume) {
		if (volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	public final void decreaseVolume(int step) {
		if (this.volumeControl != null) {
			int volumeLevel = this.volumeControl.getLevel();
			this.volumeControl.setLevel(volumeLevel - step);
		}
	}
}
