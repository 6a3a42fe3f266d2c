package com.sonyericsson.photomate;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash canvas is the first screen shown when the application starts. It
 * shows the loading progress; the softkeys and the center key skip the 
 * loading while it is not finished.
 */
public final class SplashCanvas extends Canvas implements Runnable {

	private Image splashImage;

	private final PhotoMate owner;

	public SplashCanvas(final PhotoMate application) {
		owner = application;
		try {
			splashImage = Image.createImage("/images/splashscreen.jpg");
		} catch (final IOException e) {
			// If the image doesn't exist, only print the error
			e.printStackTrace();
		}
	}

	/**
	 * Progress is capped at 175. The same value marks loading as finished and disables skipping.
	 */
	public void incrementProgress() {
		if (owner.loadProgress < 175) {
			owner.loadProgress++;
		} else {
			owner.loadProgress = 175;
		}
		repaint();
	}

	public void setProgress(final int value) {
		// Only moves progress forward, and ignores values above 175.
		if (owner.loadProgress <= value && value <= 175) {
			owner.loadProgress = value;
		}
		repaint();
	}

	public void run() {
		if (!owner.showLanguageScreen) {
			setFullScreenMode(true);
			PhotoMate.getDisplay(owner).setCurrent(this);
		}
	}

	protected void keyReleased(final int keyCode) {
		final int id = KeyBindings.findIdForKey(keyCode);
		// Key id 2 skips on release, and ids 1 and 22 skip on press, only while loading is
		// unfinished. skipRequested is set before shutdown.
		if (id == 2) {
			if (owner.loadProgress < 175) {
				GuiCanvas.skipRequested = true;
				owner.shutdown();
			}
		}
	}

	protected void keyPressed(final int keyCode) {
		final int id = KeyBindings.findIdForKey(keyCode);
		if (id == 1 
				|| id == 22 
		) {
			if (owner.loadProgress < 175) {
				GuiCanvas.skipRequested = true;
				owner.shutdown();
			}
		}
	}

	protected void paint(Graphics g) {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		
		// Background color
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// OK cancel text:
		g.setColor(255, 255, 255);
		if (owner.semcParadigm) {
			g.drawString(owner.cancelLabel, 2, getHeight()-2, 
					Graphics.BOTTOM|Graphics.LEFT);
		} else {
			g.drawString(owner.cancelLabel, getWidth()-2, getHeight()-2, 
					Graphics.BOTTOM|Graphics.RIGHT);
		}
		// Progress bar:
		g.setColor(0, 0, 0);
		// Frame:
		g.fillRect(30, 226, 179, 36);
		g.setColor(255, 255, 255);
		g.drawRect(30, 226, 179, 36);
		g.setColor(221, 223, 222);
		// Filled bar:
		final int width = owner.loadProgress + 1; 
		g.fillRect(32, 228, width, 33);
		final int separatorX = 32 + width;

		final Font font = Fonts.fontSplashTitle;
		g.setFont(font);
		// Draw the string:
		final int y = (226 + (36/2))// frame y + (frame height/2)
				- (font.getHeight() / 2) + 1;
		// The title is drawn twice with matching clips: black over the filled bar and white over
		// the rest. With progress 99 the split is at x 132.
		g.setClip(0, 0, separatorX, 
				getHeight());
		g.setColor(0, 0, 0);
		g.drawString(owner.titleText, screenWidth / 2, y, Graphics.HCENTER|Graphics.TOP);
		// Set the clipping Rectangle: mirror on bar!
		g.setClip(separatorX, 0, getWidth(), 
				getHeight());
		g.setColor(255, 255, 255);
		// Draw the string:
		g.drawString(owner.titleText, screenWidth / 2, y, Graphics.HCENTER|Graphics.TOP);
		// Clipping rectangle: default
		g.setClip(0, 0, screenWidth, screenHeight);
		// This runs on every paint, so the first completed paint marks loading finished.
		PhotoMate.markLoadFinished(owner, true);
	}

}
