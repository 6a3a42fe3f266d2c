/*
 * Draws a navigation screen over a menu, using the route controller's context and route as the
 * source for text, icons and heading. The layout must be stored by onLayoutChanged before
 * initLayout runs, because initLayout computes every cached pixel position from it and creates the
 * text blocks that the paint methods read. updateState takes a change mask, lets the subclass
 * react first, and then refreshes wrapped text, GPS and map-image state, popup visibility and
 * arrow geometry according to pageMode. The paint methods only draw from those cached values with
 * the palette chosen in setNightMode. Menu items live in a sparse 13-slot array whose index is the
 * action number that runMenuAction runs.
 */
package unnamed;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply onUpdate, which runs at the start of every updateState, and updateMenuItems,
 * which runs from refreshMenu and onDestroy.
 */
public abstract class MapScreen extends MenuScreen implements Stoppable {
	/**
	 * Slot index equals the action number passed to runMenuAction. Slots 5 and 6 stay null unless
	 * Config.extendedMenu is set.
	 */
	protected MenuItem[] menuItems;
	protected RouteController host;
	protected Context state;
	protected MessageScreen positionSource;
	/**
	 * Used by placeLabel as a wrap argument and by paintLabel as the half-line offset for the
	 * label's vertical position.
	 */
	protected int rowIndex;
	private int headerHeight;
	protected int bottomY;
	protected LayoutRect layout;
	protected ThemeListener themeListener;
	protected FontSet font;
	protected FontSet textFont;
	protected FontSet smallFont;
	private FontSet titleFont;
	private FontSet valueFont;
	protected int panelX = 0;

	protected int panelRight = 0;
	protected int contentX = 0;
	protected int textX;
	protected int textY;
	protected int statusY;
	protected int screenWidth;
	protected int panelHeight;

	protected Image soundOffIcon = ImageLoader.load("/i/general/sound_off.png", true);
	protected int iconLeft;
	protected int iconTop;
	/**
	 * 1 or 2 makes updateState build the heading arrow, 3 makes it show the alternative header
	 * text, and refreshMenu's -1 selects neither.
	 */
	protected byte pageMode;
	private int margin;

	/**
	 * Records the palette last applied. It starts false, so the setNightMode(true) call in
	 * initLayout is what first fills the colour fields.
	 */
	private boolean nightMode;

	private int borderColor;
	private int bgColor;
	private int textColorDark;

	private int highlightColor;
	private int accentColor;
	/**
	 * Four x,y corners of the heading arrow. updateState fills them, and paintArrow shifts them
	 * only temporarily while drawing.
	 */
	private int[][] arrowPoints;

	private int arrowFillColor;

	private int arrowFillAltColor;
	private int arrowStrokeColor;

	private int arrowStrokeAltColor;
	private TextBlock headerText;
	private TextBlock tipText;

	private TextBlock mainText;
	private Image turnIcon;
	protected Image mapImage;
	private Image maneuverIcon;
	protected Image gpsOffIcon;
	private PositionFix lastPosition;

	private boolean gpsActive;
	protected int retryCount;
	/**
	 * paintManeuver draws both arrays in full, so they must be non-null before it runs.
	 */
	protected char[] distanceChars;
	protected char[] timeChars;
	private short boxWidth;
	private short boxHeight;

	private int boxLeft;
	private int boxTop;

	private int iconX;
	private int iconY;

	private int distanceX;
	private int distanceY;

	private int timeX;
	private int timeY;
	private Image panelBgLight;

	private Image panelBgDark;
	protected int imageX;
	protected int imageY;
	protected int imageAnchor;

	private boolean menuVisible;
	private char[] menuLabelChars;
	private char[] menuLabel2Chars;
	/**
	 * Static, so it is shared by every instance. It is dropped when the popup hides or after
	 * action 10, so the next paint rebuilds it with the current colours.
	 */
	private static Image cachedMenuBg = null;
	private int menuX;

	private int menuY;
	private int menuWidth;
	private int menuHeight;

	public final boolean isGpsActive() {
		return this.gpsActive;
	}

