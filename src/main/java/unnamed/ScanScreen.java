/*
 * Full-screen first-run screen that offers a scan for music files and then a start into playback.
 * Scan events from MusicScanner drive the layout: the prompt and scan command give way to progress
 * widgets, then to the journey command. The button handler acts only when this instance is the
 * controller's scan screen. Starting the journey saves a first-start flag and moves to the player
 * view.
 */
package unnamed;

public final class ScanScreen extends BaseContainer 
	implements ScanListener, WidgetListener {
	private Button scanCommand;
	private Button journeyCommand;
	private Button exitCommand;
	private TextLabel promptBox;
	private String scanPrompt;
	
	public ScanScreen() {
		super(0, 0, AppState.screenWidth, AppState.screenHeight);
		// Buttons
		scanCommand= new Button(1, "开始扫描");
		journeyCommand= new Button(1, "开始音乐之旅");
		exitCommand= new Button(1, "退出");
		scanPrompt= "是否扫描全盘音乐文件？";
		// Controls
		promptBox= new TextLabel("", AppState.screenWidth- 10, 100);
		add(promptBox, 5, 10);
		promptBox.setText(scanPrompt);
		// View
		setTitleImage(Resources.titleIcon);
		addButton(scanCommand);
		setBackButton(exitCommand);
		setListener(this);
		setHost(AppState.screenStack);
	}

	/**
	 * Commands are told apart by their label text. Any command that has neither the scan label nor
	 * the journey label, such as exit, requests application exit.
	 */
	public final void handle(Button command, BaseContainer holder, 
    Component source) {
	    Log.log("1"+ command);
		if (holder== AppState.controller.scanScreen) {
			Log.log("2"+ command);
			if (command.getLabel().equals("开始扫描")) {
				Log.log("3"+ command);
				AppState.controller.musicScanner.restartScan();
			} else if (command.getLabel().equals("开始音乐之旅")) {
				try {
					AppState.loadAndIndexSongs();
					AppState.musicPlayer.switchList(AppState.allSongs, "");
					AppState.settingsStore.putInt("firststart", 1);
					AppState.settingsStore.flush();
					// The top screen is popped and transitioned to, and only then is playerView
					// pushed, so playerView ends up on the stack above the transition target.
					BaseContainer nextScreen= AppState.screenStack.pop();
					Log.log("1");
					AppState.startTransition(nextScreen, false);
					Log.log("2");
					AppState.screenStack.push(AppState.controller.playerView);
					Log.log("3");
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} else {
				AppState.requestExit();
			}
		}
	}

	/**
	 * "start" swaps the prompt for the scanner's progress label and wave bar. "over" swaps the
	 * wave bar for the journey command. On "over", scanResult must be an Integer count of added
	 * songs.
	 */
	public final void onEvent(MusicScanner musicScanner, String scanEvent, 
    Object scanResult) {
		if (scanEvent.equals("start")) {
			removeChild(promptBox);
			clearButtons();
			add(musicScanner.getProgressLabel(), 5, 10);
			add(musicScanner.getWaveBar(), 0, 3);
		}
		if (scanEvent.equals("over")) {
			removeChild(musicScanner.getWaveBar());
			clearButtons();
			addButton(journeyCommand);
			setBackButton(exitCommand);
			Integer addedNumber= (Integer)scanResult;
			// Only a positive count reloads the song index. The progress label stays on screen
			// after the scan ends.
			if (addedNumber.intValue()> 0) {
				AppState.loadAndIndexSongs();
			}
		}
	}
}
