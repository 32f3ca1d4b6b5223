/*
 * Progress strip that ignores all input. animate advances a phase counter, and paint draws one
 * innerWidth-long run of single pixels that moves with the phase and folds back at the inner
 * edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WaveBar extends Component {
	private int phase;

	public WaveBar(int width) {
		this.width = width;
	}

	public final void keyPressed(int keyCode, int action) {
	}

	public final void keyReleased(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void animate() {
		// The counter goes back to 0 on reaching Integer.MAX_VALUE.
		if (++this.phase >= Integer.MAX_VALUE) {
			this.phase = 0;
		}

	}

	public final void paint(Graphics g, int xo, int yo) {
		int left = xo + this.x;
		int top = yo + this.y;
		int edge = this.width / 12;
		int innerWidth = this.width - 2 * edge;
		int period = 2 * innerWidth;
		// For width 240: edge 20, innerWidth 200, period 400 and step 2, so phase 10 draws indices
		// 20 to 219. Index 210 folds back to offset 20 + 400 - 210 = 210. Widths under 100 give
		// step 0, so the run never moves.
		int step = this.width / 100;
		int startPhase = this.phase * step;
		int endPhase = startPhase + innerWidth;
		g.setColor(0xFFFFFF);
		int startR = g.getRedComponent();
		int startG = g.getGreenComponent();
		int startB = g.getBlueComponent();
		g.setColor(0x000000);
		int endR = g.getRedComponent();
		int endG = g.getGreenComponent();
		int endB = g.getBlueComponent();

		// dot bouncing between the edges, fading from black to white along its trail
		for (int unwrappedIndex = startPhase; unwrappedIndex < endPhase; ++unwrappedIndex) {
			int positionInPeriod = unwrappedIndex % period;
			int offset;
			if (positionInPeriod < innerWidth) {
				offset = edge + positionInPeriod;
			} else {
				offset = edge + 2 * innerWidth - positionInPeriod;
			}

			// Each pixel's colour is interpolated by its distance from the run's start, from black
			// for the first pixel toward white for the last.
			int red = endR + (startR - endR) * (unwrappedIndex - startPhase) / innerWidth;
			int green = endG + (startG - endG) * (unwrappedIndex - startPhase) / innerWidth;
			int blue = endB + (startB - endB) * (unwrappedIndex - startPhase) / innerWidth;
			g.setColor((red << 16) | (green << 8) | blue);
			g.drawLine(left + offset, top, left + offset, top);
		}

	}
}