	public MapScreen(int screenId, BaseScreen3 owner) {
		super(screenId, null);
		this.maneuverIcon = ImageLoader.load("/i/maneuver/D11.png", true);
		this.gpsOffIcon = ImageLoader.load("/i/general/gps_off.png", true);
		this.gpsActive = false;
		this.menuVisible = false;
		// The owner must be a RouteController; any other type fails this cast.
		this.host = (RouteController) owner;
		this.state = this.host.getContext();
		this.positionSource = this.state.route;
		this.arrowPoints = new int[4][2];
		this.font = AppSettings.defaultFont;
		this.textFont = this.font;
		this.smallFont = AppSettings.defaultFont;
		this.titleFont = AppSettings.titleFont;
		// Shift binds looser than addition, so this is (height + 4) * 2. For example, a 12-pixel
		// font gives a 32-pixel header.
		this.headerHeight = this.font.height + 4 << 1;
		this.lastPosition = new PositionFix();
		this.nightMode = false;
		this.valueFont = AppSettings.valueFont;
	}

	protected final void initLayout() {
		int wrappedLabelWidth = this.layout.width - this.layout.leftX - 2;
		DisplayHelper.wrapResourceText(541, this.font, 2, wrappedLabelWidth);

		this.headerText = new TextBlock();
		this.tipText = new TextBlock();
		this.mainText = new TextBlock();
		this.turnIcon = null;
		// Integer percent, so a 240-pixel-wide screen gives a margin of 19.
		this.margin = super.width * 8 / 100;

		int iconAreaRight = this.layout.width - 3 - 1;
		int iconTop = this.layout.topY + 3;
		// Left cell for the maneuver icon and right cell for a distance as wide as "88.8", each
		// padded by 6. For example, a 32-pixel icon and a 28-pixel string give 72.
		this.boxWidth = (short) (this.maneuverIcon.getWidth() + 6 + this.smallFont.stringWidth("88.8") + 6);

		int smallFontHeight = this.smallFont.getBaseline();
		// extra vertical room on these handsets
		if (this.midletHost.midlet.getHandsetType().startsWith("SonyEricssonX123")
				|| this.midletHost.midlet.getHandsetType().startsWith("SonyEricssonC90")) {
			smallFontHeight += 14;
		}
		// The box is never shorter than the icon plus 7, so the centred icon always fits.
		this.boxHeight = (short) (smallFontHeight + this.titleFont.height + 6);
		if (this.boxHeight < (short) (this.maneuverIcon.getHeight() + 6 + 1)) {
			this.boxHeight = (short) (this.maneuverIcon.getHeight() + 6 + 1);
		}

		int iconWidth = this.maneuverIcon.getWidth() + 6;
		int distWidth = this.smallFont.stringWidth("88.8") + 6;

		this.panelBgLight = DisplayHelper.createSolidImage(this.boxWidth, this.boxHeight, 16185336, 200);
		this.panelBgDark = DisplayHelper.createSolidImage(this.boxWidth, this.boxHeight, 0, 100);

		// Right-aligns the box against the layout edge minus 4 pixels.
		this.boxLeft = iconAreaRight - this.boxWidth;
		this.boxTop = iconTop;
		// Anchor 3 in paintManeuver centres the icon, so this point is the middle of the left
		// cell. The distance and time texts are centred on the middle of the right cell.
		this.iconX = this.boxLeft + iconWidth / 2;
		this.iconY = this.boxTop + this.boxHeight / 2;
		this.distanceX = iconAreaRight - distWidth / 2;
		this.distanceY = iconTop;
		this.timeX = this.distanceX;
		this.timeY = this.distanceY + this.smallFont.getBaseline() + 3;
		if (this.midletHost.midlet.getHandsetType().startsWith("SonyEricssonX123")
				|| this.midletHost.midlet.getHandsetType().startsWith("SonyEricssonC90")) {
			this.timeY += 14;
		}
		this.imageX = this.layout.leftX + 3;
		this.imageY = this.layout.topY + 3;
		// Graphics TOP | LEFT, so the map image hangs from the top-left padding corner.
		this.imageAnchor = 20;
		this.menuLabelChars = DisplayHelper.decodeText(Messages.chars(321));
		this.menuLabel2Chars = DisplayHelper.decodeText(Messages.chars(322));
		this.menuWidth = Math.max(this.valueFont.stringWidth(this.menuLabelChars), this.valueFont.stringWidth(this.menuLabel2Chars));
		this.menuWidth += 30;
		// Two text lines with 6 pixels above, between and below, matching the offsets paintStatus
		// uses.
		this.menuHeight = 2 * this.valueFont.height + 18;
		this.menuX = (super.width - this.menuWidth) / 2;
		this.menuY = this.layout.bottomEdge - 6 - this.menuHeight;
		this.setNightMode(true);
	}

