/*
 * Shows up to five playlist covers side by side in an off-screen buffer, with the entry at
 * currentIndex in the middle slot and two neighbours on each side, wrapping around the list.
 * loadCovers fetches the images, adds reflections, then rotates (chip mode) or shrinks (plane
 * mode) every side cover. Key, navigation and pointer input only fire named Button events to the
 * owner's listener. animate notices a selection change by comparing the playlist's selected index
 * with currentIndex, slides the covers over several calls, then moves currentIndex, reloads and
 * fires the update event. paint draws a gradient background and the covers at their shifted slot
 * positions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoverFlow extends Component {
	private ItemList playlist;
	/**
	 * Chip layout applies until setMode is called.
	 */
	private byte mode = LAYOUT_CHIP;
	public static final byte LAYOUT_CHIP = 0, LAYOUT_PLANE = 1;

	private Image buffer;
	private Graphics bufferGraphics;

	/**
	 * Slot 2 is the centre; slot i is drawn from x = (i - 1) * spacing, so slot 0 starts one slot
	 * left of the visible area.
	 */
	private Image[] covers = new Image[5];
	/**
	 * Horizontal shift added to every cover in paint; it grows while moving to the previous cover,
	 * shrinks while moving to the next, and loadCovers resets it to 0.
	 */
	private int scrollOffset;
	/**
	 * -1 means no slide is running; otherwise DIR_PREV or DIR_NEXT.
	 */
	private byte pendingDirection = -1;
	private static byte DIR_PREV = 0, DIR_NEXT = 1;

	/**
	 * Static, so shared by all instances; in plane mode loadCovers overwrites these with the
	 * measured cover size.
	 */
	private static int coverHeight = 60;
	private static int coverWidth = 60;
	private static int minCoverHeight = 50;
	private static int minCoverWidth = 50;
	private int curMinWidth = 50;
	private int curMinHeight = 50;
	private int curWidth = 50;
	private int curHeight = 60;
	/**
	 * Width of one slot, a third of the component; e.g. width 240 gives 80.
	 */
	private int spacing;
	/**
	 * Rotation progress in chip mode, capped at 60.
	 */
	private int animStep;
	private int animStepSize = 10;
	private boolean pendingSwap;

	/**
	 * Reflected but untransformed images of slots 1 to 3, so each animation frame rotates or
	 * scales from the source instead of from the previous frame's result.
	 */
	private Image leftImage;
	private Image centerImage;
	private Image rightImage;
	private Button selectEvent = new Button(0, "coverSelect");

	private Button selectKeyEvent = new Button(0,
			"coverSelectk");

	private Button previousEvent = new Button(0,
			"coverPrevious");

	private Button nextEvent = new Button(0, "coverNext");

	private Button updateEvent = new Button(0, "coverUpdate");

	private Button previousKeyEvent = new Button(0,
			"coverPreviousk");

	private Button nextKeyEvent = new Button(0, "coverNextk");

	/**
	 * Playlist index shown in the centre slot; it lags the playlist's selected index until animate
	 * catches up.
	 */
	private int currentIndex;

	private boolean visible = true;

	public CoverFlow(int posX, int posY, int width, int height) {
		this.x = posX;
		this.y = posY;
		this.width = width;
		this.height = height;

		spacing = width / 3;
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
	}

	public final void setMode(byte newMode) {
		// the argument is ignored, the plane layout is always used
		mode = LAYOUT_PLANE;
	}

	/**
	 * The centre starts at the playlist's current selection, so no slide runs for the first
	 * display; an exception while loading is printed and swallowed, leaving the covers loaded so
	 * far.
	 */
	public final void setPlaylist(ItemList newPlaylist) {
		this.playlist = newPlaylist;
		this.currentIndex = newPlaylist.getSelectedIndex();
		try {
			loadCovers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void refresh() {
		this.loadCovers();
	}
	
	/**
	 * Fills the five slots around currentIndex, so it must run again whenever currentIndex
	 * changes; it also resets the slide state, so the next paint shows the covers at rest.
	 */
	private void loadCovers() {

		Log.info("loading image");
		// Emptying every slot first keeps no cover from an earlier, longer list.
		for (int i = 0; i < covers.length; i++) {
			if (covers[i] != null) {
				covers[i] = null;
			}
		}
		if (playlist.size() > 1) {
			// Adding size before the remainder keeps the index non-negative, since Java's % keeps
			// the dividend's sign: currentIndex 0 in a list of 5 gives (0 - 2 + 5) % 5 = 3, so the
			// slots hold entries 3, 4, 0, 1, 2. With two entries the same two alternate across all
			// five slots.
			int idx = (currentIndex - 2 + playlist.size()) % playlist.size();
			setCoverImage(playlist.get(idx), 0);

			idx = (currentIndex - 1 + playlist.size()) % playlist.size();
			setCoverImage(playlist.get(idx), 1);

			setCoverImage(playlist.get(currentIndex), 2);

			idx = (currentIndex + 1) % playlist.size();
			setCoverImage(playlist.get(idx), 3);

			idx = (currentIndex + 2) % playlist.size();
			setCoverImage(playlist.get(idx), 4);
		} else {
			setCoverImage(playlist.get(currentIndex), 2);
		}

		// Reflections are added before rotation or scaling, so the side covers carry them through
		// the transform.
		for (int i = 0; i < covers.length; i++) {
			if (covers[i] != null) {
				covers[i] = ImageUtils.createReflection(covers[i],
						backgroundColor);
			}
		}

		leftImage = covers[1];
		centerImage = covers[2];
		rightImage = covers[3];
		switch (mode) {
		case LAYOUT_CHIP:
			if (covers[0] != null) {
				covers[0] = ImageUtils.rotateImage(covers[0], 60);
			}
			if (covers[1] != null) {
				covers[1] = ImageUtils.rotateImage(covers[1], 60);
			}
			if (covers[3] != null) {
				covers[3] = ImageUtils.rotateImage(covers[3], 120);
			}
			if (covers[4] != null) {
				covers[4] = ImageUtils.rotateImage(covers[4], 120);
			}
			break;
		case LAYOUT_PLANE:
			if (covers[0] != null) {
				// Full size is measured on slot 0 after the reflection; when that slot is empty
				// the previous static values stay.
				coverHeight = covers[0].getHeight();
				coverWidth = covers[0].getWidth();
			}
			// Integer division runs first: width 60 gives 60 / 7 * 6 = 48, not 51.
			minCoverWidth = coverWidth / 7 * 6;
			minCoverHeight = coverHeight / 7 * 6;

			Log.info("cover w=" + coverWidth);
			Log.info("cover h=" + coverHeight);
			Log.info("cover miw=" + minCoverWidth);
			Log.info("cover mih=" + minCoverHeight);
			// Each slide starts with the centre at full size and the sides at minimum size.
			curWidth = coverWidth;
			curHeight = coverHeight;
			curMinWidth = minCoverWidth;
			curMinHeight = minCoverHeight;
			for (int i = 0; i < covers.length; i++) {
				if (i == 2)
					continue;
				if (covers[i] != null)
					covers[i] = ImageUtils.scaleImage(covers[i], minCoverWidth,
							minCoverHeight);
			}

			if (covers[0] != null) {
				Log.info("resize miw=" + covers[0].getWidth());
				Log.info("resize mih=" + covers[0].getHeight());
			}
			break;
		}

		// Both are reset so a new slide starts from rest.
		this.animStep = 0;
		this.scrollOffset = 0;
		Log.info("loading image over");
	}

	/**
	 * Moves nothing itself; only the LEFT, RIGHT and FIRE game actions fire an event, and any
	 * other action is ignored.
	 */
	public final void handleKeyEvent(int keyCode, int action) {
		switch (action) {
		case Canvas.LEFT:
			owner.listener.handle(previousKeyEvent, owner, this);
			break;
		case Canvas.RIGHT:
			owner.listener.handle(nextKeyEvent, owner, this);
			break;
		case Canvas.FIRE:
			owner.listener.handle(selectKeyEvent, owner, this);
			break;
		}
	}

	/**
	 * Only direction values 2 and 3 fire an event; other values are ignored.
	 */
	public final void handleNavigation(int direction) {
		switch (direction) {
		case 2:
			owner.listener.handle(previousEvent, owner, this);
			break;
		case 3:
			owner.listener.handle(nextEvent, owner, this);
			break;
		}
	}

	/**
	 * Picks a third of the width by integer division: with spacing 80, x = 100 gives 1 and fires
	 * select, while x = 240 or more gives 3 and fires nothing. pointerY is ignored.
	 */
	public final void handlePointer(int pointerX, int pointerY) {
		if (pointerX / spacing == 1) {
			owner.listener.handle(selectEvent, owner, this);
		} else if (pointerX / spacing == 2) {
			owner.listener.handle(nextEvent, owner, this);
		} else if (pointerX / spacing == 0) {
			owner.listener.handle(previousEvent, owner, this);
		}
	}

	/**
	 * Advances the slide by one frame per call. A move of one step starts a slide; any larger jump
	 * releases the five shown images, jumps currentIndex and sets pendingSwap with no direction,
	 * so the swap block below only reloads.
	 */
	public final void animate() {
		if (playlist != null && playlist.size() > 1) {
			if (pendingDirection == -1) {
				// Wrap-around case: in a list of 5 with currentIndex 4 and selection 0, (4 + 1) %
				// 5 = 0, so the move is DIR_NEXT.
				if ((currentIndex + 1) % playlist.size() == playlist.getSelectedIndex()) {
					pendingDirection = DIR_NEXT;
				} else if ((currentIndex - 1 + playlist.size())
						% playlist.size() == playlist.getSelectedIndex()) {
					pendingDirection = DIR_PREV;
				} else if (currentIndex != playlist.getSelectedIndex()) {
					clearCover(playlist.get((currentIndex - 2 + playlist
							.size())
							% playlist.size()));
					clearCover(playlist.get((currentIndex - 1 + playlist
							.size())
							% playlist.size()));
					clearCover(playlist.get(currentIndex));
					clearCover(playlist.get((currentIndex + 1) % playlist.size()));
					clearCover(playlist.get((currentIndex + 2) % playlist.size()));
					currentIndex = playlist.getSelectedIndex();
					pendingSwap = true;
				}
			}
		}

		if (pendingSwap) {
			// release the cover at currentIndex + 2
			if (pendingDirection == DIR_PREV) {
				// After the move back this entry is three steps from the centre and leaves the
				// window, so its cached image is dropped.
				clearCover(playlist.get((currentIndex + 2) % playlist.size()));
				--currentIndex;
				currentIndex = (currentIndex + playlist.size())
						% playlist.size();

			}
			// release the cover at currentIndex - 2
			if (pendingDirection == DIR_NEXT) {
				clearCover(playlist.get((currentIndex - 2 + playlist.size())
						% playlist.size()));
				++currentIndex;
				currentIndex = currentIndex % playlist.size();
			}
			loadCovers();

			// Clearing the direction here keeps the slide blocks below from running in the same
			// call.
			pendingDirection = -1;
			pendingSwap = false;
			// Fired only after currentIndex and the covers have settled.
			getOwner().listener.handle(updateEvent, owner, this);

		}

		if (pendingDirection == DIR_PREV) {
			switch (mode) {
			case LAYOUT_CHIP:
				// Adds animStepSize but stops at 60: with step 10, six frames reach 60.
				if (animStep + animStepSize >= 60)
					animStep += (60 - animStep);
				else
					animStep += animStepSize;
				// Centre angle goes from 180 toward 120 and left angle from 60 toward 0.
				covers[2] = ImageUtils.rotateImage(centerImage, 180 - animStep);
				covers[1] = ImageUtils.rotateImage(leftImage, 60 - animStep);
				break;
			case LAYOUT_PLANE:
				// resize center
				if (curWidth - 4 >= minCoverWidth)
					curWidth -= 4;
				else
					curWidth = minCoverWidth;

				if (curHeight - 4 >= minCoverHeight)
					curHeight -= 4;
				else
					curHeight = minCoverHeight;

				covers[2] = ImageUtils.scaleImage(centerImage, curWidth,
						curHeight);

				if (curMinWidth + 4 <= coverWidth)
					curMinWidth += 4;
				else
					curMinWidth = coverWidth;

				if (curMinHeight + 4 <= coverHeight)
					curMinHeight += 4;
				else
					curMinHeight = coverHeight;

				covers[1] = ImageUtils.scaleImage(leftImage, curMinWidth,
						curMinHeight);

				break;
			}

			// Uses the same position formula as paint for slot 1 and for slot 2. With spacing 80
			// and width 60 the left cover starts at 10 and the centre is at 90, and scrollOffset
			// goes 0, 13, 26, 39, 52, 65, 78.
			int leftCover1 = -spacing + (1 * spacing);
			int leftCover1X = leftCover1 + (spacing - covers[1].getWidth()) / 2
					+ scrollOffset;
			int centerCoverX = -spacing + (2 * spacing)
					+ (spacing - covers[1].getWidth()) / 2;
			// Once one more step would reach the centre, the remaining gap is added instead (78 +
			// 2 = 80, exactly one slot) and the swap runs on the next call.
			if (leftCover1X + 13 >= centerCoverX) {
				scrollOffset += (centerCoverX - leftCover1X);
				Log.info("w:" + covers[1].getWidth());
				Log.info("h:" + covers[1].getHeight());

				pendingSwap = true;
			} else {
				this.scrollOffset += 13;
			}
		}
		if (pendingDirection == DIR_NEXT) {
			switch (mode) {
			case LAYOUT_CHIP:
				if (animStep + animStepSize >= 60)
					animStep += (60 - animStep);
				else
					animStep += animStepSize;

				covers[2] = ImageUtils.rotateImage(centerImage, animStep);
				covers[3] = ImageUtils.rotateImage(rightImage, 120 + animStep);
				break;
			case LAYOUT_PLANE:
				if (curWidth - 4 >= minCoverWidth)
					curWidth -= 4;
				else
					curWidth = minCoverWidth;

				if (curHeight - 4 >= minCoverHeight)
					curHeight -= 4;
				else
					curHeight = minCoverHeight;

				covers[2] = ImageUtils.scaleImage(centerImage, curWidth,
						curHeight);

				if (curMinWidth + 4 <= coverWidth)
					curMinWidth += 4;
				else
					curMinWidth = coverWidth;

				if (curMinHeight + 4 <= coverHeight)
					curMinHeight += 4;
				else
					curMinHeight = coverHeight;

				covers[3] = ImageUtils.scaleImage(rightImage, curMinWidth,
						curMinHeight);
				break;
			}

			// Mirror of the backward case for slot 3: with spacing 80 and width 60 it starts at
			// 170, and scrollOffset falls by 13 until the last gap brings it to -80.
			int rightCover2 = -spacing + (3 * spacing);
			int rightCover2X = rightCover2 + (spacing - covers[3].getWidth())
					/ 2 + scrollOffset;
			int centerCoverX = -spacing + (2 * spacing)
					+ (spacing - covers[3].getWidth()) / 2;

			if (rightCover2X - 13 <= centerCoverX) {
				scrollOffset -= (rightCover2X - centerCoverX);
				pendingSwap = true;
			} else {
				scrollOffset -= 13;
			}
		}
	}

	/**
	 * Lets callers see whether a slide is running.
	 */
	public final byte getPendingDirection() {
		return pendingDirection;
	}

	/**
	 * Everything is drawn into the buffer, which is then copied at the component's position offset
	 * by the parent's.
	 */
	public final void paint(Graphics graphics, int parentX, int parentY) {
		if (visible) {
			bufferGraphics.setColor(backgroundColor);
			bufferGraphics.fillRect(0, 0, width, height);
			Graphics g = bufferGraphics;
			int width = this.width;
			int height =  AppState.screenWidth;
			int colorA = backgroundColor;
			int colorB = 0xFFFFFF;
			// Gradient heights are 80 and 40 rows per 320 of the local height value: 240 gives 60
			// and 30.
			int sepLow = height * 80 / 320;
			int sepHigh = height * 40 / 320;
			int space = 1;
			// Horizon line at three fifths of the component height; e.g. 100 gives 60.
			int separation = (this.height*3) / 5;
			
			g.setColor(colorA);
			// Passing each colour through setColor splits it into channels for the gradient.
			int Ar = g.getRedComponent();
			int Ag = g.getGreenComponent();
			int Ab = g.getBlueComponent();
			g.setColor(colorB);
			int Bb = g.getBlueComponent();
			int Bg = g.getGreenComponent();
			int Br = g.getRedComponent();			
			g.setColor(colorA);
			g.fillRect(0, 0, width, height);
			g.setColor(colorA);
			for (int i = 0; i < space; i++) {
				g.drawLine(0, separation, width, separation);
			}
			// gradient from colorA to colorB above the separation line
			int stepAR = 1000 * (Br - Ar) / sepLow;
			int stepAG = 1000 * (Bg - Ag) / sepLow;
			int stepAB = 1000 * (Bb - Ab) / sepLow;
			// Fixed point scaled by 1000: with a red channel of 0 and 255 over 60 rows, the step
			// is 4250, and the last row reaches 4250 * 60 / 1000 = 255.
			for (int i = separation - space - sepLow; i <= separation - space
					- sepLow + sepLow; i++)
			{
				g.setColor(stepAR * (i - (separation - space - sepLow)) / 1000
						+ Ar, stepAG * (i - (separation - space - sepLow))
						/ 1000 + Ag, stepAB
						* (i - (separation - space - sepLow)) / 1000 + Ab);
				g.drawLine(0, i, width, i);
			}
			// gradient from colorB back to colorA below the separation line
			stepAR = 1000 * (-Br + Ar) / sepHigh;
			stepAG = 1000 * (-Bg + Ag) / sepHigh;
			stepAB = 1000 * (-Bb + Ab) / sepHigh;
			// Starts at colorB on the first row below the line and returns to colorA after sepHigh
			// rows.
			for (int i = separation + space; i <= separation + space + sepHigh; i++)
			{
				g
						.setColor(stepAR * (i - (separation + space)) / 1000
								+ Br, stepAG * (i - (separation + space)) / 1000
								+ Bg, stepAB * (i - (separation + space)) / 1000
								+ Bb);
				g.drawLine(0, i, width, i);
			}
			// Slots are drawn in index order, so a later slot covers an earlier one where they
			// overlap. Each cover is centred vertically and inside its slot: spacing 80 and width
			// 60 put slot 2 at x = 90 plus scrollOffset.
			for (int i = 0; i < covers.length; i++) {
				if (covers[i] != null) {
					bufferGraphics.drawImage(covers[i], -spacing + (i * spacing)
							+ (spacing - covers[i].getWidth()) / 2
							+ scrollOffset, (this.height - covers[i].getHeight())
							/ 2, 0);
				}
			}
			if (buffer != null) {
				graphics.drawImage(buffer, x + parentX, y + parentY,
						0);
			}
		}
	}

	
	/**
	 * A CacheEntry loads its image only when it has none; any other entry is cast to Image.
	 */
	private void setCoverImage(Object cover, int index) {
		if (cover instanceof CacheEntry) {
			CacheEntry c = (CacheEntry) cover;
			if (c.getImage() == null) {
				c.load();
			}
			covers[index] = c.getImage();

		} else {
			covers[index] = (Image) cover;
		}
	}

	/**
	 * Only CacheEntry images are dropped, so they load again when next shown; plain Image entries
	 * are kept.
	 */
	private static void clearCover(Object cover) {
		if (cover instanceof CacheEntry) {
			((CacheEntry) cover).setImage((Image) null);
			Log.info("set NULL :" + (CacheEntry) cover);
		}
	}

}
