package com.sonyericsson.photomate;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * <p>
 * Caches texts wrapped to a given width.
 * </p>
 */

public final class WrappedTextCache extends AbstractTask {

    /** Wrapped text cache. */
    private Hashtable wrappedCache;

    /**
     * Must be set before the first getWrappedLines() call; reset() nulls it again.
     */
    Hashtable sourceTexts;

    public WrappedTextCache(TaskQueue owner) {
        super(owner);
    }

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
        if (sourceTexts != null) {
            sourceTexts.clear();
            sourceTexts = null;
        }
        if (wrappedCache != null) {
            wrappedCache.clear();
            wrappedCache = null;
        }
    }

    public int getType() {
        return 9;
    }

    /**
     * Returns the wrapped lines of the text stored under the key; all texts are wrapped on
     * the first call.
     * 
     * @param key key of the text
     * @param f not used; the small plain font is used for wrapping
     * @param wrapWidth width to wrap to
     * @return the wrapped lines
     */
    public String[] getWrappedLines(String key, Font f, int wrapWidth) {
        // The whole cache is built once, using the first call's width. Later calls with another
        // width get the earlier lines until reset(). A key missing from sourceTexts returns null.
        if (wrappedCache == null) {
            wrappedCache = new Hashtable();
            for (Enumeration e = sourceTexts.keys(); e.hasMoreElements();) {
                String textKey = (String)e.nextElement();
                String[] lines = StringUtils
                        .wrapText((String)sourceTexts.get(textKey), wrapWidth, Fonts.fontBody,
                                PhotoMate.getInstance().language);
                wrappedCache.put(textKey, lines);
            }
        }
        return (String[])wrappedCache.get(key);
    }

}
