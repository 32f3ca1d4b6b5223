/*
 * Full-screen splash that draws the centered logo into an off-screen image, then on each update
 * rebuilds the frame from scaled pixel channels over five steps and, after the last, tells its
 * controller the slide ended with "over" and drops both images. paint only draws the latest frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeScreen extends BaseContainer {
	private Image   frame;
	private Image   source;
	private int     fadeStep = 20;
	private Graphics bufferGraphics;

	public FadeScreen() {
		setX(0);
		setY(0);
		setWidth(AppState.screenWidth);
		setHeight(AppState.screenHeight);
		setBackground(Resources.logo);
		setColor(0xffffff);
		setHost(AppState.screenStack);
		this.frame = Image.createImage(AppState.screenWidth, AppState.screenHeight);
		this.source = this.frame;
		this.bufferGraphics = this.frame.getGraphics();
		this.bufferGraphics.drawImage(this.backgroundImage, this.width /2 ,this.height /2, 
			Graphics.VCENTER | Graphics.HCENTER);
	}
	
	public final void update()
	{
		int step = 20;
		int percent = fadeStep;
		Image current = source;
		Image destination = source;
		int[] sourcePixels = ImageUtils.getPixels(current);
		int[] destinationPixels = ImageUtils.getPixels(destination);
		int height = current.getHeight();
		int width = current.getWidth();
		int[] rgb = new int[width * height];
	
		// The destination weight (step - percent) / step uses integer division, so it is 0 until
		// percent reaches 0; with percent 15 a blue value of 200 becomes 200 * 15 / 20 = 150.
		for(int x = 0 ; x < width ; x++)
			for(int y = 0 ; y < height ; y++)
			{	
				int sc = sourcePixels[x + y * width];
				int dc = destinationPixels[x + y * width];
									
				int a = (sc & 0xff000000) * percent /step
				+ (dc & 0xff000000) * ((step - percent) /step);
				// Shifting down and back up clears bits that spilled below this channel's byte, so
				// the OR below keeps the channels apart.
				a >>= 24;
				a <<= 24;								
				int r = (sc & 0x00ff0000) * percent /step
				+ (dc & 0x00ff0000) * ((step - percent) /step);
				r >>= 16;
				r <<= 16;								
				int g = (sc & 0x0000ff00) * percent /step
				+ (dc & 0x0000ff00) * ((step - percent) /step);
				g >>= 8;
				g <<= 8 ;								
				int b = (sc & 0x000000ff) * percent /step
				+ (dc & 0x000000ff) * ((step - percent) /step);				

				rgb[x + y * width] = a | r | g | b;
			}

		frame = ImageUtils.createImage(rgb, width, height);
		
		// Weights run 20, 15, 10, 5, 0; the fifth update drives fadeStep to -5, which ends the
		// fade.
		fadeStep -= 5;
		
		if(fadeStep < 0)
		{
			fadeStep = 0;
			getController().slideEnded(this, "over");
			frame = null;
			source = null;
			
		}
	}
		
	public final void paint(Graphics g) {
		g.drawImage(frame, 0, 0, 0);
	} 
	
	
}
