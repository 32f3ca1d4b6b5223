package unnamed;

/**
 * A command on a soft key (type 1) or an event a widget fires (type 0), named by its label.
 */
public final class Button {
	private final int type;
	private final String label;

	public Button(int type, String label) {
		this.type = type;
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final String toString() {
		return label;
	}
}
