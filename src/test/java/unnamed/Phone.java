package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program as the host does (MicroEmulator headless, the MIDlet by name, file record
 * stores) on a copy of the sample phone, and presses keys through the canvas. Each test class runs
 * in a JVM of its own, since the program's state is static. main() starts it in a child JVM that
 * prints one state line, for checks after a restart.
 */
final class Phone {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;
	static File home;

	static File newPhone() throws Exception {
		File dir = Files.createTempDirectory("phone").toFile();
		Path from = Paths.get("stubs/phone");
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return dir;
	}

	static File path(String phonePath) {
		return new File(home, ".microemulator/filesystem" + phonePath);
	}

	static void boot(File phone) {
		home = phone;
		System.setProperty("user.home", phone.getPath());
		new Thread(() -> Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "com.sohu.ui.Main" })).start();
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
		waitFor("the splash to end", () -> AppState.screenStack != null && AppState.screenStack.peek() != null
				&& !(AppState.screenStack.peek() instanceof FadeScreen));
	}

	static BaseContainer top() {
		return AppState.screenStack.peek();
	}

	static void key(int keyCode) {
		waitFor("the flip to end", () -> !AppState.rotationActive);
		try {
			Method pressed = MainCanvas.class.getDeclaredMethod("keyPressed", int.class);
			pressed.setAccessible(true);
			pressed.invoke(AppState.getMainCanvas(), keyCode);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitFor("the key to be taken", () -> !AppState.keyPressPending);
		pause(300);
	}

	/**
	 * Holds a key down for a while, as the canvas sees a held key, then lets it go.
	 */
	static void hold(int keyCode, long ms) {
		try {
			Method repeated = MainCanvas.class.getDeclaredMethod("keyRepeated", int.class);
			Method released = MainCanvas.class.getDeclaredMethod("keyReleased", int.class);
			repeated.setAccessible(true);
			released.setAccessible(true);
			repeated.invoke(AppState.getMainCanvas(), keyCode);
			pause(ms);
			released.invoke(AppState.getMainCanvas(), keyCode);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		pause(200);
	}

	static void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(50);
		}
	}

	/**
	 * First start on the sample phone: scan, then 开始音乐之旅, landing on the player.
	 */
	static void firstStart() throws Exception {
		boot(newPhone());
		key(SOFT_LEFT);
		waitFor("the scan to end", () -> AppState.allSongs.size() > 0 || AppState.songStore.keys().hasMoreElements());
		pause(500);
		key(SOFT_LEFT);
		waitFor("the player", () -> top() == AppState.controller.playerView);
	}

	/**
	 * Starts the program again on the same phone in a child JVM and returns its state line.
	 */
	static String restart(String... action) throws Exception {
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Dfile.encoding=UTF-8", "-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + System.getProperty("http.proxyPort", "9"), "-cp", System.getProperty("java.class.path"),
				Phone.class.getName(), home.getPath()));
		command.addAll(java.util.Arrays.asList(action));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String state = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("STATE ")) {
					state = state == null ? line.substring(6) : state + "; " + line.substring(6);
				}
			}
		}
		p.waitFor();
		return state;
	}

	static String tasks() {
		StringBuilder tasks = new StringBuilder();
		ItemList all = AppState.downloadManager.getTasks();
		for (int i = 0; i < all.size(); i++) {
			DownloadItem task = (DownloadItem) all.get(i);
			tasks.append(i > 0 ? "," : "").append(task.getFileName()).append(':').append(task.getStatus());
		}
		return tasks.toString();
	}

	/**
	 * Starts the portal stand-in on a free port and points the program's HTTP at it.
	 */
	static portal.PortalServer portal() throws Exception {
		portal.PortalServer server = new portal.PortalServer(Paths.get("stubs/portal/data").toAbsolutePath());
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	static String customLists() {
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < AppState.customLists.size(); i++) {
			ItemList list = (ItemList) AppState.customLists.get(i);
			names.append(i > 1 ? "," : "").append(list.getName()).append(':').append(list.size());
		}
		return names.toString();
	}

	/**
	 * From the player to 我的音乐's 本地音乐 list, with row i selected.
	 */
	static ListPanel myMusic(int row) {
		if (top() == AppState.controller.playerView) {
			key(SOFT_RIGHT);
		}
		waitFor("我的音乐", () -> top() == AppState.controller.myMusicScreen);
		ListPanel main = (ListPanel) AppState.controller.myMusicScreen.children.getCurrent();
		while (main.getSelectedIndex() != row) {
			key(main.getSelectedIndex() < row ? DOWN : UP);
		}
		return main;
	}

	/**
	 * Back to the player, as a user would: any message over, the canvas again, then back keys.
	 */
	static void home() {
		pause(2500);
		AppState.getDisplay().setCurrent(AppState.getMainCanvas());
		for (int i = 0; i < 6 && top() != AppState.controller.playerView; i++) {
			key(SOFT_RIGHT);
			pause(500);
		}
		waitFor("the player", () -> top() == AppState.controller.playerView);
	}

	/**
	 * 功能菜单, then the cover-flow entry of a group.
	 */
	static void musicMenu(int group, int entry) {
		if (top() == AppState.controller.playerView) {
			key(SOFT_LEFT);
		}
		waitFor("功能菜单", () -> top() == AppState.controller.musicMenu);
		ItemListView groups;
		try {
			java.lang.reflect.Field list = MusicMenu.class.getDeclaredField("menuList");
			list.setAccessible(true);
			groups = (ItemListView) list.get(AppState.controller.musicMenu);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		while (groups.getSelectedIndex() != group) {
			key(DOWN);
			pause(300);
		}
		while (((ItemList) ((ChoiceItem) groups.getSelectedItem()).getValue()).getSelectedIndex() != entry) {
			key(RIGHT);
			pause(600);
		}
		key(FIRE);
	}

	/**
	 * In the file picker: enters each folder of the path from the roots, then picks its last part.
	 */
	static void pick(String... names) {
		FilePicker picker = AppState.fileBrowser;
		waitFor("the file picker", () -> AppState.getDisplay().getCurrent() == picker.view);
		for (int n = 0; n < names.length; n++) {
			int row = -1;
			for (int i = 0; i < picker.view.size(); i++) {
				if (picker.view.getString(i).equals(names[n])) {
					row = i;
				}
			}
			picker.view.setSelectedIndex(row, true);
			picker.commandAction(n < names.length - 1 ? javax.microedition.lcdui.List.SELECT_COMMAND : picker.pickCommand, picker.view);
			pause(300);
		}
	}

	/**
	 * Opens the options list of the top screen's soft key and picks entry i.
	 */
	static void option(int i) {
		key(SOFT_LEFT);
		for (int n = 0; n < i; n++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/**
	 * The text of the LCDUI form shown, once it is shown.
	 */
	static String form(String title) {
		waitFor(title, () -> AppState.getDisplay().getCurrent() instanceof javax.microedition.lcdui.Form
				&& title.equals(AppState.getDisplay().getCurrent().getTitle()));
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) AppState.getDisplay().getCurrent();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof javax.microedition.lcdui.StringItem) {
				text.append(((javax.microedition.lcdui.StringItem) form.get(i)).getText());
			}
		}
		return text.toString();
	}

	/**
	 * Presses the command of the LCDUI form the program shows.
	 */
	static void command(javax.microedition.lcdui.Command c) {
		javax.microedition.lcdui.Displayable shown = AppState.getDisplay().getCurrent();
		AppState.controller.commandAction(c, shown);
		pause(300);
	}

	public static void main(String[] args) {
		boot(new File(args[0]));
		pause(500);
		MusicPlayer player = AppState.musicPlayer;
		System.out.println("STATE top=" + top().getClass().getSimpleName() + " list=" + player.getCurrentList().getName()
				+ " songs=" + player.getCurrentList().size() + " mode=" + player.getPlayMode() + " volume="
				+ AppState.settingsStore.getInt("volume") + " custom=" + customLists() + " lyric=" + AppState.lyricPath
				+ " download=" + AppState.currentDownloadPath + " backlight=" + AppState.backlightOn + " tasks=" + tasks());
		if (args.length > 1) {
			// 功能菜单, then the group and entry of 关闭手机音乐 or 恢复出厂设置; the program must end itself.
			key(SOFT_LEFT);
			key(args[1].equals("exit") ? UP : DOWN);
			for (int i = 0; i < 3 && args[1].equals("reset"); i++) {
				key(RIGHT);
				pause(600);
			}
			key(FIRE);
			if (args[1].equals("reset")) {
				command(AppState.controller.confirmCommand);
			}
			for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(AppState.main) != null; i++) {
				pause(100);
			}
			System.out.println(MIDletBridge.getMIDletContext(AppState.main) == null ? "STATE ended" : "STATE still running");
		}
		System.exit(0);
	}
}
