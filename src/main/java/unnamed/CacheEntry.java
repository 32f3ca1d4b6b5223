/*
 * Holds the metadata of one media file and moves it between three forms: a byte record for
 * storage, fields filled from the file's ID3 tag, and a scaled cover image. readTag pulls the raw
 * tag bytes from the file. loadInfo and load pass them to readFrames, which hands each text frame
 * to v2Text and the picture frame to picture, while a v1 tag goes to v1Text. Equality and hashing
 * use only the path, so two entries for the same file count as one in Vector lookups and removals.
 * getCounterpart copies through the record, which does not hold the cover image.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

/**
 * One song (type 0) or MV (type 1), keyed by its path ("/c:/music/a.mp3"). getData() writes the
 * record that load(byte[]) reads back; the path is inside the record. loadInfo() fills the text
 * fields from the file's ID3 tag (v2 frames, else the v1 tag).
 */
public final class CacheEntry {
	/**
	 * Default for text fields the tag leaves out; singer is compared against this very object.
	 */
	private static final String UNKNOWN = "未知";
	private String path = "";
	private String title = "";
	private String artist = UNKNOWN;
	private String singer = UNKNOWN;
	private String album = UNKNOWN;
	private String genre = UNKNOWN;
	// The first theme of the theme table (SongEditor.themes).
	private String mood = "暗夜传说";
	private byte rating;
	private int playCount;
	private long lastPlayed;
	private long addedTime;
	private byte type;
	private long size;
	private int duration;
	private String lyricUrl = "";
	/**
	 * 0 for a local file, as the one-argument constructor passes; getPlayStatus returns it.
	 */
	private byte source;
	private Image image;

	public CacheEntry() {
	}

	public CacheEntry(String path) {
		this(path, (byte) 0);
	}

	/**
	 * The title starts as the file name without folder and extension. source 0 is a local file.
	 */
	public CacheEntry(String path, byte source) {
		setPath(path);
		String name = path.substring(path.lastIndexOf('/') + 1);
		// "/c:/music/a.mp3" gives "a"; a name whose only dot comes first, such as ".mp3", is kept
		// whole.
		title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		this.source = source;
	}

