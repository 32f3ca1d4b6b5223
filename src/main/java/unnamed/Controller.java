/*
 * Builds the program's screens and LCDUI forms once, then listens to both kinds of input:
 * commandAction for every form made by form(), and handle for the song manager's soft keys. Form
 * commands are told apart by the title of the form they came from, so whoever shows a form must
 * set the title that selects the wanted action. Screens slide in and out through
 * BaseContainer.animateTo, and slideEnded takes a panel off the stack once its "over" slide ends,
 * which is also how the splash hands on. The song manager works on AppState.allSongs and, on
 * delete, on the song store and the playlists.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The controller behind AppState.controller: it holds the screens, the LCDUI forms and their
 * commands, the request sender and the song manager, hands on from the splash, and takes every
 * form's command: a positive command acts by the form's title, then the canvas comes back unless
 * the action shows something else.
 */
public final class Controller implements CommandListener, WidgetListener {
	public BaseContainer splashScreen;
	public ScanScreen scanScreen;
	public MusicScanner musicScanner = new MusicScanner();
	public PlayerScreen playerView;
	public VideoScreen mvScreen;
	public MusicMenu musicMenu;
	public MyMusicScreen myMusicScreen;
	public SettingsPage settingsPage;
	public SongEditor songEditor;
	public SelectedSongsPage songManager;
	public ServiceOrderScreen serviceOrderScreen;
	public MembershipScreen membershipScreen;
	public RequestSender requestSender = new RequestSender();
	public UpdateInfo userProfile = new UpdateInfo();
	public Screen searchInput;
	public boolean helpFlag;

	public Command backCommand = new Command("返回", Command.BACK, 1);
	public Command confirmCommand = new Command("确定", Command.OK, 1);
	public Command cancelCommand = new Command("取消", Command.CANCEL, 1);
	public Command saveCommand = new Command("保存", Command.OK, 1);
	public Command okCommand = new Command("确定", Command.OK, 1);
	public Command defaultCommand = new Command("返回", Command.BACK, 1);
	public Form form = form(backCommand, null);
	public Form confirmForm = form(confirmCommand, cancelCommand);
	public Form infoForm = form(backCommand, null);
	public Form nameForm = form(saveCommand, backCommand);
	public Form helpForm = form(backCommand, null);
	public Form resetForm = form(confirmCommand, cancelCommand);
	public Form updateForm = form(confirmCommand, cancelCommand);
	public Form cancelForm = form(defaultCommand, null);
	public TextField nameField = new TextField("名称", "", 20, TextField.ANY);
	public TextField nicknameField = new TextField("昵称", "", 20, TextField.ANY);
	public TextField textField = new TextField("", "", 100, TextField.ANY);

	/**
	 * handle compares these by identity, so each song-manager action needs its own Button object.
	 */
	private Button editButton = new Button(1, "编辑");
	private Button copyButton = new Button(1, "复制");
	private Button moveButton = new Button(1, "移动");
	private Button deleteButton = new Button(1, "删除");
	private Button backButton = new Button(1, "返回");

	/**
	 * Resources must be loaded and AppState.screenStack made before this runs.
	 */
	public Controller() {
		nameForm.append(nameField);
		userProfile.setNickname("");
		playerView = new PlayerScreen();
		mvScreen = new VideoScreen();
		musicMenu = new MusicMenu();
		myMusicScreen = new MyMusicScreen();
		settingsPage = new SettingsPage();
		songEditor = new SongEditor();
		serviceOrderScreen = new ServiceOrderScreen();
		membershipScreen = new MembershipScreen();
		serviceOrderScreen.getMenu().setTitle("在线服务");
		membershipScreen.getDisplayable().setTitle("音乐俱乐部");
		myMusicScreen.addChild(serviceOrderScreen.getMenu());
		myMusicScreen.addChild(membershipScreen.getDisplayable());
		((BaseContainer) myMusicScreen.children.get(0)).setIcon(Resources.iconAllMusic);
		serviceOrderScreen.getMenu().setIcon(Resources.itemIcon);
		membershipScreen.getDisplayable().setIcon(Resources.defaultIcon);
		// The song manager starts one screen height above the display, the same spot the back
		// command slides it back to.
		songManager = new SelectedSongsPage(0, -AppState.screenHeight, AppState.screenWidth, AppState.screenHeight, true);
		songManager.setTitle("音乐管理");
		songManager.setText("无音乐文件");
		songManager.addButton(editButton);
		songManager.addButton(copyButton);
		songManager.addButton(moveButton);
		songManager.addButton(deleteButton);
		songManager.setBackButton(backButton);
		songManager.setListener(this);
		songManager.setHost(AppState.screenStack);
	}

