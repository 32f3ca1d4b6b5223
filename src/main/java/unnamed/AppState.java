/*
 * Holds the application's shared objects and settings in static fields, built once by the static
 * initializer, and keeps the song catalogue in step with two record stores. Song records are read
 * from songStore as CacheEntry objects, split by kind into allSongs or mvSongs, and allSongs is
 * then grouped into per-value sublists for albums, moods, singers and genres. Custom playlists
 * live in customLists, whose element 0 is a plain label rather than a list; saveCustomPlaylists
 * and loadCustomPlaylists keep them in settingsStore as a count plus per-name keys. main is not
 * set here, so getDisplay only works once it has been assigned.
 */
package unnamed;

import com.sohu.ui.Main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppState
{
	public static Main main;
	public static MainCanvas mainCanvas;
	public static final Font smallFont, mediumFont, largeFont;
	public static final int smallFontHeight, largeFontHeight;
	public static RecordDatabase songStore, settingsStore;
	public static MusicPlayer musicPlayer;
	public static Constants constants;
	public static DownloadManager downloadManager;
	public static int screenWidth;
	public static int screenHeight;
	public static ScreenStack screenStack;
	public static Controller controller;
	public static ItemList allSongs;
	public static ItemList mvSongs;
	/**
	 * backBuffer is created in the static block at the 240 by 320 size, so later changes to
	 * screenWidth or screenHeight do not resize it.
	 */
	public static Image backBuffer, rotatedImage;
	public static Graphics backGraphics;
	public static boolean rotationActive;
	public static int rotationAngle;
	public static SongEditor menuView;
	public static String lyricPath, downloadPath, currentDownloadPath;
	public static FilePicker fileBrowser;
	/**
	 * Computed once from the 320-pixel height: lyricLineHeight = 80*320/320 = 80 and lyricTop =
	 * 144*320/320 = 144.
	 */
	public static final int lyricLineHeight, lyricWidth, lyricTop;
	public static int themeColor;
	public static boolean backlightOn, keyPressPending, landscape, keyRepeatPending, keyReleasePending, pointerPressPending, pointerDragPending, pointerReleasePending, clearDataOnExit;
	/**
	 * isAudioFile and isVideoFile compare against a trimmed, lowercased name, so entries must be
	 * lowercase and include the dot.
	 */
	public static Vector audioExtensions, videoExtensions;
	public static int lastKeyCode, lastGameAction, pressX, pressY, dragX, dragY, releaseX, releaseY;
	public static ItemList albums, singers, genres, moods;
	public static ItemList customLists, allLists;
	/**
	 * Reachable only through allLists, which the static block fills in the order allSongs,
	 * favorites, mostPlayed, recentlyPlayed, newlyAdded.
	 */
	private static ItemList favorites, mostPlayed, newlyAdded, recentlyPlayed;
	
	static
	{
		smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFontHeight=smallFont.getHeight();
		largeFontHeight=largeFont.getHeight();
		songStore=new RecordDatabase("infomusic");
		settingsStore=new RecordDatabase("setting");
		musicPlayer=new MusicPlayer();
		constants=new Constants();
		downloadManager=new DownloadManager();
		screenWidth=240;
		screenHeight=320;
		allSongs=new ItemList("全部歌曲");
		mvSongs=new ItemList("MV");
		// Must follow the screenWidth and screenHeight assignments, since the buffer takes its
		// size from them.
		backBuffer=Image.createImage(screenWidth, screenHeight);
		backGraphics=backBuffer.getGraphics();
		lyricPath="/c:/music/";
		downloadPath="/c:/music/";
		currentDownloadPath=lyricPath;
		lyricLineHeight=(80*screenHeight)/320;
		lyricWidth=screenWidth;
		lyricTop=(144*screenHeight)/320;
		themeColor=0;
		audioExtensions=new Vector();
		videoExtensions=new Vector();
		audioExtensions.removeAllElements();
		videoExtensions.removeAllElements();
		audioExtensions.addElement(".mp3");
		audioExtensions.addElement(".aac");
		audioExtensions.addElement(".amr");
		videoExtensions.addElement(".3gp");
		albums=new ItemList("artist"); //艺人排序列表
		singers=new ItemList("singer");
		genres=new ItemList("tcon");
		moods=new ItemList("mood");
		customLists=new ItemList("custom");
		favorites=new ItemList("我的最爱");
		mostPlayed=new ItemList("最常播放");
		newlyAdded=new ItemList("最新添加");
		recentlyPlayed=new ItemList("最近播放");
		allLists=new ItemList("全部音乐");
		// Element 0 of customLists is this string, not an ItemList. That is why the loops below
		// test instanceof, why the saved count is size()-1, and why loading starts at index 1.
		customLists.add("新建列表");
		allLists.add(allSongs);
		allLists.add(favorites);
		allLists.add(mostPlayed);
		allLists.add(recentlyPlayed);
		allLists.add(newlyAdded);
	}
	
	public static Display getDisplay()
	{
		return main.getDisplay();
	}
	
	public static MainCanvas getMainCanvas()
	{
		return mainCanvas;
	}
	
	public static void setController(Controller controller)
	{
		AppState.controller=controller;
	}
	
	public static void setScreenStack(ScreenStack screenStack)
	{
		AppState.screenStack=screenStack;
	}
	
	/**
	 * The screen is painted into the back buffer before the rotationActive flag is raised. Landscape uses
	 * a 180 rotation.
	 */
	public static void startTransition(BaseContainer s, boolean landscape)
	{
		s.paint(backGraphics);
		rotationActive=true;
		AppState.landscape=landscape;
		if(landscape)
		{
			rotationAngle=180;
		}
		else
		{
			rotationAngle=0;
		}
	}
	
	/**
	 * Trims and lowercases before matching, so " Song.MP3" counts as audio. Returns on the first
	 * matching suffix. A null name throws NullPointerException.
	 */
	public static boolean isAudioFile(String name)
	{
		name=name.trim();
		name=name.toLowerCase();
		for(int k=0; k<audioExtensions.size(); k++)
		{
			if(name.endsWith((String) audioExtensions.elementAt(k)))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isVideoFile(String name)
	{
		name=name.trim();
		name=name.toLowerCase();
		for(int k=0; k<videoExtensions.size(); k++)
		{
			if(name.endsWith((String) videoExtensions.elementAt(k)))
			{
				return true;
			}
		}
		return false;
	}
	
	public static void requestExit()
	{
		MainCanvas.requestStop(true);
	}
	
	/**
	 * Rebuilds only allSongs, skipping every record whose kind is not 0; mvSongs and the group
	 * lists are left as they were.
	 */
	public static void loadSongs()
	{
		allSongs.clear();
		Enumeration en=songStore.keys();
		while(en.hasMoreElements())
		{
			String key=(String) en.nextElement();
			byte[] data=songStore.getBytes(key);
			CacheEntry song=new CacheEntry();
			song.load(data);
			if(song.getKind()==0)
			{
				allSongs.add(song);
			}
		}
	}
	
	/**
	 * Unlike loadSongs, this also fills mvSongs and logs each record. The groups are built from
	 * allSongs alone, so MV entries never appear in them. For example, songs by singers A, B, A in
	 * load order give two singer groups: A holding two songs and B holding one.
	 */
	public static void loadAndIndexSongs()
	{
		//清空所有歌曲列表MV列表艺人列表歌手列表风格列表心情列表
		allSongs.clear();
		mvSongs.clear();
		Enumeration en=songStore.keys();
		while(en.hasMoreElements())
		{
			String key=(String) en.nextElement();
			byte[] data=songStore.getBytes(key);
			CacheEntry song=new CacheEntry();
			song.load(data);
			if(song.getKind()==0)
			{
				allSongs.add(song);
				Log.add(song);
			}
			else
			{
				mvSongs.add(song);
				Log.add(song);
			}
		}
		albums.clear();
		singers.clear();
		genres.clear();
		moods.clear();
		for(int k=0; k<allSongs.size(); k++)
		{
			CacheEntry song=(CacheEntry) allSongs.get(k);
			
			{
				String album=song.getAlbum();
				int index=0;
				// Linear search over existing groups by exact, case-sensitive string match.
				// Reaching index==size means no group matched and a new one is appended. A null
				// album throws. The groups are 专辑's.
				for(index=0; index<albums.size(); index++)
				{
					if(album.equals(albums.get(index).toString()))
					{
						((ItemList) albums.get(index)).add(song);
						break;
					}
				}
				if(index==albums.size())
				{
					ItemList list=new ItemList(album);
					list.add(song);
					albums.add(list);
				}
			}
			
			{
				// Same find-or-append pass as the album block, keyed on mood; a song lands in
				// exactly one group per category.
				String mood=song.getMood();
				int index=0;
				for(index=0; index<moods.size(); index++)
				{
					if(mood.equals(moods.get(index).toString()))
					{
						((ItemList) moods.get(index)).add(song);
						break;
					}
				}
				if(index==moods.size())
				{
					ItemList list=new ItemList(mood);
					list.add(song);
					moods.add(list);
				}
			}
			
			{
				String singer=song.getSinger();
				int index=0;
				for(index=0; index<singers.size(); index++)
				{
					if(singer.equals(singers.get(index).toString()))
					{
						((ItemList) singers.get(index)).add(song);
						break;
					}
				}
				if(index==singers.size())
				{
					ItemList list=new ItemList(singer);
					list.add(song);
					singers.add(list);
				}
			}
			
			{
				String genre=song.getGenre();
				int index=0;
				for(index=0; index<genres.size(); index++)
				{
					if(genre.equals(genres.get(index).toString()))
					{
						((ItemList) genres.get(index)).add(song);
						break;
					}
				}
				if(index==genres.size())
				{
					ItemList list=new ItemList(genre);
					list.add(song);
					genres.add(list);
				}
			}
		}
	}
	
	/**
	 * Removes every occurrence, matched by CacheEntry.equals, from each custom list. The i-- after
	 * removeAt rechecks the slot the next entry shifted into, so adjacent duplicates are both
	 * removed. Nothing is saved here.
	 */
	public static void removeSongFromLists(CacheEntry song)
	{
		for(int k=0; k<customLists.size(); k++)
		{
			Object item=customLists.get(k);
			if(item instanceof ItemList)
			{
				ItemList list=(ItemList) item;
				for(int i=0; i<list.size(); i++)
				{
					CacheEntry listedSong=(CacheEntry) list.get(i);
					if(listedSong.equals(song))
					{
						list.removeAt(i--);
					}
				}
			}
		}
	}
	
	/**
	 * Drops entries whose key no longer has bytes in songStore, then persists the trimmed lists.
	 */
	public static void pruneMissingSongs()
	{
		for(int k=0; k<customLists.size(); k++)
		{
			Object item=customLists.get(k);
			if(item instanceof ItemList)
			{
				ItemList list=(ItemList) item;
				for(int i=0; i<list.size(); i++)
				{
					CacheEntry song=(CacheEntry) list.get(i);
					if(songStore.getBytes(song.getKey())==null)
					{
						list.removeAt(i--);
					}
				}
			}
		}
		saveCustomPlaylists();
	}
	
	/**
	 * A list named like allSongs is replaced by allSongs itself. Any other current list loses
	 * entries whose records are gone, is reordered through MyMusicScreen.sortPlaylist and handed
	 * back to the player. Nothing is written to a store.
	 */
	public static void saveCurrentPlaylist()
	{
		ItemList list=musicPlayer.getCurrentList();
		if(list.getName().equals("全部歌曲"))
		{
			musicPlayer.switchList(allSongs, "");
			return;
		}
		for(int k=0; k<list.size(); k++)
		{
			CacheEntry song=(CacheEntry) list.get(k);
			if(songStore.getBytes(song.getKey())==null)
			{
				list.removeAt(k--);
			}
		}
		list=MyMusicScreen.sortPlaylist(list);
		musicPlayer.switchList(list, "");
	}
	
	/**
	 * When currentEntry is not in the list, indexOf gives -1 and the list is left unchanged.
	 * Otherwise the same slot gets a fresh CacheEntry loaded from the store under newEntry's key.
	 */
	public static void replaceSong(ItemList list, CacheEntry currentEntry, CacheEntry newEntry)
	{
		int index=0;
		if((index=list.indexOf(currentEntry))!=-1)
		{
			CacheEntry song=new CacheEntry();
			song.load(songStore.getBytes(newEntry.getKey()));
			list.set(index, song);
		}
	}
	
	/**
	 * Storage format: "custom" holds the list count without the label; "custom"+k holds the k-th
	 * name; each name holds its size; name+i holds song keys. For example, [label, "Road" with 2
	 * songs] writes custom=1, custom1="Road", Road=2, Road0, Road1. Lists that share a name write
	 * to the same keys.
	 */
	public static void saveCustomPlaylists()
	{
		settingsStore.putInt(customLists.getName(), customLists.size()-1);
		for(int k=0; k<customLists.size(); k++)
		{
			Object item=customLists.get(k);
			if(item instanceof ItemList)
			{
				ItemList list=(ItemList) item;
				String name=list.getName();
				settingsStore.putString(customLists.getName()+k, name);
				settingsStore.putInt(name, list.size());
				for(int i=0; i<list.size(); i++)
				{
					CacheEntry song=(CacheEntry) list.get(i);
					settingsStore.putString(name+i, song.getKey());
				}
			}
		}
		settingsStore.flush();
	}
	
	/**
	 * Reads the format written by saveCustomPlaylists, with k running from 1 to match the label at
	 * index 0. Lists are appended without clearing customLists, so each call adds another copy.
	 */
	public static void loadCustomPlaylists()
	{
		int count=settingsStore.getInt("custom");
		for(int k=1; k<=count; k++)
		{
			String name=settingsStore.getString("custom"+k);
			ItemList list=new ItemList(name);
			customLists.add(list);
			int size=settingsStore.getInt(name);
			for(int i=0; i<size; i++)
			{
				String key=settingsStore.getString(name+i);
				byte[] data=songStore.getBytes(key);
				CacheEntry song=new CacheEntry();
				song.load(data);
				list.add(song);
			}
		}
	}
}
