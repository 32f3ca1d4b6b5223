/*
 * Holds the program's images in static fields that load fills, one PNG at a time, through
 * loadImage. A file that cannot be read is logged, and its field stays null without stopping the
 * other loads. Code that draws these images therefore has to cope with a null field. The fields
 * are also null before load has run.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The program's images, read from the jar by load() before any screen is built.
 */
public final class Resources {
	public static Image logo, topBar, bottomBar, indicator, listBackground, titleIcon, cover;
	public static Image iconAllMusic, iconFolder, iconSearch, iconCategory, iconChecked, iconUnchecked;
	public static Image iconManage, iconAddFile, iconAddFolder, iconUpdateAll, iconSettings, iconHelp, iconAbout,
			iconRestore, iconUpgrade, iconCloseMusic;
	public static Image iconMusicFiles, iconMoreFunctions, iconUpgradeMenu, iconCloseMenu, defaultIcon, itemIcon;
	public static Image orderIcon, repeatIcon, shuffleIcon, playIcon, stopIcon, onIcon, offIcon;

	/**
	 * The loads do not depend on one another, because loadImage catches every failure. A missing
	 * file nulls only its own field.
	 */
	public static void load() {
		topBar = loadImage("topbar.png");
		bottomBar = loadImage("bottombar.png");
		indicator = loadImage("indicator.png");
		listBackground = loadImage("listbackground.png");
		titleIcon = loadImage("title.png");
		cover = loadImage("cover.png");
		iconAllMusic = loadImage("allmusic.png");
		iconFolder = loadImage("folder.png");
		iconSearch = loadImage("search.png");
		iconCategory = loadImage("category.png");
		iconChecked = loadImage("checked.png");
		iconUnchecked = loadImage("unchecked.png");
		iconManage = loadImage("manage.png");
		iconAddFile = loadImage("addfile.png");
		iconAddFolder = loadImage("addfolder.png");
		iconUpdateAll = loadImage("updateall.png");
		iconSettings = loadImage("settings.png");
		iconHelp = loadImage("help.png");
		iconAbout = loadImage("about.png");
		iconRestore = loadImage("restore.png");
		iconUpgrade = loadImage("upgrade.png");
		iconCloseMusic = loadImage("closemusic.png");
		iconMusicFiles = loadImage("musicfiles.png");
		iconMoreFunctions = loadImage("morefunctions.png");
		iconUpgradeMenu = loadImage("upgrademenu.png");
		iconCloseMenu = loadImage("closemenu.png");
		defaultIcon = loadImage("default.png");
		itemIcon = loadImage("item.png");
		orderIcon = loadImage("order.png");
		repeatIcon = loadImage("repeat.png");
		shuffleIcon = loadImage("shuffle.png");
		playIcon = loadImage("play.png");
		stopIcon = loadImage("stop.png");
		onIcon = loadImage("on.png");
		offIcon = loadImage("off.png");
	}

	/**
	 * An image from the jar's root; null when it cannot be read.
	 */
	public static Image loadImage(String name) {
		try {
			// The leading slash makes the name an absolute resource path, so "play.png" is read
			// from the root of the jar rather than from relative to a package.
			return Image.createImage("/" + name);
		} catch (Exception e) {
			Log.log("[Resources]" + name + " " + e);
			return null;
		}
	}
}