	protected final void initMenu() {
		// Items are added in index order, not creation order, so the on-screen order follows the
		// slot numbers, and null slots are skipped. Slots 7 and 10 start without a label, and
		// refreshMenu gives them one.
		this.menuItems = new MenuItem[13];
		this.menuItems[0] = new MenuItem(null, 0);
		this.menuItems[1] = new MenuItem((short) 465);
		if (Config.extendedMenu) {
			this.menuItems[6] = new MenuItem((short) 393);
		}
		this.menuItems[3] = new MenuItem((short) 466);
		this.menuItems[8] = new MenuItem((short) 490);
		this.menuItems[9] = new MenuItem((short) 491);
		this.menuItems[7] = new MenuItem(null);
		if (Config.extendedMenu) {
			this.menuItems[5] = new MenuItem((short) 394);
		}
		this.menuItems[4] = new MenuItem((short) 402);
		this.menuItems[2] = new MenuItem((short) 400);
		this.menuItems[12] = new MenuItem((short) 404);
		this.menuItems[10] = new MenuItem(null);
		this.menuItems[11] = new MenuItem((short) 341);

		for (int i = 0; i < this.menuItems.length; i++) {
			if (this.menuItems[i] != null) {
				this.addItem(this.menuItems[i]);
			}
		}

		this.selectItem(0);
	}

	public void refreshMenu() {
		this.setNightMode(Config.nightMode);
		this.pageMode = -1;
		this.updateMenuItems();
		Config.saveMode(this.getSelectedIndex());
		// Slots 5 and 6 are created under the same flag, so checking slot 5 covers both.
		if (this.menuItems[5] != null) {
			// The items sit on the right side only while the poll task is routing and the context
			// is active.
			if (!this.host.pollTask.isRouting() || !this.state.active) {
				this.menuItems[5].setRightSide(false);
				this.menuItems[6].setRightSide(false);
			} else {
				this.menuItems[5].setRightSide(true);
				this.menuItems[6].setRightSide(true);
			}
		}
		if (this.menuItems[10] != null) {
			int labelId = Config.nightMode ? 468 : 467;
			this.menuItems[10].setLabel(Messages.text(labelId));
			this.menuItems[10].setIndex(2);
		}
		if (this.menuItems[0] != null) {
			int labelId = Config.gpsOn ? 475 : 474;
			this.menuItems[0].setLabel(Messages.text(labelId));
		}
		if (this.menuItems[7] != null) {
			int labelId = Config.muted ? 493 : 492;
			this.menuItems[7].setLabel(Messages.text(labelId));
		}
	}

	/**
	 * Finds the item by identity, runs its action, and then refreshes the label for the toggles 0,
	 * 7 and 10. It stops at the first match.
	 */
	protected final void onMenuItemChanged(MenuItem item) {
		for (int i = 0; i < 13; i++) {
			if (item == this.menuItems[i]) {
				this.runMenuAction(i);
				if (i == 10) {
					item.setLabel(Messages.text(Config.nightMode ? 468 : 467));
				}
				if (i == 0) {
					int labelId = Config.gpsOn ? 475 : 474;
					this.menuItems[0].setLabel(Messages.text(labelId));
					this.invalidate();
					// Repaints only the rectangle ending at (iconLeft, iconTop), sized like the
					// sound-off icon plus 2.
					int voiceLabelWidth = this.soundOffIcon.getWidth() + 2;
					int voiceLabelHeight = this.soundOffIcon.getHeight() + 2;
					this.repaintRegion(this.iconLeft - voiceLabelWidth, this.iconTop - voiceLabelHeight, voiceLabelWidth, voiceLabelHeight);
				}
				if (i == 7) {
					item.setLabel(Messages.text(Config.muted ? 493 : 492));
				}

				return;
			}
		}

	}

