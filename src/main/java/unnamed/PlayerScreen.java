package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 播放控制
 */
public final class PlayerScreen extends BaseContainer implements WidgetListener {

    /**
     * Every size and position on this screen is scaled from a 240x320 layout. Multiplying before
     * dividing keeps integer precision: on a 176-pixel-wide screen, 100 * 176 / 240 = 73, whereas
     * 100 / 240 * 176 would give 0.
     */
    public CoverFlow header = new CoverFlow(0, 0, AppState.screenWidth, 100 * AppState.screenHeight / 320);

    private TextLabel artistLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel nameLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel sizeLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel albumLabel = new TextLabel("", 100 * AppState.screenWidth / 240, AppState.smallFontHeight, true);
    private TextLabel indexLabel = new TextLabel("", 100, AppState.smallFontHeight, true);

    public TextLabel timeLabel = new TextLabel("00:00/00:00", AppState.screenWidth, 30 * AppState.screenHeight / 320, true);

    private Button menuButton = new Button(1, "功能菜单");
    private Button myMusicButton = new Button(1, "我的音乐");
    private Button emptyButton = new Button(1, "");
    private Button backButton = new Button(1, "返回");

    private ImageView coverImage = new ImageView(null);
    private ImageView hintImage = new ImageView(null);

    public TransportBar controlBar = new TransportBar(180 * AppState.screenWidth / 240, 20 * AppState.screenHeight / 320);
    public VolumeBar toast = new VolumeBar(16 * AppState.screenWidth / 240, 57);

    public LyricView coverView = new LyricView(0, 0, 120 * AppState.screenWidth / 240, 130 * AppState.screenHeight / 320);

    private int titleScroll;
    private int artistScroll;
    private String stateText = "";
    private String trackText = "";

    /**
     * The screen is full-size, and its children are placed in 240x320 coordinates scaled to the
     * real display.
     */
    public PlayerScreen() {
        super(0, 0, AppState.screenWidth, AppState.screenHeight);

        add(this.header, 0, 140 * AppState.screenHeight / 320);

        add(this.nameLabel, 3 * AppState.screenWidth / 240, 10 * AppState.screenHeight / 320);
        add(this.artistLabel, 3 * AppState.screenWidth / 240, 30 * AppState.screenHeight / 320);
        add(this.albumLabel, 3 * AppState.screenWidth / 240, 50 * AppState.screenHeight / 320);
        add(this.sizeLabel, 3 * AppState.screenWidth / 240, 80 * AppState.screenHeight / 320);

        add(this.coverImage, 10 * AppState.screenWidth / 240, 105 * AppState.screenHeight / 320);
        add(this.indexLabel, 40 * AppState.screenWidth / 240, 105 * AppState.screenHeight / 320);
        add(this.timeLabel, 0, 235 * AppState.screenHeight / 320);

        // This sets the play-mode icon on coverImage from the current mode before the screen is
        // first shown.
        updateStateIcon();
        add(this.coverView, 100 * AppState.screenWidth / 240, 10 * AppState.screenHeight / 320);

        add(this.controlBar, 30 * AppState.screenWidth / 240, 270 * AppState.screenHeight / 320);

        addButton(this.menuButton);
        setBackButton(this.myMusicButton);

        setListener(this);

        // This runs last, so the screen is attached only after all children and soft keys are in
        // place.
        setHost(AppState.screenStack);
    }

