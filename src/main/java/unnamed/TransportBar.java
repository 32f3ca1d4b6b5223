package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The transport bar: three slots, previous / play-pause / next, fired as "select0", "select1" and
 * "select2" by LEFT, FIRE and RIGHT or a tap. LEFT or RIGHT held, or a drag across it, fires
 * "backward" or "forward" at once and then twice a second. UP and DOWN change the volume by 10.
 */
public final class TransportBar extends Component {
	private static final Button[] SLOTS = { new Button(0, "select0"), new Button(0, "select1"), new Button(0, "select2") };
	private static final Button BACKWARD = new Button(0, "backward");
	private static final Button FORWARD = new Button(0, "forward");
	private final Image[] icons = new Image[3];
	private int repeats;

	public TransportBar(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setIcon(int slot, Image icon) {
		icons[slot] = icon;
	}

	public final void handleKeyEvent(int keyCode, int action) {
		repeats = 0;
		if (action == Canvas.LEFT) {
			fire(SLOTS[0]);
		} else if (action == Canvas.FIRE) {
			fire(SLOTS[1]);
		} else if (action == Canvas.RIGHT) {
			fire(SLOTS[2]);
		} else if (action == Canvas.UP) {
			AppState.musicPlayer.increaseVolume();
		} else if (action == Canvas.DOWN) {
			AppState.musicPlayer.decreaseVolume();
		}
	}

	public final void handleKeyRepeat(int keyCode, int action) {
		if ((action == Canvas.LEFT || action == Canvas.RIGHT) && repeats++ % 10 == 0) {
			fire(action == Canvas.LEFT ? BACKWARD : FORWARD);
		}
	}

	public final void handleNavigation(int direction) {
		if (direction == 2) {
			fire(BACKWARD);
		} else if (direction == 3) {
			fire(FORWARD);
		}
	}

	public final void handlePointer(int px, int py) {
		fire(SLOTS[Math.min(2, px * 3 / width)]);
	}

	public final void paint(Graphics g, int ox, int oy) {
		int px = ox + x, py = oy + y, w = width / 3, cy = py + height / 2, r = height / 3;
		g.setColor(0xffffff);
		for (int i = 0; i < 3; i++) {
			int cx = px + i * w + w / 2;
			if (icons[i] != null) {
				g.drawImage(icons[i], cx, cy, Graphics.HCENTER | Graphics.VCENTER);
			} else if (i == 0) {
				g.fillTriangle(cx - r, cy, cx, cy - r, cx, cy + r);
				g.fillTriangle(cx, cy, cx + r, cy - r, cx + r, cy + r);
			} else if (i == 2) {
				g.fillTriangle(cx + r, cy, cx, cy - r, cx, cy + r);
				g.fillTriangle(cx, cy, cx - r, cy - r, cx - r, cy + r);
			} else {
				g.fillTriangle(cx - r, cy - r, cx - r, cy + r, cx + r, cy);
			}
		}
	}
}
