/*
 * Builds the full-screen player view and sends its widget events and key presses to
 * AppState.musicPlayer. The constructor places a cover flow, track labels, a lyric view and a
 * transport bar at positions scaled from a 240x320 layout. handle() routes events by source
 * component and button label to play, step, seek, mode or navigation actions, and handleKey() adds
 * volume, theme and play-mode shortcuts. Play mode 3 is treated separately throughout: it blocks
 * stepping and mode or theme changes, hides the index and mode icon, and rebuildCommands() swaps
 * in a back button. paint() fades out the latest mode or theme name using two frame counters.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * 播放控制
 */
public final class PlayerScreen extends BaseContainer implements WidgetListener {

    /**
     * Sizes are scaled from a 240x320 reference screen, so on 480x640 the cover flow is 480 wide
     * and 200 high.
     */
    public CoverFlow coverFlow = new CoverFlow(0, 0, AppState.screenWidth, 100 * AppState.screenHeight / 320);

    private TextLabel artistLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel nameLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel listLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel albumLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    /**
     * The index label has a fixed width of 100 pixels and is not scaled with the screen.
     */
    private TextLabel indexLabel = new TextLabel("", 100, AppState.smallFontHeight, true);

    public TextLabel timeLabel = new TextLabel("00:00/00:00", AppState.screenWidth, 30 * AppState.screenHeight / 320, true);

    private Button menuButton = new Button(1, "功能菜单");
    private Button myMusicButton = new Button(1, "我的音乐");
    private Button emptyButton = new Button(1, "");
    private Button backButton = new Button(1, "返回");

    private ImageView modeIcon = new ImageView(null);
    private ImageView hintImage = new ImageView(null);

    /**
     * The transport bar reports its buttons to handle() with the labels select0, select1, select2,
     * backward and forward.
     */
    public TransportBar controlBar = new TransportBar(180 * AppState.screenWidth / 240, 20 * AppState.screenHeight / 320);
    public VolumeBar volumeBar = new VolumeBar(16 * AppState.screenWidth / 240, 57);

    public LyricView lyricView = new LyricView(0, 0, 120 * AppState.screenWidth / 240, 130 * AppState.screenHeight / 320);

    /**
     * Frame counters for the play-mode name and theme name overlays, running from 0 after a change
     * to 35, where the text is no longer drawn.
     */
    private int modeFade;
    private int themeFade;
    private String modeName = "";
    private String themeName = "";

    public PlayerScreen() {
        super(0, 0, AppState.screenWidth, AppState.screenHeight);

        add(this.coverFlow, 0, 140 * AppState.screenHeight / 320);

        add(this.nameLabel, 3 * AppState.screenWidth / 240, 10 * AppState.screenHeight / 320);
        add(this.artistLabel, 3 * AppState.screenWidth / 240, 30 * AppState.screenHeight / 320);
        add(this.albumLabel, 3 * AppState.screenWidth / 240, 50 * AppState.screenHeight / 320);
        add(this.listLabel, 3 * AppState.screenWidth / 240, 80 * AppState.screenHeight / 320);

        add(this.modeIcon, 10 * AppState.screenWidth / 240, 105 * AppState.screenHeight / 320);
        add(this.indexLabel, 40 * AppState.screenWidth / 240, 105 * AppState.screenHeight / 320);
        add(this.timeLabel, 0, 235 * AppState.screenHeight / 320);

        // This sets the play-mode icon on modeIcon from the current mode before the screen is
        // first shown.
        updateStateIcon();
        // The lyric view is added after the other widgets; it sits at the right side of the upper
        // area.
        add(this.lyricView, 100 * AppState.screenWidth / 240, 10 * AppState.screenHeight / 320);

        add(this.controlBar, 30 * AppState.screenWidth / 240, 270 * AppState.screenHeight / 320);

        addButton(this.menuButton);
        setBackButton(this.myMusicButton);

        // Registering this screen as its own listener sends every child and button event to
        // handle().
        setListener(this);

        setHost(AppState.screenStack);
    }