	private Form form(Command first, Command second) {
		Form f = new Form("");
		f.addCommand(first);
		if (second != null) {
			f.addCommand(second);
		}
		f.setCommandListener(this);
		return f;
	}

	/**
	 * A slide that ended "over" takes its screen off the stack. The splash then hands on: to
	 * ScanScreen on a first start, else to the player.
	 */
	public final void slideEnded(BaseContainer screen, String event) {
		// Other events, such as the "arrive" that ends the editor's slide in, leave the screen
		// where it is.
		if (!event.equals("over")) {
			return;
		}
		AppState.screenStack.remove(screen);
		if (screen == splashScreen) {
			// Any stored value other than 1 counts as a first start and leads to the scan screen,
			// with the scanner reporting to it.
			if (AppState.settingsStore.getInt("firststart") != 1) {
				scanScreen = new ScanScreen();
				musicScanner.setListener(scanScreen);
				AppState.screenStack.push(scanScreen);
			} else {
				AppState.screenStack.push(playerView);
			}
		}
	}

	/**
	 * A short message over the canvas; safe from any thread.
	 */
	public final void showMessage(String message) {
		Alert alert = new Alert("提示", message, null, AlertType.INFO);
		// The alert closes after 2000 ms, and the display then returns to the main canvas.
		alert.setTimeout(2000);
		AppState.getDisplay().setCurrent(alert, AppState.getMainCanvas());
	}

	/**
	 * Prepares form to edit one text: its field holds the value, with save and back.
	 */
	public final void editText(String value) {
		form.deleteAll();
		form.removeCommand(backCommand);
		// The field's label is the form's current title, so the caller sets the title first; on
		// save, that title also picks the branch commandAction runs.
		textField.setLabel(form.getTitle());
		textField.setString(value);
		form.append(textField);
		form.addCommand(saveCommand);
		form.addCommand(backCommand);
	}

	/**
	 * Fills the song manager with every song, each unticked.
	 */
	public final void loadSongManager() {
		songManager.clearItems();
		for (int i = 0; i < AppState.allSongs.size(); i++) {
			CacheEntry song = (CacheEntry) AppState.allSongs.get(i);
			// Each row's second text starts at half the screen width.
			songManager.wrapItem(new ChoiceItem(Resources.iconUnchecked, song.getTitle(), song.getDetail(), song, AppState.screenWidth / 2));
		}
	}

	/**
	 * Reloads the songs from the store and refills the song manager.
	 */
	public final void refresh() {
		AppState.loadAndIndexSongs();
		loadSongManager();
	}

