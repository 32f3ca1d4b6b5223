package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The volume bar: a vertical bar filled to the level (0..100) in the theme's light colour. It
 * hides itself two seconds after it was last shown or set; a tap fires "press".
 */
public final class VolumeBar extends Component {
	private static final Button PRESS = new Button(0, "press");
	private int level;
	private int frames;

	public VolumeBar(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		frames = 0;
	}

	public final void setLevel(int level) {
		this.level = level;
		frames = 0;
	}

	public final void animate() {
		if (visible && ++frames > 40) {
			visible = false;
		}
	}

	public final void handlePointer(int px, int py) {
		fire(PRESS);
	}

	public final void paint(Graphics g, int ox, int oy) {
		int px = ox + x, py = oy + y;
		int fill = (height - 2) * level / 100;
		g.setColor(0x606060);
		g.fillRect(px, py, width, height);
		g.setColor(backgroundColor | 0x808080);
		g.fillRect(px + 1, py + height - 1 - fill, width - 2, fill);
		g.setColor(0xffffff);
		g.drawRect(px, py, width - 1, height - 1);
	}
}
