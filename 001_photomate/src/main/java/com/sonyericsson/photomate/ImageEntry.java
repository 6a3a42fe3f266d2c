/*
 * Holds one image step of a task queue: start loads the image at imagePath through the module
 * downloader once, stop drops it so the next start loads it again, and reset clears the image and
 * the path.
 */
package com.sonyericsson.photomate;

import javax.microedition.lcdui.Image;

public final class ImageEntry extends AbstractTask {

        public ImageEntry(TaskQueue owner) {
            super(owner);
        }

		public int getType() {
			return 3;
		}

		String imagePath;

        boolean loaded;

        Image image;

        public void start() {
            if (!loaded) {
                try {
                	image = ModuleDownloader.getInstance().loadImage(imagePath);
                	// Set only after a load that did not throw, so a failed load is tried again on
                	// the next start.
                	loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void stop() {
            image = null;
            loaded = false;
        }

        public void reset() {
            if (image != null) {
                image = null;
            }
            if (imagePath != null) {
                imagePath = null;
            }
        }
    }
