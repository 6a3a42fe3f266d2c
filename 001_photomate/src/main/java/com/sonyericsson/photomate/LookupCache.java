/*
 * Task wrapping a Hashtable that start and stop leave untouched; reset empties and drops the
 * table, so whatever fills table must create a new one afterwards.
 */
package com.sonyericsson.photomate;

import java.util.Hashtable;

public final class LookupCache extends AbstractTask {

    Hashtable table;

    private int count = 0;

    public LookupCache(final TaskQueue tasks) {
        super(tasks);
    }

    boolean ready = false;

    public final void start() {
    }

    public final void stop() {

    }

    public final void reset() {
        if (table != null) {
            table.clear();
            table = null;
        }
    }

    public final int getType() {
        return 8;
    }
}
