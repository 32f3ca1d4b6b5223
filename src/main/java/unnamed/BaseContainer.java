/*
 * A base for full screens and panels that keeps a widget list, soft-key commands and a slide
 * target, and routes input and painting through them. Each key, tap, drag and frame enters through
 * an on… method or update. That method either handles the soft keys and options menu itself or
 * passes the event on to the widgets. Commands and widget events both end at the one
 * WidgetListener set by setListener. The widget list is guarded by its own lock and read through
 * snapshot copies, so a widget added during a pass only takes part from the next pass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen or panel: its widgets, its soft keys and its slide. Keys reach the soft keys first (left
 * -6: the command, or an options list when there are several; right -7: the back command), then
 * every widget, each taking the keys it uses. A slide started by animateTo ends with
 * getController().slideEnded(this, event); a panel that slid "over" then leaves the screen stack.
 */
public class BaseContainer extends Component {
	protected int barHeight;
	protected Image backgroundImage;
	WidgetListener listener;
	private ScreenStack host;
	private String title;
	private Image icon;
	private Image titleImage;
	/**
	 * Widgets in the order they were added; that order is the paint order, and reversed it is the
	 * hit-test order for taps.
	 */
	private final Vector components = new Vector();
	/**
	 * Commands for the left soft key: one is shown and run directly, two or more open the options
	 * menu.
	 */
	private final Vector buttons = new Vector();
	private Button backButton;
	private boolean opaque = true;
	private boolean sliding;
	private int targetX, targetY;
	private String endEvent;
	/**
	 * While true, the options menu takes every key: up and down move menuIndex, fire or the left
	 * key runs the marked command, and the right key closes the menu.
	 */
	private boolean menuOpen;
	private int menuIndex;
	/**
	 * The last drag point passed on; -1 means no drag has been seen since the last press.
	 */
	private int dragX = -1, dragY = -1;
	/**
	 * Held-key repeats since the last press, counted so the screen itself acts only on every
	 * fourth one.
	 */
	private int repeats;

	public BaseContainer() {
	}

