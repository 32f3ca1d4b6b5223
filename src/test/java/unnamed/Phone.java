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
		waitFor("the splash to end", () -> AppState.currentScreen != null && AppState.currentScreen.peek() != null
				&& !(AppState.currentScreen.peek() instanceof FadeScreen));
	}

	static BaseContainer top() {
		return AppState.currentScreen.peek();
	}

	static void key(int keyCode) {
		try {
			Method pressed = GameCanvas.class.getDeclaredMethod("keyPressed", int.class);
			pressed.setAccessible(true);
			pressed.invoke(AppState.getPlayerScreen(), keyCode);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitFor("the key to be taken", () -> !AppState.needsRefresh);
		pause(300);
	}

	/**
	 * Holds a key down for a while, as the canvas sees a held key, then lets it go.
	 */
	static void hold(int keyCode, long ms) {
		try {
			Method repeated = GameCanvas.class.getDeclaredMethod("keyRepeated", int.class);
			Method released = GameCanvas.class.getDeclaredMethod("keyReleased", int.class);
			repeated.setAccessible(true);
			released.setAccessible(true);
			repeated.invoke(AppState.getPlayerScreen(), keyCode);
			pause(ms);
			released.invoke(AppState.getPlayerScreen(), keyCode);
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
		waitFor("the player", () -> top() == AppState.notifier.playerView);
	}

	/**
	 * Starts the program again on the same phone in a child JVM and returns its state line.
	 */
	static String restart() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Phone.class.getName(), home.getPath())
				.redirectErrorStream(true).start();
		String state = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("STATE ")) {
					state = line.substring(6);
				}
			}
		}
		p.waitFor();
		return state;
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
	static TextPanel myMusic(int row) {
		if (top() == AppState.notifier.playerView) {
			key(SOFT_RIGHT);
		}
		waitFor("我的音乐", () -> top() == AppState.notifier.myMusicScreen);
		TextPanel main = (TextPanel) AppState.notifier.myMusicScreen.children.getCurrent();
		while (main.getSelectedIndex() != row) {
			key(main.getSelectedIndex() < row ? DOWN : UP);
		}
		return main;
	}

	/**
	 * Presses the command of the LCDUI form the program shows.
	 */
	static void command(javax.microedition.lcdui.Command c) {
		javax.microedition.lcdui.Displayable shown = AppState.getDisplay().getCurrent();
		AppState.notifier.commandAction(c, shown);
		pause(300);
	}

	public static void main(String[] args) {
		boot(new File(args[0]));
		pause(500);
		MusicPlayer player = AppState.playlistStore;
		System.out.println("STATE top=" + top().getClass().getSimpleName() + " list=" + player.getCurrentList().getName()
				+ " songs=" + player.getCurrentList().size() + " mode=" + player.getPlayMode() + " volume="
				+ AppState.settingsStore.getInt("volume") + " custom=" + customLists());
		System.exit(0);
	}
}
