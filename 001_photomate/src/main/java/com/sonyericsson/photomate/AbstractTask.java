package com.sonyericsson.photomate;

/**
 * Base for queued work. Subclasses supply start, stop, reset and their type. The constructor
 * ignores its queue.
 */
public abstract class AbstractTask {
    public AbstractTask(TaskQueue queue) {
    }

    public abstract void start();

    public abstract void stop();

    public abstract void reset();

    public abstract int getType();
}
