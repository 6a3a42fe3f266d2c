/*
 * Lays out a list of equally sized images as a grid of cells with a one-pixel gap on each side,
 * marks the selected cell and keeps the row window (topRow, bottomRow, pageRows) that a scrolling
 * owner reads and adjusts. setWidth must run before painting or scrolling, because it derives
 * columns and rows. names runs parallel to images, so getSelectedName returns the label of the
 * selected cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageGrid extends Sprite {

    private String[] names;

    /**
     * Copied element by element from the constructor's array; names must have at least as many
     * entries.
     */
    public Image[] images;

    private boolean animated;

    private int frameCount;

    private int frameIndex;

    private int backgroundColor;

    private boolean showBackground;

    public int selectedIndex = 0;

    public int pageRows;

    public int topRow = 0;

    public int bottomRow = 0;

    public int columns;

    public int rows;

    public ImageGrid(int screenId, Image[] images, String[] names,
            boolean canDeactivate) {
        this.names = names;
        this.showBackground = true;
        this.backgroundColor = Constants.getColor(screenId, 0);
        this.images = new Image[images.length];

        for (int i = 0; i < images.length; i++) {

            this.images[i] = images[i];

            this.animated = false;
            this.frameCount = 1;
        }
    }

    public final void setWidth(int width) {
        // Each cell is an image width plus 2: a width of 100 with 16-pixel images gives 5 columns,
        // and 23 images give 4 full rows plus 1 partial row, 5 in all. Images must not be empty,
        // and width must be at least that cell width so columns is not zero.
        this.columns = width / (images[0].getWidth() + 2);
        this.rows = images.length / columns;
        if (this.images.length % columns != 0) {
            this.rows++;
        }
        super.setWidth(width);
    }

    public final int getHeight() {
        // Adds 2 for the outer border: 5 rows of 18-pixel cells give 92.
        return (rows * getCellHeight()) + 2;
    }

    public final void paint(Graphics g) {
        if (showBackground) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, getWidth(), getHeight());
        }
        
        if (images == null) {
            return;
        }

        int cellY = y + 1;
        int index = 0;
        int cellX;

        
        // The border is drawn before clipping to the grid area, so it is not limited by that clip.
        paintBorder(g);

        saveClip(g);
        g.clipRect(x, y, getWidth(), getHeight());

        for (int row = 0; row < rows; row++) {

            cellX = x + 1;

            for (int column = 0; column < columns; column++) {

                index = column + row * columns;
                // Skips the empty cells in the last partial row.
                if (index <= images.length - 1) {
                    int frameWidth = images[column + row * columns].getWidth();

                    // images may hold several vertically stacked frames
                    int cellHeight = images[column + row * columns].getHeight()
                            / frameCount;

                    int imageX = cellX + 1;
                    int imageY = cellY + 1;

                    // The selected cell gets a black rectangle one pixel outside the image.
                    if (index == selectedIndex) {
                        g.setColor(0);
                        g.drawRect(imageX - 1, imageY - 1, frameWidth + 1,
                            cellHeight + 1);
                    }

                    if (animated) {
                        g.clipRect(imageX, imageY, frameWidth, cellHeight);
                        // Shifts the image up by frameIndex frames so the clip shows one frame.
                        // The offset advances per drawn cell, and a redraw is queued for 100 ms
                        // later.
                        g.drawImage(images[index], imageX, imageY - frameIndex
                            * cellHeight, Graphics.LEFT | Graphics.TOP);
                        frameIndex = (frameIndex + 1) % frameCount;
                        ScreenManager.getInstance().queueDraw(100, this, 1);
                    } else {
                        g.drawImage(images[index], imageX, imageY,
                            Graphics.LEFT | Graphics.TOP);
                    }

                    // Only filled cells advance the x position.
                    cellX += images[index].getWidth() + 1 + 1;
                }
            }

            cellY += images[row].getHeight() + 1 + 1;
        }

        restoreClip(g);

    }

    /**
     * pageRows is how many whole cells fit in viewHeight, for example 36 / 18 = 2. Each call
     * shifts topRow and bottomRow by at most one row and returns true when it shifted them.
     */
    public final boolean scrollToSelection(int viewHeight, int direction) {
        pageRows = viewHeight / this.getCellHeight();
        bottomRow = topRow + pageRows - 1;
        
        
        // Rows are compared by their first index: with 5 columns and bottomRow 1, a selection
        // above 5 shifts the window down by one row.
        if (selectedIndex > bottomRow * this.columns) {
            this.topRow++;
            bottomRow++;
            return true;
        } else if (selectedIndex < this.topRow * this.columns) {
            this.topRow--;
            bottomRow--;
            return true;
        } else if (selectedIndex == bottomRow * this.columns
                || selectedIndex < this.topRow * this.columns) {
            if (direction == 1) {
                this.topRow++;
                bottomRow++;
            } else if (direction == -1) {
                this.topRow--;
                bottomRow--;
            }
            return true;
        }
        
        return false;
    }

    public final String getSelectedName() {
        return this.names[selectedIndex];
    }

    public final int getCellHeight() {
        // Every cell uses the first image's height plus 2, so images are expected to share one
        // size.
        return images[0].getHeight() + 2;
    }
}
