package unnamed;

import java.util.Vector;

/**
 * The screen stack: the top screen gets the keys and is drawn last. Screens are pushed and
 * popped from the canvas, scanner, player and form threads, so every call is synchronized.
 */
public final class ScreenStack {
	private final Vector stack = new Vector();

	public final void push(BaseContainer screen) {
		synchronized (this) {
			stack.addElement(screen);
		}
		screen.activate();
	}

	public final synchronized BaseContainer pop() {
		if (stack.isEmpty()) {
			return null;
		}
		BaseContainer top = (BaseContainer) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		return top;
	}

	public final synchronized BaseContainer peek() {
		return stack.isEmpty() ? null : (BaseContainer) stack.lastElement();
	}

	public final synchronized int size() {
		return stack.size();
	}

	public final synchronized BaseContainer get(int i) {
		return (BaseContainer) stack.elementAt(i);
	}

	public final synchronized void remove(BaseContainer screen) {
		stack.removeElement(screen);
	}
}
