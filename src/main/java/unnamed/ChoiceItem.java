package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A list row: an icon, a label, a second text (drawn from textX when it is above 0) and the data
 * value the row stands for.
 */
public final class ChoiceItem {
	private Image icon;
	private String label = "";
	private String text = "";
	private Object value;
	private int textX;

	public ChoiceItem() {
	}

	public ChoiceItem(Image icon, String label, Object value) {
		this(icon, label, "", value, 0);
	}

	public ChoiceItem(String label, String text, Object value) {
		this(null, label, text, value, 0);
	}

	public ChoiceItem(String label, String text, Object value, int textX) {
		this(null, label, text, value, textX);
	}

	public ChoiceItem(Image icon, String label, String text, Object value, int textX) {
		this.icon = icon;
		this.label = label;
		this.text = text;
		this.value = value;
		this.textX = textX;
	}

	public final String getLabel() {
		return label;
	}

	public final Image getIcon() {
		return icon;
	}

	public final void setIcon(Image icon) {
		this.icon = icon;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final int getTextX() {
		return textX;
	}
}