	/**
	 * Only events of type 2 are handled. Digit keys 1, 2, 5, 7 and 9 run actions 1, 2, 4, 5 and 6,
	 * and keys 0 and # go to the data loader. Keys 4 and 8 do nothing, key 6 does nothing while
	 * screenState is 400, and # acts only while the popup is visible.
	 */
	protected final void handleKey(int type, int keyCode) {
		if (type == 2) {
			switch (keyCode) {
				case 35:
					if (this.menuVisible) {
						this.host.pollTask.dataLoader.unregister();
						return;
					}
					break;
				case 48:
					this.host.pollTask.dataLoader.selectFirst();
					return;
				case 49:
					runMenuAction(1);
					break;
				case 50:
					runMenuAction(2);
					return;
				case 52:
					return;
				case 53:
					runMenuAction(4);
					return;
				case 54:
					if (super.screenState == 400) {
						return;
					}
					break;
				case 55:
					runMenuAction(5);
					return;
				case 56:
					return;
				case 57:
					runMenuAction(6);
					return;
			}
		}

	}

	private void runMenuAction(int i) {
		switch (i) {
			case 0:
				// Toggles GPS and mutes the midlet host whenever GPS ends up off.
				Config.gpsOn = !Config.gpsOn;
				this.midletHost.setMuted(!Config.gpsOn);
				break;
			case 1:
				this.host.pollTask.togglePlayback();
				break;
			case 2:
				this.host.pollTask.sendCommand(403);
				break;
			case 3:
				this.host.pollTask.stopRoute();
				return;
			case 4:
				this.host.pollTask.sendCommand(404);
				return;
			case 5:
				if (Config.extendedMenu && this.state.active) {
					this.host.pollTask.sendCommand(800);
				}
				return;
			case 6:
				if (Config.extendedMenu && this.state.active) {
					this.host.pollTask.resumeRoute();
				}
				return;
			case 7:
				// Toggles mute on the route and sets the settings-changed flag.
				Config.muted = !Config.muted;
				this.host.route.setMuted(Config.muted);
				Config.settingsChanged = true;
				break;
			case 8:
				this.host.pollTask.sendCommand(401);
				return;
			case 9:
				this.host.pollTask.sendCommand(400);
				return;
			case 10:
				// Reapplies the palette from Config.nightMode after clearRoute and drops the
				// cached popup background, so the popup is rebuilt with the current colours.
				this.host.pollTask.clearRoute();
				this.setNightMode(Config.nightMode);
				cachedMenuBg = null;
				return;
			case 11:
				this.host.pollTask.sendCommand(101);
				return;
			case 12:
				this.host.pollTask.refreshRoute();
				return;
			default:
				return;
		}

	}

	protected final void onKeyPressed(int keyCode) {
		// Key 2 brackets a hold on the selected menu index: begin on press, end on release.
		// Nothing happens while there is no poll task.
		if (keyCode == 2 && this.host.pollTask != null) {
			this.host.pollTask.beginHold(this.getSelectedIndex());
		}

	}

	protected final void onKeyReleased(int keyCode) {
		if (keyCode == 2 && this.host.pollTask != null) {
			this.host.pollTask.endHold(this.getSelectedIndex());
		}

	}

	public final void onShow() {
		super.onShow();
		this.setNightMode(Config.nightMode);
		this.loadManeuverIcon();
		// Display mode 1 puts item 0 on the left and mode 0 puts it on the right. Any other mode
		// leaves it unchanged.
		if (this.host.displayMode == 1) {
			if (this.menuItems != null && this.menuItems[0] != null) {
				this.menuItems[0].setRightSide(false);
				this.invalidate();
			}
		} else if (this.host.displayMode == 0 && this.menuItems != null && this.menuItems[0] != null) {
			this.menuItems[0].setRightSide(true);
			this.invalidate();
		}
	}