	public final byte[] getData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// A leading byte of 1, which load reads and skips; after it the field order must match
			// load exactly, since the record carries no field names.
			dos.writeByte(1);
			dos.writeUTF(path);
			dos.writeUTF(title);
			dos.writeUTF(artist);
			dos.writeUTF(singer);
			dos.writeUTF(album);
			dos.writeUTF(genre);
			dos.writeUTF(mood);
			dos.writeByte(rating);
			dos.writeInt(playCount);
			dos.writeLong(lastPlayed);
			dos.writeLong(addedTime);
			dos.writeByte(type);
			dos.writeLong(size);
			dos.writeInt(duration);
			dos.writeUTF(lyricUrl);
			dos.writeByte(source);
		} catch (Exception e) {
			Log.log("[CacheEntry][getData]" + e);
		}
		// If a write fails, the bytes written up to that point are still returned.
		return baos.toByteArray();
	}

	/**
	 * Reads a record written by getData. null leaves the entry as it is.
	 */
	public final void load(byte[] data) {
		if (data == null) {
			return;
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			dis.readByte();
			path = dis.readUTF();
			title = dis.readUTF();
			artist = dis.readUTF();
			singer = dis.readUTF();
			album = dis.readUTF();
			genre = dis.readUTF();
			mood = dis.readUTF();
			rating = dis.readByte();
			playCount = dis.readInt();
			lastPlayed = dis.readLong();
			addedTime = dis.readLong();
			type = dis.readByte();
			size = dis.readLong();
			duration = dis.readInt();
			lyricUrl = dis.readUTF();
			source = dis.readByte();
		} catch (Exception e) {
			// On a short or broken record, the fields read before the error keep their new values
			// and the rest keep their old ones.
			Log.log("[CacheEntry][load]" + e);
		} finally {
			IoUtil.close(dis);
		}
	}

	/**
	 * Reads the size and the ID3 tag. Text fields missing from the tag keep their defaults, and a
	 * file that cannot be read leaves the entry as it is.
	 */
	public final void loadInfo() {
		size = FileSystem.size(path);
		byte[] tag = readTag(false);
		// A v1 tag is exactly 128 bytes starting with "TAG"; its title, artist and album are
		// 30-byte fields at 3, 33 and 63, and singer is then set to the artist.
		if (tag != null && tag.length == 128 && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
			title = v1Text(tag, 3, title);
			artist = v1Text(tag, 33, artist);
			album = v1Text(tag, 63, album);
			singer = artist;
		} else if (tag != null && tag.length != 128) {
			// tag[3] holds the ID3v2 major version that readTag copied from the header.
			readFrames(tag, tag[3], false);
		}
	}

	/**
	 * The ID3v2 tag body (after its version byte at 3) when the file has one, else the last 128
	 * bytes.
	 */
	private byte[] readTag(boolean v2Only) {
		InputConnection ic = FileSystem.openFile(path);
		InputStream in = ConnectionHandler.openInputStream(ic);
		try {
			DataInputStream data = new DataInputStream(in);
			byte[] head = new byte[10];
			data.readFully(head);
			if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
				// The size is four 7-bit bytes: for example, 0, 0, 2, 1 gives (2 << 7) | 1 = 257
				// bytes after the 10-byte header.
				int length = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
				// Four spare bytes at the front put the version byte at 3 and let frame parsing
				// start at index 4.
				byte[] tag = new byte[length + 4];
				tag[3] = head[3];
				data.readFully(tag, 4, length);
				return tag;
			}
			// A file under 138 bytes cannot hold the 10-byte head plus a 128-byte tail, and the
			// picture path only wants a v2 tag.
			if (v2Only || size < 138) {
				return null;
			}
			// Ten bytes are already read, so skipping size - 138 lands on the last 128: a
			// 1000-byte file skips 862 and reads bytes 872 to 999.
			data.skipBytes((int) size - 138);
			byte[] tag = new byte[128];
			data.readFully(tag);
			return tag;
		} catch (Exception e) {
			Log.log("[CacheEntry][readTag]" + path + " " + e);
			return null;
		} finally {
			// The stream and the connection are closed on every path, including when a tag is
			// returned.
			IoUtil.close(in);
			ConnectionHandler.closeConnection(ic);
		}
	}

	/**
	 * Walks the v2 frames (v2.2 three-letter ids, v2.3 and v2.4 four-letter ids). With picture
	 * true it only looks for the cover picture and makes it the image.
	 */
	private void readFrames(byte[] tag, int version, boolean picture) {
		int idLength = version == 2 ? 3 : 4;
		int headLength = version == 2 ? 6 : 10;
		int p = 4;
		// A zero byte where an id should start is taken as padding after the last frame.
		while (p + headLength <= tag.length && tag[p] != 0) {
			String id = new String(tag, p, idLength);
			int length = 0;
			for (int i = 0; i < idLength; i++) {
				// v2.4 sizes use 7 bits per byte, while v2.2 and v2.3 use whole bytes: three of
				// them for v2.2 and four for v2.3.
				length = (length << (version == 4 ? 7 : 8)) | (tag[p + idLength + i] & (version == 4 ? 0x7f : 0xff));
			}
			int start = p + headLength;
			// A size that is negative or runs past the tag stops the walk, and fields already set
			// stay as they are.
			if (length < 0 || start + length > tag.length) {
				break;
			}
			if (picture) {
				if (id.equals("APIC") || id.equals("PIC")) {
					image = picture(tag, start, length, version == 2);
					return;
				}
			} else if (id.equals("TIT2") || id.equals("TT2")) {
				title = v2Text(tag, start, length, title);
			} else if (id.equals("TPE1") || id.equals("TP1")) {
				artist = v2Text(tag, start, length, artist);
				// The comparison is by identity, so singer follows the artist only while it still
				// holds the untouched default.
				singer = singer == UNKNOWN ? artist : singer;
			} else if (id.equals("TPE2") || id.equals("TP2")) {
				singer = v2Text(tag, start, length, singer);
			} else if (id.equals("TALB") || id.equals("TAL")) {
				album = v2Text(tag, start, length, album);
			} else if (id.equals("TCON") || id.equals("TCO")) {
				genre = v2Text(tag, start, length, genre);
			} else if (id.equals("TLEN") || id.equals("TLE")) {
				try {
					// The frame holds milliseconds, so 215000 becomes 215 seconds; text that is
					// not a number leaves duration as it was.
					duration = Integer.parseInt(v2Text(tag, start, length, "0")) / 1000;
				} catch (NumberFormatException e) {
					Log.log("[CacheEntry][TLEN]" + e);
				}
			}
			p = start + length;
		}
	}

	/**
	 * Encoding byte 0 is read as GBK (Chinese tags), 1 and 2 as UTF-16, 3 as UTF-8.
	 */
	private static String v2Text(byte[] tag, int start, int length, String fallback) {
		if (length < 2) {
			return fallback;
		}
		int end = start + length;
		// Trailing zero terminators are dropped, but end stops one past the encoding byte so the
		// text length never goes negative: "ab" plus a zero in UTF-8 (frame length 4) leaves 2
		// bytes of text.
		while (end > start + 1 && tag[end - 1] == 0) {
			end--;
		}
		String text;
		try {
			switch (tag[start]) {
			case 1:
				text = new String(tag, start + 1, end - start - 1, "UTF-16");
				break;
			case 2:
				text = new String(tag, start + 1, end - start - 1, "UTF-16BE");
				break;
			case 3:
				text = TextDecoder.decode(tag, start + 1, end - start - 1);
				break;
			default:
				text = new Converter().convert(tag, start + 1, end - start - 1);
			}
		} catch (Exception e) {
			return fallback;
		}
		text = text.trim();
		// An empty or blank result, like a failed decode, keeps the fallback.
		return text.length() > 0 ? text : fallback;
	}

	private static String v1Text(byte[] tag, int start, String fallback) {
		int end = start + 30;
		// v1 fields are padded with zeros or spaces; a field that is all padding keeps the
		// fallback.
		while (end > start && (tag[end - 1] == 0 || tag[end - 1] == ' ')) {
			end--;
		}
		return end > start ? new Converter().convert(tag, start, end - start).trim() : fallback;
	}

	private static Image picture(byte[] tag, int start, int length, boolean v22) {
		// Skips the encoding byte; then v2.2 has a three-byte image format, while later versions
		// have a zero-ended MIME type.
		int p = start + 1;
		if (v22) {
			p += 3;
		} else {
			while (p < start + length && tag[p] != 0) {
				p++;
			}
			p++;
		}
		// Skips the picture-type byte and then the zero-ended description, which leaves p on the
		// image data running to the frame's end.
		p++;
		while (p < start + length && tag[p] != 0) {
			p++;
		}
		p++;
		try {
			return Image.createImage(tag, p, start + length - p);
		} catch (Exception e) {
			// Data the platform cannot decode as an image gives null, and load then falls back to
			// the blank cover.
			return null;
		}
	}

	/**
	 * Loads the cover shown in the cover flow: the tag's picture, else the blank cover, scaled
	 * to 60x60.
	 */
	public final void load() {
		image = null;
		// Only songs (type 0) are searched for a picture, and readTag(true) gives null without an
		// ID3v2 tag, so MVs and untagged files get the blank cover.
		byte[] tag = type == 0 ? readTag(true) : null;
		if (tag != null) {
			readFrames(tag, tag[3], true);
		}
		image = ImageUtils.scaleImage(image != null ? image : Resources.cover, 60, 60);
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final void copyFrom(CacheEntry other) {
		load(other.getData());
	}

	/**
	 * A separate copy of this entry.
	 */
	public final CacheEntry getCounterpart() {
		CacheEntry copy = new CacheEntry();
		copy.copyFrom(this);
		return copy;
	}

	public final String getDetail() {
		// Shown as the second text of each row in the song manager.
		return artist;
	}

	public final int compareByPlayCount(CacheEntry other) {
		// Comparing instead of subtracting keeps the sign right however far apart the values are;
		// each of the three compare methods returns 1, -1 or 0.
		return playCount > other.playCount ? 1 : playCount < other.playCount ? -1 : 0;
	}

	public final int compareByLastPlayed(CacheEntry other) {
		return lastPlayed > other.lastPlayed ? 1 : lastPlayed < other.lastPlayed ? -1 : 0;
	}

	public final int compareByAdded(CacheEntry other) {
		return addedTime > other.addedTime ? 1 : addedTime < other.addedTime ? -1 : 0;
	}

	public final boolean equals(Object o) {
		return o instanceof CacheEntry && ((CacheEntry) o).path.equals(path);
	}

	public final int hashCode() {
		return path.hashCode();
	}

	public final String toString() {
		return title;
	}

	public final String getKey() {
		return path;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final String getSinger() {
		return singer;
	}

	public final String getAlbum() {
		return album;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final String getGenre() {
		return genre;
	}

	public final void setGenre(String genre) {
		this.genre = genre;
	}

	public final String getMood() {
		return mood;
	}

	public final void setMood(String mood) {
		this.mood = mood;
	}

	public final byte getRating() {
		return rating;
	}

	public final void setRating(byte rating) {
		this.rating = rating;
	}

	public final int getPlayCount() {
		return playCount;
	}

	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public final void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public final long getAddedTime() {
		return addedTime;
	}

	public final void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}

	public final byte getKind() {
		return type;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final long getSize() {
		return size;
	}

	public final int getDuration() {
		return duration;
	}

	public final String getLyricUrl() {
		return lyricUrl;
	}

	public final byte getPlayStatus() {
		return source;
	}
}
