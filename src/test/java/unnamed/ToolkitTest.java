/*
 * Tests the toolkit that the screens are built on, without going through the app's menus.
 * Containers, buttons and lists are built in code and fed raw key codes and pointer presses. What
 * reaches the listeners and the Probe widgets is logged in one shared list and compared as a
 * string. The ItemList cursor is checked on its own for wrap, clamping, copying and removal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens rest on: key routing to the soft keys and the widgets, the stack after a
 * slide "over", the list's selection on its ItemList and the ItemList's cursor.
 */
public class ToolkitTest {
	/**
	 * Shared by all tests; each clears it before the calls whose log it asserts.
	 */
	static final List<String> events = new ArrayList<>();

	/**
	 * A 10 by 10 widget that logs name:action for each key event it receives.
	 */
	static class Probe extends Component {
		final String name;

		Probe(String name) {
			this.name = name;
			width = height = 10;
		}

		public void handleKeyEvent(int keyCode, int action) {
			events.add(name + ":" + action);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Phone.firstStart();
	}

	@Test
	public void softKeysTakeTheirKeysAndTheOtherKeysReachEveryWidget() {
		BaseContainer screen = new BaseContainer(0, 0, 240, 320);
		screen.setListener((button, source, caller) -> events.add(button.getLabel()));
		Button play = new Button(1, "播放");
		Button delete = new Button(1, "删除");
		screen.addButton(play);
		screen.setBackButton(new Button(1, "返回"));
		screen.add(new Probe("a"), 0, 0);
		screen.add(new Probe("b"), 0, 20);
		events.clear();
		// Code -6 fires the button added with addButton, and -7 fires the back button.
		screen.onKeyPressed(-6, 0);
		screen.onKeyPressed(-7, 0);
		// Other codes reach every child widget, so both a and b log action 1.
		screen.onKeyPressed(-1, 1);
		assertEquals("[播放, 返回, a:1, b:1]", events.toString());
		// The button added last takes over key -6.
		screen.addButton(delete);
		events.clear();
		screen.onKeyPressed(-6, 0);
		// For these three presses the log must hold a single a:8, b:8 pair.
		screen.onKeyPressed(-2, 6);
		screen.onKeyPressed(-5, 8);
		screen.onKeyPressed(-5, 8);
		assertEquals("[删除, a:8, b:8]", events.toString());
	}

	@Test
	public void aPanelThatSlidOverLeavesTheStack() {
		BaseContainer panel = new BaseContainer(0, 0, 240, 100);
		AppState.screenStack.push(panel);
		// A slide tagged "arrive" leaves the panel on top of the stack.
		panel.animateTo(0, -320, "arrive");
		Phone.waitFor("the slide in", () -> panel.getY() == -320);
		assertEquals(panel, Phone.top());
		// A slide tagged "over" takes the panel off the stack when it ends, at y = 320.
		panel.animateTo(0, 320, "over");
		Phone.waitFor("the slide out", () -> Phone.top() != panel);
		assertEquals(320, panel.getY());
	}

	@Test
	public void theListMovesItsItemListsCursorAndFiresItsEvents() {
		ItemList items = new ItemList("x");
		items.add("one");
		items.add("two");
		items.add("three");
		BaseContainer screen = new BaseContainer(0, 0, 240, 320);
		ItemListView list = new ItemListView(0, 0, 240);
		list.setItems(items);
		screen.add(list, 0, 0);
		screen.setListener((button, source, caller) -> events.add(button.getLabel() + ":" + items.getCurrent()));
		events.clear();
		// Down moves to two, two ups go to one and wrap to three, and fire selects three.
		screen.onKeyPressed(-2, 6);
		screen.onKeyPressed(-1, 1);
		screen.onKeyPressed(-1, 1);
		screen.onKeyPressed(-5, 8);
		// A tap on the second row first moves the selection there, and a second tap on the same
		// row selects it.
		screen.onPointerPressed(5, list.getBorder() + list.getItemHeight() + 2);
		screen.onPointerPressed(5, list.getBorder() + list.getItemHeight() + 2);
		assertEquals("[change:two, change:one, change:three, select:three, change:two, select:two]", events.toString());
	}

	@Test
	public void theCursorWrapsAndStaysInTheList() {
		ItemList list = new ItemList("名字");
		// On an empty list there is no current item, and next() keeps the index at 0.
		assertNull(list.getCurrent());
		list.next();
		assertEquals(0, list.getSelectedIndex());
		list.add("a");
		list.add("b");
		list.add("c");
		// previous() from index 0 wraps to the last item, c, and next() from c wraps back to a.
		list.previous();
		assertEquals("c", list.getCurrent());
		list.next();
		assertEquals("a", list.getCurrent());
		// A negative index is clamped to 0.
		list.setSelectedIndex(-1);
		assertEquals(0, list.getSelectedIndex());
		list.setSelectedIndex(2);
		// The copy keeps the name, which toString returns, and the selection, c.
		ItemList copy = list.copy();
		assertEquals("名字", copy.toString());
		assertEquals("c", copy.getCurrent());
		// Removing the selected last item moves the selection to b, while the copy still holds c.
		list.removeAt(2);
		assertEquals("b", list.getCurrent());
		assertFalse(copy.getCurrent() == list.getCurrent());
	}
}
