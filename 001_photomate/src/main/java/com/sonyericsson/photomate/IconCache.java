/*
 * Loads a fixed set of 39 icon images from application resources at construction and advances the
 * PhotoMate loader once per image. A static accessor then serves the images by number.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Image;

public final class IconCache {
	
	private static IconCache instance;
	private Image[] icons;
	private String[] iconNames;
	
	public IconCache() {
		// The instance is published before loading, so getIcon works while images load and returns
		// null for slots not filled yet.
		instance = this;
		icons = new Image[40];
		iconNames = new String[40];
		PhotoMate.getInstance().advanceLoader();
		loadIcons();
	}
	
	private void loadIcons() {
		try {
			PhotoMate m = PhotoMate.getInstance();
			iconNames[0] = "iconCheckBox.png";
			icons[0] = Image.createImage("/images/" + iconNames[0]);
			m.advanceLoader();
			iconNames[1] = "iconMark.png";
			icons[1] = Image.createImage("/images/" + iconNames[1]);
			m.advanceLoader();
			// Each pass fills four slots: i = 0 puts "1_s.png" at 2, "1_l.png" at 11,
			// "1_s_dim.png" at 20 and "1_l_dim.png" at 29; i = 8 ends at 10, 19, 28 and 37.
			for (int i = 0; i < 9; ++i) {
				// Small and large images:
				iconNames[i+2] = ((i+1) + "_s.png");
				icons[i+2] = Image.createImage("/images/icons/" + iconNames[i+2]);
				m.advanceLoader();
				iconNames[i+11] = ((i+1) + "_l.png");
				icons[i+11] = Image.createImage("/images/icons/" + iconNames[i+11]);
				m.advanceLoader();
				// Dimmed small and large images:
				iconNames[i+20] = ((i+1) + "_s_dim.png");
				icons[i+20] = Image.createImage("/images/icons/" + iconNames[i+20]);
				m.advanceLoader();
				iconNames[i+29] = ((i+1) + "_l_dim.png");
				icons[i+29] = Image.createImage("/images/icons/" + iconNames[i+29]);
				m.advanceLoader();
			}
			iconNames[38] = "hasUpdate.png";
			icons[38] = Image.createImage("/images/" + iconNames[38]);
			m.advanceLoader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Image getIcon(int id) {
		if (instance != null) {
			// Ids count from one, so id 1 returns icons[0]; id 0 or an id over 40 throws.
			return instance.icons[id-1];
		}
		return null;
	}
}
