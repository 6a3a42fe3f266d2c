/*
 * Builds a settings list of toggle and cycle rows, paints each row's icon and label from the
 * shared Flags fields, and forwards each selection to the parent screen. createItems builds the
 * rows, and refreshRows, reached through updateState or refresh, re-reads Flags and relays out.
 * onItemSelected changes state through the controller and sets Flags.changed. The instance keeps
 * the rows, both checkbox images and the key buffer between these calls.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen2{
	
		/**
		 * Holds the parent cast to Screen in the constructor, so a parent of any other type throws
		 * ClassCastException there.
		 */
		private Screen controller;
		
		private GpsLocationItem[] rows;
		
		private Image checkIcon;
		
		private Image emptyIcon;
		
		private MenuItem[] footerButtons;
		
		/**
		 * Holds the digits typed so far in onKey; createItems empties it, and so does any key
		 * other than 5, 6, 8 or 9.
		 */
		private String pinBuffer;
		
		public OptionsScreen(int id, BaseScreen3 parent) {
			super(id, Strings.get(163), 2);
			controller = (Screen)parent;
		}
		
		public final void createItems() {
			super.createItems();
			super.clearItems();
			pinBuffer = "";
			checkIcon = ImageLoader.load("/i/general/check_box_full.png");
			emptyIcon = ImageLoader.load("/i/general/check_box_empty.png");
			// 18 slots; rows 2, 6 and 7 exist only with their feature flags on, and rows 16 and 17
			// are never built here, so refreshRows null-checks every row but 0
			rows = new GpsLocationItem[18];
			rows[0] = new GpsLocationItem(this, 0);
			rows[0].setBounds(1, 0, 5, 0);
			rows[0].setLabel(Strings.getTitle(209), 0);
			rows[1] = new GpsLocationItem(this, 1);
			rows[1].setBounds(1, 0, 5, 0);
			rows[3] = new GpsLocationItem(this, 3);
			rows[3].setBounds(1, 0, 0, 0);
			rows[3].setIcon(checkIcon, true);
			rows[4] = new GpsLocationItem(this, 4);
			rows[4].setBounds(1, 0, 0, 0);
			rows[4].setIcon(checkIcon, true);
			rows[4].setText(461, 2, 0);
			rows[5] = new GpsLocationItem(this, 5);
			rows[5].setBounds(1, 0, 0, 0);
			rows[5].setIcon(checkIcon, true);
			rows[5].setText(462, 2, 0);
			if (FeatureFlags.enableCheats) {
				rows[2] = new GpsLocationItem(this, 2);
				rows[2].setBounds(1, 0, 0, 0);
				rows[2].setIcon(checkIcon, true);
				rows[2].setText(416, 1, 0);
			}
			if (FeatureFlags.enableLogs) {
				rows[6] = new GpsLocationItem(this, 6);
				rows[6].setBounds(1, 0, 0, 0);
				rows[6].setIcon(checkIcon, true);
				rows[6].setText(463, 2, 0);
			}
			if (FeatureFlags.enableTrace) {
				rows[7] = new GpsLocationItem(this, 7);
				rows[7].setBounds(1, 0, 0, 0);
				rows[7].setIcon(checkIcon, true);
				rows[7].setText(415, 1, 0);
			}
			rows[8] = new GpsLocationItem(this, 8);
			rows[8].setBounds(1, 0, 0, 0);
			rows[8].setLabel(Strings.getTitle(217), 0);
			rows[9] = new GpsLocationItem(this, 9);
			rows[9].setBounds(1, 0, 0, 0);
			GpsLocationItem exportItem;
			(exportItem = new GpsLocationItem(this, 11)).setBounds(1, 0, 0, 0);
			exportItem.setText(Strings.get(487), 2, 0);
			rows[11] = exportItem;
			rows[10] = new GpsLocationItem(this, 10);
			rows[10].setBounds(1, 0, 0, 0);
			rows[10].setLabel(Strings.getTitle(414), 0);
			rows[12] = new GpsLocationItem(this, 12);
			rows[12].setBounds(1, 0, 0, 0);
			rows[12].setLabel(Strings.getTitle(216), 0);
			rows[13] = new GpsLocationItem(this, 13);
			rows[13].setBounds(1, 0, 0, 0);
			rows[14] = new GpsLocationItem(this, 14);
			rows[14].setBounds(1, 0, 0, 0);
			GpsLocationItem distanceItem;
			(distanceItem = new GpsLocationItem(this, 15)).setBounds(1, 0, 5, 0);
			distanceItem.setLabel(Strings.getTitle(198), 0);
			rows[15] = distanceItem;
			// Row 11 is built before row 10, but this loop adds rows by index, so the list follows
			// index order, not build order.
			for (int index = 0; index < 18; ++index) {
				if (rows[index] != null) {
					addItem(rows[index]);
				}
			}
			// onButton matches these buttons by identity: index 0 closes the controller and index
			// 1 opens view 100.
			footerButtons = new MenuItem[2];
			footerButtons[0] = new MenuItem((short)369);
			addButton(footerButtons[0]);
			footerButtons[1] = new MenuItem((short)546);
			addButton(footerButtons[1]);
			enableAction(0);
			enableAction(6);
		}
		
		public final void onShow() {
			super.onShow();
			super.setFocus(0, false);
		}
		
		protected final void updateState() {
			refreshRows();
		}
		
		private void refreshRows() {
			// Serves as a scratch label id for several rows; it is still -1 when row 1 is reached,
			// so a displayMode other than 0, 1 or 3 passes -1 to setText.
			int labelId = -1;
			ConfirmDialog item8;
			if ((item8 = rows[8]) != null) {
				// Rows 8 and 9 set the same two states, 4 from Flags.readOnly and 10 from the
				// negated Flags.primaryAvailable; only their icon source differs.
				item8.setIcon(Flags.primaryEnabled ? checkIcon : emptyIcon, true);
				item8.setText(432, 3, 0);
				item8.setState(4, Flags.readOnly);
				item8.setState(10, !Flags.primaryAvailable);
			}
			ConfirmDialog item9;
			if ((item9 = rows[9]) != null) {
				item9.setIcon(Flags.secondaryEnabled ? checkIcon : emptyIcon, true);
				item9.setText(433, 3, 0);
				item9.setState(4, Flags.readOnly);
				item9.setState(10, !Flags.primaryAvailable);
			}
			ConfirmDialog item10;
			if ((item10 = rows[10]) != null) {
				item10.setIcon(Flags.itemEnabled ? checkIcon : emptyIcon, true);
				item10.setText(Strings.get(412), 2, 0);
				if (item10 != null) {
					item10.setState(4, Flags.readOnly);
					item10.setState(10, !Flags.itemAvailable);
				}
			}
			ConfirmDialog item11;
			if ((item11 = rows[11]) != null) {
				item11.setIcon(Flags.exportEnabled ? checkIcon : emptyIcon, true);
			}
			ConfirmDialog item1;
			if ((item1 = rows[1]) != null) {
				// Example: displayMode 3 gives 530, 1 gives 531 and 0 gives 529; selecting row 1
				// sets 1 from 0 and sets 0 from any other value, so 3 becomes 0.
				labelId = Flags.displayMode == 3 ? 530 : ((Flags.displayMode == 1) ? 531 : ((Flags.displayMode == 0) ? 529 : labelId));
				item1.setText(labelId, 0, 0);
			}
			ConfirmDialog item15;
			if ((item15 = rows[15]) != null) {
				// unitMode 0 shows 450 and any other value shows 451; selecting row 15 swaps 0 and
				// 2.
				labelId = (Flags.unitMode == 0) ? 450 : 451;
				item15.setText(labelId, 2, 0);
			}
			ConfirmDialog item16;
			if ((item16 = rows[16]) != null) {
				item16.setText(DisplayHelper.getLabel(true), 2, 0);
			}
			ConfirmDialog item17;
			if ((item17 = rows[17]) != null) {
				switch (Flags.detailLevel) {
				case 1: {
					labelId = 477;
					break;
				}
				case 2: {
					labelId = 478;
					break;
				}
				case 3: {
					labelId = 479;
					break;
				}
				default:
					break;
				}
				item17.setText(labelId, 0, 0);
			}
			GpsLocationItem row0;
			(row0 = rows[0]).setText(Flags.choices[Flags.choiceIndex], 2, 0);
			ConfirmDialog item4;
			if ((item4 = rows[4]) != null) {
				// optionMask bits map to rows as 1 to row 4, 2 to row 5, 4 to row 6, 8 to row 7
				// and 0x10 to row 2, the same values onItemSelected passes to toggleOption.
				item4.setIcon(((Flags.optionMask & 1) == 0) ? emptyIcon : checkIcon, true);
			}
			ConfirmDialog item5;
			if ((item5 = rows[5]) != null) {
				item5.setIcon(((Flags.optionMask & 2) == 0) ? emptyIcon : checkIcon, true);
			}
			ConfirmDialog item6;
			if ((item6 = rows[6]) != null) {
				item6.setIcon(((Flags.optionMask & 4) == 0) ? emptyIcon : checkIcon, true);
			}
			ConfirmDialog item7;
			if ((item7 = rows[7]) != null) {
				item7.setIcon(((Flags.optionMask & 8) == 0) ? emptyIcon : checkIcon, true);
			}
			ConfirmDialog item2;
			if ((item2 = rows[2]) != null) {
				item2.setIcon(((Flags.optionMask & 0x10) == 0) ? emptyIcon : checkIcon, true);
			}
			ConfirmDialog item3;
			if ((item3 = rows[3]) != null) {
				item3.setIcon(Flags.extraEnabled ? checkIcon : emptyIcon, true);
				item3.setText(503, 2, 0);
			}
			ConfirmDialog item12;
			if ((item12 = rows[12]) != null) {
				// filterMask bits are not in row order: row 12 reads 0x1, row 13 reads 0x4 and row
				// 14 reads 0x2, the same pairing toggleFilter gets in onItemSelected; all three
				// set state 10 when filterAvailable is false.
				item12.setIcon(((Flags.filterMask & 0x1) == 0) ? emptyIcon : checkIcon, true);
				item12.setText(428, 2, 0);
				item12.setState(10, !Flags.filterAvailable);
			}
			ConfirmDialog item13;
			if ((item13 = rows[13]) != null) {
				item13.setIcon(((Flags.filterMask & 0x4) == 0) ? emptyIcon : checkIcon, true);
				item13.setText(429, 2, 0);
				item13.setState(10, !Flags.filterAvailable);
			}
			ConfirmDialog item14;
			if ((item14 = rows[14]) != null) {
				item14.setIcon(((Flags.filterMask & 0x2) == 0) ? emptyIcon : checkIcon, true);
				item14.setText(430, 2, 0);
				item14.setState(10, !Flags.filterAvailable);
			}
			super.relayout();
		}
		
		protected final void onButton(MenuItem item) {
			if (item == footerButtons[0]) {
				controller.close();
			} else if (item == footerButtons[1]) {
				app.open(100, 0);
			} else {
				super.onButton(item);
			}
		}
		
		public final void refresh() {
			refreshRows();
			super.relayout();
			super.refresh();
		}
		
		protected final void onItemSelected(ConfirmDialog item) {
			// Cases are numbered like the row ids in createItems; each calls one controller method
			// except 15, which edits Flags.unitMode directly.
			switch (item.result) {
			case 0: {
				controller.nextChoice();
				break;
			}
			case 1: {
				controller.setDisplayMode((byte)((Flags.displayMode == 0) ? 1 : 0));
				break;
			}
			case 2: {
				controller.toggleOption(16);
				break;
			}
			case 3: {
				controller.toggleExtra();
				break;
			}
			case 4: {
				controller.toggleOption(1);
				break;
			}
			case 5: {
				controller.toggleOption(2);
				break;
			}
			case 6: {
				controller.toggleOption(4);
				break;
			}
			case 7: {
				controller.toggleOption(8);
				break;
			}
			case 8: {
				controller.togglePrimary();
				break;
			}
			case 9: {
				controller.toggleSecondary();
				break;
			}
			case 10: {
				controller.setItemEnabled(!Flags.itemEnabled);
				break;
			}
			case 11: {
				controller.toggleExport();
				break;
			}
			case 12: {
				controller.toggleFilter(1);
				break;
			}
			case 13: {
				controller.toggleFilter(4);
				break;
			}
			case 14: {
				controller.toggleFilter(2);
				break;
			}
			case 15: {
				// Only 0 and 2 swap; a unitMode of 1 or any other value is left as it is.
				switch (Flags.unitMode) {
				case 0: {
					Flags.unitMode = 2;
					break;
				}
				case 2: {
					Flags.unitMode = 0;
					break;
				}
				default:
					break;
				}
				break;
			}
			case 16: {
				controller.cycleDisplay();
				break;
			}
			case 17: {
				controller.cycleDetailLevel();
				break;
			}
			default:
				break;
			}
			// Set after every selection, including a result with no matching case.
			Flags.changed = true;
		}
		
		// digits 5, 6, 8 and 9 collect a key sequence; any other key clears it
		protected final void onKey(int key) {
			// Key codes 53, 54, 56 and 57 are the characters '5', '6', '8' and '9'; these keys are
			// handled here and never reach super.onKey. Example: 9, 8, 6, 5 builds "9865", and a
			// further digit keeps appending, since only another key clears the buffer.
			switch (key) {
			case 53: {
				pinBuffer = new StringBuffer().append(pinBuffer).append("5").toString();
				if (pinBuffer.equals("9865")) {
					return;
				}
				break;
			}
			case 54: {
				pinBuffer = new StringBuffer().append(pinBuffer).append("6").toString();
				break;
			}
			case 56: {
				pinBuffer = new StringBuffer().append(pinBuffer).append("8").toString();
				break;
			}
			case 57: {
				pinBuffer = new StringBuffer().append(pinBuffer).append("9").toString();
				break;
			}
			default:
				pinBuffer = "";
				super.onKey(key);
				break;
			}
		}
	}