    /**
     * Each check below is separate, so one event can match several branches; the component checks
     * come before the button checks.
     */
    public final void handle(Button button, BaseContainer screen, Component component) {
        if (component == this.modeIcon) {
            AppState.musicPlayer.nextPlayMode();
        }
        // Tapping the hint image adds the volume bar at the top right, and tapping the bar itself
        // removes it again.
        if (component == this.hintImage) {
            volumeBar.setVisible(true);
            add(volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
        }
        if (component == volumeBar) {
            removeChild(volumeBar);
        }
        if (component == this.coverFlow) {
            // The cover flow reports through button labels: "coverUpdate" refreshes the track
            // labels and "coverSelect" toggles playback.
            if (button.getLabel().equals("coverUpdate")) {
                refreshTrackInfo();
            }
            button.getLabel().equals("coverNext");
            button.getLabel().equals("coverPrevious");
            if (button.getLabel().equals("coverSelect")) {
                playPause();
            }
        }
        if (component == this.controlBar) {
            if (button.getLabel().equals("select0")) {
                // Stepping only happens while the cover flow has no pending direction (-1) and the
                // mode is not 3. A started player after the step restarts playback with playSong().
                if (this.coverFlow.getPendingDirection() == -1 && AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.previousSong();
                    switch(AppState.musicPlayer.getPlayerState()) {
                        case Player.STARTED:
                            AppState.musicPlayer.playSong();
                    }
                }
            }
            if (button.getLabel().equals("select1")) {
                playPause();
            }
            // Like select0, this steps only when the cover flow is idle and the mode is not 3, and
            // it resumes playback when the player is still started.
            if (button.getLabel().equals("select2")) {
                if (this.coverFlow.getPendingDirection() == -1 && AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.nextSong();
                    switch(AppState.musicPlayer.getPlayerState()) {
                        case Player.STARTED:
                            AppState.musicPlayer.playSong();
                    }
                }
            }
            if (button.getLabel().equals("backward")) {
                AppState.musicPlayer.rewind();
            }
            if (button.getLabel().equals("forward")) {
                AppState.musicPlayer.fastForward();
            }
        }
        // The player screen is popped and a transition started before the target screen is pushed.
        // The boolean passed to startTransition is false for the menu and true for My Music.
        if (button == this.menuButton) {
            AppState.startTransition(AppState.screenStack.pop(), false);
            AppState.screenStack.push(AppState.controller.musicMenu);
        }
        if (button == this.myMusicButton) {
            // This selects the first tab (本地音乐) on the music screen before that screen is pushed.
            AppState.controller.myMusicScreen.selectTab(0);
            AppState.startTransition(AppState.screenStack.pop(), true);
            AppState.screenStack.push(AppState.controller.myMusicScreen);

        }
        // Shown only in play mode 3 (see rebuildCommands). It leaves the screen, pauses and halts
        // the player, and puts the earlier list back.
        if (button==this.backButton) {
            AppState.screenStack.pop();
            AppState.musicPlayer.pause();
            AppState.musicPlayer.halt();
            AppState.musicPlayer.restorePreviousList();
        }
        Log.debug(new StringBuffer().append("in here !").append(button.getLabel()).toString());
    }

    public final void refresh() {
        super.refresh();
        // The progress text changes only while the player is started, so in any other state the
        // label keeps its last text.
        if (AppState.musicPlayer.getPlayerState() == Player.STARTED) {
            //显示进度
            this.timeLabel.setText(new StringBuffer().append(AppState.musicPlayer.getPositionText()).append("/").append(AppState.musicPlayer.getDurationText()).toString());
        }
    }

    /**
     * A prefetched (paused) player resumes, a started one pauses, and any other state starts the
     * selected song from scratch.
     */
    static void playPause() {
        switch(AppState.musicPlayer.getPlayerState()) {
            case Player.PREFETCHED:
                AppState.musicPlayer.play();
                break;
            case Player.STARTED:
                AppState.musicPlayer.pause();
                break;
            default:
                AppState.musicPlayer.playSong();
        }
    }

    /**
     * The base handler runs first, and then this screen adds its own volume, theme and play-mode
     * shortcuts.
     */
    public final void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);

