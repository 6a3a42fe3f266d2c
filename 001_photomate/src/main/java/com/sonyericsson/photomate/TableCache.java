/*
 * Task of type 1 wrapping a Hashtable; only reset changes state, clearing the table and dropping
 * the reference so later use needs a fresh table.
 */
package com.sonyericsson.photomate;

import java.util.Hashtable;

public final class TableCache extends AbstractTask {

    Hashtable table;

    public TableCache(final TaskQueue tasks) {
        super(tasks);
    }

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
        return 1;
    }

}
