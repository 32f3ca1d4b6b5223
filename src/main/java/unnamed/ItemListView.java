/*
 * Rows are drawn from a window starting at top, which paint moves so the cursor stays in view. The
 * cursor lives in the ItemList itself, so anything holding the same list sees the same selection.
 * Height is recomputed from the row count after each change that affects it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of rows over an ItemList, whose own cursor is the selection. UP and DOWN move it and fire
 * "change", FIRE fires "select"; a tap on a row selects it, a tap on the selected row fires
 * "select". Rows are ChoiceItems (icon, label, text) or any object drawn by toString. An empty
 * list shows its text.
 */
public final class ItemListView extends Component {
	private static final Button SELECT = new Button(0, "select");
	private static final Button CHANGE = new Button(0, "change");
	private ItemList items = new ItemList();
	private String text = "";
	/**
	 * Row height starts as the small font height plus 8 pixels.
	 */
	private int itemHeight = AppState.smallFontHeight + 8;
	private int border = 2;
	/**
	 * Zero means no limit: every row is shown and counted in the height.
	 */
	private int rows;
	private int top;

	public ItemListView(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.width = width;
		resize();
	}

	private void resize() {
		// For example 5 rows of 30 with a border of 2 give 5 * 30 + 4 = 154.
		height = (rows > 0 ? rows : items.size()) * itemHeight + 2 * border;
	}

	public final void setItems(ItemList items) {
		this.items = items;
		top = 0;
		resize();
	}

	public final ItemList getItems() {
		return items;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void add(Object item) {
		items.add(item);
		resize();
	}

	public final void removeItem(Object item) {
		int i = items.indexOf(item);
		if (i != -1) {
			items.removeAt(i);
		}
		resize();
	}

	public final void clear() {
		items.clear();
		top = 0;
		resize();
	}

	public final int size() {
		return items.size();
	}

	public final Object get(int i) {
		return items.get(i);
	}

	public final Object getSelectedItem() {
		return items.getCurrent();
	}

	public final int getSelectedIndex() {
		return items.getSelectedIndex();
	}

	public final void setSelectedIndex(int i) {
		items.setSelectedIndex(i);
	}

	/**
	 * Only moves the cursor; paint then shifts top so the row comes into view.
	 */
	public final void scrollTo(int i) {
		items.setSelectedIndex(i);
	}

	public final void setItemHeight(int height) {
		itemHeight = height;
		resize();
	}

	public final int getItemHeight() {
		return itemHeight;
	}

	public final int getBorder() {
		return border;
	}

	public final void setVisibleRows(int rows) {
		this.rows = rows;
		resize();
	}

	public final void handleKeyEvent(int keyCode, int action) {
		if (action == Canvas.UP || action == Canvas.DOWN) {
			if (items.size() > 0) {
				if (action == Canvas.UP) {
					items.previous();
				} else {
					items.next();
				}
				fire(CHANGE);
			}
		} else if (action == Canvas.FIRE) {
			fire(SELECT);
		}
	}

	public final void handlePointer(int px, int py) {
		// With top 3, border 2 and row height 30, py 65 gives 3 + 63 / 30 = row 5. A py inside the
		// top border, such as 1, gives -1 / 30 = 0, so it still maps to row top.
		int row = top + (py - border) / itemHeight;
		if (row >= 0 && row < items.size()) {
			if (row == items.getSelectedIndex()) {
				fire(SELECT);
			} else {
				items.setSelectedIndex(row);
				fire(CHANGE);
			}
		}
	}

	public final void handleNavigation(int direction) {
		// Direction 0 is down and 1 is up; any other value passes 0, which matches none of the
		// handled actions.
		handleKeyEvent(0, direction == 0 ? Canvas.DOWN : direction == 1 ? Canvas.UP : 0);
	}

	public final void paint(Graphics g, int ox, int oy) {
		int px = ox + x, py = oy + y + border;
		g.setFont(AppState.smallFont);
		int size = items.size();
		if (size == 0) {
			g.setColor(0xc0c0c0);
			g.drawString(text, px + width / 2, py + 4, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		int visible = rows > 0 ? rows : size;
		int selected = items.getSelectedIndex();
		if (selected < top) {
			top = selected;
		} else if (selected >= top + visible) {
			top = selected - visible + 1;
		}
		// Selected 7 with top 0 and 5 visible gives top 3. The clamp keeps the window full at the
		// end of the list, and when the list is shorter than the window, size minus visible is
		// negative so top becomes 0.
		top = Math.max(0, Math.min(top, size - visible));
		for (int i = top; i < size && i < top + visible; i++) {
			int ry = py + (i - top) * itemHeight;
			if (i == selected) {
				g.setColor(0x3070c0);
				g.fillRect(px, ry, width, itemHeight);
			}
			g.setColor(0xffffff);
			int tx = px + 4;
			// Centres the text vertically: row height 30 and font height 16 give an offset of 7.
			int ty = ry + (itemHeight - AppState.smallFontHeight) / 2;
			Object item = items.get(i);
			if (item instanceof ChoiceItem) {
				ChoiceItem row = (ChoiceItem) item;
				if (row.getIcon() != null) {
					g.drawImage(row.getIcon(), tx, ry + itemHeight / 2, Graphics.LEFT | Graphics.VCENTER);
					tx += row.getIcon().getWidth() + 4;
				}
				g.drawString(row.getLabel(), tx, ty, Graphics.TOP | Graphics.LEFT);
				// A positive text column lines the text up across rows; otherwise the text follows
				// the label after a 4 pixel gap.
				int textX = row.getTextX() > 0 ? px + row.getTextX() : tx + AppState.smallFont.stringWidth(row.getLabel()) + 4;
				g.drawString(row.getText(), textX, ty, Graphics.TOP | Graphics.LEFT);
			} else if (item != null) {
				g.drawString(item.toString(), tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
