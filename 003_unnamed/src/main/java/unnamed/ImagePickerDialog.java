/*
 * Shows a centred popup for picking one emoticon: a title row, a row naming the selected image,
 * and an ImageGrid inside a scroll panel. Arrow keys move the grid's selection with wrap-around
 * and update the name row; when the selection changes row, the grid's row window is shifted and
 * the panel scrolled to match. Key 6 runs the layout's left command, and getSelectedText returns
 * the selected entry from getFirstCodes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePickerDialog extends PopupScreen {

    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    private static int dialogHeight;
    private static int margin = 8;
    /**
     * Taken from the "widthChange" device setting, 0 when unset, and removed from the grid panel's
     * width only.
     */
    private static int widthChange = Device.getInt("widthChange", 0);
    private ImageGrid grid;
    private Font font = Constants.defaultFont; 

    private ColorRectItem titleItem;
    private ScrollPanel gridPanel;
    private int headerHeight;

    static {
        if (Constants.screenHeight >= Constants.screenWidth) {
            dialogWidth = dialogHeight = Constants.screenWidth;
        } else {
            dialogWidth = Constants.screenHeight;
            dialogHeight = Constants.screenHeight;
        }
        dialogWidth = Math.min(dialogWidth, Constants.screenWidth - margin * 2);
        dialogHeight = Math.min(dialogHeight, Constants.screenHeight - (margin + Layout.barHeight) * 2);
        dialogX = (Constants.screenWidth - dialogWidth) / 2;
        dialogY = (Constants.screenHeight - dialogHeight) / 2;
    }
    
    public ImagePickerDialog(String title, int screenId, Layout layout) {
        super(screenId, layout);
        ColorRectItem header = new ColorRectItem(title);
        header.setFont(font);
        header.setAlign(0);
        header.color = 0xFFFFFF;
        header.setMargin(1, 0);
        header.setWidth(dialogWidth - (margin << 1));
        header.setPosition(dialogX + margin, dialogY + margin);

        this.titleItem = new ColorRectItem("");
        this.titleItem.setFont(font);
        this.titleItem.setAlign(0);
        this.titleItem.color = 0xFFFFFF;
        this.titleItem.setMargin(1, 0);
        this.titleItem.setWidth(dialogWidth - (margin << 1));
        this.titleItem.setPosition(dialogX + margin, dialogY + header.getHeight() + margin);


        // Both header rows plus the top margin and one pixel, used as the y offset and height
        // reduction of the grid panel.
        headerHeight = header.getHeight() + this.titleItem.getHeight() + margin + 1;

        Image[] images;
        String[] imageNames = Emoticons.getInstance(screenId).getImageNames();
        images = new Image[imageNames.length];
        // Images follow the order of getImageNames. getSelectedName indexes getFirstCodes with the
        // same index, so both arrays must line up.
        for (int x = 0; x < imageNames.length; x++) {
            images[x] = Emoticons.getInstance(screenId).loadImage(imageNames[x]);
        }
        grid = new ImageGrid(screenId, images, Emoticons.getInstance(screenId).getFirstCodes(), false);

        // The grid starts with index 0 selected, so the name row opens on the first entry.
        this.titleItem.setText(grid.getSelectedName());
        this.gridPanel = new ScrollPanel(new Task(screenId, 1));
        this.gridPanel.setBounds(dialogX + margin, dialogY + headerHeight, dialogWidth - (margin << 1) - widthChange,
             dialogHeight - headerHeight - margin);
        // The panel's getHeight() is what handleKeyPress passes to scrollToSelection to count
        // visible rows.
        this.gridPanel.setHeight(grid.getCellHeight());
        this.gridPanel.setItems(new Sprite[] {grid});
        this.menu = new Sprite();
        this.menu.setItems(new Sprite[] {header, this.titleItem, this.gridPanel});
        this.setCurrent(this.gridPanel);
        this.menu.invalidate();
    }
    
    public final void paint(Graphics g) {
        // Draws the outer and inner frame before the menu items are painted on top.
        Painter.fillRect(g, dialogX, dialogY, dialogWidth, dialogHeight, 3, 3,
             new int[] {0xE6E6E6, 0xFFFFFF});
        Painter.fillRect(g, dialogX + 2, dialogY + 2, dialogWidth - 4, dialogHeight - 4, 1, 1,
             new int[] {0xCCCCCC, 0xFFFFFF});
        super.paint(g);
    }
    
    public final int getMenuType() {
        return 0;
    }
    
    public final boolean handleKeyPress(int keyCode) {
        boolean rowChanged = false;

        int oldSelectedIndex = grid.selectedIndex;

        // Keys 2 and 3 step back or forward one cell and wrap across the ends. Key 4 steps down a
        // row; past the end it subtracts columns times rows: with 5 columns, 5 rows and 23 images,
        // index 20 gives 25, then 0.
        switch (keyCode) {
            case 2:
                --grid.selectedIndex;
                if (grid.selectedIndex < 0) {
                    grid.selectedIndex = grid.images.length - 1;
                }
                break;

            case 3:
                ++grid.selectedIndex;
                if (grid.selectedIndex > grid.images.length - 1) {
                    grid.selectedIndex = 0;
                }
                break;

            case 4:
                grid.selectedIndex += grid.columns;
                if (grid.selectedIndex > grid.images.length - 1) {
                    grid.selectedIndex -= grid.columns * grid.rows;
                }

                break;

            case 5:
                grid.selectedIndex -= grid.columns;
                // Stepping up wraps to the bottom row: index 2 gives -3, then 22; index 3 gives
                // 23, which the check below clamps to 22.
                if (grid.selectedIndex < 0) {
                    grid.selectedIndex += grid.columns * grid.rows;
                }
                break;

            default:
                break;
        }

        // A wrap into the empty part of the last row lands on the last image.
        if (grid.selectedIndex < 0 || grid.selectedIndex > grid.images.length
                - 1) {
            grid.selectedIndex = grid.images.length - 1;
        }

        // scrolling is only needed when the selection moved to another row
        rowChanged = oldSelectedIndex / grid.columns != grid.selectedIndex
                / grid.columns;
        this.titleItem.setText(this.grid.getSelectedName());
        this.titleItem.invalidate();
        if (rowChanged) {
            boolean moved = false;

            // The key is rewritten to plain up (5) or down (4), so the fallback call to the
            // superclass scrolls the panel one step.
            if (keyCode == 5 || keyCode == 2) {
                moved = this.grid.scrollToSelection(this.gridPanel.getHeight(), -1);
                keyCode = 5;
            } else if (keyCode == 4 || keyCode == 3) {
                moved = this.grid.scrollToSelection(this.gridPanel.getHeight(), 1);
                keyCode = 4;
            }

            if (moved) {
                int mode = 0;
                // After a wrap the selection sits outside the window, so the window jumps to the
                // last page or back to the top and the panel scrolls in that direction.
                if (grid.selectedIndex > grid.bottomRow
                        * grid.columns) {
                    grid.bottomRow = grid.rows;
                    grid.topRow = grid.bottomRow
                            - grid.pageRows;
                    mode = 1;
                } else if (grid.selectedIndex < grid.topRow
                        * grid.columns) {
                    grid.topRow = 0;
                    grid.bottomRow = grid.topRow
                            + grid.pageRows - 1;
                    mode = 2;
                }

                if (mode == 1) {
                    this.current.scrollDown();
                } else if (mode == 2) {
                    this.current.scrollUp();
                } else {
                    super.handleKeyPress(keyCode);
                }
            }
        }

        if (keyCode == 6) {
            this.layout.leftCommand.execute();
        }

        // Every key press counts as handled, including keys the switch ignores.
        return true;
    }

    public final boolean handleKeyRelease(int keyCode) {
        return false;
    }

    public final String getSelectedText() {
        return this.grid.getSelectedName();
    }
}
