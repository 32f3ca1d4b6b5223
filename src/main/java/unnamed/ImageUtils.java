/*
 * Pixel-level helpers for MIDP images. getPixels turns an image into an ARGB int array, and
 * createImage builds an alpha-enabled image back from one. The scaling, reflection, rotation and
 * fill helpers all work on such arrays between these two calls. drawFadedText instead blends two
 * colours through the Graphics colour accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils
{
	public static int[] getPixels(Image image)
	{
		int width=image.getWidth();
		int height=image.getHeight();
		int[] pixels=new int[width*height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	public static Image createImage(int[] pixels, int width, int height)
	{
		Image image=Image.createRGBImage(pixels, width, height, true);
		return image;
	}
	
	/**
	 * Nearest-neighbour sampling: target column x reads source column x*sWidth/width. Halving a
	 * width of 100 to 50 reads source columns 0, 2, 4 and so on, while upscaling repeats pixels.
	 */
	public static Image scaleImage(Image src, int width, int height)
	{
		final int sWidth=src.getWidth();
		final int sHeight=src.getHeight();
		int[] pixels=new int[width*height];
		int[] src_pixels=getPixels(src);
		for(int y=0; y<height; ++y)
		{
			for(int x=0; x<width; ++x)
			{
				pixels[x+y*width]=src_pixels[x*sWidth/width+(y*sHeight/height)*sWidth];
			}
		}
		return createImage(pixels, width, height);
	}
	
	/**
	 * The image with its mirror below it, fading from half strength into the background colour
	 * over a third of the height.
	 */
	public static Image createReflection(Image src, int background)
	{
		// For a height of 90, depth is 30 and the result is 120 tall. Mirrored row y reads source
		// row 89-y. Its strength runs from 128 at y=0 down to 128-128*29/30 = 5 at the last row,
		// and every mixed pixel is made fully opaque.
		int width=src.getWidth();
		int height=src.getHeight();
		int depth=height/3;
		int[] pixels=new int[width*(height+depth)];
		int[] src_pixels=getPixels(src);
		System.arraycopy(src_pixels, 0, pixels, 0, src_pixels.length);
		for(int y=0; y<depth; ++y)
		{
			int alpha=128-128*y/depth;
			for(int x=0; x<width; ++x)
			{
				int c=src_pixels[x+(height-1-y)*width];
				int mixed=0xff000000;
				for(int shift=0; shift<24; shift+=8)
				{
					int a=(c>>shift)&0xff;
					int b=(background>>shift)&0xff;
					mixed|=((a*alpha+b*(255-alpha))/255)<<shift;
				}
				pixels[x+(height+y)*width]=mixed;
			}
		}
		return createImage(pixels, width, height+depth);
	}
	
	public static void fillRect(int x, int y, int w, int h, int argb, Graphics g)
	{
		// A w*h block of one ARGB colour, drawn as an image with alpha so the alpha byte blends.
		int[] rgbData=new int[w*h];
		for(int i=0; i<rgbData.length; i++)
		{
			rgbData[i]=argb;
		}
		g.drawImage(createImage(rgbData, w, h), x, y, Graphics.TOP|Graphics.LEFT);
	}
	
	public static Image rotateImage(Image sourceImage, int angle)
	{
		// Angles above 90 are folded to 180-angle, and odd flips the direction in which the
		// columns lengthen.
		int odd=-1;
		if(angle>90)
		{
			angle=180-angle;
			odd=1;
		}
		
		int[] sourcePixels=getPixels(sourceImage);
		int sourceWidth=sourceImage.getWidth();
		int sourceHeight=sourceImage.getHeight();
		int topWidth=80;
		// At angle 0, ratio is 100 and percent is 100, so the size is unchanged. At 90, ratio is
		// 80 and the cosine rounds to 0, which the guard below raises to a width of 1.
		int ratio=100+((-20)*angle)/90;
		int percent=(int) (100*Math.cos(((angle*3.1416)/2)/90));
		int newWidth=(sourceHeight*ratio)/100;
		int newHeight=(sourceHeight*100)/ratio;
		int bottomWidth=(sourceWidth*percent)/100;
		if(bottomWidth==0) bottomWidth=1;
		int[] newPixels=new int[bottomWidth*newHeight];
		for(int i=0; i<newHeight; i++)
		{
			// Background 0xcc has a zero alpha byte, so untouched pixels stay transparent in the
			// alpha image.
			for(int j=0; j<bottomWidth; j++) newPixels[j+i*bottomWidth]=0xcc;
		}
		for(int i=-bottomWidth/2; i<bottomWidth/2; i++)
		{
			// Column height changes linearly with i across the width, which gives the trapezoid
			// shape; each column is centred vertically.
			int value=odd*(newHeight-newWidth)*i/bottomWidth+sourceHeight;
			int from=-value/2;
			int to=value/2;
			for(int j=from; j<to; j++)
			{
				int tempX=(sourceWidth*i)/bottomWidth;
				int tempY=(sourceHeight*j)/value;
				int dst_offset=(bottomWidth/2+i+(newHeight/2+j)*bottomWidth);
				int src_offset=(sourceWidth/2+tempX+(sourceHeight/2+tempY)*sourceWidth);
				newPixels[dst_offset]=sourcePixels[src_offset];
			}
		}
		return createImage(newPixels, bottomWidth, newHeight);
	}
	
	/**
	 * Each channel moves from color1 toward color2 by (difference/32)*step. For red going from 255
	 * to 0 at step 16, that is 255-7*16 = 143. Integer division can leave step 32 short of color2.
	 * The blended colour stays set on g.
	 */
	public static void drawFadedText(Graphics g, int color1, int color2, int step, String text, int x, int y, int style)
	{
		
		int currentRed=0;
		int currentGreen=0;
		int currentBlue=0;
		int targetRed=0;
		int targetGreen=0;
		int targetBlue=0;
		g.setColor(color1);
		currentRed=g.getRedComponent();
		currentGreen=g.getGreenComponent();
		currentBlue=g.getBlueComponent();
		g.setColor(color2);
		targetRed=g.getRedComponent();
		targetGreen=g.getGreenComponent();
		targetBlue=g.getBlueComponent();
		color1=(currentRed-((currentRed-targetRed)/32)*step)<<16|(currentGreen-((currentGreen-targetGreen)/32)*step)<<8|(currentBlue-((currentBlue-targetBlue)/32)*step);
		g.setColor(color1);
		g.drawString(text, x, y, Graphics.TOP|Graphics.HCENTER);
	}
}
