package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget inside a BaseContainer, at x, y relative to it. The container calls the hooks: keys
 * (handleKeyEvent, and handleKeyRepeat while a key is held), a drag (handleNavigation with its
 * direction: 0 up, 1 down, 2 left, 3 right), a tap (handlePointer, local point), animate() every
 * frame and paint with the container's origin. Events go to owner.listener.
 */
public class Component {
	protected int x, y, width, height;
	protected BaseContainer owner;
	protected int backgroundColor;
	protected boolean visible = true;

	public final BaseContainer getOwner() {
		return owner;
	}

	public final int getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Takes the theme colour.
	 */
	public void setThemeColor(int color) {
		backgroundColor = color;
	}

	public void handleKeyEvent(int keyCode, int action) {
	}

	public void handleKeyRepeat(int keyCode, int action) {
	}

	public void handleNavigation(int direction) {
	}

	public void handlePointer(int pointerX, int pointerY) {
	}

	public void animate() {
	}

	public void paint(Graphics g, int ox, int oy) {
	}

	/**
	 * Sends an event to the owner's listener.
	 */
	protected final void fire(Button event) {
		if (owner != null && owner.listener != null) {
			owner.listener.handle(event, owner, this);
		}
	}
}