	private void setNightMode(boolean nightMode) {
		// Does nothing when the requested palette is already applied. The theme listener, if any,
		// is told before the colours change.
		if (this.nightMode != nightMode) {
			if (this.themeListener != null) {
				this.themeListener.setNightMode(nightMode);
			}

			if (nightMode) {
				backColor = 16185336;
				lineColor = 9611967;
				textColor = 1914697;
				arrowFillColor = 16768256;
				arrowFillAltColor = 0;
				arrowStrokeColor = 7309504;
				arrowStrokeAltColor = 3821955;
				bgColor = 16381423;
				textColorDark = 0;
				borderColor = 12244460;
				highlightColor = 15528179;
				accentColor = 14352384;
			} else {
				backColor = 0;
				lineColor = 10987431;
				textColor = 16777215;
				arrowFillColor = 16768256;
				arrowFillAltColor = 4564953;
				arrowStrokeColor = 9097717;
				arrowStrokeAltColor = 4564953;
				bgColor = 337998;
				textColorDark = 16777215;
				borderColor = 10987431;
				highlightColor = 0;
				accentColor = 16777215;
			}

			this.nightMode = nightMode;
		}
	}

	protected abstract void updateMenuItems();

	public final int getSpeed() {
		// Reports 0 unless the extended menu is on and a matching GPS fix is active.
		return Config.extendedMenu && this.gpsActive ? this.lastPosition.speed : 0;

	}

	protected final void updateState(int changeMask) {
		// The subclass runs first, and bit 4096 refreshes the turn icon before placeLabel, because
		// placeLabel narrows the label width by that icon's size.
		this.onUpdate(changeMask);
		if ((changeMask & 4096) != 0) {
			this.turnIcon = this.positionSource.getTurnIcon();
		}

		this.placeLabel(changeMask, false);
		if ((changeMask & 4) != 0) {
			this.mainText.setText(this.positionSource.getMainText());
			DisplayHelper.countWrappedLines(this.mainText, this.textFont, 1, this.statusY);
		}

		this.loadManeuverIcon();
		if (Config.extendedMenu) {
			RouteStep step;
			// A GPS fix counts only for step kinds 1 and 4 that the poll task matches with the
			// last position. Every change of gpsActive forces the label to be re-laid out.
			if ((step = this.state.step).kind != 1 && step.kind != 4) {
				if (this.gpsActive) {
					this.gpsActive = false;
					this.placeLabel(0, true);
				}
			} else if (this.host.pollTask.matchesLocation(this.lastPosition, step.since)) {
				// The map image is loaded only for a fix at most 1000 ms older than the step. For
				// example, since 5000 and time 4200 give 800, so it loads, while time 3900 gives
				// 1100, so the image is cleared.
				if (step.since - this.lastPosition.time <= 1000L) {
					this.mapImage = ImageLoader.load(PositionFix.decode(this.lastPosition.data), true);
				} else {
					this.mapImage = null;
				}

				if (!this.gpsActive) {
					this.gpsActive = true;
					this.placeLabel(0, true);
				}
			} else if (this.gpsActive) {
				this.gpsActive = false;
				this.placeLabel(0, true);
			}
		} else if (this.gpsActive) {
			this.gpsActive = false;
			this.placeLabel(0, true);
		}

		boolean visible = false;
		ServerDataLoader dataLoader;
		// The popup shows while the loader has entries and either has no expiry (-1) or its expiry
		// time is still in the future.
		if ((dataLoader = this.host.pollTask.dataLoader).entries != null
				&& (dataLoader.expireTime == -1L || dataLoader.expireTime - System.currentTimeMillis() > 0L)) {
			visible = true;
		}

		this.menuVisible = visible;
		int wrapWidth;
		int centerX;
		int centerY;
		int heading;
		int arrowLen;
		int tailLen;
		int sin;
		int cos;
		switch (this.pageMode) {
			case 1:
			case 2:
				// (margin + 6) * 2 is removed from the width. For example, 240 - (19 + 6) * 2 =
				// 190.
				wrapWidth = this.screenWidth - (this.margin + 6 << 1);
				this.headerText.setText(this.positionSource.getText());
				DisplayHelper.countWrappedLines(this.headerText, this.font, 5, wrapWidth);
				centerX = this.screenWidth / 2;
				// The arrow is centred between the header's bottom edge and bottomY.
				centerY = (this.headerHeight + this.bottomY) / 2;
				heading = this.positionSource.getHeading();
				// four arrow corners around the centre, rotated by the heading in fixed point
				tailLen = (arrowLen = this.layout.extent / 3) / 4;
				sin = Trig.sin(heading * 1000000) / 1000;
				cos = Trig.cos(heading * 1000000) / 1000;
				// Corner 0 is the tip along the heading, and corner 2 is the tail behind the
				// centre. Corners 1 and 3 lie at 225 and -45 degrees relative to the heading. In
				// screen space, y grows downward, which is why sine terms are subtracted.
				this.arrowPoints[0][0] = centerX + arrowLen * cos / 100000;
				this.arrowPoints[0][1] = centerY - arrowLen * sin / 100000;
				int dirX1 = Trig.sin((225 - heading) * 1000000) / 1000;
				int dirY1 = Trig.cos((225 - heading) * 1000000) / 1000;
				this.arrowPoints[1][0] = centerX + dirX1 * arrowLen / 100000;
				this.arrowPoints[1][1] = centerY - dirY1 * arrowLen / 100000;
				this.arrowPoints[2][0] = centerX - tailLen * cos / 100000;
				this.arrowPoints[2][1] = centerY + tailLen * sin / 100000;
				int dirX2 = Trig.sin((-45 - heading) * 1000000) / 1000;
				int dirY2 = Trig.cos((-45 - heading) * 1000000) / 1000;
				this.arrowPoints[3][0] = centerX + dirX2 * arrowLen / 100000;
				this.arrowPoints[3][1] = centerY - dirY2 * arrowLen / 100000;
				break;
			case 3:
				// Mode 3 re-wraps its header only when bit 1024 reports a change.
				if ((changeMask & 1024) != 0) {
					wrapWidth = this.screenWidth - (this.margin + 6 << 1);
					this.headerText.setText(this.positionSource.getAltText());
					DisplayHelper.countWrappedLines(this.headerText, this.font, 5, wrapWidth);
				}
		}

	}