	public final void commandAction(Command c, Displayable d) {
		// Read before the shared form is replaced, since every branch below depends on it.
		String title = d.getTitle();
		if (d == form) {
			// A Form keeps the focus it took when first shown (none, after text alone), so each
			// use of the shared form starts on a new one, which focuses its text field.
			form.deleteAll();
			// textField keeps its string after deleteAll, so the branches below can still read it;
			// anything holding the old form must fetch controller.form again.
			form = form(backCommand, null);
		}
		// cancelForm goes back to only the default command after each use, whatever commands the
		// last user put on it.
		cancelForm.removeCommand(okCommand);
		cancelForm.removeCommand(backCommand);
		cancelForm.addCommand(defaultCommand);
		// confirm, ok and save all count as positive; cancel and back skip the action and only
		// bring the canvas back.
		if (c == confirmCommand || c == okCommand || c == saveCommand) {
			if (title.equals("下载管理删除")) {
				AppState.downloadManager.deleteCurrent();
				myMusicScreen.refreshDownloadMenu();
			} else if (title.equals("音乐删除")) {
				myMusicScreen.removeSongFromPlaylist();
			} else if (title.equals("我的列表删除")) {
				myMusicScreen.removePlaylist();
			} else if (title.equals("新建列表")) {
				// The name comes from nameField, which only nameForm holds, so this title and
				// "重命名" expect nameForm.
				AppState.customLists.add(new ItemList(nameField.getString()));
				AppState.saveCustomPlaylists();
			} else if (title.equals("重命名")) {
				((ItemList) myMusicScreen.songList.getSelected()).setName(nameField.getString());
				AppState.saveCustomPlaylists();
			} else if (title.equals("恢复出厂设置")) {
				// The flag is set before the exit request so the exit path sees it.
				AppState.clearDataOnExit = true;
				AppState.requestExit();
			} else if (title.equals("更新全部音乐")) {
				musicScanner.setListener(musicMenu);
				musicScanner.startScan("/");
			} else if (title.equals("本地搜索")) {
				searchInput.search(textField.getString());
			} else if (title.equals("标题") || title.equals("艺术家") || title.equals("专辑") || title.equals("流派")) {
				songEditor.targetField.setText(textField.getString());
			} else if (title.equals("修改昵称")) {
				userProfile.setNickname(nicknameField.getString());
				requestSender.confirm(title);
			} else {
				// Any other title goes to the request sender as it is.
				requestSender.confirm(title);
			}
		}
		// When an action has shown another displayable, d is no longer current and that
		// displayable stays on screen.
		if (AppState.getDisplay().getCurrent() == d) {
			AppState.getDisplay().setCurrent(AppState.getMainCanvas());
		}
	}

	/**
	 * The song manager's commands.
	 */
	public final void handle(Button command, BaseContainer screen, Component c) {
		if (command == backButton) {
			// Not opaque, so the screen below shows while the manager slides up; the "over" event
			// then makes slideEnded remove it.
			songManager.setOpaque(false);
			songManager.animateTo(0, -AppState.screenHeight, "over");
		} else if (command.getLabel().equals("select") && songManager.getItemCount() > 0) {
			ChoiceItem row = (ChoiceItem) songManager.getSelected();
			CheckedValue value = (CheckedValue) row.getValue();
			value.toggle();
			row.setIcon(value.isChecked() ? Resources.iconChecked : Resources.iconUnchecked);
		} else if (command == editButton && songManager.getItemCount() > 0) {
			songEditor.fillInfo((CacheEntry) ((CheckedValue) ((ChoiceItem) songManager.getSelected()).getValue()).getValue());
			BaseContainer editor = songEditor.getScreen();
			editor.setY(-AppState.screenHeight);
			editor.setOpaque(false);
			// slideEnded ignores "arrive", so the editor stays on the stack at y 0.
			editor.animateTo(0, 0, "arrive");
			AppState.screenStack.push(editor);
		} else if (command == copyButton || command == moveButton) {
			// The button label ("复制" or "移动") tells the file browser which operation to perform,
			// and the browser's LCDUI view replaces the canvas.
			AppState.fileBrowser.open(command.getLabel(), true);
			AppState.getDisplay().setCurrent(AppState.fileBrowser.view);
		} else if (command == deleteButton) {
			ItemList songs = songManager.getCheckedSongs();
			// Each checked song is deleted from storage, from the song store and from the lists
			// before anything is reloaded.
			for (int i = 0; i < songs.size(); i++) {
				CacheEntry song = (CacheEntry) songs.get(i);
				FileSystem.delete(song.getPath());
				AppState.songStore.remove(song.getKey());
				AppState.removeSongFromLists(song);
			}
			// The store is flushed once after the loop, then refresh reloads the songs and refills
			// the manager, so every row comes back unticked.
			AppState.songStore.flush();
			refresh();
			AppState.pruneMissingSongs();
			AppState.saveCurrentPlaylist();
		}
	}
}