    public final void handle(Button button, BaseContainer screen, Component component) {
        if (component == this.coverImage) {
            AppState.musicPlayer.nextPlayMode();
        }
        if (component == this.hintImage) {
            toast.setVisible(true);
            add(toast, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
        }
        if (component == toast) {
            removeChild(toast);
        }
        if (component == this.header) {
            if (button.getLabel().equals("coverUpdate")) {
                refreshTrackInfo();
            }
            button.getLabel().equals("coverNext");
            button.getLabel().equals("coverPrevious");
            if (button.getLabel().equals("coverSelect")) {
                playOrNext();
            }
        }
        if (component == this.controlBar) {
            if (button.getLabel().equals("select0")) {
                // Stepping only happens while the header has no pending direction (-1) and the
                // mode is not 3. Position 400 after the step restarts playback with playSong().
                if (this.header.getPendingDirection() == -1 && AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.refreshPlayback();
                    int position = AppState.musicPlayer.getPosition();
                    switch(position) {
                        case 400:
                            AppState.musicPlayer.playSong();
                    }
                }
            }
            if (button.getLabel().equals("select1")) {
                playOrNext();
            }
            if (button.getLabel().equals("select2")) {
                if (this.header.getPendingDirection() == -1 && AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.tick();
                    int position = AppState.musicPlayer.getPosition();
                    switch(position) {
                        case 400:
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
        // The popped screen is shown first, and the menu screen is then pushed on top of it.
        if (button == this.menuButton) {
            AppState.showScreen(AppState.screenStack.pop(), false);
            AppState.screenStack.push(AppState.controller.menuScreen);
        }
        if (button == this.myMusicButton) {
            // This selects the first tab (本地音乐) on the music screen before that screen is pushed.
            AppState.controller.myMusicScreen.removeCurrent(0);
            AppState.showScreen(AppState.screenStack.pop(), true);
            AppState.screenStack.push(AppState.controller.myMusicScreen);

        }
        // Leaving mode 3 pops this screen, then pauses, halts and resets playback in that order.
        if (button==this.backButton) {
            AppState.screenStack.pop();
            AppState.musicPlayer.pause();
            AppState.musicPlayer.halt();
            AppState.musicPlayer.resetPlayback();
        }
        Log.debug(new StringBuffer().append("in here !").append(button.getLabel()).toString());
    }

    public final void refresh() {
        super.refresh();
        // The progress text changes only at position 400, so in any other state the label keeps
        // its last text.
        if (AppState.musicPlayer.getPosition() == 400) {
            //显示进度
            this.timeLabel.setText(new StringBuffer().append(AppState.musicPlayer.getSongUrl()).append("/").append(AppState.musicPlayer.getTimeInfo()).toString());
        }
    }

    /**
     * Position 300 resumes, 400 pauses, and any other position starts the selected song from
     * scratch.
     */
    static void playOrNext() {
        int position = AppState.musicPlayer.getPosition();
        switch(position) {
            case 300:
                AppState.musicPlayer.play();
                break;
            case 400:
                AppState.musicPlayer.pause();
                break;
            default:
                AppState.musicPlayer.playSong();
        }
    }

    public final void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);

        // Key types 1 and 6 re-add the toast at the top right. It is removed first so it is never
        // added twice.
        switch (type) {
            case 1: {
                removeChild(toast);
                toast.setVisible(true);
                add(toast, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                break;
            }
            case 6: {
                removeChild(toast);
                toast.setVisible(true);
                add(toast, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                break;
            }
        }

        switch(keyCode) {
            case -14:
            case -13:
            case 28:
            case 29:
                removeChild(toast);
                toast.setVisible(true);
                add(toast, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
                return;
            case 35:
                //切换当前歌曲的选项
                if (AppState.musicPlayer.getPlayMode() != 3) {
                    int current = AppState.musicPlayer.indexOfCurrent();
                    current++;
                    // This wraps to the first option, so with 3 option values index 2 becomes 0.
                    // optionNames must be at least as long as optionValues, because the wrapped
                    // index is used on it.
                    current = current % (AppState.controller.options.moodColors).length;
                    final CacheEntry item = AppState.musicPlayer.getSelectedSong();
                    trackText = AppState.controller.options.genres[current];
                    if (item != null) {
                        item.setMood(trackText);
                        AppState.controller.options.saveSong(item);
                        AppState.musicPlayer.selectTrack();
                        // Resetting the counter replays the fade-in of the new option name in
                        // paint().
                        artistScroll = 0;
                    }
                }
                return;
            case 42:
                //切换播放模式
                if (AppState.musicPlayer.getPlayMode() != 3) {
                    AppState.musicPlayer.nextPlayMode();
                    return;
                }
        }
    }

    /**
     * Only key types 6 and 1 reach the base handler. PlayerScreen's own key handling is skipped
     * here.
     */
    public final void handleSystemKey(int keyCode, int type) {
        if (type == 6 || type == 1) {
            super.handleKey(keyCode, type);
        }
    }

    public final void updateStateIcon() {
        byte b = AppState.musicPlayer.getPlayMode();
        titleScroll = 0;
        // The mode byte indexes PLAY_MODE_NAMES, so it must lie inside that array. Resetting
        // titleScroll replays the mode-name fade.
        stateText = MusicPlayer.PLAY_MODE_NAMES[b];
        switch(b) {
            case 0:
                this.coverImage.setImage(Resources.orderIcon);
                break;
            case 1:
                this.coverImage.setImage(Resources.repeatIcon);
                break;
            case 2:
                this.coverImage.setImage(Resources.shuffleIcon);
                break;
            case 3:
                // Mode 3 shows no mode icon. Modes outside 0-3 leave the previous icon in place.
                this.coverImage.setImage((Image) null);
                break;
        }
    }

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
            coverView.clear();
        }
        sizeLabel.setText(AppState.musicPlayer.getCurrentList().getName());

        // The position is shown 1-based, so selected index 0 in a 12-song list reads "1/12".
        final int i = AppState.musicPlayer.getCurrentList().getSelectedIndex() + 1;
        final int i2 = AppState.musicPlayer.getCurrentList().size();
        if (AppState.musicPlayer.getPlayMode() == 3) {
            indexLabel.setText("");
        } else {
            indexLabel.setText(new StringBuffer().append(i).append("/").append(i2).toString());
        }
        timeLabel.setText("00:00/00:00");
    }

    /**
     * Each counter climbs by one per frame and stops at 35. Its text is drawn only while it is
     * below 35, so resetting a counter to 0 replays its fade. Both texts share one position.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        titleScroll++;
        artistScroll++;
        if (titleScroll > 35) {
            titleScroll = 35;
        }
        if (artistScroll > 35) {
            artistScroll = 35;
        }
        if (titleScroll < 35) {
            ImageUtils.drawFadedText(g, 0xFFFFFF, this.backgroundColor, titleScroll, stateText, this.width / 2, 253 * AppState.screenHeight / 320, 17);
        }
        if (artistScroll < 35) {
            ImageUtils.drawFadedText(g, 0xFFFFFF, this.backgroundColor, artistScroll, trackText, this.width / 2, 253 * AppState.screenHeight / 320, 17);
        }
    }

    public final void activate() {
        rebuildCommands();
    }

    public final void rebuildCommands() {
        clearButtons();
        // In mode 3 the soft keys become an empty button and Back. In every other mode they are
        // the menu and My Music buttons.
        if (AppState.musicPlayer.getPlayMode() == 3) {
            addButton(this.emptyButton);
            setBackButton(this.backButton);
        }else{
            addButton(this.menuButton);
            setBackButton(this.myMusicButton);
        }
        // The icon and labels are refreshed before selectTrack() is called.
        updateStateIcon();
        refreshTrackInfo();
        AppState.musicPlayer.selectTrack();
    }

}