	protected abstract void onUpdate(int flags);

	private void placeLabel(int flags, boolean force) {
		// Runs when bit 2 is set or when forced. contentX starts at panelRight and loses twice the
		// padded turn-icon width; for example, panelRight 200 with a 24-pixel icon gives 140.
		if (force || (flags & 2) != 0) {
			this.contentX = this.panelRight;
			if (this.turnIcon != null) {
				int iconWidth = this.turnIcon.getWidth() + 6;
				this.contentX -= iconWidth << 1;
			}

			this.tipText.setText(this.positionSource.getText());
			DisplayHelper.countWrappedLines(this.tipText, this.font, this.rowIndex, this.contentX);
		}
	}

	protected final void paintLabel(Graphics graphics, int color) {
		// Stays -1 when there is no turn icon, which makes the x test below fall back to panelX.
		int iconEnd = -1;
		if (this.turnIcon != null) {
			// Half of rowIndex font heights down from a 2-pixel top. Anchor 6 is VCENTER | LEFT,
			// so the icon is centred on that line.
			int y = 2 + (this.rowIndex * this.font.height >> 1);
			int x = this.panelX;
			iconEnd = x + this.turnIcon.getWidth() + 6;
			graphics.drawImage(this.turnIcon, x, y, 6);
		}

		int labelLeft = iconEnd;
		if (this.tipText.hasLines()) {
			graphics.setColor(color);
			// Starting higher by the block's firstLine keeps the wrapped lines around the same
			// centre line. Drawing continues until drawLine returns a negative value.
			int lineY = 2 + ((this.rowIndex - this.tipText.firstLine) * this.font.height >> 1);
			int lineX;
			if (labelLeft <= 0) {
				lineX = this.panelX + this.contentX / 2;
			} else {
				lineX = labelLeft + this.contentX / 2;
			}

			int step = this.font.height;

			for (; this.tipText.drawLine(graphics, this.font, lineX, lineY, 17) >= 0; lineY += step) {
			}
		}

	}

	protected final void paintTip(Graphics graphics) {
		// Only one line of the main text is drawn.
		if (this.mainText.hasLines()) {
			graphics.setColor(textColor);
			this.mainText.drawLine(graphics, this.textFont, this.textX, this.textY, 17);
		}

	}

