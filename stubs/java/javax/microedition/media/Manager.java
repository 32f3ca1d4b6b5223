package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stand-in for the phone's JSR-135 Manager (MicroEmulator's own returns no player). It opens the
 * file a locator names through the phone's file system and hands back a StandInPlayer whose
 * duration comes from the file: the MP3 frame header's bitrate and the file's size, other formats
 * by size alone. No sound is made.
 */
public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
		try {
			if (!fc.exists()) {
				throw new MediaException("no such file: " + locator);
			}
			long size = fc.fileSize();
			String name = locator.toLowerCase();
			long bitrate;
			String type;
			if (name.endsWith(".mp3")) {
				type = "audio/mpeg";
				DataInputStream in = fc.openDataInputStream();
				try {
					bitrate = mp3Bitrate(in);
				} finally {
					in.close();
				}
			} else if (name.endsWith(".amr")) {
				type = "audio/amr";
				bitrate = 12200;
			} else if (name.endsWith(".aac")) {
				type = "audio/aac";
				bitrate = 64000;
			} else {
				type = "video/3gpp";
				bitrate = 64000;
			}
			long duration = size * 8L * 1000000L / bitrate;
			return new StandInPlayer(locator, type, duration);
		} finally {
			fc.close();
		}
	}

	private static final int[] MPEG1_L3 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
	private static final int[] MPEG2_L3 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };

	/**
	 * Skips an ID3v2 tag, then reads the first frame header's bitrate in bits per second.
	 */
	static long mp3Bitrate(DataInputStream in) throws IOException {
		byte[] head = new byte[10];
		in.readFully(head);
		if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
			int tag = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
			in.skip(tag);
			in.readFully(head, 0, 4);
		}
		int b1 = head[0] & 0xff, b2 = head[1] & 0xff, b3 = head[2] & 0xff;
		for (int i = 0; i < 65536 && !(b1 == 0xff && (b2 & 0xe0) == 0xe0); i++) {
			b1 = b2;
			b2 = b3;
			b3 = in.readUnsignedByte();
		}
		int index = (b3 >> 4) & 0x0f;
		int kbps = ((b2 >> 3) & 1) == 1 ? MPEG1_L3[index] : MPEG2_L3[index];
		return kbps > 0 ? kbps * 1000L : 128000L;
	}
}
