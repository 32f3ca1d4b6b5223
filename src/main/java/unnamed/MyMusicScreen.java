/*
 * Shows the local music library as a list of categories and runs every page opened from it:
 * category contents, song lists, a playlist editor with song import, search, the MV list and
 * download management. Each page is a panel parked off screen. handle() slides it in with
 * animateTo(..., "arrive") and pushes it onto AppState.screenStack, and later slides it out with
 * "over" or pops it. Every panel reports to this object, and handle() picks an action from the
 * sending container and then the button. Choosing songs ends in AppState.musicPlayer, which
 * receives the queue and the song to start.
 */
package unnamed;

public final class MyMusicScreen extends TabContainer implements WidgetListener {
    /**
     * The category list fills the space between the top and bottom bars. Every other panel starts
     * off screen: above at −screenHeight or, for songList, below at screenHeight.
     */
    private ListPanel mainList = new ListPanel(0, 0, AppState.screenWidth, AppState.screenHeight - Resources.topBar.getHeight() - Resources.bottomBar.getHeight(), false);
    private SelectedSongsPage importList = new SelectedSongsPage(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, false);
    private ListPanel videoList = new ListPanel(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, true);
    /**
     * Half-height panel whose bottom edge meets the screen bottom once it is moved to
     * screenHeight/2 − 10. Example: screenHeight 320 gives y 150 and height 170.
     */
    public ListPanel songList = new ListPanel(0, AppState.screenHeight, AppState.screenWidth, AppState.screenHeight / 2 + 10, false);
    private ListPanel localMusicList = new ListPanel(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, true);
    private ListPanel playlistEditList = new ListPanel(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, true);
    public ListPanel downloadList = new ListPanel(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, true);
    /**
     * The back and open buttons are shared by several panels, so every test in handle() must check
     * the container as well as the button.
     */
    private Button backButton = new Button(1, "返回");
    private Button openButton = new Button(1, "打开");
    private Button addMusicButton = new Button(1, "添加音乐");
    private Button playButton = new Button(1, "播放音乐");
    private Button deleteMusicButton = new Button(1, "删除音乐");
    private Button deletePlaylistButton = new Button(1, "删除列表");
    private Button renameButton = new Button(1, "重命名列表");
    private Button submitButton = new Button(1, "提交");
    private Button pauseDownloadButton = new Button(1, "暂停/下载");
    private Button deleteButton = new Button(1, "删除");
    private Button viewButton = new Button(1, "查看");
    private Button settingsButton = new Button(1, "设置");

    /**
     * Sized from a 320-pixel design height and kept at the bottom. Example: at screenHeight 320 it
     * is 100 high at y 220; at 640 it is 200 high at y 440.
     */
    private BaseContainer searchBar = new BaseContainer(0, AppState.screenHeight - 100 * AppState.screenHeight / 320, AppState.screenWidth, 100 * AppState.screenHeight / 320);
    private Screen searchInput = new Screen(0, 0, AppState.screenWidth, 60 * AppState.screenHeight / 320);

    /**
     * Name of the list last shown or edited; playSongs gives it to the queue it hands to the
     * player.
     */
    private String currentPlaylistName = "未知";

