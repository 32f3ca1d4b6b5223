/*
 * Function-menu screen whose upper cover flow browses the entries of the group picked in the lower
 * list, with a title bar naming the current entry. The four groups are ItemLists of icons wrapped
 * in ChoiceItems, and menuLabels holds their texts under the same [group][entry] indices, so the
 * label text decides what opening an entry does. handle receives commands from the cover flow, the
 * menu list and the open and back buttons, and routes opening to openSelected. While a music scan
 * runs, onEvent swaps the title bar for the scanner's widgets and clears idle, which blocks the
 * scan and add-file actions until the scan is over.
 */
package unnamed;

public final class MusicMenu extends BaseContainer implements ScanListener, WidgetListener {
	private TextLabel titleBar = new TextLabel("", AppState.screenWidth, AppState.smallFontHeight);
	private CoverFlow coverFlow = new CoverFlow(0, 0, AppState.screenWidth, (AppState.screenHeight * 100) / 320);
	private ItemListView menuList = new ItemListView(0, 0, AppState.screenWidth);
	private Button openCommand = new Button(1, "打开");
	private Button backCommand = new Button(1, "返回");
	private ItemList musicItems = new ItemList();
	private ItemList moreItems = new ItemList();
	private ItemList updateItems = new ItemList();
	private ItemList offItems = new ItemList();
	/**
	 * Indexed [group][entry] in step with menuList and the ItemLists it wraps; openSelected finds
	 * the action by comparing the text stored here, so an entry added to a group needs a label in
	 * the same position.
	 */
	private String[][] menuLabels = new String[4][];
	/**
	 * Cleared by the scanner's "start" event and set again on "over"; while false, the update-all,
	 * add-file and add-folder actions do nothing.
	 */
	private boolean idle = true;

	public MusicMenu() {
		super(0, 0, AppState.screenWidth, AppState.screenHeight);
		this.menuLabels[0] = new String[] { "音乐管理", "添加文件", "添加文件夹", "更新全部音乐" };
		this.menuLabels[1] = new String[] { "设置", "帮助中心", "关于", "恢复出厂设置" };
		this.menuLabels[2] = new String[] { "版本升级" };
		this.menuLabels[3] = new String[] { "关闭手机音乐" };

		this.musicItems.add(Resources.iconManage);
		this.musicItems.add(Resources.iconAddFile);
		this.musicItems.add(Resources.iconAddFolder);
		this.musicItems.add(Resources.iconUpdateAll);

		this.moreItems.add(Resources.iconSettings);
		this.moreItems.add(Resources.iconHelp);
		this.moreItems.add(Resources.iconAbout);
		this.moreItems.add(Resources.iconRestore);

		this.updateItems.add(Resources.iconUpgrade);
		this.offItems.add(Resources.iconCloseMusic);
		this.menuList.add(new ChoiceItem(Resources.iconMusicFiles, "音乐文件管理", this.musicItems));
		this.menuList.add(new ChoiceItem(Resources.iconMoreFunctions, "更多功能", this.moreItems));
		this.menuList.add(new ChoiceItem(Resources.iconUpgradeMenu, "版本升级", this.updateItems));
		// All four entries must be in the list before the item height is worked out, because the
		// height divides by size(). With screen height 320, cover flow height 100, title height
		// 16, gap 4 and a current item height of 20, the result is (320 - 100 - 16 - 10 - 4 - 40)
		// / 4 = 37.
		this.menuList.add(new ChoiceItem(Resources.iconCloseMenu, "关闭手机音乐", this.offItems));
		// spread the space left below the cover flow and title over the menu entries
		this.menuList.setItemHeight(
				(getHeight() - this.coverFlow.getHeight() - this.titleBar.getHeight() - 10 - Metrics.gap
						- (this.menuList.getItemHeight() << 1)) / this.menuList.size());
		this.coverFlow.setMode((byte) 1);
		this.coverFlow.setPlaylist(this.musicItems);
		this.titleBar.setText(this.menuLabels[0][0]);
		// The title sits 10 pixels from the top and the cover flow sits below it. The menu list
		// starts 10 pixels under their combined heights.
		add(this.titleBar, 0, 10);
		add(this.coverFlow, 0, 20 + AppState.smallFontHeight);
		add(this.menuList, 0, this.coverFlow.getHeight() + this.titleBar.getHeight() + 10);
		addButton(this.openCommand);
		setBackButton(this.backCommand);
		setListener(this);
		setHost(AppState.screenStack);
	}

