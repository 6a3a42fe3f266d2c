package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * View 405: the traffic or alternative pages of a route, one at a time with its image from the
 * server; # shows the next page and 0 the one before, select chooses the page shown.
 */
public final class PageScreen extends BaseScreen {
	private ServerDataLoader loader;

	PageScreen(int id, BaseScreen3 view) {
		super(id, Strings.get(128));
		loader = (ServerDataLoader) view;
		addCommand(new MenuItem((short) 350));
		addSoftKey(6);
	}

	public final void onShow() {
		super.onShow();
		loader.pageIndex = 0;
		fetch();
	}

	/**
	 * Asks for the image of the page shown when it has none yet.
	 */
	private void fetch() {
		PageEntry[] pages = loader.entries;
		if (pages != null && pages[loader.pageIndex].image == null) {
			loader.pageSize = pages.length;
			loader.sendRequest();
		}
	}

	public final void refresh() {
		redraw();
	}

	protected void paintContent(Graphics g) {
		int y = 4;
		PageEntry[] pages = loader.entries;
		if (beginPaint(g) && pages != null) {
			PageEntry page = pages[loader.pageIndex];
			FontSet plain = AppSettings.font5;
			g.setColor(foregroundColor);
			y = paintText(DisplayHelper.wrapText((loader.pageIndex + 1) + "/" + pages.length + ": " + page.target.getText(true), plain, 0, width - 12),
					plain, 6, y, plain.lineHeight, false) + 4;
			if (page.image != null) {
				g.drawImage(page.image.toImage(), width / 2, y, Graphics.TOP | Graphics.HCENTER);
				y += page.image.toImage().getHeight();
			}
		}
		finishPaint(g, y);
	}

	public void keyPressed(int keyCode) {
		PageEntry[] pages = loader.entries;
		if (pages == null) {
			app.popIfCurrent(id);
		} else if (keyCode == '#' || keyCode == '0') {
			loader.pageIndex = (loader.pageIndex + (keyCode == '#' ? 1 : pages.length - 1)) % pages.length;
			fetch();
		} else if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
			// other modes than 0 close it on the choice
			if (loader.mode == 0)
				app.popIfCurrent(id);
			loader.selectEntry((byte) loader.pageIndex);
		} else if (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_CLEAR) {
			app.popIfCurrent(id);
			loader.onBack();
		}
		redraw();
	}
}
