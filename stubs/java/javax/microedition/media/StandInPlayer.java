package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for a phone's media player (JSR-135 device). It keeps the player states, a media time
 * that runs with the clock while started and stops at the duration, and sends the events
 * "started", "stopped", "endOfMedia", "closed" and "volumeChanged" to its listeners from one
 * event thread shared by all stand-in players, in the order they happened. Its VolumeControl keeps a level of 0..100; a video player's VideoControl keeps what
 * it is told. No sound or picture is made.
 */
final class StandInPlayer implements Player, Runnable, VolumeControl, VideoControl {
	private final String locator;
	private final String contentType;
	private final long duration;
	private int state = UNREALIZED;
	private long baseTime;
	private long startedAt;
	private final Vector listeners = new Vector();
	private static final Vector players = new Vector();
	private static final Vector events = new Vector();
	private static Thread eventThread;
	private static long posted, delivered;
	private int level = 100;
	private boolean muted;
	private int[] display = new int[4];
	private boolean videoVisible;

	StandInPlayer(String locator, String contentType, long duration) {
		this.locator = locator;
		this.contentType = contentType;
		this.duration = duration;
		synchronized (events) {
			players.addElement(this);
			if (eventThread == null) {
				eventThread = new Thread(this, "players");
				eventThread.setDaemon(true);
				eventThread.start();
			}
		}
	}

	public synchronized void realize() throws MediaException {
		check();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state != STARTED) {
			if (baseTime >= duration) {
				baseTime = 0;
			}
			startedAt = System.currentTimeMillis();
			state = STARTED;
			post("started", new Long(baseTime));
		}
	}

	public synchronized void stop() throws MediaException {
		check();
		if (state == STARTED) {
			baseTime = getMediaTime();
			state = PREFETCHED;
			post("stopped", new Long(baseTime));
		}
	}

	public synchronized void deallocate() {
		if (state == STARTED) {
			baseTime = getMediaTime();
		}
		if (state != CLOSED && state != UNREALIZED) {
			state = REALIZED;
		}
	}

	/**
	 * Closes the player and, off the event thread, waits (at most a second) until its "closed"
	 * event has been delivered, so no event of it follows the next player's.
	 */
	public void close() {
		long seq;
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			state = CLOSED;
			seq = post("closed", null);
		}
		synchronized (events) {
			long end = System.currentTimeMillis() + 1000;
			while (Thread.currentThread() != eventThread && delivered < seq && System.currentTimeMillis() < end) {
				try {
					events.wait(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		check();
		baseTime = Math.max(0, Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		return baseTime;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) {
			return baseTime;
		}
		return Math.min(duration, baseTime + (System.currentTimeMillis() - startedAt) * 1000L);
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return contentType.startsWith("video") ? new Control[] { this, this } : new Control[] { this };
	}

	public Control getControl(String type) {
		if (type.endsWith("VolumeControl")) {
			return this;
		}
		if (type.endsWith("VideoControl") && contentType.startsWith("video")) {
			return this;
		}
		return null;
	}

	public synchronized void setMute(boolean mute) {
		muted = mute;
		post("volumeChanged", this);
	}

	public boolean isMuted() {
		return muted;
	}

	public synchronized int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		post("volumeChanged", this);
		return level;
	}

	public int getLevel() {
		return level;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplaySize(int width, int height) {
		display[2] = width;
		display[3] = height;
	}

	public void setDisplayLocation(int x, int y) {
		display[0] = x;
		display[1] = y;
	}

	public void setVisible(boolean visible) {
		videoVisible = visible;
	}

	private void check() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private long post(String event, Object data) {
		synchronized (events) {
			events.addElement(new Object[] { this, event, data });
			events.notifyAll();
			return ++posted;
		}
	}

	/**
	 * Ends the media of each started player whose time reached its duration.
	 */
	private synchronized void tick() {
		if (state == STARTED && getMediaTime() >= duration) {
			baseTime = duration;
			state = PREFETCHED;
			post("endOfMedia", new Long(duration));
		}
	}

	/**
	 * The event thread: every 50 ms it checks the clocks, then delivers the queued events outside
	 * every lock.
	 */
	public void run() {
		while (true) {
			Object[] event = null;
			StandInPlayer[] all;
			synchronized (events) {
				all = new StandInPlayer[players.size()];
				players.copyInto(all);
			}
			for (int i = 0; i < all.length; i++) {
				all[i].tick();
			}
			synchronized (events) {
				if (events.isEmpty()) {
					try {
						events.wait(50);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				event = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
				if ("closed".equals(event[1])) {
					players.removeElement(event[0]);
				}
			}
			StandInPlayer player = (StandInPlayer) event[0];
			for (int i = 0; i < player.listeners.size(); i++) {
				try {
					((PlayerListener) player.listeners.elementAt(i)).playerUpdate(player, (String) event[1], event[2]);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			synchronized (events) {
				delivered++;
				events.notifyAll();
			}
		}
	}

	public String toString() {
		return "StandInPlayer[" + locator + "]";
	}
}