    public MyMusicScreen() {
        super(0, 0, AppState.screenWidth, AppState.screenHeight);
        // handle() dispatches on the position of these entries: 0 all music, 1 downloads, 2 my
        // lists, 3 search, 4 themes, 5 singers, 6 albums, 7 genres, 8 MV. Inserting or moving an
        // entry changes which branch runs. The search entry has no value because its branch never
        // reads one.
        mainList.addItem(new ChoiceItem(Resources.iconAllMusic, "全部音乐", AppState.allLists));

        mainList.addItem(new ChoiceItem(Resources.iconFolder, "下载管理", AppState.downloadManager.getTasks()));
        mainList.addItem(new ChoiceItem(Resources.iconFolder, "我的列表", AppState.customLists));
        mainList.addItem(new ChoiceItem(Resources.iconSearch, "本地搜索", null));
        mainList.addItem(new ChoiceItem(Resources.iconFolder, "音乐主题", AppState.moods));
        mainList.addItem(new ChoiceItem(Resources.iconCategory, "歌手", AppState.singers));
        mainList.addItem(new ChoiceItem(Resources.iconCategory, "专辑", AppState.albums));
        mainList.addItem(new ChoiceItem(Resources.iconCategory, "流派", AppState.genres));
        mainList.addItem(new ChoiceItem(Resources.iconCategory, "MV", AppState.mvSongs));
        mainList.setTitle("本地音乐");

        mainList.addButton(this.openButton);
        mainList.setBackButton(this.backButton);
        mainList.setListener(this);
        mainList.setHost(AppState.screenStack);

        videoList.addButton(this.openButton);
        videoList.setBackButton(this.backButton);
        videoList.setListener(this);
        videoList.setHost(AppState.screenStack);

        songList.setVisibleRows(4);
        songList.addButton(this.openButton);
        songList.setBackButton(this.backButton);
        songList.setListener(this);
        songList.setHost(AppState.screenStack);
        songList.setText("无列表");

        localMusicList.setTitle("歌曲           艺术家 ");
        videoList.setTitle("歌曲           艺术家 ");
        videoList.setText("无视频文件");

        playlistEditList.setTitle("歌曲           艺术家 ");
        localMusicList.setText("无音乐文件");
        localMusicList.addButton(this.openButton);
        localMusicList.setBackButton(this.backButton);
        localMusicList.setListener(this);
        localMusicList.setHost(AppState.screenStack);

        playlistEditList.addButton(this.addMusicButton);
        playlistEditList.addButton(this.deletePlaylistButton);
        playlistEditList.addButton(this.renameButton);
        playlistEditList.setBackButton(this.backButton);
        playlistEditList.setListener(this);
        playlistEditList.setHost(AppState.screenStack);
        playlistEditList.setText("无音乐文件");

        setListener(this);
        setHost(AppState.screenStack);
        mainList.setBackground(Resources.listBackground);
        addChild(mainList);

        searchInput.addOption("歌曲");
        searchInput.addOption("歌手");
        searchBar.addButton(new Button(1, ""));
        searchBar.setBackButton(backButton);
        searchBar.add(searchInput, 0, 0);
        searchBar.setListener(this);
        searchBar.setHost(AppState.screenStack);

        downloadList.setTitle("下载管理");
        downloadList.setText("无下载任务");
        downloadList.addButton(pauseDownloadButton);
        downloadList.setBackButton(backButton);
        downloadList.setListener(this);
        downloadList.setHost(AppState.screenStack);
    }

    /**
     * Rows are (height − header − two borders) / item height, rounded down. Example: height 200,
     * header 20, border 2 and item height 30 give 176 / 30 = 5 rows.
     */
    public final void updateHeight(int height) {
        Log.debug("updateheight = " + height);
        // 根据可用高度计算可显示的行数
        mainList.setVisibleRows((height - Metrics.headerHeight - mainList.getList().getBorder() * 2) / mainList.getList().getItemHeight());
    }

    /**
     * Each child is cast to BaseContainer, so every child must be one. Each child is placed to end
     * at the screen bottom (y = screenHeight − height), given the new height and told to recompute
     * its rows. Then the category list's rows are recomputed.
     */
    public final void resizeChildren(int height) {
        for (int i = 0; i < children.size(); i++) {
            BaseContainer baseContainer = (BaseContainer) this.children.get(i);
            baseContainer.setY(AppState.screenHeight - height);
            baseContainer.setHeight(height);
            baseContainer.updateHeight(height);
        }
        updateHeight(height);
    }

