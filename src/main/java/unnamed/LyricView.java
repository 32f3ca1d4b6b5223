package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * Shows three lyric lines: previous, current (drawn highlighted) and next. Each is wrapped into
 * its own section; the lines come from a local .lrc file or a lyric URL.
 */
public final class LyricView
		extends Screen {

	private String[] textLines 		= new String[3];

	private boolean  loaded 		= false;
	
	/**
	 * sections[j] holds the wrapped pieces of textLines[j], and paint draws them in that
	 * order.
	 */
	private Vector[] sections		= {new Vector(), new Vector(), new Vector()};
	
	private String[] lyricLines = null;
	
	private int[] lyricTimes = null;

	private int lineCount 	 = 0;
	
	private int currentIndex = 0;

	public LyricView(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.width 		= w;
		this.height 	= h;

		textLines[0] 	= "";
		textLines[1] 	= "歌词未知";
		textLines[2] 	= "";
	}

	/**
	 * Replaces the last extension with ".lrc". For example "song.mp3" gives "song.lrc", "a.b.mp3"
	 * gives "a.b.lrc", and "song" gives "song.lrc".
	 */
	private static String lrcNameOf(String m) {
		int p = m.lastIndexOf('.');
		String lrc = m;
		if (p != -1)
			lrc = m.substring(0, p);
		lrc += ".lrc";
		return lrc;
	}
	
	
	public final void loadLyric(CacheEntry song) {
		lineCount 		= 0;
		
		// New arrays on every load, so lines from the previous song never remain. There is room
		// for 200 entries; parseLine drops any beyond that.
		lyricLines 		= new String[200];
		lyricTimes 		= new int[200];
		loaded 	 		= false;
			
		// local song
		if (song.getKind() == 0) {
			// get path of lyric
			String mediaPath = song.getPath();
			
			// With no '/' the index is -1, so the whole path is used as the file name.
			int index = mediaPath.lastIndexOf('/');
			String mediaName = mediaPath.substring(index + 1);
			
			String lrc = lrcNameOf(mediaName);
			boolean lyricFound = false;
			if (lrc != null) {
				// check if having such a file
				Enumeration lyricFiles = FileSystem.list(AppState.lyricPath);
				while (lyricFiles != null && lyricFiles.hasMoreElements()) {
					String lyricFile = (String)lyricFiles.nextElement();
					if (lyricFile.equals(lrc)) {
						lyricFound = true;
						break;
					}
				}
			}
			// no lyric file for this song
			if (lyricFound == false) {
				textLines[0] = "";
				textLines[1] = "歌词未找到";
				textLines[2] = "";
				layoutLines();
				return;
			}
			
			mediaName = lrcNameOf(mediaName);
				
			InputConnection dis = FileSystem.openFile(
					AppState.lyricPath + mediaName);

			parseLrcStream(dis);

		} else {
			String url = song.getLyricUrl();
			/* check if lyric url exist */
			if (!url.equals("")) {
				HttpConnection con = HttpUtil.open(song.getLyricUrl(), null);
				int rc = HttpUtil.getResponseCode(con);

				// On any other response code the connection is closed and, as without a URL, the
				// lyric is shown as not found.
				if (rc == HttpConnection.HTTP_OK) {
					parseLrcStream(con);
				} else {
					ConnectionHandler.closeConnection(con);
					textLines[0] = "";
					textLines[1] = "歌词未找到";
					textLines[2] = "";
					layoutLines();
				}
			} else {
				textLines[0] = "";
				textLines[1] = "歌词未找到";
				textLines[2] = "";
				layoutLines();
			}
		}
	}



	public final void clear() {
		textLines[0] = textLines[1] = textLines[2] = "";
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null) {
				sections[i].removeAllElements();
			}
		}
		loaded = false;
	}

	/**
	 * Picks the last entry whose time is at or before the playback position, compared in whole
	 * seconds. For example, with times {0, 5, 12} and position 7, the loop stops at i = 2, so line
	 * 1 is current. If every time is at or before the position, the last line is current.
	 */
	public final void animate(){
		// playing or paused
		if ((AppState.musicPlayer.getPlayerState() == Player.STARTED || AppState.musicPlayer
				.getPlayerState() == Player.PREFETCHED) && loaded) {
			int secs = (int) AppState.musicPlayer.getPlaybackPosition();
			int i = 0;
			while (i <= lyricTimes.length) {
				if (i < lyricTimes.length && lyricTimes[i] <= secs) {
					i++;
					continue;
				} else {

					currentIndex = i - 1;

					if (currentIndex < 0) {
						currentIndex = 0;
					}

					if(currentIndex == 0){
						textLines[0] = "";
					}else
						textLines[0] = lyricLines[currentIndex - 1];
					
					textLines[1] = lyricLines[currentIndex];

					// The last entry has no following line, so the bottom row is empty.
					if (currentIndex + 1 < lyricTimes.length) {
						textLines[2] = lyricLines[currentIndex + 1];
					} else {
						textLines[2] = "";
					}

					break;
				}
			}
			layoutLines();
		}
	}
	

	public final void paint(Graphics g, int tx, int ty) {
		int ly = ty + y;
		
 		int cx = g.getClipX();
 		int cy = g.getClipY();
 		int cw = g.getClipWidth();
 		int ch = g.getClipHeight();

 		// Limits painting to this view; the caller's clip is saved above and put back at the end.
 		g.setClip(x + tx, y + ty, width, height);
		
		for (int j = 0; j < textLines.length; j++) {
			if (j == 1) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x848484);
			}

			g.setFont(AppState.smallFont);

			for (int i = 0; i < sections[j].size(); i++) {
				String line = (String) sections[j].elementAt(i);
				if (line != null) {
					g.drawString(line, tx + x + width / 2, ly, Graphics.HCENTER
							| Graphics.TOP);
					ly += AppState.smallFontHeight + 1;
				}
			}
		}

		// restore clip
		g.setClip(cx, cy, cw, ch);
	}



	/**
	 * Breaks by character width, not at words, so a word can be split. For example, with width 100
	 * and 30-pixel characters, "abcd" becomes "abc" and "d". Any exception is only printed, and v
	 * may then be partly filled.
	 */
	private void wrapText(String line, Vector v){
		try {
			v.removeAllElements();
	
			if (AppState.smallFont.stringWidth(line) > width) {
				int pixelCount = 0;
				StringBuffer sb = new StringBuffer();
	
				for(int ay = 0; ay < line.length(); ay++){
					char ach = line.charAt(ay);
					int chs = AppState.smallFont.charWidth(ach);
	                           
					if (pixelCount
							+ chs > width){
						v.addElement(sb.toString());
						sb.setLength(0);
						sb.append(ach);
	                                   
						pixelCount = chs;
	                                   
					}else{
						sb.append(ach);
						pixelCount += chs;
					}
				}
	
				if(sb.length() > 0){
					v.addElement(sb.toString());
				}
			}else{
				v.addElement(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * A null line becomes "", so each section always holds at least one element. Empty slots have
	 * null text and time 0, so after sorting they sit among the time-0 entries.
	 */
	private void layoutLines() {
		
		if(textLines[0] != null)
			wrapText(textLines[0], sections[0]);
		else
			wrapText("", sections[0]);
		
		if(textLines[1] != null)
			wrapText(textLines[1], sections[1]);
		else
			wrapText("", sections[1]);
		
		if(textLines[2] != null)
			wrapText(textLines[2], sections[2]);
		else
			wrapText("", sections[2]);
		
	}

	/**
	 * Time tags [mm:ss.xx], [mm:ss.xxx], [mm:ss.x] and [mm:ss] are accepted. The fraction is
	 * divided as an int and is always under 1, so times are whole seconds. For example,
	 * "[01:23.45]hi" gives 83 seconds and the text "hi".
	 */
	private void parseLine(String line) {
		/* tags */
		// [ti:]标题,[ar:]演唱,[al:]专辑,[by:]作词者,

		if (lineCount >= lyricLines.length || lineCount >= lyricTimes.length) {
			return;
		}

		int i = line.indexOf("[");
		String type = null;
		// A timed line must have ':' three characters after '[' and must not end with ']'. The
		// text is taken after the last ']', so every tag on a line gets the same text.
		if ((line.endsWith("]") == false) && (line.indexOf(":") == i + 3)) {
			if (line.indexOf("]") == i + 9) {
				lyricLines[lineCount] = line.substring(line.lastIndexOf(']') + 1);
				lyricTimes[lineCount] = Integer.parseInt(line.substring(i + 1,
						i + 3))
						* 60
						+ Integer.parseInt(line.substring(i + 4, i + 6))
						+ Integer.parseInt(line.substring(i + 7, i + 9)) / 100;
			} else if (line.indexOf("]") == i + 10) {
				lyricLines[lineCount] = line.substring(line.lastIndexOf(']') + 1);
				lyricTimes[lineCount] = Integer.parseInt(line.substring(i + 1,
						i + 3))
						* 60
						+ Integer.parseInt(line.substring(i + 4, i + 6))
						+ Integer.parseInt(line.substring(i + 7, i + 10)) / 1000;
			} else if (line.indexOf("]") == i + 8) {
				lyricLines[lineCount] = line.substring(line.lastIndexOf(']') + 1);
				lyricTimes[lineCount] = Integer.parseInt(line.substring(i + 1,
						i + 3))
						* 60
						+ Integer.parseInt(line.substring(i + 4, i + 6))
						+ Integer.parseInt(line.substring(i + 7, i + 8)) / 10;
			} else if (line.indexOf("]") == i + 6) {
				lyricLines[lineCount] = line.substring(line.lastIndexOf(']') + 1);
				lyricTimes[lineCount] = Integer.parseInt(line.substring(i + 1,
						i + 3))
						* 60
						+ Integer.parseInt(line.substring(i + 4, i + 6));
			}
		} else {
			// Metadata lines get time 0, which sorts them to the front. Bracketed tags other than
			// these four get null text.
			if (line.indexOf("[ar:") != -1)
				type = "艺人：";
			else if (line.indexOf("[ti:") != -1)
				type = "歌曲：";
			else if (line.indexOf("[al:") != -1)
				type = "专辑：";
			else if (line.indexOf("[by:") != -1)
				type = "歌词制作：";

			// Uses the text between the last ':' and the last ']'. A line without a closing
			// bracket after its last '[' is kept as it is.
			if (line.lastIndexOf(']') > line.lastIndexOf('[')) {
				if (type != null)
				{
					lyricLines[lineCount] = type + line.substring(line.lastIndexOf(':') + 1, line.lastIndexOf(']')); 
				}
				else
					lyricLines[lineCount] = null;
			} else {
				if(line == null) Log.log("NUll");
				lyricLines[lineCount] = line;
			}

			if (line.indexOf("[offset:") != -1) {
				lyricLines[lineCount] = "-------------";
			}

			lyricTimes[lineCount] = 0;
		}
		lineCount++;

		// Reparses whatever follows the first ']'. "[00:10][00:50]chorus" thus makes two entries,
		// at 10 and 50 seconds.
		String remain = line.substring(line.indexOf("]") + 1);

		if (line.indexOf("]") != -1 && remain.indexOf("[") != -1) {
			parseLine(remain);
		}

	}

	/**
	 * Bubble sort by time that moves the text along with it. The strict > keeps entries with equal
	 * times in their original order. It runs over the full array, unused slots included.
	 */
	private static void sortLines(int[] lyricTime, String[] lyricText) {
		int swapTime = 0;
		String swapText = "";
		int size = lyricTime.length;
		for (int i = size - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (lyricTime[j] > lyricTime[j + 1]) {
					swapTime = lyricTime[j];
					lyricTime[j] = lyricTime[j + 1];
					lyricTime[j + 1] = swapTime;

					swapText = lyricText[j];
					lyricText[j] = lyricText[j + 1];
					lyricText[j + 1] = swapText;
				}
			}
		}
	}
	
	public final void onKeyPressed(int code) {
	}

	
	public final void onPointerPressed(int x, int y) {
	}

	
	public final void onPointerDragged(int x, int y) {
	}
	
	/**
	 * Reads one byte at a time. CR is skipped and LF ends a line; so does the end of the stream,
	 * for a last line without LF. Bytes after the first 3071 of a line are dropped, which keeps one
	 * slot free for the LF. The LF is stored but left out of the decoded text (temp - 1). The
	 * stream and the connection are closed at the end.
	 */
	private void parseLrcStream(InputConnection ic) {
		InputStream is = ConnectionHandler.openInputStream(ic);
		
		byte[] la = new byte[3072];
		String line = null;
		int temp = 0;

		boolean utf8 = false;

		try {
			// detect a UTF-8 byte order mark; without one, the byte read starts the first line
			int first = is.read();
			if (first == 0xef && is.read() == 0xbb && is.read() == 0xbf) {
				utf8 = true;
			} else if (first != -1) {
				la[temp++] = (byte) first;
			}

			while (true) {
				line = null;
				int i = 0;

				while ((i = is.read()) != -1) {
					switch (i) {
					case 0x0d:

						continue;

					case 0x0a:
						line = null;

						if (utf8 == true) {
							la[temp++] = (byte) i;
							line = TextDecoder.decode(la,0,temp - 1);
						} else {
							la[temp++] = (byte) i;
							Converter gc = new Converter();
							line = gc.convert(la, 0, temp - 1);
						}
						break;
					default:
						if (temp < la.length - 1) {
							la[temp++] = (byte) i;
						}
						continue;
					}

					break;
				}

				// end of stream
				if (line == null && temp > 0) {
					line = utf8 ? TextDecoder.decode(la, 0, temp) : new Converter().convert(la, 0, temp);
				}
				if (line == null) {
					break;
				}

				// Lines of zero or one character are skipped.
				if (line.length() > 1) {
					parseLine(line);
				}
				temp = 0;

			}
			
			// Sorting runs only after every line is read, so entries from repeated tags are
			// ordered by time. Any exception leaves loaded false.
			sortLines(lyricTimes, lyricLines);
			loaded = true;
		} catch (Exception e) {
			Log.log("[parseLRC]" + e.toString());
		} finally {
			IoUtil.close(is);
			ConnectionHandler.closeConnection(ic);
		}
	}
}
