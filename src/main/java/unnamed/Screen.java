/*
 * A search box with a row of options drawn across its top half and the keyword field in its bottom
 * half. option indexes into options, and input holds the current keyword. Keys and taps move the
 * selection or open the controller's text form. Before the form is shown, this screen registers
 * itself as the controller's searchInput. search then stores the keyword and fires SEARCH.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text input with options to search by. LEFT and RIGHT pick the option; FIRE opens the
 * controller's text form with the keyword, and its OK keeps the typed keyword and fires "search".
 */
public class Screen extends Component {
	/**
	 * A single static button is shared by every instance, so listeners tell instances apart by the
	 * firing source.
	 */
	private static final Button SEARCH = new Button(0, "search");
	private final Vector options = new Vector();
	private int option;
	private String input = "";

	public Screen() {
	}

	public Screen(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void addOption(String name) {
		options.addElement(name);
	}

	public final String getSelectedOption() {
		// Throws an index exception if no option has been added, because option starts at 0.
		return (String) options.elementAt(option);
	}

	public final void setInput(String input) {
		this.input = input;
	}

	public final String getInput() {
		return input;
	}

	public void clear() {
		input = "";
	}

	/**
	 * Keeps the typed keyword and asks the owner to search.
	 */
	final void search(String keyword) {
		input = keyword;
		fire(SEARCH);
	}

	public void handleKeyEvent(int keyCode, int action) {
		if (options.isEmpty()) {
			return;
		}
		if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			// Adding size-1 steps backward without going negative. With 3 options, LEFT from 0
			// gives (0+2)%3 = 2, and RIGHT from 2 gives (2+1)%3 = 0.
			option = (option + (action == Canvas.LEFT ? options.size() - 1 : 1)) % options.size();
		} else if (action == Canvas.FIRE) {
			AppState.controller.form.setTitle("本地搜索");
			AppState.controller.editText(input);
			AppState.controller.searchInput = this;
			AppState.getDisplay().setCurrent(AppState.controller.form);
		}
	}

	public void handlePointer(int px, int py) {
		if (!options.isEmpty()) {
			if (py < height / 2) {
				// The column comes from x. With width 120 and 3 options, px 85 gives 85*3/120 = 2.
				// The min clamps a tap on the right edge into range.
				option = Math.min(options.size() - 1, px * options.size() / width);
			} else {
				// A tap in the lower half acts exactly like pressing FIRE.
				handleKeyEvent(0, Canvas.FIRE);
			}
		}
	}

	public void paint(Graphics g, int ox, int oy) {
		if (options.isEmpty()) {
			return;
		}
		int px = ox + x, py = oy + y;
		// Integer division can leave a strip unpainted on the right. For example, width 100 with 3
		// options gives w 33, leaving 1 pixel.
		int w = width / options.size();
		g.setFont(AppState.smallFont);
		for (int i = 0; i < options.size(); i++) {
			g.setColor(i == option ? 0x3070c0 : 0x404040);
			g.fillRect(px + i * w, py, w, height / 2);
			g.setColor(0xffffff);
			g.drawString((String) options.elementAt(i), px + i * w + w / 2, py + 2, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xffffff);
		g.fillRect(px + 4, py + height / 2 + 2, width - 8, height / 2 - 4);
		g.setColor(0x000000);
		// While the keyword is empty, a prompt is drawn in its place.
		g.drawString(input.length() > 0 ? input : "按确定键输入关键词", px + 8, py + height / 2 + 4, Graphics.TOP | Graphics.LEFT);
	}
}