	protected final void paintPanel(Graphics graphics) {
		int x1 = 0 + this.margin;
		int x2 = 0 + this.screenWidth - this.margin;
		int y1 = this.margin;
		int y2 = this.bottomY;
		graphics.setColor(this.bgColor);
		graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
		graphics.setColor(this.highlightColor);
		// The top 30 pixels of the panel form a title band. The four accent rectangles below are
		// stacked at the horizontal centre of that band.
		graphics.fillRect(x1, y1, x2 - x1, y1 + 30 - y1);
		graphics.setColor(this.accentColor);
		int cx = (x1 + x2) / 2;
		int hy = this.margin + 4;
		graphics.fillRect(cx - 4, hy, 8, 5);
		hy += 5;
		graphics.fillRect(cx - 3, hy, 6, 5);
		hy += 5;
		graphics.fillRect(cx - 2, hy, 4, 5);
		hy += 7;
		graphics.fillRect(cx - 3, hy, 6, 6);
		graphics.setColor(this.textColorDark);
		// Header lines start 5 pixels below the band and are spaced one value-font height plus 5
		// apart.
		int lh = AppSettings.valueFont.height + 5;
		int x = this.screenWidth / 2;
		int y = this.margin + 30 + 5;
		if (this.headerText.hasLines()) {
			while (true) {
				if (this.headerText.drawLine(graphics, AppSettings.valueFont, x, y, 17) < 0) {
					break;
				}

				y += lh;
			}
		}

		graphics.setColor(this.borderColor);
		x1 = 0 + this.margin;
		x2 = 0 + this.screenWidth - this.margin;
		y1 = this.margin;
		y2 = this.bottomY - 4;
		// A double border ends 4 pixels above bottomY, and a double divider runs under the title
		// band.
		graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
		graphics.drawRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
		hy = this.margin + 30;
		graphics.drawLine(x1, hy, x2, hy);
		graphics.drawLine(x1, hy + 1, x2, hy + 1);
	}

