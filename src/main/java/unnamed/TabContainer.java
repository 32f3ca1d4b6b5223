/*
 * Tab host that keeps its pages in an ItemList and shows only the current one. The area under the
 * header holds the pages. paint draws a top bar with one icon column per page and an indicator
 * under the selected one, a bottom bar with the selected page's title, then a 50-pixel banner
 * strip, and finally the current page on top. LEFT and RIGHT keys and taps on the header change
 * the current page and call onResume on it; other keys and pointer events go to the current page
 * in its own coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabContainer extends BaseContainer {
	protected ItemList children;
	/**
	 * Width of one header column; it is recomputed on each addChild as width / number of pages.
	 */
	private int childWidth;
	private Image banner;

	public TabContainer(int x, int y, int width, int height) {
		this.children = new ItemList();
		this.x = 0;
		this.y = 0;
		this.width = width;
		this.height = height;
		// Pages are placed below both header bars, so a fresh page's y is this combined height.
		this.barHeight = Resources.topBar.getHeight() + Resources.bottomBar.getHeight();
	}

	public final void addChild(BaseContainer child) {
		child.setX(0);
		child.setY(this.barHeight);
		this.children.add(child);
		// With width 240, adding a third page makes each column 80 pixels wide.
		this.childWidth = this.width / this.children.size();
	}

	public void resizeChildren(int h) {
		for (int i = 0; i < this.children.size(); ++i) {
			BaseContainer child = (BaseContainer) this.children.get(i);
			// Pages are anchored to the bottom of the screen: with h 220 on a 320-pixel screen,
			// each page starts at y 100.
			child.setY(AppState.screenHeight - h);
			child.setHeight(h);
			child.setWidth(this.width);
		}

	}

	public final void handleKey(int keyCode, int gameAction) {
		// The page is read before the switch, so the default branch forwards the key to the page
		// shown when the key arrived.
		BaseContainer current = (BaseContainer) this.children.getCurrent();
		switch (gameAction) {
		// On LEFT and RIGHT a TrackList receives the key itself while the request sender's active
		// request is a Screen. Otherwise the tab changes. Then the tab shown is resumed.
		case Canvas.LEFT:
			if (current instanceof TrackList) {
				Object task = AppState.controller.requestSender.getActiveTask();
				if (task instanceof Screen) {
					current.handleKey(keyCode, gameAction);
				} else {
					this.children.previous();
				}
			} else {
				this.children.previous();
			}
			((BaseContainer) this.children.getCurrent()).onResume();
			break;
		case Canvas.RIGHT:
			if (current instanceof TrackList) {
				Object task = AppState.controller.requestSender.getActiveTask();
				if (task instanceof Screen) {
					current.handleKey(keyCode, gameAction);
				} else {
					this.children.next();
				}
			} else {
				this.children.next();
			}
			((BaseContainer) this.children.getCurrent()).onResume();
			break;
		default:
			current.handleKey(keyCode, gameAction);
		}
	}

	public final void activate() {
		BaseContainer c = (BaseContainer) this.children.getCurrent();
		// With no pages, getCurrent gives null and nothing is activated.
		if (c != null) {
			c.activate();
		}

	}

	public final void handlePointerPressed(int x, int y) {
		Rect rc = new Rect(0, 0, this.width, this.barHeight);
		if (rc.contains(x, y)) {
			// a tap on the tab bar selects the tab under the pointer
			int barWidth = this.width / this.children.size();
			// With width 240 and 4 pages each column is 60 pixels, so a tap at x 130 selects index
			// 2. At least one page must have been added, since the width divides by the page
			// count.
			int index = x / barWidth;
			this.children.setSelectedIndex(index);
			BaseContainer current = (BaseContainer) this.children.getCurrent();
			current.onResume();
		}

		// The same press also reaches the page selected now, shifted into its own coordinates, if
		// the point lies inside its bounds.
		BaseContainer current = (BaseContainer) this.children.getCurrent();
		if (current.getBounds().contains(x, y)) {
			current.handlePointerPressed(x - current.getX(),
					y - current.getY());
		}

	}

	public final void handlePointerDragged(int x, int y, int prevY) {
		BaseContainer current = (BaseContainer) this.children.getCurrent();
		if (current.getBounds().contains(x, y)) {
			current.handlePointerDragged(x - current.getX(),
					y - current.getY(), prevY);
		}

	}

	public final void paint(Graphics g) {
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(this.backgroundColor);
		g.fillRect(this.x, this.y, this.width, this.height);
		int yo = this.y;
		if (Resources.topBar != null) {
			g.drawImage(Resources.topBar, this.x, this.y, 0);
			yo += Resources.topBar.getHeight();
		}

		if (Resources.bottomBar != null) {
			g.drawImage(Resources.bottomBar, this.x, yo, 0);
		}

		for (int index = 0; index < this.children.size(); ++index) {
			BaseContainer child = (BaseContainer) this.children.get(index);
			if (index == this.children.getSelectedIndex() && Resources.indicator != null) {
				int iw = Resources.indicator.getWidth();
				// Icons and the indicator are centred in their column: with columns 80 wide and a
				// 32-pixel image, the one at index 1 is drawn at x 80 + 24 = 104.
				g.drawImage(Resources.indicator, this.x + index * this.childWidth + (this.childWidth - iw) / 2,
						(Resources.topBar.getHeight() - Resources.indicator.getHeight()) / 2,
						0);
			}

			if (child.getIcon() != null) {
				int iw = child.getIcon().getWidth();
				g.drawImage(child.getIcon(), this.x + index * this.childWidth + (this.childWidth - iw) / 2,
						this.y + (Resources.topBar.getHeight() - child.getIcon().getHeight()) / 2,
						0);
			}

			if (index == this.children.getSelectedIndex()) {
				g.setColor(75, 75, 75);
				g.setFont(AppState.smallFont);
				if (child.getTitle() != null) {
					g.drawString(child.getTitle(), AppState.screenWidth / 2,
							yo + (Resources.bottomBar.getHeight() - AppState.smallFontHeight) / 2,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}

		if (Resources.bottomBar != null) {
			yo += Resources.bottomBar.getHeight();
		}

		// Without a banner, a black 50-pixel strip fills the same space, so the page below does
		// not depend on whether a banner is set.
		if (this.banner != null) {
			int iw = this.banner.getWidth();
			int ih = this.banner.getHeight();
			g.drawImage(this.banner, this.x + (AppState.screenWidth - iw) / 2, yo + (50 - ih) / 2,
					0);
		} else {
			g.setColor(0);
			g.fillRect(this.x, yo, this.width, 50);
		}

		BaseContainer current = (BaseContainer) this.children.getCurrent();
		// The page is painted last so it draws over the header and banner.
		current.paint(g, this.x, this.y);
	}

	public final void setBanner(Image image) {
		this.banner = image;
		if (image != null) {
			// With a 320-pixel screen, bars of 30 and 20 and a 50-pixel banner, pages get height
			// 220. A null banner leaves page sizes as they were.
			this.resizeChildren(
					AppState.screenHeight - Resources.topBar.getHeight() - Resources.bottomBar.getHeight() - image.getHeight());
		}

	}

	public final void applyThemeColor(int color) {
		this.backgroundColor = color;

		for (int index = 0; index < this.children.size(); ++index) {
			BaseContainer child = (BaseContainer) this.children.get(index);
			child.applyThemeColor(color);
		}

	}

	public final void nextTab() {
		// Unlike selectTab, nextTab and previousTab do not call onResume on the newly shown page.
		this.children.next();
	}

	public final void selectTab(int index) {
		this.children.setSelectedIndex(index);
		BaseContainer current = (BaseContainer) this.children.getCurrent();
		current.onResume();
	}

	public final void previousTab() {
		this.children.previous();
	}
}
