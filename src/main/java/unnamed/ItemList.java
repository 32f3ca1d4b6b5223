package unnamed;

import java.util.Vector;

/**
 * A named list of any objects with one selection cursor. next and previous wrap around; the
 * cursor is clamped into the list, and the current item of an empty list is null.
 */
public class ItemList {
	private final Vector items = new Vector();
	private String name;
	private int index;

	public ItemList() {
		this("");
	}

	public ItemList(String name) {
		setName(name);
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public final synchronized boolean add(Object item) {
		items.addElement(item);
		return true;
	}

	public final synchronized void addDistinct(Object item) {
		if (indexOf(item) == -1) {
			items.addElement(item);
		}
	}

	public final synchronized Object get(int i) {
		return i >= 0 && i < items.size() ? items.elementAt(i) : null;
	}

	public final synchronized void set(int i, Object item) {
		items.setElementAt(item, i);
	}

	public final synchronized int size() {
		return items.size();
	}

	public final synchronized void clear() {
		items.removeAllElements();
		index = 0;
	}

	public final synchronized void removeAt(int i) {
		items.removeElementAt(i);
		setSelectedIndex(index);
	}

	public final synchronized int indexOf(Object item) {
		return items.indexOf(item);
	}

	/**
	 * A shallow copy that keeps the name and the cursor.
	 */
	public final synchronized ItemList copy() {
		ItemList list = new ItemList(name);
		for (int i = 0; i < items.size(); i++) {
			list.items.addElement(items.elementAt(i));
		}
		list.index = index;
		return list;
	}

	public final synchronized void setSelectedIndex(int i) {
		index = Math.max(0, Math.min(i, items.size() - 1));
	}

	public final synchronized int getSelectedIndex() {
		return index;
	}

	public final synchronized Object getCurrent() {
		return get(index);
	}

	public final synchronized void next() {
		if (items.size() > 0) {
			index = (index + 1) % items.size();
		}
	}

	public final synchronized void previous() {
		if (items.size() > 0) {
			index = (index - 1 + items.size()) % items.size();
		}
	}

	public String toString() {
		return name;
	}
}
