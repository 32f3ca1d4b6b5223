/*
 * Immutable rectangle that tests whether a point lies inside, with the left and top edges
 * inclusive and the right and bottom edges exclusive.
 */
package unnamed;

public final class Rect {
	private final int x, y, width, height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