	protected final void paintArrow(Graphics graphics, boolean useAlt) {
		int fill;
		int outline;
		// useAlt picks the stroke pair of colours for fill and outline instead of the fill pair.
		if (useAlt) {
			fill = this.arrowStrokeColor;
			outline = this.arrowStrokeAltColor;
		} else {
			fill = this.arrowFillColor;
			outline = this.arrowFillAltColor;
		}

		graphics.setColor(fill);
		// Triangles 0-1-2 and 0-2-3 together fill the four-cornered arrow.
		graphics.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1], this.arrowPoints[1][0], this.arrowPoints[1][1], this.arrowPoints[2][0],
				this.arrowPoints[2][1]);
		graphics.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1], this.arrowPoints[2][0], this.arrowPoints[2][1], this.arrowPoints[3][0],
				this.arrowPoints[3][1]);
		graphics.setColor(outline);
		// outline drawn three times, shifted, for a thicker stroke
		this.drawArrowOutline(graphics);
		// shiftArrow moves arrowPoints in place, and the last shift puts them back where
		// updateState computed them.
		this.shiftArrow(-1, 0);
		this.drawArrowOutline(graphics);
		this.shiftArrow(1, 1);
		this.drawArrowOutline(graphics);
		this.shiftArrow(0, -1);
		// The header bar is painted after the arrow, so any part of the arrow reaching into the
		// top headerHeight rows is covered.
		graphics.setColor(this.bgColor);
		graphics.fillRect(0, 0, super.width, this.headerHeight);
		graphics.setColor(this.borderColor);
		graphics.drawLine(0, this.headerHeight, super.width, this.headerHeight);
		graphics.setColor(this.textColorDark);
		int y = 4;
		int x = this.screenWidth / 2;

		if (this.headerText.hasLines()) {
			int lh = this.font.height;
			for (; this.headerText.drawLine(graphics, this.font, x, y, 17) >= 0; y += lh) {
			}
		}

	}

	private void drawArrowOutline(Graphics graphics) {
		int len = this.arrowPoints.length;

		for (int i = 0; i < len; i++) {
			// The modulo joins the last corner back to the first, which closes the outline.
			int next = (i + 1) % len;
			graphics.drawLine(this.arrowPoints[i][0], this.arrowPoints[i][1], this.arrowPoints[next][0], this.arrowPoints[next][1]);
		}

	}

	private void shiftArrow(int dx, int dy) {
		int len = this.arrowPoints.length;

		for (int i = 0; i < len; i++) {
			this.arrowPoints[i][0] += dx;
			this.arrowPoints[i][1] += dy;
		}

	}

	public void onHide() {
		super.onHide();
		// Hiding the screen restarts the host.
		this.host.start();
	}

	public final void onResume() {
	}

	public final void onDestroy() {
		this.updateMenuItems();
		super.redraw();
	}

	protected final void onBack() {
		this.host.pollTask.refreshRoute();
	}

	protected final void onCommand(int command) {
		if (command == 2) {
			this.host.checkDisplay();
		}

	}

	private void loadManeuverIcon() {
		int iconId;
		// An id of -1 keeps the current icon. The loaded icon can still be null, which
		// paintManeuver checks.
		if ((iconId = this.positionSource.getIconId()) != -1) {
			this.maneuverIcon = MenuState.loadIcon(iconId, null, Config.nightMode);
		}

	}

	protected final void paintManeuver(Graphics graphics) {
		// The translucent background image follows Config.nightMode, and the frame is drawn one
		// pixel outside it.
		if (Config.nightMode) {
			graphics.drawImage(this.panelBgLight, this.boxLeft, this.boxTop, 20);
		} else {
			graphics.drawImage(this.panelBgDark, this.boxLeft, this.boxTop, 20);
		}

		DisplayHelper.drawFrame(graphics, this.boxLeft - 1, this.boxTop - 1, this.boxLeft + this.boxWidth, this.boxTop + this.boxHeight, 0, 0);
		if (this.maneuverIcon != null) {
			graphics.drawImage(this.maneuverIcon, this.iconX, this.iconY, 3);
		}

		graphics.setColor(textColor);
		this.smallFont.drawChars(this.distanceChars, graphics, 0, this.distanceChars.length, this.distanceX, this.distanceY, 17);
		this.titleFont.drawChars(this.timeChars, graphics, 0, this.timeChars.length, this.timeX, this.timeY, 17);
	}

	protected final void paintCompass(Graphics graphics) {
		// Draws only while a fix is active and an image was loaded within the 1000 ms window.
		if (this.gpsActive && this.mapImage != null) {
			graphics.drawImage(this.mapImage, this.imageX, this.imageY, this.imageAnchor);
		}

	}

	protected final void paintStatus(Graphics graphics) {
		if (this.menuVisible) {
			Image bg;
			// The background is built lazily, with colour and alpha taken from Config.nightMode at
			// build time.
			if ((bg = cachedMenuBg) == null) {
				int bgColor = Config.nightMode ? 16185336 : 0;
				int alpha = Config.nightMode ? 200 : 100;
				cachedMenuBg = bg = DisplayHelper.createSolidImage(this.menuWidth, this.menuHeight, bgColor, alpha);
			}

			graphics.drawImage(bg, this.menuX, this.menuY, 20);
			DisplayHelper.drawFrame(graphics, this.menuX - 1, this.menuY - 1, this.menuX + this.menuWidth, this.menuY + this.menuHeight, 0, 0);
			graphics.setColor(textColor);
			int cx = super.width / 2;
			int cy = this.menuY + 6;
			this.valueFont.drawChars(this.menuLabelChars, graphics, cx, cy, 17);
			cy += this.valueFont.height + 6;
			this.valueFont.drawChars(this.menuLabel2Chars, graphics, cx, cy, 17);
		} else {
			cachedMenuBg = null;
		}

	}

	public final boolean handleAction(int cmd) {
		switch (cmd) {
			// Case 1 falls through to default, so every command returns false. Command 1 also
			// decrements retryCount and redraws.
			case 1:
				--this.retryCount;
				this.redraw();
			default:
				return false;
		}
	}

	protected final void onLayoutChanged(LayoutRect layout, int topEdge, int bottomEdge) {
		// initLayout depends on this stored rectangle. The edge arguments are not kept.
		this.layout = layout;
	}

	protected final void onLayoutDetached(LayoutRect layout) {
	}
}
