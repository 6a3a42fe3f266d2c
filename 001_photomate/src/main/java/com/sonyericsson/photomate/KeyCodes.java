/*
 * Constant tables for the module viewer layout, each with one entry per title height, plus the
 * ordered list of shortcut name keys. All the layout values are fixed numbers except
 * contentHeight, which is computed from contentTop when the class is initialized.
 */
package com.sonyericsson.photomate;

/**
 * Module viewer layout tables and shortcut names.
 */
public final class KeyCodes {
	
	/**
	 * Each layout table has two entries, one per title height (one or two lines) in the viewer.
	 */
	public static final int[] contentTop = {
		21, //
		39, //
	};

	/**
	 * Derived from contentTop, so it must stay declared after it: 278 - 21 = 257 and 278 - 39 =
	 * 239.
	 */
	public static final int[] contentHeight = {
		278 - contentTop[0], 278 - contentTop[1], //
	};

	/**
	 * Both entries are equal here and in the next two tables, so only contentTop and contentHeight
	 * vary with the title height.
	 */
	public static final int[] visibleHeight = {
		281, 281, //
	};

	public static final int[] scrollbarBottom = {
		259, 259, //
	};

	public static final int[] scrollbarFull = {
		250, 250, //
	};


	/**
	 * HANDSET comes first and SHORTCUT_KEYGUIDE last, making 66 names. Between them are eight
	 * groups of eight: a base name and then its DE, ES, FR, IT, ZS, ZH and ZT forms. Group g
	 * starts at index 1 + 8g, so SHOOT_MODE (g = 1) is at 9 and KEYGUIDE is at 65.
	 */
	public static final String[] shortcutNames = {
		"HANDSET",
		"SHORTCUT_SCENES_NIGHTMODE",
		"SHORTCUT_SCENES_NIGHTMODE_DE",
		"SHORTCUT_SCENES_NIGHTMODE_ES",
		"SHORTCUT_SCENES_NIGHTMODE_FR",
		"SHORTCUT_SCENES_NIGHTMODE_IT",
		"SHORTCUT_SCENES_NIGHTMODE_ZS",
		"SHORTCUT_SCENES_NIGHTMODE_ZH",
		"SHORTCUT_SCENES_NIGHTMODE_ZT",
		"SHORTCUT_SHOOT_MODE",
		"SHORTCUT_SHOOT_MODE_DE",
		"SHORTCUT_SHOOT_MODE_ES",
		"SHORTCUT_SHOOT_MODE_FR",
		"SHORTCUT_SHOOT_MODE_IT",
		"SHORTCUT_SHOOT_MODE_ZS",
		"SHORTCUT_SHOOT_MODE_ZH",
		"SHORTCUT_SHOOT_MODE_ZT",
		"SHORTCUT_FOCUS",
		"SHORTCUT_FOCUS_DE",
		"SHORTCUT_FOCUS_ES",
		"SHORTCUT_FOCUS_FR",
		"SHORTCUT_FOCUS_IT",
		"SHORTCUT_FOCUS_ZS",
		"SHORTCUT_FOCUS_ZH",
		"SHORTCUT_FOCUS_ZT",
		"SHORTCUT_SELF_TIMER",
		"SHORTCUT_SELF_TIMER_DE",
		"SHORTCUT_SELF_TIMER_ES",
		"SHORTCUT_SELF_TIMER_FR",
		"SHORTCUT_SELF_TIMER_IT",
		"SHORTCUT_SELF_TIMER_ZS",
		"SHORTCUT_SELF_TIMER_ZH",
		"SHORTCUT_SELF_TIMER_ZT",
		"SHORTCUT_FLASH",
		"SHORTCUT_FLASH_DE",
		"SHORTCUT_FLASH_ES",
		"SHORTCUT_FLASH_FR",
		"SHORTCUT_FLASH_IT",
		"SHORTCUT_FLASH_ZS",
		"SHORTCUT_FLASH_ZH",
		"SHORTCUT_FLASH_ZT",
		"SHORTCUT_EV",
		"SHORTCUT_EV_DE",
		"SHORTCUT_EV_ES",
		"SHORTCUT_EV_FR",
		"SHORTCUT_EV_IT",
		"SHORTCUT_EV_ZS",
		"SHORTCUT_EV_ZH",
		"SHORTCUT_EV_ZT",
		"SHORTCUT_ZOOM_DEC",
		"SHORTCUT_ZOOM_DEC_DE",
		"SHORTCUT_ZOOM_DEC_ES",
		"SHORTCUT_ZOOM_DEC_FR",
		"SHORTCUT_ZOOM_DEC_IT",
		"SHORTCUT_ZOOM_DEC_ZS",
		"SHORTCUT_ZOOM_DEC_ZH",
		"SHORTCUT_ZOOM_DEC_ZT",
		"SHORTCUT_ZOOM_INC",
		"SHORTCUT_ZOOM_INC_DE",
		"SHORTCUT_ZOOM_INC_ES",
		"SHORTCUT_ZOOM_INC_FR",
		"SHORTCUT_ZOOM_INC_IT",
		"SHORTCUT_ZOOM_INC_ZS",
		"SHORTCUT_ZOOM_INC_ZH",
		"SHORTCUT_ZOOM_INC_ZT",
		"SHORTCUT_KEYGUIDE",
	};
	
	
}