	@Override
	public final void onResume() {
	}

	public final void handle(Button command, BaseContainer screen, Component item) {
		try {
			// Previous and next move the current group's own ItemList, and they only act while
			// getPendingDirection() returns -1.
			if (item == this.coverFlow) {
				if (command.getLabel().equals("coverUpdate")) {
					int group = this.menuList.getSelectedIndex();
					int entry = ((ItemList) ((ChoiceItem) this.menuList.getSelectedItem()).getValue())
							.getSelectedIndex();
					this.titleBar.setText(this.menuLabels[group][entry]);
				}

				if ((command.getLabel().equals("coverPrevious") || command.getLabel().equals("coverPreviousk"))
						&& this.coverFlow.getPendingDirection() == -1) {
					((ItemList) ((ChoiceItem) this.menuList.getSelectedItem()).getValue()).previous();
				}

				if ((command.getLabel().equals("coverNext") || command.getLabel().equals("coverNextk"))
						&& this.coverFlow.getPendingDirection() == -1) {
					((ItemList) ((ChoiceItem) this.menuList.getSelectedItem()).getValue()).next();
				}

				if (command.getLabel().equals("coverSelect") || command.getLabel().equals("coverSelectk")) {
					this.openSelected();
				}
			}

			// When the group changes, its selection is reset to 0 before the list is handed to the
			// cover flow, so the title always names that group's first label.
			if (item == this.menuList && command.getLabel().equals("change")) {
				if (this.coverFlow.getPendingDirection() == -1) {
					ItemList menu = (ItemList) ((ChoiceItem) this.menuList.getSelectedItem()).getValue();
					menu.setSelectedIndex(0);
					this.coverFlow.setPlaylist(menu);
					int group = this.menuList.getSelectedIndex();
					int entry = menu.getSelectedIndex();
					this.titleBar.setText(this.menuLabels[group][entry]);
				}

				Log.info("change..............");
			}

			// This screen is popped and passed to the transition before the player view is pushed,
			// which leaves the player view on top of the stack.
			if (command.getLabel().equals("返回")) {
				AppState.startTransition(AppState.screenStack.pop(), true);
				AppState.screenStack.push(AppState.controller.playerView);
			}

			if (command.getLabel().equals("打开")) {
				openSelected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void openSelected() {
		int group = this.menuList.getSelectedIndex();
		int entry = ((ItemList) ((ChoiceItem) this.menuList.getSelectedItem()).getValue()).getSelectedIndex();
		// The ten labels are all different, so each call runs at most one of the branches below.
		// Only the update-all, add-file and add-folder branches also need idle.
		String label = this.menuLabels[group][entry];
		if (label.equals("关闭手机音乐")) {
			// No return follows the exit request, but no later label can match.
			AppState.requestExit();
		}

		if (label.equals("版本升级")) {
			// The request goes to the controller's request sender; this method does not handle the
			// reply.
			ConnectionRequest request = new ConnectionRequest(
					"http://update.example/qryupdate/?version=1.30&flat=1&clienttype=100401", (byte) 10,
					null, 1);
			AppState.controller.requestSender.send(request);
		}

		if (label.equals("帮助中心")) {
			// The help and about pages share one form. deleteAll clears the previous page's text
			// before the new title and text are added.
			AppState.controller.helpForm.deleteAll();
			AppState.controller.helpForm.setTitle("帮助中心");
			AppState.controller.helpForm.append(
					"欢迎使用手机音乐！\n一、“主界面”使用帮助\n1.播放歌曲\n请通过左右导航键选择待播放歌曲后，按确定键播放歌曲。\n2.按键操作说明：\n确定键--播放/暂停\n左导航键--上一首\n右导航键--下一首\n上导航键--音量加\n下导航键--音量减\n“*”键--选择播放形式\n“#”键--切换音乐主题\n二、“本地音乐”使用帮助\n1.使用“本地音乐”全部音乐\n全部音乐包括全部歌曲；我的最爱；最常播放；最近播放；最新添加；您可以进入列表浏览列表中的歌曲，或选择“选项”中的“播放”播放列表中的歌曲；\n2.使用“我的列表”\n在自建的列表，您可以新建、重命名、删除和播放列表。并且添加或删除列表中的歌曲。\n3.本地搜索\n进入“本地搜索”，选择搜索的类型，在搜索输入框中输入关键词，按“确定”查找。\n4.音乐主题\n可以为歌曲设置一个音乐主题，播放界面的皮肤会随之变化。选择音乐的同时，可以播放该主题所有歌曲。设定音乐主题的方法：在“功能菜单”的“音乐管理”中可以编辑音乐信息，更改歌曲的音乐主题；在播放界面按“#”键，可以为歌曲切换音乐主题。\n5.歌手；音乐专辑；音乐流派\n进入不同的选项，可以按照对应的分类查看、播放歌曲。\n6.播放MV进入“MV列表”，选择MV进行播放操作。\n三、“功能菜单”使用帮助\n1.音乐文件管理\n音乐管理：可以进行发送、复制、删除、编辑音乐信息等音乐文件管理操作。添加文件/添加文件夹：可以添加指定的音乐文件以及音乐文件夹；更新全部音乐：可以扫描全盘，进行全部音乐的更新。\n2.更多功能\n可以进行软件功能设置；查看帮助；恢复出厂设置等操作\n3.版本升级\n可以检查版本升级\n四、其他使用帮助\n1.下载管理\n可以通过下载管理对在线音乐的下载任务进行删除、暂停操作；\n");
			AppState.getDisplay().setCurrent(AppState.controller.helpForm);
		}

		if (label.equals("关于")) {
			AppState.controller.helpForm.deleteAll();
			AppState.controller.helpForm.setTitle("关于");
			AppState.controller.helpForm.append("手机音乐v1.30\nbuild：200901102");
			AppState.getDisplay().setCurrent(AppState.controller.helpForm);
		}

		if (label.equals("恢复出厂设置")) {
			// Only a confirmation form is shown here; the reset itself is not done in this method.
			AppState.controller.resetForm.deleteAll();
			AppState.controller.resetForm.setTitle("恢复出厂设置");
			AppState.controller.resetForm.append("是否恢复初始化设置，并退出客户端？");
			AppState.getDisplay().setCurrent(AppState.controller.resetForm);
		}

		if (label.equals("设置")) {
			AppState.controller.settingsPage.refreshItems(true);
			AppState.controller.settingsPage.onShow();
			AppState.screenStack.push(AppState.controller.settingsPage);
		}

		if (label.equals("更新全部音乐") && this.idle) {
			AppState.controller.updateForm.deleteAll();
			AppState.controller.updateForm.setTitle("更新全部音乐");
			AppState.controller.updateForm.append("更新全部音乐需要一些时间， 确认更新？");
			AppState.getDisplay().setCurrent(AppState.controller.updateForm);
		}

		if (label.equals("添加文件夹") && this.idle) {
			// The display switches to the file browser before it opens. The boolean passed to open
			// is true for the add-folder label and false for the add-file label.
			AppState.getDisplay().setCurrent(AppState.fileBrowser.view);
			AppState.fileBrowser.open("添加文件夹", true);
		}

		if (label.equals("添加文件") && this.idle) {
			AppState.getDisplay().setCurrent(AppState.fileBrowser.view);
			AppState.fileBrowser.open("添加文件", false);
		}

		if (label.equals("音乐管理")) {
			// Songs are loaded and indexed before the song manager is built, and the manager is
			// animated into place before it is pushed.
			AppState.loadAndIndexSongs();
			AppState.controller.loadSongManager();
			AppState.controller.songManager.animateTo(0, 0, "arrive");
			AppState.screenStack.push(AppState.controller.songManager);
		}

	}

	/**
	 * Scanner callback. "start" swaps the title bar for the scanner's progress label and wave
	 * bar. "over" swaps them back.
	 */
	public final void onEvent(MusicScanner scanner, String message, Object payload) {
		if (message.equals("start")) {
			removeChild(this.titleBar);
			// The progress label and the wave bar take the title bar's place at the top until
			// "over" arrives.
			add(scanner.getProgressLabel(), 5, 10);
			add(scanner.getWaveBar(), 0, 3);
			this.idle = false;
		}

		if (message.equals("over")) {
			removeChild(scanner.getProgressLabel());
			removeChild(scanner.getWaveBar());
			add(this.titleBar, 0, 10);
			// The "over" payload must be an Integer. With 0, only the widgets and idle are
			// restored; with a count above 0, the song index is reloaded, pruned and the current
			// playlist saved.
			Integer count = (Integer) payload;
			if (count.intValue() > 0) {
				AppState.loadAndIndexSongs();
				AppState.pruneMissingSongs();
				AppState.saveCurrentPlaylist();
			}

			this.idle = true;
		}

	}
}
