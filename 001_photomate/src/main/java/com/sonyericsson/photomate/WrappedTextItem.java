/*
 * Stores one text per language in sourceTexts, which is filled outside this class. The first
 * getWrappedLines call wraps every language at once into wrappedCache, and later calls return
 * lines from that table until reset drops both tables.
 */
package com.sonyericsson.photomate;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Holds text keyed by language and caches the wrapped lines. ModuleDrawer.paint draws it as type 2.
 */
public final class WrappedTextItem extends AbstractTask
{

    /**
     * Keys are language codes and values are the unwrapped strings.
     */
    Hashtable sourceTexts;

    /**
     * Maps each language to its wrapped lines. It stays null until the first getWrappedLines call.
     */
    private Hashtable wrappedCache;

    /**
     * Constructs the display item.
     * 
     * @param queue the owners taskQueue
     */
    public WrappedTextItem(TaskQueue queue)
    {
        super(queue);
    }

    /**
     * start and stop do nothing, because this item has no running behaviour.
     */
    public final void start()
    {

    }

    public final void stop()
    {

    }

    public final int getType()
    {
        return 2;
    }

    public final void reset()
    {
        // After reset, getWrappedLines needs sourceTexts to be filled again before it can rebuild
        // the cache.
        if (sourceTexts != null)
        {
            sourceTexts.clear();
            sourceTexts = null;
        }
        if (wrappedCache != null)
        {
            wrappedCache.clear();
            wrappedCache = null;
        }
    }

    public final String[] getWrappedLines(String language, Font f, int width)
    {

        // The cache is built once, so the width of the first call applies to every later call.
        // Wrapping always uses Fonts.fontBody, whatever font is passed in.
        if (wrappedCache == null)
        {
            wrappedCache = new Hashtable();

            Enumeration keys = sourceTexts.keys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                String[] lines = StringUtils.wrapText((String) sourceTexts.get(key), width, Fonts.fontBody, PhotoMate.getInstance().language);
                wrappedCache.put(key, lines);
            }
        }
        // Returns null for a language that has no text.
        return (String[]) wrappedCache.get(language);
    }

}
