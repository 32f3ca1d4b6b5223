package com.sohu.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenStack;
import unnamed.AppState;
import unnamed.MainCanvas;
import unnamed.Controller;
import unnamed.Resources;

/**
 * The MIDlet the host starts. startApp builds the program once: the screen stack, the images, the
 * saved settings, the controller with its screens, the songs and lists, then the canvas and its
 * loop. A later startApp (a resume) only shows the canvas again.
 */
public final class Main extends MIDlet {
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	protected void startApp() {
		if (AppState.controller != null) {
			getDisplay().setCurrent(AppState.mainCanvas);
			return;
		}
		AppState.main = this;
		AppState.setScreenStack(new ScreenStack());
		Resources.load();
		String path = AppState.settingsStore.getString("songtip");
		if (path != null) {
			AppState.lyricPath = path;
		}
		path = AppState.settingsStore.getString("downloadpath");
		if (path != null) {
			AppState.currentDownloadPath = path;
		}
		AppState.backlightOn = AppState.settingsStore.getInt("backlight") == 1;
		int mode = AppState.settingsStore.getInt("playmode");
		if (mode >= 0 && mode <= 2) {
			AppState.musicPlayer.setPlayMode((byte) mode);
		}
		int volume = AppState.settingsStore.getInt("volume");
		if (volume >= 0) {
			AppState.musicPlayer.setVolume(volume);
		}
		AppState.setController(new Controller());
		AppState.loadAndIndexSongs();
		AppState.loadCustomPlaylists();
		AppState.musicPlayer.loadPlaylist();
		AppState.mainCanvas = new MainCanvas();
		getDisplay().setCurrent(AppState.mainCanvas);
		AppState.mainCanvas.start();
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the MIDlet; the canvas loop has saved everything before it calls this.
	 */
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
