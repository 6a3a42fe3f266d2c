package unnamed;

/**
 * A full screen. It holds the panels its kinds of screens arrange: the list screens fill menu
 * with menuList, emptyPanel and filterPanel; the chat screen shows rootPanel (headerPanel,
 * messagePanel, inputPanel); the compose screens show frame (titleBar over body).
 */
public class MenuScreen extends Screen {
	public Sprite menuList = new Sprite();
	public Sprite emptyPanel = new Sprite();
	public Sprite filterPanel = new Sprite();
	public Sprite headerPanel = new Sprite();
	public Sprite messagePanel = new ScrollPanel(null);
	public Sprite inputPanel = new Sprite();
	public Sprite rootPanel = new Sprite();
	public Sprite titleBar = new Sprite();
	public Sprite body = new Sprite();
	public Sprite frame = new Sprite();
	public boolean compact;
	public boolean showTitleIcon;
	public boolean tabListOpen;

	public MenuScreen(int accountId, Layout layout) {
		super(accountId, layout);
	}

	/**
	 * A screen of the chat kind: a header, the messages taking the room left, and the input.
	 */
	public MenuScreen(int accountId) {
		super(accountId, null);
		messagePanel.fill = true;
		rootPanel.setItems(new Sprite[] {headerPanel, messagePanel, inputPanel});
		menu = rootPanel;
	}

	/**
	 * Shows the title bar over the given content, which takes the focus.
	 */
	public void setContent(Sprite content) {
		frame.setItems(new Sprite[] {titleBar, content});
		menu = frame;
		setCurrent(content);
	}

	public KeyHandler getKeyHandler() {
		return layout;
	}

	public Overlay getOverlay() {
		return Engine.getInstance().getOverlay();
	}
}