	public BaseContainer(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setHost(ScreenStack host) {
		this.host = host;
	}

	public final Controller getController() {
		return AppState.controller;
	}

	public void setListener(WidgetListener listener) {
		this.listener = listener;
	}

	public void addButton(Button button) {
		if (!buttons.contains(button)) {
			buttons.addElement(button);
		}
	}

	public void setBackButton(Button button) {
		backButton = button;
	}

	public void clearButtons() {
		buttons.removeAllElements();
		backButton = null;
		// Closing the menu here keeps menuIndex from pointing into a command list that has just
		// been emptied.
		menuOpen = false;
	}

	/**
	 * Places a widget at x, y; adding one that is already here only moves it.
	 */
	public void add(Component c, int x, int y) {
		c.x = x;
		c.y = y;
		c.owner = this;
		synchronized (components) {
			if (!components.contains(c)) {
				components.addElement(c);
			}
		}
	}

	public void removeChild(Component c) {
		components.removeElement(c);
	}

	final Component[] widgets() {
		synchronized (components) {
			Component[] all = new Component[components.size()];
			components.copyInto(all);
			return all;
		}
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final Rect getBounds() {
		return new Rect(x, y, width, height);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final Image getIcon() {
		return icon;
	}

	public final void setTitleImage(Image image) {
		titleImage = image;
	}

	public final void setBackground(Image image) {
		backgroundImage = image;
	}

	public final void setColor(int color) {
		backgroundColor = color;
	}

	/**
	 * The theme colour, for this screen and its widgets.
	 */
	public void applyThemeColor(int color) {
		backgroundColor = color;
		Component[] all = widgets();
		for (int i = 0; i < all.length; i++) {
			all[i].setThemeColor(color);
		}
	}

	/**
	 * A screen that is not opaque is drawn over the one below it, dimmed.
	 */
	public final boolean isOpaque() {
		return opaque;
	}

	public final void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public final void animateTo(int x, int y, String event) {
		targetX = x;
		targetY = y;
		endEvent = event;
		sliding = true;
	}

	public void activate() {
	}

	public void onResume() {
	}

	public void refresh() {
	}

	public void updateHeight(int height) {
	}

	public void onKeyPressed(int keyCode, int action) {
		repeats = 0;
		handleKey(keyCode, action);
	}

	/**
	 * Every frame while a key is held: the widgets see each repeat, the screen every fourth.
	 */
	public void onKeyRepeated(int keyCode, int action) {
		Component[] all = widgets();
		for (int i = 0; i < all.length; i++) {
			all[i].handleKeyRepeat(keyCode, action);
		}
		// With repeats reset on each press, the screen sees repeat 4, 8, 12 and so on; the soft
		// keys and fire are left out so a held key never runs a command again.
		if (++repeats % 4 == 0 && keyCode != -6 && keyCode != -7 && action != Canvas.FIRE) {
			handleSystemKey(keyCode, action);
		}
	}

	public void handleSystemKey(int keyCode, int action) {
		handleKey(keyCode, action);
	}

	public void handleKey(int keyCode, int action) {
		if (menuOpen) {
			if (action == Canvas.UP || action == Canvas.DOWN) {
				// Adding size-1 and taking the remainder steps back one with wrap-around: with 3
				// commands, UP from 0 gives (0+2)%3 = 2, and DOWN from 2 gives 0.
				menuIndex = (menuIndex + (action == Canvas.UP ? buttons.size() - 1 : 1)) % buttons.size();
			} else if (action == Canvas.FIRE || keyCode == -6) {
				menuOpen = false;
				command((Button) buttons.elementAt(menuIndex));
			} else if (keyCode == -7) {
				menuOpen = false;
			}
			return;
		}
		if (keyCode == -6) {
			// The menu only opens with two or more commands; with none, the left key does nothing.
			if (buttons.size() == 1) {
				command((Button) buttons.elementAt(0));
			} else if (buttons.size() > 1) {
				menuOpen = true;
				menuIndex = 0;
			}
			return;
		}
		if (keyCode == -7) {
			// command ignores a null button, so the right key does nothing on a screen without a
			// back command.
			command(backButton);
			return;
		}
		Component[] all = widgets();
		for (int i = 0; i < all.length; i++) {
			all[i].handleKeyEvent(keyCode, action);
		}
	}

	private void command(Button button) {
		if (button != null && listener != null) {
			listener.handle(button, this, null);
		}
	}

	/**
	 * A tap on the soft-key bar presses that key; elsewhere it goes to the widget under it.
	 */
	public void onPointerPressed(int px, int py) {
		dragX = dragY = -1;
		if (menuOpen) {
			// Rows stack upward from the soft bar. With height 320, a small-font height of 14 (bar
			// 18, row 20) and 3 commands, the menu starts at 242, and a tap at y 265 gives row 1.
			int row = (py - menuTop()) / rowHeight();
			if (row >= 0 && row < buttons.size()) {
				menuIndex = row;
				// Reuses the fire branch of handleKey, which closes the menu and runs the command
				// at menuIndex.
				handleKey(0, Canvas.FIRE);
			} else {
				menuOpen = false;
			}
		} else if (py >= height - softBarHeight() && (buttons.size() > 0 || backButton != null)) {
			// The point is in this container's coordinates; the left half of the bar acts as key
			// -6 and the right half as key -7.
			handleKey(px < width / 2 ? -6 : -7, 0);
		} else {
			handlePointerPressed(px, py);
		}
	}

	public void handlePointerPressed(int px, int py) {
		Component c = widgetAt(px, py);
		if (c != null) {
			// The widget gets the point relative to its own top-left corner.
			c.handlePointer(px - c.x, py - c.y);
		}
	}

	/**
	 * Called every frame of a drag with the press point; the widget under it sees one drag.
	 */
	public void onPointerDragged(int px, int py, int direction) {
		// The same press point arrives every frame, so only a changed point goes on; the reset in
		// onPointerPressed lets the first drag after each press through.
		if (px != dragX || py != dragY) {
			dragX = px;
			dragY = py;
			handlePointerDragged(px, py, direction);
		}
	}

	public void handlePointerDragged(int px, int py, int direction) {
		Component c = widgetAt(px, py);
		if (c != null) {
			c.handleNavigation(direction);
		}
	}

	public void onPointerReleased(int px, int py) {
	}

	private Component widgetAt(int px, int py) {
		Component[] all = widgets();
		// Searching from the last widget picks the one painted on top where widgets overlap.
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i].visible && new Rect(all[i].x, all[i].y, all[i].width, all[i].height).contains(px, py)) {
				return all[i];
			}
		}
		return null;
	}

