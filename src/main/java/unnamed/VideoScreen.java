/*
 * Shows the MV screen on the shared screen stack and routes its controls to the shared music
 * player. The constructor lays out the name label, the time label and the transport bar. It
 * registers the screen as its own listener, so every child event ends in handle. The volume bar is
 * not added here, and handle removes it when it fires. refreshTrackInfo resets the name and the
 * time from the current song. refresh only rewrites the time while the player is STARTED. Back
 * pops the screen first, then stops playback and restores the previous list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * The MV screen, twin of PlayerScreen: the video area (the phone draws the video there), the MV's
 * name, its time, the transport bar and the volume bar. Back pops it and stops the MV.
 */
public final class VideoScreen extends BaseContainer implements WidgetListener {
	/**
	 * Sizes scale from a 240x320 layout: on a 240x320 screen this label is 240 by 30 pixels, and
	 * on 480x640 it is 480 by 60.
	 */
	public TextLabel timeLabel = new TextLabel("00:00/00:00", AppState.screenWidth, 30 * AppState.screenHeight / 320, true);
	public TransportBar controlBar = new TransportBar(180 * AppState.screenWidth / 240, 20 * AppState.screenHeight / 320);
	/**
	 * The width scales with the screen (16 pixels at 240 wide), but the height stays 57 pixels at
	 * any size.
	 */
	public VolumeBar volumeBar = new VolumeBar(16 * AppState.screenWidth / 240, 57);
	private TextLabel nameLabel = new TextLabel("", AppState.screenWidth, AppState.smallFontHeight, true);
	private Button backButton = new Button(1, "返回");

	public VideoScreen() {
		super(0, 0, AppState.screenWidth, AppState.screenHeight);
		add(nameLabel, 0, 30 * AppState.screenHeight / 320);
		add(timeLabel, 0, 235 * AppState.screenHeight / 320);
		add(controlBar, 30 * AppState.screenWidth / 240, 270 * AppState.screenHeight / 320);
		setBackButton(backButton);
		setListener(this);
		// The host is the shared screen stack, the same stack that back pops in handle.
		setHost(AppState.screenStack);
	}

	public final void refreshTrackInfo() {
		CacheEntry item = AppState.musicPlayer.getCurrentSong();
		nameLabel.setText(item == null ? "" : item.getTitle());
		timeLabel.setText("00:00/00:00");
	}

	public final void onPlayStarted() {
		refreshTrackInfo();
	}

	public final void refresh() {
		if (AppState.musicPlayer.getPlayerState() == Player.STARTED) {
			// Between STARTED checks the label keeps its last text, so a paused MV shows a frozen
			// time rather than a reset one.
			timeLabel.setText(AppState.musicPlayer.getPositionText() + "/" + AppState.musicPlayer.getDurationText());
		}
	}

	public final void handle(Button button, BaseContainer screen, Component component) {
		if (component == controlBar) {
			String name = button.getLabel();
			// Both skip labels change the song and then share one playSong call, so a skip starts
			// the new song even if the old one was paused.
			if (name.equals("select0") || name.equals("select2")) {
				if (name.equals("select0")) {
					AppState.musicPlayer.previousSong();
				} else {
					AppState.musicPlayer.nextSong();
				}
				AppState.musicPlayer.playSong();
			} else if (name.equals("select1")) {
				// Play and pause go through PlayerScreen's static toggle, so both screens act on
				// the player the same way.
				PlayerScreen.playPause();
			} else if (name.equals("backward")) {
				AppState.musicPlayer.rewind();
			} else if (name.equals("forward")) {
				AppState.musicPlayer.fastForward();
			}
		}
		if (component == volumeBar) {
			removeChild(volumeBar);
		}
		if (button == backButton) {
			// The screen leaves the stack before the player is paused and halted, and the list is
			// restored last. The test checks that the current list's name matches the list from
			// before the MV.
			AppState.screenStack.pop();
			AppState.musicPlayer.pause();
			AppState.musicPlayer.halt();
			AppState.musicPlayer.restorePreviousList();
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.setColor(0x000000);
		// Drawn after the children, so this black box with its grey border covers anything they
		// painted in that area. The border is drawn one pixel smaller so it stays inside the fill.
		g.fillRect(0, AppState.lyricLineHeight, AppState.lyricWidth, AppState.lyricTop);
		g.setColor(0x808080);
		g.drawRect(0, AppState.lyricLineHeight, AppState.lyricWidth - 1, AppState.lyricTop - 1);
	}
}
