package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The phone's file picker: it browses the folders ("..": up), FIRE enters a folder, 选择 picks
 * the highlighted folder (or file, when files are shown; ".." picks the folder shown) and does
 * what the title asks: 添加文件夹 scans it, 添加文件 adds the file, 歌词目录 and 下载目录 set the
 * settings' paths, 复制 and 移动 copy or move the song manager's ticked songs there. Every end
 * returns to the canvas.
 */
public final class FilePicker implements CommandListener {
	public List view = new List("", List.IMPLICIT);
	public String targetFolder = "";
	public boolean success;
	private String basePath = "/";
	private String currentDir = "/";
	private boolean foldersOnly;
	Command pickCommand = new Command("选择", Command.OK, 1);
	private Command backCommand = new Command("返回", Command.BACK, 1);

	public FilePicker() {
		view.addCommand(pickCommand);
		view.addCommand(backCommand);
		view.setCommandListener(this);
	}

	public static String getBasePath(FilePicker picker) {
		return picker.basePath;
	}

	public final void open(String title, boolean foldersOnly) {
		view.setTitle(title);
		this.foldersOnly = foldersOnly;
		show("/");
	}

	private void show(String dir) {
		currentDir = dir;
		view.deleteAll();
		Enumeration entries = dir.equals("/") ? FileSystem.listRoots() : FileSystem.list(dir);
		if (!dir.equals("/")) {
			view.append("..", null);
		}
		while (entries != null && entries.hasMoreElements()) {
			String name = (String) entries.nextElement();
			if (name.endsWith("/") || (!foldersOnly && (AppState.isAudioFile(name) || AppState.isVideoFile(name)))) {
				view.append(name, null);
			}
		}
	}

	public final void commandAction(Command c, Displayable d) {
		int i = view.getSelectedIndex();
		String name = i < 0 ? "" : view.getString(i);
		if (c == backCommand) {
			AppState.getDisplay().setCurrent(AppState.getMainCanvas());
		} else if (c == List.SELECT_COMMAND && name.equals("..")) {
			show(currentDir.substring(0, currentDir.lastIndexOf('/', currentDir.length() - 2) + 1));
		} else if (c == List.SELECT_COMMAND && name.endsWith("/")) {
			show(currentDir + name);
		} else if (c == pickCommand && name.equals("..")) {
			pick(currentDir, "");
		} else if (i >= 0) {
			pick(currentDir, name);
		}
	}

	private void pick(String base, String name) {
		String title = view.getTitle();
		String path = base + name;
		basePath = base;
		targetFolder = name;
		AppState.getDisplay().setCurrent(AppState.getMainCanvas());
		if (title.equals("添加文件夹")) {
			AppState.controller.musicScanner.setListener(AppState.controller.musicMenu);
			AppState.controller.musicScanner.startScan(path);
		} else if (title.equals("添加文件")) {
			CacheEntry song = new CacheEntry(path, (byte) 0);
			if (AppState.isVideoFile(path)) {
				song.setType((byte) 1);
			} else {
				song.loadInfo();
			}
			song.setAddedTime(System.currentTimeMillis());
			AppState.songStore.put(song.getKey(), song.getData());
			AppState.songStore.flush();
			AppState.loadAndIndexSongs();
			AppState.saveCurrentPlaylist();
			AppState.controller.showMessage("已添加 " + song.getTitle());
		} else if (title.equals("歌词目录")) {
			AppState.controller.settingsPage.setLyricPath(path);
		} else if (title.equals("下载目录")) {
			AppState.controller.settingsPage.setDownloadPath(path);
		} else if (title.equals("复制") || title.equals("移动")) {
			success = true;
			new Thread(title.equals("复制") ? (Runnable) new CopyTask(this) : new MoveTask(this)).start();
		}
	}
}