	/**
	 * Every frame on the top screen: the slide moves a third of the way, then the widgets
	 * animate and the screen refreshes.
	 */
	public void update() {
		if (sliding) {
			// Integer division moves the screen a third of the remaining gap each frame: from x 0
			// towards -320 it goes to -106, then -177, and so on, slowing near the end.
			x += (targetX - x) / 3;
			y += (targetY - y) / 3;
			// Once fewer than 3 pixels remain, the step could round to zero, so the screen snaps
			// to the target and the slide is marked ended before slideEnded is told.
			if (Math.abs(targetX - x) < 3 && Math.abs(targetY - y) < 3) {
				x = targetX;
				y = targetY;
				sliding = false;
				getController().slideEnded(this, endEvent);
			}
		}
		Component[] all = widgets();
		for (int i = 0; i < all.length; i++) {
			all[i].animate();
		}
		refresh();
	}

	public void draw(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		paint(g, 0, 0);
	}

	public void paint(Graphics g, int ox, int oy) {
		int px = ox + x, py = oy + y;
		// The caller's clip is saved and set back at the end, because clipRect only narrows it and
		// siblings drawn later need the wider area.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(px, py, width, height);
		g.setColor(backgroundColor);
		g.fillRect(px, py, width, height);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, px + width / 2, py + height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (titleImage != null) {
			g.drawImage(titleImage, px + width / 2, py, Graphics.HCENTER | Graphics.TOP);
		}
		Component[] all = widgets();
		for (int i = 0; i < all.length; i++) {
			if (all[i].visible) {
				all[i].paint(g, px, py);
			}
		}
		// The soft keys and the menu are drawn after the widgets so they stay on top of them.
		paintSoftKeys(g, px, py);
		g.setClip(cx, cy, cw, ch);
	}

	private int softBarHeight() {
		return AppState.smallFontHeight + 4;
	}

	private int rowHeight() {
		return AppState.smallFontHeight + 6;
	}

	private int menuTop() {
		// The menu's top edge sits one row per command above the soft bar.
		return height - softBarHeight() - buttons.size() * rowHeight();
	}

	private void paintSoftKeys(Graphics g, int px, int py) {
		if (buttons.isEmpty() && backButton == null) {
			return;
		}
		int top = py + height - softBarHeight();
		g.setFont(AppState.smallFont);
		if (menuOpen) {
			int w = width / 2;
			g.setColor(0x303030);
			g.fillRect(px, py + menuTop(), w, buttons.size() * rowHeight());
			for (int i = 0; i < buttons.size(); i++) {
				if (i == menuIndex) {
					g.setColor(0x3070c0);
					g.fillRect(px, py + menuTop() + i * rowHeight(), w, rowHeight());
				}
				g.setColor(0xffffff);
				g.drawString(((Button) buttons.elementAt(i)).getLabel(), px + 4, py + menuTop() + i * rowHeight() + 3, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(0x202020);
		g.fillRect(px, top, width, softBarHeight());
		g.setColor(0xffffff);
		// One command shows its own label, several show the menu caption, and none leaves the left
		// side blank.
		String left = buttons.size() == 1 ? ((Button) buttons.elementAt(0)).getLabel() : buttons.size() > 1 ? "选项" : "";
		g.drawString(left, px + 3, top + 2, Graphics.TOP | Graphics.LEFT);
		if (backButton != null) {
			g.drawString(backButton.getLabel(), px + width - 3, top + 2, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