        // UP and DOWN re-add the volume bar at the top right. It is removed first so it is never
        // added twice.
        switch (type) {
            case Canvas.UP: {
                removeChild(volumeBar);
                volumeBar.setVisible(true);
                add(volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                break;
            }
            case Canvas.DOWN: {
                removeChild(volumeBar);
                volumeBar.setVisible(true);
                add(volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                break;
            }
        }

        // These four key codes also show the volume bar and then return without the theme or mode
        // shortcuts below.
        switch(keyCode) {
            case -14:
            case -13:
            case 28:
            case 29:
                removeChild(volumeBar);
                volumeBar.setVisible(true);
                add(volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                return;
            case Canvas.KEY_POUND:
                //切换当前歌曲的选项
                if (AppState.musicPlayer.getPlayMode() != 3) {
                    // In play mode 3 the pound key does nothing, because themes cannot be changed
                    // there.
                    int current = AppState.musicPlayer.indexOfCurrentTheme();
                    current++;
                    // This wraps to the first theme, so with 5 themes index 4 becomes 0.
                    // themes must be at least as long as themeColors, because the wrapped
                    // index is used on it.
                    current = current % AppState.controller.songEditor.themeColors.length;
                    final CacheEntry item = AppState.musicPlayer.getSelectedSong();
                    themeName = AppState.controller.songEditor.themes[current];
                    // With no selected song, themeName still changes but nothing is saved and the
                    // fade is not replayed.
                    if (item != null) {
                        item.setMood(themeName);
                        AppState.controller.songEditor.saveSong(item);
                        AppState.musicPlayer.applyTheme();
                        // Resetting the counter replays the fade-in of the new theme name in
                        // paint().
                        themeFade = 0;
                    }
                }
                return;
            case Canvas.KEY_STAR:
                //切换播放模式
                if (AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.nextPlayMode();
                    return;
                }
        }
    }

    /**
     * Only DOWN and UP reach the base handler. PlayerScreen's own key handling is skipped
     * here.
     */
    public final void handleSystemKey(int keyCode, int type) {
        if (type == Canvas.DOWN || type == Canvas.UP) {
            super.handleKey(keyCode, type);
        }
    }

    public final void updateStateIcon() {
        byte b = AppState.musicPlayer.getPlayMode();
        modeFade = 0;
        // The mode byte indexes PLAY_MODE_NAMES, so it must lie inside that array. Resetting
        // modeFade replays the mode-name fade.
        modeName = MusicPlayer.PLAY_MODE_NAMES[b];
        switch(b) {
            case 0:
                this.modeIcon.setImage(Resources.orderIcon);
                break;
            case 1:
                this.modeIcon.setImage(Resources.repeatIcon);
                break;
            case 2:
                this.modeIcon.setImage(Resources.shuffleIcon);
                break;
            // Mode 3 has no icon, so the slot at the top left stays empty.
            case 3:
                this.modeIcon.setImage((Image) null);
                break;
        }
    }

    /**
     * Runs on each cover change and on rebuildCommands. It fills the labels from the current song
     * or clears them and the lyrics when no song is current, and it resets the time text until
     * refresh() updates it.
     */
    private void refreshTrackInfo() {
        final CacheEntry item = AppState.musicPlayer.getCurrentSong();
        if (item != null) {
            nameLabel.setText(item.getTitle());
            artistLabel.setText((item.getArtist()));
            albumLabel.setText((item.getAlbum()));
        }
        else {
            nameLabel.setText("");
            artistLabel.setText("");
            albumLabel.setText("");
            lyricView.clear();
        }
        listLabel.setText(AppState.musicPlayer.getCurrentList().getName());

        // The displayed index is 1-based, so selected index 0 in a list of 12 shows as "1/12".
        final int i = AppState.musicPlayer.getCurrentList().getSelectedIndex() + 1;
        final int i2 = AppState.musicPlayer.getCurrentList().size();
        if (AppState.musicPlayer.getPlayMode() == 3) {
            indexLabel.setText("");
        } else {
            indexLabel.setText(new StringBuffer().append(i).append("/").append(i2).toString());
        }
        timeLabel.setText("00:00/00:00");
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The counters advance once per paint and stop at 35, so a name is drawn for 34 frames
        // after its counter is reset. Both names share one position, and the theme name is drawn
        // last.
        modeFade++;
        themeFade++;
        if (modeFade > 35) {
            modeFade = 35;
        }
        if (themeFade > 35) {
            themeFade = 35;
        }
        if (modeFade < 35) {
            ImageUtils.drawFadedText(g, 0xFFFFFF, this.backgroundColor, modeFade, modeName, this.width / 2, 253 * AppState.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
        }
        if (themeFade < 35) {
            ImageUtils.drawFadedText(g, 0xFFFFFF, this.backgroundColor, themeFade, themeName, this.width / 2, 253 * AppState.screenHeight / 320, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Each time the screen becomes active, its buttons, icon, labels and theme are rebuilt from
     * the player's current state.
     */
    public final void activate() {
        rebuildCommands();
    }

    public final void rebuildCommands() {
        clearButtons();
        // Mode 3 gets an empty left button and a back button that leaves the screen; the other
        // modes get the function menu and My Music.
        if (AppState.musicPlayer.getPlayMode() == 3) {
            addButton(this.emptyButton);
            setBackButton(this.backButton);
        }else{
            addButton(this.menuButton);
            setBackButton(this.myMusicButton);
        }
        // The icon and labels are refreshed before applyTheme() is called.
        updateStateIcon();
        refreshTrackInfo();
        AppState.musicPlayer.applyTheme();
    }

}
