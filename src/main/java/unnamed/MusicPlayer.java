/*
 * Drives playback of the current song list through a MediaPlayer engine on its own thread, and
 * listens to player events to advance songs and update the UI. Play modes follow PLAY_MODE_NAMES:
 * 0 advances through the list, 1 repeats one song, 2 picks at random, and 3 stops when the song
 * ends until a list switch sets canPlay again. Kind 1 songs drive the mvScreen view, other kinds
 * the playerView. The current list is saved to the "listplay" store and restored by loadPlaylist;
 * play mode and volume go to the settings store.
 */
package unnamed;

import java.util.Random;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{

	/**
	 * Runs on the thread started in the constructor; every playback call in this class goes
	 * through it.
	 */
	private MediaPlayer engine               = new MediaPlayer();
	private RecordDatabase listStore             = new RecordDatabase("listplay");
	private boolean canPlay          = true;
	/**
	 * Set true on the started event and false when a song reaches its end.
	 */
	public  boolean playing;
	private ItemList currentList         = new ItemList("全部歌曲");;
	private byte playMode;
	/**
	 * Song prepared by prepareSong; nextSong and previousSong clear it when they stop a prefetched
	 * engine.
	 */
	private CacheEntry currentSong;
	public static String[] PLAY_MODE_NAMES =
	{
		"全部循环", "单曲循环", "随机播放", ""
	};
	
	/**
	 * The list that was current before the last switchList; restorePreviousList switches back to
	 * it.
	 */
	private ItemList previousList; 
	
  private static final Random RANDOM=new Random(System.currentTimeMillis());
 
  private static int randomInt(int min,int max)
  {
    // Takes the random int modulo max+1; for a 4-song list the caller passes max 3, so the index
    // comes from the remainder by 4.
    return Math.abs(RANDOM.nextInt())%(max+1);
  }
  
	public MusicPlayer()
	{
		new Thread(engine).start();
		
	}
	
	public final void nextSong()
	{
		// In mode 3 the selection cannot be moved by skipping.
		if (playMode == 3)
			return;		
		
		if(currentList != null)
		{
			// A prefetched engine is stopped before the selection moves; the list moves even when
			// nothing is playing, and the new song is not started here.
			if(this.engine.getState() == Player.PREFETCHED )
			{	
				this.engine.stop();// remove the STOPPED state.
				currentSong = null;			
			}
			currentList.next();
			this.applyTheme();			
		}
	}
	
	/**
	 * Does nothing when the selected song's theme is not in the theme table. Kind 1 updates the
	 * local view, and any other kind updates the player view.
	 */
	public final void applyTheme()
	{
		int newIndex = indexOfCurrentTheme();
		if( newIndex == -1 )
		{
			return ; 
		}
		else
		{
			// themeColors is indexed in step with songEditor.themes.
			AppState.themeColor = AppState.controller.songEditor.themeColors[newIndex];
			if ( this.getSelectedSong().getKind() == 1 )// local song
			{
				AppState.controller.mvScreen.applyThemeColor(AppState.themeColor);
				AppState.controller.mvScreen.volumeBar.setThemeColor(AppState.themeColor);
			}
			else// remote song
			{
				AppState.controller.playerView.applyThemeColor( AppState.themeColor);
				AppState.controller.playerView.coverFlow.refresh();
				AppState.controller.playerView.volumeBar.setThemeColor(AppState.themeColor);
			}
		}
	}		
	
	/**
	 * Same as nextSong, but moves the list back instead of on.
	 */
	public final void previousSong()
	{
		if (playMode == 3)
			return;		
		
		if(currentList != null)
		{
			if(this.engine.getState() == Player.PREFETCHED )
			{	
				this.engine.stop();// remove the STOPPED state.
				currentSong = null;			
			}
			currentList.previous();
			this.applyTheme();			
		}
	}
	
	public final ItemList getCurrentList() {
		return currentList;
	}

	public final CacheEntry getCurrentSong() {
		return (CacheEntry)currentList.getCurrent();
	}

	public final int getPlayerState()
	{
		return engine.getState();
	}
	
	public final void stop()
	{
		engine.stop();
		savePlaylist();
	}
		
  public final void loadPlaylist() {
		try {
      // Keys mirror savePlaylist: the count under "playlist", one path per "playlist"+i, then the
      // selection index and list name. Songs are appended to currentList, and any exception ends
      // the load with the songs read so far still in place.
      int size = listStore.getInt("playlist");
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String songPath = listStore.getString("playlist" + i);
					byte[] body = AppState.songStore.getBytes(songPath);
					CacheEntry song = new CacheEntry();
					song.load(body);
					currentList.add(song);
				}
        int pos = listStore.getInt("playlistselectIndex");
				String listName=listStore.getString("playlistname");
				currentList.setSelectedIndex(pos);
				currentList.setName(listName);
				// Switching to the list itself with label "" makes it current and saves it
				// straight back.
				switchList(currentList, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  private void savePlaylist() {
    // For three songs this writes playlist=3 and paths under playlist0 to playlist2; flush is
    // called once after all the puts.
    int size= currentList.size();
    listStore.putInt("playlist", size);
    for(int i= 0; i< size; i++) {
      CacheEntry song= (CacheEntry)currentList.get(i);
			Log.log("@@@@@@@@@@@@@@@@@@@@@@"+song);
      listStore.putString("playlist"+i, song.getPath());
    }
		listStore.putInt("playlistselectIndex",this.currentList.getSelectedIndex());
		listStore.putString("playlistname",this.currentList.getName());
    listStore.flush();
  }
  /**
   * The old list is kept for restorePreviousList. Label "" saves the playlist, "temp" switches to mode
   * 3, and any other label does neither. The cover flow is left alone for AppState.mvSongs.
   */
  public final void switchList(ItemList list, String label)
	{
		this.previousList = this.currentList;
		this.currentList = list.copy();
		if( list != AppState.mvSongs )
		{
			AppState.controller.playerView.coverFlow.setPlaylist(this.currentList);
		}
		if (label.equals(""))
    {
      savePlaylist();
    } else if(label.equals("temp")){
      setPlayMode((byte)3);
    }
		
		this.canPlay=true;
	}
	
	/**
	 * Switches back to AppState.musicPlayer.previousList and saves it. Mode 3 is replaced by
	 * mode 0 so normal advancing resumes.
	 */
	public final void restorePreviousList()// reset the list to the play list.
	{
		// The lyric view is cleared for a kind 0 song before the list changes.
		if( AppState.musicPlayer.getCurrentSong() != null )
		{
			if ( AppState.musicPlayer.getCurrentSong().getKind() == 0 )
				AppState.controller.playerView.lyricView.clear();
		}
		this.switchList( AppState.musicPlayer.previousList, "");
		if (this.playMode == 3)
			this.setPlayMode((byte)0);
		this.canPlay = true;
	}
	
	public final void setSelectedIndex(int value)
	{
		this.currentList.setSelectedIndex(value);
	}
	
	public final  long getPlaybackPosition()
	{
		return engine.getPositionSeconds();
	}
	
	// selects the given song in the current list, then plays the selection
	public final void playSong(CacheEntry theSong)
  {
      if(currentList!=null)
      {
           CacheEntry songEntry;
           for(int i=0;i<currentList.size();i++)
           {
                songEntry=(CacheEntry) currentList.get(i);
                // When no entry matches, the selection is left as it was and that song is played
                // instead.
                if (songEntry.equals(theSong))
                {
                    currentList.setSelectedIndex(i);
                    break;
                }
           }
      }
      this.playSong();
  }
  
	public final void playSong()
	{
		// Plays nothing when the list has no current song or canPlay is false.
		final CacheEntry currentSong = (CacheEntry) currentList.getCurrent();
		if (currentSong != null)
		{
			if ( this.canPlay == true )
			{
				engine.setListener(this);
				String path = currentSong.getPath();
				String mediaurl = "file://" + path;
				if (currentSong.getPlayStatus() == 0)
				{
					if (currentSong.getKind() == 1) // local song
					{
						engine.setSource(mediaurl, AppState.mainCanvas);
					}
					else
					{
						// Only songs that are not kind 1 and have status 0 record last played time
						// and play count, written back to songStore under the song's key before
						// playback starts.
						currentSong.setLastPlayed(System.currentTimeMillis());
						currentSong.setPlayCount(currentSong.getPlayCount() + 1);
						AppState.songStore.put(currentSong.getKey(), currentSong.getData());
						engine.setSource(mediaurl, null); 
					}
				}
				else
				{
					if (currentSong.getKind() == 1) // local song
					{
						engine.setSource(path, AppState.mainCanvas);	
					}
					else
					{
						engine.setSource(path, null);;
					}
				}
			} // canplay == true
		}
	}
	public final CacheEntry getSelectedSong()
	{
        return (CacheEntry) currentList.getCurrent();
	}
	public final byte getPlayMode()
	{
		return playMode;
	}
	public final void setPlayMode(byte pmode)
	{
		playMode = pmode;
		if ( this.getSelectedSong() != null )
		{
			if ( this.getSelectedSong().getKind() == 1 )
				AppState.controller.mvScreen.refreshTrackInfo();
			else
				AppState.controller.playerView.rebuildCommands();
		}
		// Every mode but 3 is written to the settings store and flushed.
		if ( this.playMode != 3 )
		{
			AppState.settingsStore.putInt("playmode", this.playMode);
			AppState.settingsStore.flush();
		}
	}
	
	public final void nextPlayMode()
	{
		// Cycles 0, 1, 2, 0; from mode 3 it goes to 4 % 3 = 1. Unlike setPlayMode, the result is
		// always saved.
		playMode = (byte)((++playMode) % 3);
		if ( this.getSelectedSong() != null )
		{
			if ( this.getSelectedSong().getKind() == 1 )
				AppState.controller.mvScreen.refreshTrackInfo();
			else
				AppState.controller.playerView.rebuildCommands();
		}
		AppState.settingsStore.putInt("playmode", playMode);
		AppState.settingsStore.flush();
	}
	
	public final void pause()
	{
		engine.pause();
	}	
	public final void fastForward()
	{
		// Seeks only while the engine is started; otherwise the press is just logged.
		if( engine.getState() == Player.STARTED )
			engine.seek( 10 * 1000 * 1000 );
		Log.log("forward55555555555555555");
	}
	
	public final String getPositionText()
	{
		return engine.getPositionText();
	}
	public final void rewind()
	{
		if(engine.getState() == Player.STARTED )
		    engine.seek(-10 * 1000 * 1000 );
		Log.log("backward555555555555555555555");
	}
	
	public final String getDurationText()
	{
		return engine.getDurationText();
	}	
	
	public final void increaseVolume()
	{
		engine.increaseVolume(10);
	}
	
	public final void setCurrentVolume( int value )
	{
		engine.setVolume(value);
	}
	
	public final void decreaseVolume()
	{
		engine.decreaseVolume(10);
	}
	
	public final void play()
	{
		engine.play();
	}	
	
	public final void halt()
	{
		engine.stop();
	}

	public final void setVolume(int value ) {
		engine.setVolumeLevel(value);
	}
	
	public final void prepareSong()
	{
		// Also stores the selection in currentSong; for kind 0 songs the lyrics are reloaded into
		// the player view.
		currentSong = (CacheEntry)this.getSelectedSong();
		if ( currentSong != null )
		{
			if (currentSong.getKind() == 0) {
				AppState.controller.playerView.lyricView.clear();
				AppState.controller.playerView.lyricView.loadLyric(currentSong);
			}
		}
	}

	/**
	 * Linear search by theme (mood); the first match wins. Returns -1 when nothing is selected or no name
	 * matches.
	 */
	public final int indexOfCurrentTheme()
	{
			for (int i=0; i<AppState.controller.songEditor.themes.length; ++i)
			{
				  if( this.getSelectedSong() != null && AppState.controller.songEditor.themes[i].equals((this.getSelectedSong().getMood() )))
				  {
					  return i;
				  }
			  }
		return -1;
	}
	
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		// check the state of player.
		if (event.equals("endOfMedia"))
		{
			// An end-of-media event from a closed player is ignored.
			if( player != null && player.getState() == Player.CLOSED)
				return;
			
				switch (playMode)
				{
				case 0:
					this.nextSong();
					this.playSong();
					break;
				case 1:
					this.playSong();
					break;
				case 2:
					// With more than one song the index is redrawn until it differs from the
					// current one, so a song does not repeat back to back; a one-song list replays
					// that song.
					int currentIndex = this.currentList.getSelectedIndex(); 
					int nextIndex = randomInt(0,this.currentList.size() -1);
					if ( this.currentList.size()  > 1)
					{
						while( currentIndex == nextIndex)// the index is same as the old index
						{
							nextIndex = randomInt(0,this.currentList.size() -1);
						}
					}
					this.currentList.setSelectedIndex(nextIndex);
					this.playSong();
					break;
				case 3:
					// Mode 3 stops playback and clears canPlay. playSong then does nothing until
					// switchList or restorePreviousList sets canPlay again.
					this.engine.stop();// stop but not close. 
					this.canPlay = false;
					break;
				}
				
			// After any mode, the view for the selected song's kind resets its time label to zero
			// and shows the stop icon.
			if (this.getSelectedSong().getKind() == 1)
			{
				AppState.controller.mvScreen.timeLabel.setText("00:00/00:00");
				AppState.controller.mvScreen.controlBar.setIcon(1, Resources.stopIcon);
			}
			else {
				AppState.controller.playerView.lyricView.clear();
				AppState.controller.playerView.timeLabel.setText("00:00/00:00");
				AppState.controller.playerView.controlBar.setIcon(1, Resources.stopIcon);
			}
			playing=false;
		}
		else if (event.equals("started"))
		{
			Log.log("receive player start event");
			if (this.getSelectedSong().getKind() == 1)
			{
				AppState.controller.mvScreen.controlBar.setIcon(1, Resources.playIcon);
				AppState.controller.mvScreen.onPlayStarted();
			}
			else {
				AppState.controller.playerView.controlBar.setIcon(1, Resources.playIcon);
			}
			playing=true;
		}
		else if (event.equals("deviceUnavailable"))
		{
			Log.log("receive player unavailable event");
			// Only a running player is paused.
			if( player.getState() == Player.STARTED )
			{
				this.engine.pause();
			}
		}
		else if (event.equals("deviceAvailable"))
		{
			Log.log("receive player available event");
		}
		else if (event.equals("closed"))
		{
			Log.log("receive player close event");
			if (this.getSelectedSong().getKind() == 1)
			{
				AppState.controller.mvScreen.timeLabel.setText("00:00/00:00");
				AppState.controller.mvScreen.controlBar.setIcon(1, Resources.stopIcon);
			}
			else 
			{
				AppState.controller.playerView.lyricView.clear();
				AppState.controller.playerView.timeLabel.setText("00:00/00:00");
				AppState.controller.playerView.controlBar.setIcon(1, Resources.stopIcon);
			}
		}
		else if (event.equals("stopped"))
		{
			if (this.getSelectedSong().getKind() == 1)
			{
				AppState.controller.mvScreen.controlBar.setIcon(1, Resources.stopIcon);				
			}
			else 
			{
				AppState.controller.playerView.controlBar.setIcon(1, Resources.stopIcon);
        	}
			Log.log("receive player STOPPED event");
		}
		else if (event.equals("error"))
		{
			Log.log("receive player ERROR event " + eventData.toString());
		}
		else if (event.equals("volumeChanged"))
		{
			VolumeControl vc = (VolumeControl)eventData;
			if (this.getSelectedSong().getKind() == 1)
			{
				AppState.controller.mvScreen.volumeBar.setVisible(true);
				// The volume bar sits at 220/240 of the width and 5/320 of the height: (220, 5) on
				// a 240x320 screen, (440, 10) on 480x640.
				AppState.controller.mvScreen.add(AppState.controller.mvScreen.volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
				AppState.getMainCanvas().repaint(0, 0, AppState.screenWidth , AppState.lyricLineHeight);
				AppState.controller.mvScreen.volumeBar.setLevel(vc.getLevel());
			}
			else 
			{
				AppState.controller.playerView.volumeBar.setVisible(true);
				AppState.controller.playerView.add(AppState.controller.playerView.volumeBar, 220 * AppState.screenWidth / 240, 5 * AppState.screenHeight / 320);
				AppState.controller.playerView.volumeBar.setLevel(vc.getLevel());
			}
			
			// The new level is stored under "volume" for either kind.
			AppState.settingsStore.putInt("volume", vc.getLevel());
		}
	}  
}
