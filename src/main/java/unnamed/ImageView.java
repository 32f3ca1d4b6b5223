/*
 * Width and height follow the image, zero when there is none, and paint draws it at its position
 * offset by the parent's origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, sized by it; a tap fires "press".
 */
public final class ImageView extends Component {
	private static final Button PRESS = new Button(0, "press");
	private Image image;

	public ImageView(Image image) {
		setImage(image);
	}

	public final void setImage(Image image) {
		this.image = image;
		width = image == null ? 0 : image.getWidth();
		height = image == null ? 0 : image.getHeight();
	}

	/**
	 * Coordinates are ignored: any tap on the view fires press.
	 */
	public final void handlePointer(int px, int py) {
		fire(PRESS);
	}

	public final void paint(Graphics g, int ox, int oy) {
		if (image != null) {
			g.drawImage(image, ox + x, oy + y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
