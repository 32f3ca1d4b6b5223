/*
 * Paints one line of text in white with the small font, clipped to the label's own bounds; the
 * input and hide callbacks do nothing, so the label only displays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Component
{
	private String text;
	private int textOffset;
	private boolean centered;
	
	public TextLabel(String text, int width , int height)
	{
		this.text = text;
		this.width = width;
		this.height = height;
	}
	
	public TextLabel(String text , int width , int height, boolean centered )
	{
		this.text = text;
		this.width = width;
		this.height = height;
		this.centered = true;		
	}
	
	public final void setText(String text)
	{
		this.text = text;
	}
	
	public final void onPointerPressed(int pX, int pY) 
	{
		
	}
	
	public final void onKeyPressed(int keyCode)
	{
		
	}
	
	public final void onPointerDragged(int pX , int pY)
	{
		
	}
	
	public final void onHide()
	{
		
	}
	
	public final void paint(Graphics g ,int offsetX ,int offsetY)
	{
		// The caller's clip is saved and restored at the end, so the text is cut off at the
		// label's edges without narrowing what later components can paint.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(this.x + offsetX, this.y + offsetY, this.width , this.height);
		g.setColor(0xffffff);
		g.setFont(AppState.smallFont);
		if (this.text != null)
		{
			// Centered text is anchored at the top middle; otherwise the text starts textOffset
			// pixels from the left edge.
			if (this.centered)
			{
				g.drawString( this.text, this.x + offsetX + this.width / 2 , this.y + offsetY , Graphics.TOP | Graphics.HCENTER );
			}
			else
			{
			g.drawString(this.text, this.x + offsetX + this.textOffset, this.y + offsetY , 0);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);		
		}
	
	
}