    /**
     * The container tests are separate ifs on distinct panels, so one branch runs per event;
     * inside a branch each button test is made in turn. Choosing a row arrives as a button
     * labelled "select", which is handled like the open button.
     */
    public final void handle(Button button, BaseContainer container, Component parent) {
        if (container == this.mainList) {
            if (button == this.backButton) {
                // Back from the categories takes the current screen off the stack for a transition
                // and puts the player view on top.
                AppState.startTransition(AppState.screenStack.pop(), false);
                AppState.screenStack.push(AppState.controller.playerView);
            }
            if ((button == this.openButton) || (button.getLabel().equals("select"))) {
                int i = this.mainList.getSelectedIndex();
                ChoiceItem choiceItem = (ChoiceItem) this.mainList.getSelected();
                // The MV page is rebuilt from AppState.mvSongs on every opening, so it shows the
                // current MV entries.
                if (i == 8) {
                    this.videoList.animateTo(0, 0, "arrive");
                    this.videoList.clearItems();
                    for (int j = 0; j < AppState.mvSongs.size(); j++) {
                        CacheEntry cacheEntry = (CacheEntry) AppState.mvSongs.get(j);
                        this.videoList.addItem(new ChoiceItem(cacheEntry.getTitle(), cacheEntry.getArtist(), cacheEntry, AppState.screenWidth / 2));
                    }
                    AppState.screenStack.push(this.videoList);
                }
                // These entries hold an ItemList as their value, and songList shows it in the
                // lower half of the screen.
                if ((i == 0) || (i == 2) || (i == 6) || (i == 7) || (i == 4) || (i == 5)) {
                    ItemList itemList = (ItemList) choiceItem.getValue();

                    this.songList.setItems(itemList);
                    this.songList.setOpaque(false);
                    this.songList.animateTo(0, AppState.screenHeight / 2 - 10, "arrive");
                    AppState.screenStack.push(this.songList);
                }

                if (i == 3) {
                    this.searchBar.setOpaque(false);
                    this.searchInput.setInput("");
                    AppState.screenStack.push(this.searchBar);
                }
                if (i == 1) {
                    ItemList itemList = (ItemList) choiceItem.getValue();

                    // The button set depends on whether any tasks exist, built the same way as in
                    // refreshDownloadMenu.
                    this.downloadList.clearButtons();
                    if (itemList.size() > 0) {
                        this.downloadList.addButton(this.pauseDownloadButton);
                        this.downloadList.addButton(this.deleteButton);
                        this.downloadList.addButton(this.viewButton);
                        this.downloadList.addButton(this.settingsButton);
                        this.downloadList.setBackButton(this.backButton);
                    } else {
                        this.downloadList.addButton(new Button(1, ""));
                        this.downloadList.setBackButton(this.backButton);
                    }

                    this.downloadList.setItems(itemList);
                    this.downloadList.setOpaque(false);
                    this.downloadList.animateTo(0, 0, "arrive");
                    AppState.screenStack.push(this.downloadList);
                }
            }
        }
        if (container == this.downloadList) {
            if (button == this.backButton) {
                // Back only slides the page up out of view; nothing is popped here.
                this.downloadList.setOpaque(false);
                this.downloadList.animateTo(0, -AppState.screenHeight, "over");
            }
            if (button == this.pauseDownloadButton) {
                AppState.downloadManager.startOrPauseSelected();
            }
            // Only shows the confirm form; no task is removed in this method.
            if (button == this.deleteButton) {
                AppState.controller.confirmForm.deleteAll();
                AppState.controller.confirmForm.setTitle("下载管理删除");
                AppState.controller.confirmForm.append("是否删除下载任务?");
                AppState.getDisplay().setCurrent(AppState.controller.confirmForm);
            }
            if (button == this.viewButton) {
                // Reads the download manager's current task, which the cast requires to be a
                // DownloadItem.
                DownloadItem downloadItem = (DownloadItem) AppState.downloadManager.getTasks().getCurrent();

                AppState.controller.infoForm.deleteAll();
                AppState.controller.infoForm.setTitle("查看下载信息");
                AppState.controller.infoForm.append(downloadItem.toString());
                AppState.getDisplay().setCurrent(AppState.controller.infoForm);
            }
            if (button == this.settingsButton) {
                AppState.controller.settingsPage.refreshItems(false);
                AppState.controller.settingsPage.onShow();
                AppState.screenStack.push(AppState.controller.settingsPage);
            }
        }
        if (container == this.songList) {
            if (button == this.backButton) {
                this.songList.setOpaque(false);
                this.songList.animateTo(0, AppState.screenHeight, "over");
            }
            // Opening needs at least one row. The half-height list is moved below the screen at
            // once and popped before the next page is pushed.
            if (((button == this.openButton) || (button.getLabel().equals("select"))) && (this.songList.getItemCount() > 0)) {
                this.songList.setY(AppState.screenHeight);
                AppState.screenStack.pop();

                Object object = this.songList.getSelected();
                if ((object instanceof ItemList)) {
                    ItemList itemList = (ItemList) this.songList.getSelected();

                    // The name of the collection shown in songList picks the page. "custom" opens
                    // the playlist editor. "全部音乐" reloads the songs and reorders the chosen list
                    // with sortPlaylist. Any other name lists the songs as they are.
                    if (this.songList.getList().getItems().getName().equals("custom")) {
                        showPlaylist(itemList);
                    } else {
                        if (this.songList.getList().getItems().getName().equals("全部音乐")) {
                            AppState.loadSongs();
                            itemList = sortPlaylist(itemList);
                        }
                        fillMusicList(itemList);
                    }
                } else {
                    // A selection that is not an ItemList opens the name form titled for a new
                    // list.
                    AppState.controller.nameForm.setTitle("新建列表");
                    AppState.controller.nameField.setString("");
                    AppState.getDisplay().setCurrent(AppState.controller.nameForm);
                }
            }
        }
        if (container == this.localMusicList) {
            if ((button == this.openButton) || (button.getLabel().equals("select"))) {
                // Opening a row plays the whole shown list, starting from that row.
                playSongs(this.localMusicList);
            }
            if (button == this.backButton) {
                this.localMusicList.setOpaque(false);
                this.localMusicList.animateTo(0, -AppState.screenHeight, "over");
                Log.debug("display back");
            }
        }
        if (container == this.playlistEditList) {
            if (button == this.backButton) {
                this.playlistEditList.setOpaque(false);
                this.playlistEditList.animateTo(0, -AppState.screenHeight, "over");
            }
            if (button == this.addMusicButton) {
                // The import page is rebuilt on each opening, with one unchecked row per song in
                // AppState.allSongs. Rows go in through wrapItem, and the select branch below
                // reads each row's value as a CheckedValue.
                this.importList.clearItems();
                this.importList.clearButtons();
                this.importList.addButton(this.submitButton);
                this.importList.setBackButton(this.backButton);
                this.importList.setListener(this);
                this.importList.setHost(AppState.screenStack);
                this.importList.setText("无音乐文件");

                for (int i = 0; i < AppState.allSongs.size(); i++) {
                    CacheEntry cacheEntry = (CacheEntry) AppState.allSongs.get(i);
                    ChoiceItem songRow = new ChoiceItem(Resources.iconUnchecked, cacheEntry.getTitle(), cacheEntry.getDetail(), cacheEntry, AppState.screenWidth / 2);

                    this.importList.wrapItem(songRow);
                }
                this.importList.setOpaque(false);
                this.importList.animateTo(0, 0, "arrive");
                AppState.screenStack.push(this.importList);
            }
            if (button == this.playButton) {
                playSongs(this.playlistEditList);
            }
            if (button == this.deleteMusicButton) {
                AppState.controller.confirmForm.deleteAll();
                AppState.controller.confirmForm.setTitle("音乐删除");
                AppState.controller.confirmForm.append("是否删除音乐？");
                AppState.getDisplay().setCurrent(AppState.controller.confirmForm);
            }
            if (button == this.deletePlaylistButton) {
                AppState.controller.confirmForm.deleteAll();
                AppState.controller.confirmForm.setTitle("我的列表删除");
                AppState.controller.confirmForm.append("是否删除列表？");
                AppState.getDisplay().setCurrent(AppState.controller.confirmForm);
            }
            if (button == this.renameButton) {
                this.playlistEditList.setOpaque(false);
                this.playlistEditList.animateTo(0, -AppState.screenHeight, "over");
                // The playlist being edited is still the selection in songList, since the editor
                // was opened from it; its current name prefills the field.
                ItemList itemList = (ItemList) this.songList.getSelected();

                AppState.controller.nameForm.setTitle("重命名");
                AppState.controller.nameField.setString(itemList.getName());
                AppState.getDisplay().setCurrent(AppState.controller.nameForm);
            }
        }
        if (container == this.importList) {
            if (button == this.backButton) {
                this.importList.setOpaque(false);
                this.importList.animateTo(0, -AppState.screenHeight, "over");
            }
            if (button == this.submitButton) {
                try {
                    // Checked songs are added with addDistinct to the playlist selected in
                    // songList, then the editor is refilled and the custom lists are saved. With
                    // nothing checked the page just closes. An exception is printed and leaves the
                    // page open, because the slide-out is inside the try.
                    ItemList checkedSongs = this.importList.getCheckedSongs();
                    if (checkedSongs.size() > 0) {
                        ItemList targetList = (ItemList) this.songList.getSelected();
                        for (int i = 0; i < checkedSongs.size(); i++) {
                            targetList.addDistinct(checkedSongs.get(i));
                        }
                        this.currentPlaylistName = targetList.getName();
                        fillPlaylistList(targetList);
                        AppState.saveCustomPlaylists();
                    }
                    this.importList.setOpaque(false);
                    this.importList.animateTo(0, -AppState.screenHeight, "over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (button.getLabel().equals("select")) {
                ChoiceItem checkedRow = (ChoiceItem) this.importList.getSelected();
                CheckedValue checkedValue = (CheckedValue) checkedRow.getValue();
                // Flips the row's checked state and swaps its icon so the icon matches the new
                // state.
                checkedValue.toggle();
                if (checkedValue.isChecked()) {
                    checkedRow.setIcon(Resources.iconChecked);
                } else {
                    checkedRow.setIcon(Resources.iconUnchecked);
                }
            }
        }
        if (container == this.videoList) {
            if (button == this.backButton) {
                this.videoList.setOpaque(false);
                this.videoList.animateTo(0, -AppState.screenHeight, "over");
            }
            if (((button == this.openButton) || (button.getLabel().equals("select"))) && (this.videoList.getItemCount() > 0)) {
                ChoiceItem videoRow = (ChoiceItem) this.videoList.getSelected();
                CacheEntry cacheEntry = (CacheEntry) videoRow.getValue();

                // The whole MV list becomes the player's queue under the "mv" tag before the
                // chosen entry starts, then the MV screen is shown.
                AppState.musicPlayer.switchList(AppState.mvSongs, "mv");
                AppState.musicPlayer.playSong(cacheEntry);
                AppState.screenStack.push(AppState.controller.mvScreen);
            }
        }
        if (container == this.searchBar) {
            if (button == this.backButton) {
                // Back clears the typed keyword and pops the bar.
                this.searchInput.clear();
                AppState.screenStack.pop();
            }
            if (button.getLabel().equals("search")) {
                // Matching is a case-sensitive substring test on artist or title, depending on the
                // chosen option. An empty keyword matches every song because indexOf("") is 0. The
                // results are named after the keyword, which becomes the queue name if they are
                // played. With no match a message is shown and the bar stays open.
                String category = this.searchInput.getSelectedOption();
                String keyword = this.searchInput.getInput();

                ItemList foundSongs = new ItemList(keyword);
                if (category.equals("歌手")) {
                    for (int i = 0; i < AppState.allSongs.size(); i++) {
                        CacheEntry candidate = (CacheEntry) AppState.allSongs.get(i);
                        if (candidate.getArtist().indexOf(keyword) != -1) {
                            foundSongs.add(candidate);
                        }
                    }
                } else if (category.equals("歌曲")) {
                    for (int i = 0; i < AppState.allSongs.size(); i++) {
                        CacheEntry candidate = (CacheEntry) AppState.allSongs.get(i);
                        if (candidate.getTitle().indexOf(keyword) != -1) {
                            foundSongs.add(candidate);
                        }
                    }
                }

                if (foundSongs.size() > 0) {
                    AppState.screenStack.pop();
                    fillMusicList(foundSongs);
                    return;
                }

                AppState.controller.showMessage("未找到符合的歌曲");
            }
        }
    }

    /**
     * Rebuilds the download page's buttons from the current task count. With tasks it offers
     * pause/download, delete, view and settings; with none only a blank-labelled button. Back is
     * set in both cases.
     */
    public final void refreshDownloadMenu() {
        this.downloadList.clearButtons();
        if (AppState.downloadManager.getTasks().size() > 0) {
            this.downloadList.addButton(this.pauseDownloadButton);
            this.downloadList.addButton(this.deleteButton);
            this.downloadList.addButton(this.viewButton);
            this.downloadList.addButton(this.settingsButton);
            this.downloadList.setBackButton(this.backButton);
        } else {
            this.downloadList.addButton(new Button(1, ""));
            this.downloadList.setBackButton(this.backButton);
        }
    }

    public final void removePlaylist() {
        // The index comes from AppState.customLists' own selection; the list is saved right after
        // removal and the editor slides away.
        int index = AppState.customLists.getSelectedIndex();

        AppState.customLists.removeAt(index);
        AppState.saveCustomPlaylists();
        this.playlistEditList.setOpaque(false);
        this.playlistEditList.animateTo(0, -AppState.screenHeight, "over");
    }

    public final void removeSongFromPlaylist() {
        // The editor holds one row per playlist entry in the same order (see fillPlaylistList), so
        // its selected index is also the entry's index in the playlist selected in songList.
        int index = this.playlistEditList.getSelectedIndex();
        ItemList itemList = (ItemList) this.songList.getSelected();
        itemList.removeAt(index);
        fillPlaylistList(itemList);
        AppState.saveCustomPlaylists();
    }

    /**
     * Play and delete-song are offered only when the playlist has songs; add, delete-list and
     * rename are always offered.
     */
    private void fillPlaylistList(ItemList playlist) {
        this.playlistEditList.clearItems();
        for (int i = 0; i < playlist.size(); i++) {
            CacheEntry cacheEntry = (CacheEntry) playlist.get(i);
            ChoiceItem choiceItem = new ChoiceItem(cacheEntry.getTitle(), cacheEntry.getArtist(), cacheEntry, AppState.screenWidth / 2);

            this.playlistEditList.addItem(choiceItem);
        }
        this.playlistEditList.clearButtons();
        if (playlist.size() > 0) {
            this.playlistEditList.addButton(this.addMusicButton);
            this.playlistEditList.addButton(this.playButton);
            this.playlistEditList.addButton(this.deleteMusicButton);
            this.playlistEditList.addButton(this.deletePlaylistButton);
            this.playlistEditList.addButton(this.renameButton);
            this.playlistEditList.setBackButton(this.backButton);
        } else {
            this.playlistEditList.addButton(this.addMusicButton);
            this.playlistEditList.addButton(this.deletePlaylistButton);
            this.playlistEditList.addButton(this.renameButton);
            this.playlistEditList.setBackButton(this.backButton);
        }
    }

    /**
     * Records the name, fills the editor and slides it in on top of the stack.
     */
    public final void showPlaylist(ItemList playlist) {
        this.currentPlaylistName = playlist.getName();
        fillPlaylistList(playlist);
        this.playlistEditList.setOpaque(false);
        this.playlistEditList.animateTo(0, 0, "arrive");
        AppState.screenStack.push(this.playlistEditList);
    }

    /**
     * Reorders by the list's name; any other name returns the list unchanged. "我的最爱" is refilled
     * in place, so the caller's list itself changes. The three other names return a renamed copy
     * of AppState.allSongs and leave the argument untouched.
     */
    public static ItemList sortPlaylist(ItemList playlist) {
        String name = playlist.getName();
        if (name.equals("我的最爱")) {
            // 按评分从高到低收集歌曲
            playlist.clear();
            // Collects songs rated 4 first, down to 0, keeping allSongs order within each rating.
            // A song whose rating is outside 0 to 4 is left out.
            for (int rating = 4; rating >= 0; rating--) {
                for (int j = 0; j < AppState.allSongs.size(); j++) {
                    CacheEntry cacheEntry = (CacheEntry) AppState.allSongs.get(j);
                    if (cacheEntry.getRating() == rating) {
                        playlist.add(cacheEntry);
                    }
                }
            }
        } else if (name.equals("最常播放")) {
            playlist = AppState.allSongs.copy();
            playlist.setName(name);
            // Swap-based selection sort: position i takes each later entry whose comparator result
            // against the current holder is positive, so after pass i no later entry beats it.
            // Example with A, B, C where B and C beat A but C does not beat B: pass 0 gives B, A,
            // C and pass 1 gives B, C, A. Work grows with the square of the list size.
            for (int i = 0; i < playlist.size(); i++) {
                CacheEntry current = (CacheEntry) playlist.get(i);
                for (int k = i + 1; k < playlist.size(); k++) {
                    CacheEntry other = (CacheEntry) playlist.get(k);
                    if (other.compareByPlayCount(current) > 0) {
                        CacheEntry swap = current;
                        playlist.set(i, other);
                        playlist.set(k, swap);
                        current = other;
                    }
                }
            }
        } else if (name.equals("最近播放")) {
            playlist = AppState.allSongs.copy();
            playlist.setName(name);
            // Same selection sort as above, ordered by compareByLastPlayed.
            for (int i = 0; i < playlist.size(); i++) {
                CacheEntry current = (CacheEntry) playlist.get(i);
                for (int k = i + 1; k < playlist.size(); k++) {
                    CacheEntry other = (CacheEntry) playlist.get(k);
                    if (other.compareByLastPlayed(current) > 0) {
                        CacheEntry swap = current;
                        playlist.set(i, other);
                        playlist.set(k, swap);
                        current = other;
                    }
                }
            }
        } else if (name.equals("最新添加")) {
            playlist = AppState.allSongs.copy();
            playlist.setName(name);
            // Same selection sort again, ordered by compareByAdded; the added time of each placed
            // entry is logged.
            for (int i = 0; i < playlist.size(); i++) {
                CacheEntry current = (CacheEntry) playlist.get(i);
                for (int k = i + 1; k < playlist.size(); k++) {
                    CacheEntry other = (CacheEntry) playlist.get(k);
                    if (other.compareByAdded(current) > 0) {
                        CacheEntry swap = current;
                        playlist.set(i, other);
                        playlist.set(k, swap);
                        current = other;
                    }
                }
                Log.debug("" + current.getAddedTime());
            }
        }
        return playlist;
    }

    private void fillMusicList(ItemList playlist) {
        // Records the list name for playSongs, lists one row per song in order and slides the page
        // in.
        this.currentPlaylistName = playlist.getName();
        this.localMusicList.clearItems();
        for (int i = 0; i < playlist.size(); i++) {
            CacheEntry cacheEntry = (CacheEntry) playlist.get(i);
            ChoiceItem choiceItem = new ChoiceItem(cacheEntry.getTitle(), cacheEntry.getArtist(), cacheEntry, AppState.screenWidth / 2);

            this.localMusicList.addItem(choiceItem);
        }
        this.localMusicList.setOpaque(false);
        this.localMusicList.animateTo(0, 0, "arrive");
        AppState.screenStack.push(this.localMusicList);
    }

    private void playSongs(ListPanel panel) {
        // The queue is every row with a non-null value, in row order; an empty queue does nothing.
        ItemList songQueue = new ItemList(this.currentPlaylistName);
        for (int i = 0; i < panel.getItemCount(); i++) {
            ChoiceItem choiceItem = (ChoiceItem) panel.getItemAt(i);
            if (choiceItem.getValue() != null) {
                songQueue.add(choiceItem.getValue());
            }
        }
        if (songQueue.size() > 0) {
            // The starting song is the selected row's value. The panel is hidden at once and
            // popped, the player's list is switched with an empty tag, the player view is pushed,
            // and only then does the chosen song play.
            ChoiceItem choiceItem = (ChoiceItem) panel.getSelected();
            CacheEntry chosenSong = (CacheEntry) choiceItem.getValue();
            panel.setY(-AppState.screenHeight);
            AppState.screenStack.pop();

            AppState.musicPlayer.switchList(songQueue, "");
            AppState.screenStack.push(AppState.controller.playerView);
            AppState.musicPlayer.playSong(chosenSong);
        }
    }
}
