/*
 * Each setter changes a static field of Flags and marks Flags.changed. close folds that mark into
 * Config.settingsChanged, clears it, flushes Config and asks the host to pop view 5.
 */
package unnamed;

/**
 * View 5, the preferences: each change is kept in Flags and Config.
 */
public class Screen extends BaseScreen3 {
	private boolean active = true;

	public Screen(int id, NavController host) {
		super(id, host);
	}

	public final void setActive(boolean on) {
		active = on;
	}

	public final void close() {
		// The OR keeps an earlier unsaved change pending even when nothing changed on this screen.
		Config.settingsChanged |= Flags.changed;
		Flags.changed = false;
		Config.flush();
		host.popIfCurrent(5);
	}

	public final void nextChoice() {
		// Wraps to 0 after the last choice; with 3 choices, index 2 goes to 0. choices must not be
		// empty.
		Flags.choiceIndex = (Flags.choiceIndex + 1) % Flags.choices.length;
		Flags.changed = true;
	}

	public final void setDisplayMode(byte mode) {
		Flags.displayMode = mode;
		Flags.changed = true;
	}

	public final void cycleDisplay() {
		// Cycles through 0, 1, 2, 3 and back to 0.
		Flags.displayMode = (Flags.displayMode + 1) % 4;
		Flags.changed = true;
	}

	public final void cycleDetailLevel() {
		// Cycles through 0, 1, 2.
		Flags.detailLevel = (Flags.detailLevel + 1) % 3;
		Flags.changed = true;
	}

	public final void toggleOption(int bit) {
		// XOR flips only the given bits; a mask of 5 with bit 4 becomes 1.
		Flags.optionMask ^= bit;
		Flags.changed = true;
	}

	public final void toggleFilter(int bit) {
		Flags.filterMask ^= bit;
		Flags.changed = true;
	}

	public final void toggleExtra() {
		Flags.extraEnabled = !Flags.extraEnabled;
		Flags.changed = true;
	}

	public final void togglePrimary() {
		Flags.primaryEnabled = !Flags.primaryEnabled;
		Flags.changed = true;
	}

	public final void toggleSecondary() {
		Flags.secondaryEnabled = !Flags.secondaryEnabled;
		Flags.changed = true;
	}

	public final void toggleExport() {
		Flags.exportEnabled = !Flags.exportEnabled;
		Flags.changed = true;
	}

	public final void setItemEnabled(boolean on) {
		Flags.itemEnabled = on;
		Flags.changed = true;
	}
}
