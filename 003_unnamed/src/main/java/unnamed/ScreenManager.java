/*
 * Keeps a single full-screen Canvas that decides which menu or popup is shown, routes key events
 * to it and drives all drawing. setScreenWithTransition makes a menu or popup current, records
 * popups in six indexed slots, and may start a slide or rising animation. paint then draws, in
 * order, the transition or the menu with its popups (or only the current screen), the queued
 * sprite frames that are due, any overlay and the corners. Repaints are requested by setting
 * pending flags and calling repaint. paint schedules DelayTask objects on a Timer for its next
 * deadline, measured in milliseconds since the first frame after the last screen change. Most
 * public methods are synchronized on the instance, so key handling, scheduling and painting do not
 * interleave.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.Main;

public final class ScreenManager extends Canvas {
	Screen currentScreen;
	private MenuScreen currentMenu;
	private MenuScreen previousMenu;
	/**
	 * When true, every paint takes the menu branch, as if requestMenuRepaint had been called.
	 */
	public static boolean fullRepaint = true;

	private Displayable displayable;
	/**
	 * Set when this class itself changes the current Displayable, so the next showNotify or
	 * hideNotify is swallowed instead of pausing or resuming.
	 */
	private boolean ignoreNextNotify;

	private boolean paused;
	/**
	 * Read once from device settings, default true; when true, pausing and resuming leave
	 * AudioControl alone.
	 */
	private static boolean idleIgnoresPauseState = Device.getBoolean("idleIgnoresPauseState", true);
	private static ScreenManager instance;
	/**
	 * Popups by slot index; the highest non-null slot is the top popup, and showing a popup clears
	 * every slot at or above its own.
	 */
	private PopupScreen[] popupSlots = new PopupScreen[6];
	/**
	 * paint picks what to redraw from these three flags and clears all of them before it returns.
	 */
	private boolean redrawScreenPending;
	private boolean redrawMenuPending;
	private boolean redrawAllPending;
	/**
	 * False only while paintScreen draws a screen that is not on top; queueDraw refuses requests
	 * then.
	 */
	private boolean inScreenPaint = true;
	private boolean overlayActive;
	private Overlay activeOverlay;

	/**
	 * heldKey is the one tracked key code, 0 when none; keyRepeated acts only on that key and only
	 * 500 ms after its press.
	 */
	private int heldKey = 0;
	private long heldKeyTime = 0;
	private long eventTime = 0;
	private long keyPressTime = 0;
	private long keyReleaseTime;
	/**
	 * Gap in ms between the previous key release and this press, set in keyPressed.
	 */
	long keyHoldDuration;
	int frameDelay = 20;

	/**
	 * Slides animate only toward a MenuScreen, and TRANSITION_POPUP only toward a PopupScreen.
	 */
	private static final int TRANSITION_NONE = 0;
	private static final int TRANSITION_SLIDE_LEFT = 1;
	private static final int TRANSITION_SLIDE_RIGHT = 2;
	private static final int TRANSITION_SLIDE_DOWN = 3;
	private static final int TRANSITION_SLIDE_UP = 4;
	private static final int TRANSITION_POPUP = 5;

	private static int SLIDE_DURATION_MS = 500;
	private static int POPUP_DURATION_MS = 250;
	private static int POPUP_DELAY_MS = 50;

	/**
	 * When set, slides draw the outgoing menu from one cached screen-sized image instead of
	 * repainting it each frame.
	 */
	private static boolean USE_OFFSCREEN_IMAGE = true;
	private boolean transitioning;
	/**
	 * Pixels moved so far; the animation ends once this reaches the full distance.
	 */
	private int transitionOffset;
	private int transitionFrame;
	private int transitionType;
	private Image offscreenImage;
	private Screen transitionFrom;
	private Screen transitionTo;
	private boolean transitionPushed;

	private Timer timer;
	/**
	 * One pending task per id: 0 for screen deadlines, 1 for queued sprite draws, 2 for the
	 * CarousellTime delay after an overlay key.
	 */
	protected DelayTask[] timerTasks = new DelayTask[3];
	/**
	 * startTime is the paint time of frame 0 after a screen change; elapsedTime is ms since then
	 * and is the clock for all deadlines and queued draws.
	 */
	private long startTime;
	private long paintTime;
	private int frameCount;
	private int elapsedTime;
	/**
	 * Deadlines on the elapsedTime clock; Integer.MAX_VALUE means none.
	 */
	private int nextScreenDeadline = Integer.MAX_VALUE;
	private int nextDrawDeadline = Integer.MAX_VALUE;
	/**
	 * ItemRange requests waiting for their dueTime; dueDraws is scratch space filled and emptied
	 * within one paint.
	 */
	private Vector pendingDraws = new Vector();
	private Vector dueDraws = new Vector();

	/**
	 * Set by sizeChanged in small-screen mode; presses and repeats are then ignored, and paint
	 * blacks out the stored area and draws the preview.
	 */
	private boolean smallScreen;
	private int smallScreenWidth;
	private int smallScreenHeight;
	private PreviewPanel preview;

	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
			System.currentTimeMillis();
		}
		return instance;
	}

	/**
	 * Resumes only from a pause and only when a screen exists, then forces a menu and popup
	 * redraw.
	 */
	public final synchronized void showNotify() {

		if (!ignoreNextNotify) {
			if (paused) {
				if (currentScreen != null) {
					paused = false;
					requestMenuRepaint();
					if (!idleIgnoresPauseState)
						AudioControl.resume();
				}
			}
		}
		else {
			// A notify caused by setDisplayable or enterFullScreen is consumed once, without
			// pausing or resuming.
			ignoreNextNotify = false;
		}
	}

	public final synchronized void hideNotify() {

		if (!ignoreNextNotify) {
			pause();
		}
		else {
			ignoreNextNotify = false;
		}
	}

	/**
	 * Pauses only once and only with a screen present, so repeated hideNotify calls do nothing
	 * more.
	 */
	private void pause() {

		if (!paused) {
			if (currentScreen != null) {
				paused = true;
				if (!idleIgnoresPauseState)
					AudioControl.pause();
			}
		}
	}

	/**
	 * Setting the same Displayable again does nothing; a real switch arms ignoreNextNotify so the
	 * resulting hide or show callback does not pause or resume.
	 */
	public final synchronized void setDisplayable(Displayable d) {
		if (displayable != d) {
			displayable = d;
			ignoreNextNotify = true;
			Display.getDisplay(Main.instance).setCurrent(d);
		}
	}

	/**
	 * Not once the application let it go (setDisplayable(null)).
	 */
	public final boolean isShown() {
		return displayable != null && super.isShown();
	}

	/**
	 * Does nothing when this canvas already is the displayable, so setScreen can call it on every
	 * switch.
	 */
	public final synchronized void enterFullScreen() {
		if (displayable != this) {
			displayable = this;
			ignoreNextNotify = true;

			Display.getDisplay(Main.instance).setCurrent(this);

			setFullScreenMode(true);

			requestMenuRepaint();
		}
	}

	public final synchronized void resetHeldKey() {
		heldKey = 0;
	}

	/**
	 * Always clears the held key, even during a transition, so a later press is accepted; the
	 * screen hears the release only outside transitions.
	 */
	public final synchronized void keyReleased(int keyCode) {
		int lastHeldKey = heldKey;
		heldKey = 0;
		keyReleaseTime = System.currentTimeMillis();
		if (currentScreen != null && !transitioning) {
			currentScreen.handleKeyRelease(Bootstrap.keyToAction(keyCode));
		}
	}

	/**
	 * Offers a press to the current screen's attachment, then the screen, then the menu's key
	 * handler, then the overlay, stopping at the first that consumes it.
	 */
	public final synchronized void keyPressed(int keyCode) {

		eventTime = System.currentTimeMillis();

		// Only one key is tracked at a time
		if (heldKey > 0) {
			return;
		}

		// The press time also starts the 500 ms repeat delay that keyRepeated checks.
		heldKey = keyCode;
		heldKeyTime = eventTime;

		keyPressTime = System.currentTimeMillis();
		keyHoldDuration = keyPressTime - keyReleaseTime;

		// In small-screen mode the press is recorded, but nothing handles it.
		if (smallScreen) {
			return;
		}

		AudioControl.onKeyActivity();

		int gameAction = Bootstrap.keyToAction(keyCode);

		// Action 10 is handled as action 6 by every receiver below.
		if (gameAction == 10) {
			gameAction = 6;
		}

		// The attached component gets the key first, then the screen itself
		if (currentScreen != null && !transitioning) {
			if (currentScreen.attachment != null && currentScreen.attachment.handleKeyPress(gameAction)
					? true : currentScreen.handleKeyPress(gameAction)) {
				// A consumed key hides an active overlay, which itself requests a menu redraw;
				// otherwise only the screen is redrawn.
				if (overlayActive) {
					hideOverlay();
				}
				else {
					requestScreenRepaint();
				}
				return;
			}
		}

		if (currentMenu != null) {
			KeyHandler handler = currentMenu.getKeyHandler();
			if (handler != null && handler.handleKeyPress(gameAction)) {
				return;
			}
		}

		// This is the shown overlay if there is one, else the current menu's.
		Overlay overlay = getActiveOverlay();
		if (overlay != null && overlay.isAvailable()) {

			// Actions 4 and 5 always dismiss the overlay, whether or not it is shown.
			if (gameAction == 4 || gameAction == 5) {
				Log.print("Before hideOverlay()", 16);
				hideOverlay();
				return;
			}

			if (!overlayActive) {
				overlay.setActive(true);
			}

			// Only actions 2 and 3 reach the overlay, and only while Engine is not busy; other
			// actions just mark it active.
			if (!Engine.getInstance().isBusy() && (gameAction == 2 || gameAction == 3)) {
				// No repaint when an already shown overlay ignores the key
				boolean ignored = !overlay.handleKeyPress(gameAction) && overlayActive;

				// The first use places the overlay at full width, 3 pixels above
				// Layout.contentBottom; e.g. contentBottom 300 and height 40 put its top at 257.
				if (!overlayActive) {
					overlayActive = true;
					activeOverlay = overlay;
					overlay.setWidth(Constants.screenWidth);
					overlay.setPosition(0, Layout.contentBottom - overlay.getHeight() - 3);
					overlay.layout();
				}

				if (!ignored) {
					requestMenuRepaint();
					// Task 2 fires after CarousellTime ms, 2000 by default; each new key restarts
					// it, because scheduleDraw cancels the earlier task.
					scheduleDraw(2, Device.getInt("CarousellTime", 2000), true);
				}
			}
		}
	}

	public static void flashBacklight(int duration) {
		Display.getDisplay(Main.instance).flashBacklight(duration);
	}

	/**
	 * E.g. a key pressed at 1000 has its repeats ignored until 1500. Unlike keyPressed, action 10
	 * is not remapped, and neither the menu handler nor the overlay sees repeats.
	 */
	public final synchronized void keyRepeated(int keyCode) {

		eventTime = System.currentTimeMillis();

		if (keyCode != heldKey) {
			return;
		}

		if (eventTime - heldKeyTime < 500) {
			return;
		}

		if (smallScreen) {
			return;
		}

		AudioControl.onKeyActivity();

		if (currentScreen != null && !transitioning) {

			int gameAction = Bootstrap.keyToAction(keyCode);
			if (currentScreen.attachment != null && currentScreen.attachment.handleKeyRepeat(gameAction)
					? true : currentScreen.handleKeyRepeat(gameAction)) {
				requestScreenRepaint();
			}
		}
	}

	public final Screen getCurrentScreen() {
		return currentScreen;
	}

	public final MenuScreen getCurrentMenu() {
		return currentMenu;
	}

	public final MenuScreen getPreviousMenu() {
		return previousMenu;
	}

	public final synchronized void setScreen(Screen screen) {
		setScreenWithTransition(screen, TRANSITION_NONE);
	}

	/**
	 * Animates only when a screen is already shown and the kind fits the target type; otherwise
	 * the switch is immediate. screen must be a MenuScreen or PopupScreen, since any other type
	 * fails the PopupScreen cast.
	 */
	public final synchronized void setScreenWithTransition(Screen screen, int transType) {

		boolean transit = false;

		if (transType != TRANSITION_NONE && currentScreen != null) {
			switch (transType) {
				case TRANSITION_SLIDE_LEFT:
				case TRANSITION_SLIDE_RIGHT:
				case TRANSITION_SLIDE_DOWN:
				case TRANSITION_SLIDE_UP:
					transit = (screen instanceof MenuScreen);
					break;
				case TRANSITION_POPUP:
					transit = (screen instanceof PopupScreen);
					break;
			}
		}

		if (transit) {
			// The outgoing menu is cached here, before currentScreen and currentMenu change.
			startTransition(transType, currentScreen, screen);
		}

		Screen oldScreen = currentScreen;
		currentScreen = screen;

		boolean pushScreen = false;

		// Reaching a different menu counts as a push and keeps the old one as previousMenu;
		// reshowing the same menu does not.
		if (screen instanceof MenuScreen) {
			if (screen != currentMenu) {
				previousMenu = currentMenu;
				pushScreen = true;
			}
			currentMenu = (MenuScreen) screen;
		}

		// The last argument is 1 for an animated switch and 0 otherwise; endTransition later
		// passes 2 and hideOverlay passes 3.
		if (oldScreen != null) {
			oldScreen.onHide(screen, pushScreen, transit ? 1 : 0);
		}

		if (screen instanceof MenuScreen) {
			for (int i = 0; i < popupSlots.length; i++) {
				popupSlots[i] = null;
			}
		}
		else {
			PopupScreen popup = (PopupScreen) screen;
			int slot = popup.getSlot();

			// A popup clears its own slot and every slot above it; slots 0, 4 and 5 also clear
			// slots 2 and 3. E.g. a popup for slot 4, with slots 1 and 3 filled, leaves slots 1
			// and 4.
			for (int i = slot; i < popupSlots.length; i++) {
				popupSlots[i] = null;
			}

			if (slot == 0 || slot == 4 || slot == 5) {
				clearMenuPopupSlots();
			}

			popupSlots[slot] = popup;
		}

		if (screen.controller != null) {
			screen.controller.reset();
		}

		screen.onShow(oldScreen, pushScreen, transit ? 1 : 0);

		if (transit)
			beginTransition(pushScreen);

		// A zero frameCount makes the next paint restart the clock at elapsedTime 0, which the
		// animation timing relies on.
		frameCount = 0;

		// Queued sprite draws and both paint timers are dropped, because they were timed on the
		// old clock.
		cancelTimerTask(1);
		redrawAllPending = false;
		nextDrawDeadline = Integer.MAX_VALUE;
		pendingDraws.removeAllElements();

		cancelTimerTask(0);

		enterFullScreen();
		requestMenuRepaint();
	}


	public final void reshowCurrentMenu() {
		setScreen(currentMenu);
	}

	/**
	 * Reshows the highest remaining popup, or the menu, without animation; nothing is shown anew
	 * when both are absent.
	 */
	public final void clearPopupSlot(int slot) {
		popupSlots[slot] = null;
		showTopScreen();
	}

	/**
	 * Drops slots 2 and 3 and reshows whatever is then on top.
	 */
	public final void refreshPopups() {
		clearMenuPopupSlots();
		showTopScreen();
	}

	/**
	 * Shows the popup in the given slot, rising from below.
	 */
	public final void pushScreen(PopupScreen popup, int slot) {
		// The slot must be set first, because setScreenWithTransition reads it to store the popup
		// and clear slots.
		popup.setSlot(slot);
		setScreenWithTransition(popup, TRANSITION_POPUP);
	}

	/**
	 * Takes the top popup away.
	 */
	public final void popScreen() {
		PopupScreen top = getTopPopup();
		if (top != null) {
			clearPopupSlot(top.getSlot());
		}
	}

	/**
	 * Drops every popup and the menus, leaving nothing shown.
	 */
	public final synchronized void reset() {
		for (int i = 0; i < popupSlots.length; i++) {
			popupSlots[i] = null;
		}
		currentScreen = null;
		currentMenu = null;
		previousMenu = null;
		requestMenuRepaint();
	}

	/**
	 * Each request only sets a flag; the next paint decides which layers to draw.
	 */
	public final synchronized void requestScreenRepaint() {
		redrawScreenPending = true;
		repaint();
	}

	public final synchronized void requestMenuRepaint() {
		redrawMenuPending = true;
		repaint();
	}

	/**
	 * When this is the only flag set, paint skips the screens and draws just the due queued
	 * sprites; the menu and screen branches clear it, so due sprites are dropped in those paints.
	 */
	public final synchronized void requestFullRepaint() {
		redrawAllPending = true;
		repaint();
	}

	public final synchronized void paint(Graphics g) {

		paintTime = System.currentTimeMillis();

		// The first frame after a screen change starts the clock at 0.
		if (frameCount == 0) {
			startTime = paintTime;
			elapsedTime = 0;
		}
		else {
			elapsedTime = (int) (paintTime - startTime);
		}

		frameCount++;

		if (fullRepaint) {
			redrawMenuPending = true;
		}

		// Deadlines are rebuilt each frame: setScreenDeadline fills nextScreenDeadline during
		// painting, and the pending draws fill nextDrawDeadline below.
		nextScreenDeadline = Integer.MAX_VALUE;
		nextDrawDeadline = Integer.MAX_VALUE;

		// Collect the queued draws that are due by now
		dueDraws.removeAllElements();

		// Walks backward so that removing an element does not skip the next one.
		for (int i = pendingDraws.size() - 1; i >= 0; i--) {
			ItemRange dr = (ItemRange) pendingDraws.elementAt(i);

			if (dr.dueTime <= elapsedTime) {

				pendingDraws.removeElementAt(i);

				// A due request is always removed, but it is drawn only in a paint where
				// redrawAllPending survives; otherwise it is discarded.
				if (redrawAllPending) {
					dueDraws.addElement(dr);

					Sprite d = dr.item;
					// The sprite learns the frame it is about to draw; pendingFrame goes back to 0
					// after the draw pass.
					d.pendingFrame = dr.frame;
				}
			}
		}

		// Earliest deadline among the draws still waiting
		final int countAfter = pendingDraws.size();
		for (int i = 0; i < countAfter; i++) {
			ItemRange dr = (ItemRange) pendingDraws.elementAt(i);

			if (dr.dueTime < nextDrawDeadline) {
				nextDrawDeadline = dr.dueTime;
			}
		}

		if (transitioning) {
			paintTransition(g);
		}
		else if (redrawMenuPending || (!redrawAllPending && !redrawScreenPending)) {
			if (currentMenu != null) {
				paintScreen(g, currentMenu, currentMenu == getTopScreenOrMenu());
			}

			Screen topScreen = getTopPopup();
			// Popups are drawn from the lowest slot up, and only the top one gets the shaded
			// background beneath it.
			for (int i = 0; i < popupSlots.length; i++) {
				if (popupSlots[i] != null) {

					if (popupSlots[i] == topScreen) {
						Painter.shadeBackground(g);
					}
					paintScreen(g, popupSlots[i], popupSlots[i] == topScreen);
				}
			}

			redrawAllPending = false;
		}
		else if (redrawScreenPending) {

			// Only the current screen is redrawn, over the previous frame's content.
			if (currentScreen != null) {
				paintScreen(g, currentScreen, currentScreen == getTopScreenOrMenu());
			}

			redrawAllPending = false;
		}

		for (int i = 0, count = dueDraws.size(); i < count; i++) {
			ItemRange dr = (ItemRange) dueDraws.elementAt(i);

			Sprite d = dr.item;
			if (redrawAllPending) {
				// Clip to every parent before drawing the item
				ScreenManager.clipToScreen(g);
				Sprite intersectItem = d.getParent();
				while (intersectItem != null) {
					g.clipRect(intersectItem.x, intersectItem.y,
							intersectItem.getWidth(),
							intersectItem.getHeight());
					intersectItem = intersectItem.getParent();
				}
				d.paintFrame(g, dr.frame);
			}

			d.pendingFrame = 0;
		}
		dueDraws.removeAllElements();

		redrawMenuPending = false;
		redrawScreenPending = false;
		redrawAllPending = false;

		// The overlay is drawn after the screens and sprites, so it stays on top.
		if (overlayActive) {
			ScreenManager.clipToScreen(g);
			getActiveOverlay().paint(g);
		}

		ScreenManager.clipToScreen(g);
		g.setColor(0);
		Painter.drawCorner(g, 0, 0, Constants.cornerTopLeft);
		Painter.drawCorner(g, Constants.screenWidth - Constants.cornerSize, 0, Constants.cornerTopRight);
		Painter.drawCorner(g,
				0,
				Constants.screenHeight - Constants.cornerSize,
				Constants.cornerBottomLeft);
		Painter.drawCorner(g,
				Constants.screenWidth - Constants.cornerSize,
				Constants.screenHeight - Constants.cornerSize,
				Constants.cornerBottomRight);

		// Deadlines become delays from now, rounded up to 50 ms; e.g. deadline 130 at tNow 95
		// gives 35, rounded to 50, and the deadline becomes 145.
		int tNow = (int) (System.currentTimeMillis() - startTime);

		int screenMs = Integer.MAX_VALUE;
		int drawMs = Integer.MAX_VALUE;
		boolean scheduledSomething = false;

		if (nextScreenDeadline != Integer.MAX_VALUE) {
			screenMs = Math.max(0, nextScreenDeadline - tNow);
			screenMs = roundUpTo50(screenMs);
			nextScreenDeadline = tNow + screenMs;
			scheduledSomething = true;
		}

		if (nextDrawDeadline != Integer.MAX_VALUE) {
			drawMs = Math.max(0, nextDrawDeadline - tNow);
			drawMs = roundUpTo50(drawMs);
			nextDrawDeadline = tNow + drawMs;
			scheduledSomething = true;
		}

		// Only the nearer kind is scheduled: task 0 when the screen deadline is earlier or tied,
		// task 1 otherwise; the other id's earlier task is left as it was.
		if (scheduledSomething) {
			if (screenMs == drawMs) {
				scheduleDraw(0, screenMs, true);
			}
			else if (screenMs != Integer.MAX_VALUE
					&& screenMs < drawMs) {
				scheduleDraw(0, screenMs, true);
			}
			else if (drawMs != Integer.MAX_VALUE) {
				scheduleDraw(1, drawMs, true);
			}
		}
		// Small-screen mode paints black over the stored area, then the preview, on top of the
		// normal frame.
		if (this.smallScreen) {
			g.setClip(0, 0, smallScreenWidth,
					smallScreenHeight);
			g.setColor(0);
			g.fillRect(0, 0, smallScreenWidth,
					smallScreenHeight);
			if (preview != null) {
				preview.paint(g);
			}

			ScreenManager.clipToScreen(g);
		}
	}

	/**
	 * onTop is kept in inScreenPaint while the screen paints, so queueDraw calls from a screen
	 * below the top are refused; it is reset to true afterwards.
	 */
	private synchronized void paintScreen(Graphics g, Screen screen,
			boolean onTop) {

		inScreenPaint = onTop;

		ScreenManager.clipToScreen(g);

		screen.paint(g);

		// The attachment is drawn for the current screen, or for the outgoing
		// screen of a transition when no offscreen image is used
		if (screen.attachment != null) {
			if (screen.equals(currentScreen)
					|| (transitioning && !USE_OFFSCREEN_IMAGE
					&& screen.equals(transitionFrom))) {
				ScreenManager.clipToScreen(g);
				screen.attachment.mode = screen.attachmentMode;
				screen.attachment.paint(g);
			}
		}

		inScreenPaint = true;
	}

	/**
	 * Resets the clip to the full logical screen size from Constants.
	 */
	public static void clipToScreen(Graphics g) {
		g.setClip(0, 0, Constants.screenWidth,
				Constants.screenHeight);
	}

	/**
	 * Returns x, y, width and height of the current clip, in the order restoreClip expects.
	 */
	public static int[] saveClip(Graphics g) {
		int[] vals = new int[4];
		vals[0] = g.getClipX();
		vals[1] = g.getClipY();
		vals[2] = g.getClipWidth();
		vals[3] = g.getClipHeight();
		return vals;
	}

	public static void restoreClip(Graphics g, int vals[]) {
		g.setClip(vals[0], vals[1], vals[2], vals[3]);
	}

	/**
	 * Popups in slots 0, 4 and 5 clear slots 2 and 3 together, and so does refreshPopups.
	 */
	private void clearMenuPopupSlots() {
		popupSlots[2] = null;
		popupSlots[3] = null;
	}

	private PopupScreen getTopPopup() {
		for (int i = popupSlots.length - 1; i > -1; i--) {
			if (popupSlots[i] != null) {
				return popupSlots[i];
			}
		}
		return null;
	}

	private Screen getTopScreenOrMenu() {
		Screen d = getTopPopup();
		return (d != null) ? d : currentMenu;
	}

	private void showTopScreen() {
		Screen d = getTopScreenOrMenu();
		if (d != null) {
			setScreen(d);
		}
	}

	/**
	 * Stores both screens and, for slides, caches currentMenu before setScreenWithTransition
	 * replaces it; if the image cannot be created, the slide repaints the outgoing screen on every
	 * frame.
	 */
	private synchronized void startTransition(int transType, Screen fromScreen, Screen toScreen) {

		transitionType = transType;
		transitionFrom = fromScreen;
		transitionTo = toScreen;

		// Slides draw the outgoing menu from a cached image
		if (USE_OFFSCREEN_IMAGE && transType != TRANSITION_POPUP) {
			if (offscreenImage == null) {
				try {
					offscreenImage = Image.createImage(Constants.screenWidth,
									Constants.screenHeight);
				}
				catch (Exception e) {

				}
			}

			if (USE_OFFSCREEN_IMAGE && offscreenImage != null) {
				// Drawn with onTop false, so the menu cannot queue sprite draws while it is being
				// cached.
				paintScreen(offscreenImage.getGraphics(), currentMenu, false);
			}
		}
	}

	/**
	 * Runs after onShow; setScreenWithTransition then resets frameCount, so the animation starts
	 * at elapsedTime 0.
	 */
	private synchronized void beginTransition(boolean pushScreen) {
		transitionPushed = pushScreen;
		transitioning = true;
		transitionFrame = 0;
	}

	/**
	 * Progress comes from elapsedTime, not from the frame count, so slow frames jump ahead instead
	 * of slowing the animation.
	 */
	private synchronized void paintTransition(Graphics g) {

		if (transitionType == TRANSITION_POPUP) {

			if (transitionFrame == 0) {
				// The shading is drawn only on the first frame; later frames draw the popup over
				// it without clearing.
				Painter.shadeBackground(g);
			}

			int distance = ((PopupScreen) transitionTo).getHeight();

			transitionOffset = Easing.progress(distance * elapsedTime, POPUP_DURATION_MS);
			if (transitionOffset >= distance) {
				paintScreen(g, transitionTo, true);
				endTransition();
			}
			else {
				// The popup starts distance pixels below its place and rises by transitionOffset;
				// the translation is undone right after.
				g.translate(0, distance - transitionOffset);
				paintScreen(g, transitionTo, false);
				g.translate(0, -(distance - transitionOffset));
			}

			// Asks for the next frame 50 ms later, which keeps the animation running.
			setScreenDeadline(POPUP_DELAY_MS);

		}
		else {

			// dir -1 moves content left or up; x and y select the axis, and exactly one of them is
			// 1.
			int dir = (transitionType == TRANSITION_SLIDE_LEFT
					|| transitionType == TRANSITION_SLIDE_UP) ?
					-1 : 1;
			int x = (transitionType == TRANSITION_SLIDE_LEFT
					|| transitionType == TRANSITION_SLIDE_RIGHT) ?
					1 : 0;
			int y = (transitionType == TRANSITION_SLIDE_DOWN
					|| transitionType == TRANSITION_SLIDE_UP) ?
					1 : 0;

			int distance = (transitionType == TRANSITION_SLIDE_LEFT
					|| transitionType == TRANSITION_SLIDE_RIGHT) ?
					Constants.screenWidth
					: Constants.screenHeight;

			transitionOffset = Easing.progress(distance * elapsedTime, SLIDE_DURATION_MS);
			if (transitionOffset >= distance) {

				paintScreen(g, transitionTo, true);
				endTransition();
			}
			else {

				// E.g. sliding left on a 240-pixel-wide screen at offset 60 draws the old screen
				// at x -60 and the new menu at x 180.
				g.translate(dir * transitionOffset * x, dir * transitionOffset * y);

				if (USE_OFFSCREEN_IMAGE && offscreenImage != null) {
					g.drawImage(offscreenImage, 0, 0, Graphics.TOP
							| Graphics.LEFT);
				}
				else {
					paintScreen(g, transitionFrom, false);
				}

				g.translate(-dir * distance * x, -dir * distance * y);

				paintScreen(g, transitionTo, false);

				// The three translations add up to zero, leaving g untranslated.
				g.translate(-dir * (transitionOffset - distance) * x, -dir * (transitionOffset - distance) * y);
			}

			setScreenDeadline(POPUP_DELAY_MS);
		}

		transitionFrame++;
	}

	/**
	 * Runs inside the final animation frame, after the target has been painted in place, and sends
	 * the hide and show callbacks with kind 2.
	 */
	private synchronized void endTransition() {

		transitioning = false;

		Screen oldFrom = transitionFrom;
		Screen oldTo = transitionTo;
		boolean pushed = transitionPushed;
		// cleared before the callbacks, so a transition they start keeps its screens
		transitionFrom = null;
		transitionTo = null;

		oldFrom.onHide(oldTo, pushed, 2);

		// transitionFrom is already cleared here
		oldTo.onShow(transitionFrom, pushed, 2);
	}

	/**
	 * The shown overlay takes precedence; otherwise the current menu's overlay, which may be null.
	 */
	private Overlay getActiveOverlay() {
		if (overlayActive) {
			return activeOverlay;
		}
		else if (currentMenu != null) {
			return currentMenu.getOverlay();
		}
		else {
			return null;
		}
	}

	/**
	 * Does nothing unless an overlay is shown; afterwards the menu gets onShow with itself as the
	 * previous screen and kind 3.
	 */
	public final synchronized void hideOverlay() {
		if (overlayActive) {
			overlayActive = false;
			activeOverlay.setActive(false);
			activeOverlay = null;
			if (currentMenu != null) {
				currentMenu.onShow(currentMenu, false, 3);
			}
			requestMenuRepaint();
		}
	}

	public final boolean isOverlayShowing() {
		return overlayActive;
	}

	/**
	 * Replaces any task with the same id, so each id has at most one pending task; the Timer is
	 * created on first use. Always returns true.
	 */
	private synchronized boolean scheduleDraw(int taskId, int delay, boolean pendNew) {

		if (timerTasks[taskId] != null) {
			timerTasks[taskId].cancel();
			timerTasks[taskId] = null;
		}

		if (timer == null) {
			timer = new Timer();
		}

		timerTasks[taskId] = new DelayTask(this, taskId);
		timer.schedule(timerTasks[taskId], delay);

		return true;
	}

	private synchronized void cancelTimerTask(int taskId) {
		if (timerTasks[taskId] != null) {
			timerTasks[taskId].cancel();
			timerTasks[taskId] = null;
		}
	}

	public final int getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * Rounds up to a multiple of 50: 120 gives 150, 100 stays 100, 0 stays 0.
	 */
	private static int roundUpTo50(int i) {
		return (i / 50 * 50) + ((i % 50 > 0) ? 50 : 0);
	}

	/**
	 * Called during paint to ask for a frame delay ms later on the current clock; only the
	 * earliest request is kept, and zero or negative delays are ignored.
	 */
	public final synchronized void setScreenDeadline(int delay) {
		if (delay > 0) {
			int newScreenDeadline = elapsedTime + delay;
			if (newScreenDeadline < nextScreenDeadline) {
				nextScreenDeadline = newScreenDeadline;
			}
		}
	}

	/**
	 * Queues frame 1 of the sprite 50 ms ahead.
	 */
	public final synchronized void queueDrawLater(int offset, Sprite d) {
		queueDraw(50, d, 1);
	}

	/**
	 * Returns false when offset is not positive, when called while a non-top screen paints, or
	 * when the same sprite and frame are already queued. E.g. at elapsedTime 400, offset 100 makes
	 * the draw due at 500.
	 */
	public final synchronized boolean queueDraw(int offset, Sprite itemToDraw,
			int frameSeqNum) {

		if (!inScreenPaint || offset <= 0) {
			return false;
		}

		boolean pending = true;
		int targetTime = elapsedTime + offset;
		ItemRange newRequest = new ItemRange(this, itemToDraw, targetTime,
				frameSeqNum);

		// Skip requests already queued for the same item and frame
		for (int i = 0, count = pendingDraws.size(); i < count; i++) {
			ItemRange queued = (ItemRange) pendingDraws.elementAt(i);
			if (queued.item.equals(newRequest.item)
					&& queued.frame == newRequest.frame) {
				pending = false;
				break;
			}
		}

		if (pending) {
			pendingDraws.addElement(newRequest);

			// The draw deadline only moves earlier, and not when a screen deadline comes first.
			if (targetTime <= nextDrawDeadline
					&& targetTime < nextScreenDeadline) {
				nextDrawDeadline = targetTime;
			}
		}
		return pending;
	}

	/**
	 * Removes every queued request for the sprite, whatever its frame, walking backward so
	 * removals skip nothing.
	 */
	public final void cancelDraw(Sprite d) {
		for (int i = pendingDraws.size() - 1; i >= 0; i--) {
			if (((ItemRange) pendingDraws.elementAt(i)).item.equals(d)) {
				pendingDraws.removeElementAt(i);
			}
		}
	}

	/**
	 * Acts only while this canvas is the displayable and Constants.updateScreenWidth reports a
	 * change. Entering or leaving small-screen mode forces a menu redraw, and the size is stored
	 * only on entry.
	 */
	public final synchronized void sizeChanged(int w, int h) {
		final boolean resized = displayable == this
				&& Constants.updateScreenWidth(w);
		if (resized) {
			if (Constants.smallScreenMode) {
				if (!smallScreen) {
					smallScreenWidth = w;
					smallScreenHeight = h;
					this.smallScreen = true;
					this.requestMenuRepaint();
				}
			}
			else if (smallScreen) {
				smallScreen = false;
				this.requestMenuRepaint();
			}
		}
	}
}
