package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A panel whose title is drawn as a header strip when its first widget sits below the strip.
 */
public class BaseScreen extends BaseContainer {
	protected int titleHeight = Metrics.headerHeight;

	public BaseScreen(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void paint(Graphics g, int ox, int oy) {
		super.paint(g, ox, oy);
		Component[] all = widgets();
		if (getTitle() != null && all.length > 0 && all[0].y >= titleHeight) {
			g.setColor(0x404040);
			g.fillRect(ox + x, oy + y, width, titleHeight);
			g.setColor(0xffffff);
			g.setFont(AppState.smallFont);
			g.drawString(getTitle(), ox + x + 4, oy + y + 3, Graphics.TOP | Graphics.LEFT);
		}
	}
}
