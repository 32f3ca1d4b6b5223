/*
 * Runs the application's frame loop on its own thread. The key and pointer callbacks only store
 * the latest event in AppState fields and set pending flags. Once per frame, run() copies those
 * values, passes them to the screen on top of AppState.screenStack, updates that screen, moves any
 * screen rotation forward, then repaints and sleeps out the rest of frameIntervalMs. paint() draws
 * either the rotated snapshot or the top screen, placed over the one beneath it when the top
 * screen is not opaque. start() launches the loop, and after requestStop the loop ends and run()
 * stops music and downloads, flushes or deletes stored data and destroys the app.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable
{
	/**
	 * Target frame length: at 50 ms the loop aims at about 20 frames per second, and it sleeps
	 * only when a frame finishes early.
	 */
	public static long frameIntervalMs = 50L;

	/**
	 * Time of the last backlight check in run(); starting at 0 makes the first check happen on the
	 * first frame.
	 */
	private long lastLightCheck;
	/**
	 * Volatile so that the loop thread sees a stop requested from another thread.
	 */
	private static volatile boolean stopRequested = false;
	/**
	 * Per-frame copies of the AppState input fields, taken at the top of each loop pass so that
	 * one frame works on one consistent set of values even if a callback changes AppState
	 * meanwhile.
	 */
	private static boolean keyPressedFlag;
	private static boolean keyReleasedFlag;
	private static boolean keyRepeatedFlag;
	private static boolean pointerPressedFlag;
	private static boolean pointerDraggedFlag;
	private static boolean pointerReleasedFlag;
	private static int keyCode;
	private static int gameAction;
	private static int pressX;
	private static int pressY;
	private static int dragX;
	private static int dragY;
	private static int releaseX;
	private static int releaseY;

	public MainCanvas()
	{
	  setFullScreenMode(true);
	}

	/**
	 * keyRepeatPending stays true until keyReleased clears it, so run() sends onKeyRepeated again
	 * on every frame while the key is held.
	 */
	protected final void keyRepeated(int keyCodeVal){
		  AppState.lastKeyCode = keyCodeVal;
		  AppState.lastGameAction = getGameAction(keyCodeVal);
		  AppState.keyRepeatPending = true;
	  }

	/**
	 * Clearing keyRepeatPending stops the repeats; run() only clears keyReleasePending and does
	 * not pass the release on to the screen.
	 */
	protected final void keyReleased(int releasedKeyCode){
		  AppState.lastKeyCode = releasedKeyCode;
		  AppState.lastGameAction = getGameAction(releasedKeyCode);
		  AppState.keyRepeatPending = false;
		  AppState.keyReleasePending = true;
	  }

	/**
	 * keyPressPending doubles as the key-pressed flag that run() reads.
	 */
	protected final void keyPressed(int pressedKeyCode){
		 AppState.lastKeyCode = pressedKeyCode;
		 AppState.lastGameAction = getGameAction(pressedKeyCode);
		 // A release that run() has not yet seen is dropped, so the press is the newest key event.
		 AppState.keyReleasePending = false;
		 AppState.keyPressPending = true;
	 }

	/**
	 * Each drag overwrites dragX/dragY; run() compares the latest position with the press point to
	 * pick one direction.
	 */
	protected final void pointerDragged(int dragXPos, int dragYPos){
		   AppState.dragX = dragXPos;
		   AppState.dragY = dragYPos;
		   AppState.pointerDragPending = true;
	   }

	protected final void pointerPressed(int pressXPos, int pressYPos){
		   AppState.pressX = pressXPos;
		   AppState.pressY = pressYPos;
		   // A new press cancels any drag or release left from the previous gesture, so run()
		   // treats it as a fresh gesture.
		   AppState.pointerDragPending = false;
		   AppState.pointerReleasePending = false;
		   AppState.pointerPressPending = true;
	   }

	protected final void pointerReleased(int releaseXPos, int releaseYPos){
		   AppState.releaseX = releaseXPos;
		   AppState.releaseY = releaseYPos;
		   AppState.pointerReleasePending = true;
	   }

	/**
	 * While a rotation is in progress, only the rotated image is drawn, centred on black.
	 */
	protected final void paint(Graphics currentGraphics){
		   // The rotation branch does not use selectedRoot; only normal drawing needs a non-empty
		   // stack.
		   BaseContainer selectedRoot = AppState.screenStack.peek();
		   int rootItemCount;
		   BaseContainer previousRoot;
		   if(AppState.rotationActive){
			   currentGraphics.setColor(0);
			   currentGraphics.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
			   if(AppState.rotatedImage != null){
				   currentGraphics.drawImage(AppState.rotatedImage, AppState.screenWidth/2, AppState.screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
				 }
			 }else{
				 if(selectedRoot == null) {
					return;
				 }

				// a non-opaque screen is drawn over the one below it, dimmed by a translucent overlay
				if(!selectedRoot.isOpaque() && (rootItemCount = AppState.screenStack.size()) >= 2){
						// The screen directly below the top sits at index size-2, so with three
						// screens it is index 1.
						previousRoot = AppState.screenStack.get(rootItemCount - 2);
						if(previousRoot != null){
								previousRoot.draw(currentGraphics);
							  }
					ImageUtils.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight, 1996488704, currentGraphics);
				 }
			 selectedRoot.draw(currentGraphics);
			 }
	  }

	public final void run(){
		Controller gameState;
		long currentTimeMs = 0L;
		long startTimeMs = 0L;
		long frameTimeMs = 0L;
		FadeScreen fadeScreen;
		BaseContainer selectedRoot;
			      // The splash screen and the file browser are created before the loop, so the
			      // first frame already has a screen to show.
			      gameState = AppState.controller;
				  Resources.logo = Resources.loadImage("logo.png");
		    	  fadeScreen = new FadeScreen();
				  gameState.splashScreen = fadeScreen;
                  AppState.screenStack.push(gameState.splashScreen);
				  AppState.fileBrowser = new FilePicker();
	    while(!stopRequested){
		        startTimeMs = System.currentTimeMillis();
                keyPressedFlag = AppState.keyPressPending;
				keyReleasedFlag = AppState.keyReleasePending;
				keyRepeatedFlag = AppState.keyRepeatPending;
				keyCode = AppState.lastKeyCode;
				gameAction = AppState.lastGameAction;
				pointerPressedFlag = AppState.pointerPressPending;
				pointerDraggedFlag = AppState.pointerDragPending;
				pointerReleasedFlag = AppState.pointerReleasePending;
				pressX = AppState.pressX;
				pressY = AppState.pressY;
				dragX = AppState.dragX;
				dragY = AppState.dragY;
				releaseX = AppState.releaseX;
				releaseY = AppState.releaseY;
				// When the stack is empty, nothing is passed on or updated, but repaint and the
				// frame sleep still run.
				if((selectedRoot = AppState.screenStack.peek()) != null){
					// A repeat takes precedence over a press, and both clear keyPressPending.
					if(keyRepeatedFlag){
						if(!AppState.rotationActive){
						   selectedRoot.onKeyRepeated(keyCode, gameAction);
							}
							// keyPressPending is cleared even during a rotation, so presses made
							// then are dropped rather than delivered later.
							AppState.keyPressPending = false;
					}else if(keyPressedFlag){
						if(!AppState.rotationActive){
						   selectedRoot.onKeyPressed(keyCode, gameAction);
						}
						AppState.keyPressPending = false;
					    }
					if(keyReleasedFlag){
						AppState.keyReleasePending = false;
						}
					// pointerDragPending stays set until a release arrives, so onPointerDragged is
					// sent again on every frame with the same press point while the finger stays
					// down.
					if(pointerDraggedFlag){
						int deltaX = Math.abs(dragX - pressX);
						int deltaY = Math.abs(dragY - pressY);
						// drag direction: 0 = up, 1 = down, 2 = left, 3 = right
						int dragDirection = 0;
						// The larger axis wins, and a tie goes to the vertical axis; with a press
						// at (10,10), a drag to (40,20) gives deltaX 30 > deltaY 10, so 3, while a
						// drag to (12,5) gives deltaY 5 >= deltaX 2 with dragY smaller, so 0.
						if(deltaX > deltaY){
							 if(dragX > pressX){
								 dragDirection = 3;
								 }else {
								 dragDirection = 2;
							     }
							 }else if(dragY > pressY){
							 dragDirection = 1;
							 }
							 if(!AppState.rotationActive){
							   // Only a gesture that starts inside the screen's bounds is passed
							   // on, with the press point made relative to the screen's origin.
							   if(selectedRoot.getBounds().contains(pressX, pressY)){
								    selectedRoot.onPointerDragged(pressX - selectedRoot.getX(), pressY - selectedRoot.getY(), dragDirection);
							}
						}
						// A drag uses up the press, so a press that is pending in the same frame
						// as a drag never reaches onPointerPressed.
						AppState.pointerPressPending = false;
					}else if(pointerPressedFlag){
						if(!AppState.rotationActive){
							if(selectedRoot.getBounds().contains(pressX, pressY)){
							    selectedRoot.onPointerPressed(pressX - selectedRoot.getX(), pressY - selectedRoot.getY());
								}
						  }
						AppState.pointerPressPending = false;
						}
					if(pointerReleasedFlag){
						// A release counts as the end of a tap only when no drag was seen; the hit
						// test uses the press point, while the coordinates passed on are those of
						// the release.
						if(!pointerDraggedFlag){
							if(!AppState.rotationActive){
								if(selectedRoot.getBounds().contains(pressX, pressY)){
									selectedRoot.onPointerReleased(releaseX - selectedRoot.getX(), releaseY - selectedRoot.getY());
									}
							  }
							}
						AppState.pointerDragPending = false;
						AppState.pointerReleasePending = false;
						}
					selectedRoot.update();
					// The angle moves 30 degrees per frame, toward 0 in landscape and toward 180
					// otherwise, and at exactly 90 the current screen is redrawn into
					// AppState.backGraphics; from 0 in portrait this gives 30, 60, 90 (redraw),
					// 120, 150, 180, and then the rotation ends.
					if(AppState.rotationActive){
						if(AppState.landscape){
							AppState.rotationAngle -= 30;
						}else{
                        AppState.rotationAngle += 30;
						}
						if(AppState.rotationAngle == 90) {
							selectedRoot.draw(AppState.backGraphics);
						}
						if(AppState.landscape){
						 // The clamp catches a start angle that is not a multiple of 30; the last
						 // frame is still rotated below, at the clamped angle.
						 if(AppState.rotationAngle < 0){
								AppState.rotationAngle = 0;
								AppState.rotationActive = false;
							  }
						 }else{
						  if(AppState.rotationAngle > 180){
								AppState.rotationAngle = 180;
								AppState.rotationActive = false;
							  }
						}
					 AppState.rotatedImage = ImageUtils.rotateImage(AppState.backBuffer, AppState.rotationAngle);
					 }
				  }

				repaint();
                serviceRepaints();
				// Only the rest of the interval is slept: a 20 ms frame with a 50 ms interval
				// sleeps 30 ms, and a frame longer than the interval is followed at once by the
				// next.
				if((frameTimeMs = System.currentTimeMillis()) -
					startTimeMs < frameIntervalMs){
					long sleepTime = frameIntervalMs - frameTimeMs + startTimeMs;
					try
					{
						Thread.sleep(sleepTime);
                    } catch (InterruptedException e){
						// An interrupt only ends this sleep early; the loop keeps running.
						e.printStackTrace();
                                       }
				 }

			// At most every 5 s, the lights are set to 100 only while backlightOn and
			// musicPlayer.playing are both true.
			if((currentTimeMs = System.currentTimeMillis()) - lastLightCheck > 5000L) {
					if(AppState.backlightOn) {
						if (AppState.musicPlayer.playing) {
                        DeviceControl.setLights(0, 100);
				    }
                   }
				lastLightCheck = System.currentTimeMillis();
			  }
			}
        // Shutdown runs on the loop thread once stopRequested is seen: music and downloads stop
        // first, then stored data is either all deleted (and clearDataOnExit reset) or the song
        // and settings stores are flushed, and AppState.main.destroyApp(false) comes last.
        AppState.musicPlayer.stop();
		AppState.constants.load();
		AppState.downloadManager.stopAndSave();
		if(AppState.clearDataOnExit){
			RecordDatabase.deleteAll();
            AppState.clearDataOnExit = false;
        }else {
		    AppState.songStore.flush();
		    AppState.settingsStore.flush();
		}
		AppState.main.destroyApp(false);
	}

	public final void start(){
	   // Each call starts another thread running run(), so a second call would run two loops over
	   // the same shared state.
	   new Thread(this).start();
	   }

	public static void requestStop(boolean stop){
		// run() checks this flag at the top of each pass and then begins the shutdown sequence.
		stopRequested = true;
	}
}
