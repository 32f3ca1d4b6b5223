package unnamed;

/**
 * A row's value with a tick, unticked at first.
 */
public final class CheckedValue {
	private final Object value;
	private boolean checked;

	public CheckedValue(Object value) {
		this.value = value;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void toggle() {
		checked = !checked;
	}

	public final Object getValue() {
		return value;
	}
}
