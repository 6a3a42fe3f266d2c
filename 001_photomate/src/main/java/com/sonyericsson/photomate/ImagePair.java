/*
 * Task holding two images whose resource names come from names; start loads both through the
 * module downloader once, stop drops them and rewinds index, and reset releases the arrays
 * themselves.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Image;

public final class ImagePair extends AbstractTask {

    Image[] images;

    boolean loaded;

    String[] names;

    int index = 0;

    public ImagePair(final TaskQueue tasks) {
        super(tasks);

        images = new Image[2];
    }

    public final void start() {
        // Both images are loaded once and kept until stop() releases them
        if (loaded == false) {
            // If either load throws, loaded stays false, so the next start retries both images;
            // names must hold at least two entries before this runs.
            try {
                images[0] = ModuleDownloader.getInstance().loadImage(names[0]);
                images[1] = ModuleDownloader.getInstance().loadImage(names[1]);
                loaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void stop() {
        images[0] = null;
        images[1] = null;
        loaded = false;
        index = 0;
    }

    public final void reset() {
        if (images != null) {
            images = null;
        }
        if (names != null) {
            names = null;
        }
    }

    public final int getType() {
        return 7;
    }

}
