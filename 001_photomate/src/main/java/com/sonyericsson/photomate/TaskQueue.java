package com.sonyericsson.photomate;

import javax.microedition.media.Player;

/**
 * <p>
 * Handles a list of instructions that needs to be followed.
 * </p>
 */

public final class TaskQueue {

    // Handle steps of instructions.
    private AbstractTask[] items = new AbstractTask[0];

    // Whether the steps in the list have been started.
    private boolean started = false;

    // The steps in the list include video.
    private boolean hasVideo = false;

    /**
     * The parent document is not stored.
     */
    public TaskQueue(ModuleDocument parent) {
    }

    /**
     * Returns the current number of steps in the list.
     * @return the current number of steps in the list.
     */
    public int getCount() {
        return items.length;
    }

    /**
     * Returns an object corresponding to the given step type
     * @param@param type the step type to instantiate.
     */
    public AbstractTask createItem(int type) {
        // Type codes 4, 6 and any value other than 1, 2, 3, 5, 7, 8 or 9 return null.
        AbstractTask step = null;
        switch (type) {
            case 1:
                step = new TableCache(this);
                break;
            case 2:
                step = new WrappedTextItem(this);
                break;
            case 3:
                step = new ImageEntry(this);
                break;
            case 5:
                step = new ClipModule(this);
                break;
            case 7:
                step = new ImagePair(this);
                break;
            case 8:
                step = new LookupCache(this);
                break;
            case 9:
                step = new WrappedTextCache(this);
                break;
            default:
                break;
        }
        return step;
    }

    /**
     * Returns the current steps in the list.
     * @return the current steps in the list.
     */
    public AbstractTask[] getItems() {
        return items;
    }

    /**
     * Adds an object to the end of the steplist.
     * @param task the object to be added to the steplist.
     */
    public void add(AbstractTask task) {
        // The array grows by one per add, copying every slot; old slots are nulled as they are
        // copied.
        final AbstractTask[] newTasks = new AbstractTask[items.length + 1];
        int i;
        for (i = 0; i < items.length; i++) {
            newTasks[i] = items[i];
            items[i] = null;
        }
        // type 5 is a video step
        if (task.getType() == 5) {
            // This flag is only ever set to true; clear() does not reset it.
            hasVideo = true;
        }
        newTasks[newTasks.length - 1] = task;
        items = newTasks;
        // Any add marks the queue unstarted, so the next start() calls start() on every item
        // again, including those already started.
        started = false;

    }

    /**
     * Loads the resources of all the steps in the step list.
     */
    public void start() {
        // Repeated calls with no add, stop or clear in between do nothing.
        if (!started) {
            started = true;
            for (int i = 0; i < items.length; i++) {
                items[i].start();
            }
        }
    }

    /**
     * Stops all the steps in the list.
     */
    public void stop() {
        if (started) {
            for (int i = 0; i < items.length; i++) {
                items[i].stop();
            }
            started = false;
        }
    }

    /**
     * Clears the current steps cache and nullifies all the resources.
     */
    public void clear() {
        for (int i = 0; i < items.length; i++) {
            // Each item releases its resources before its slot is dropped.
            items[i].reset();
            items[i] = null;
        }
        items = new AbstractTask[0];
        started = false;
    }

    /**
     * Returns the status.
     * @return the status of the steps in the list.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the status of video steps in the list.
     * @return the possibility of video in the step list.
     */
    public boolean hasVideoStep() {
        return hasVideo;
    }

    /**
     * Finds and returns video steps in the list.
     * @param own the player of the video step searched for.
     */
    public ClipModule findVideoStep(Player own) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getType() == 5) {
                // The cast relies on type 5 always being a ClipModule, as createItem builds it.
                final ClipModule step = (ClipModule)items[i];
                if (step.isOwnPlayer(own)) {
                    return step;
                }
            }
        }
        return null;
    }

    /**
     * Gets an item at the given index in the list.
     * @param index the index of the item to be retrieved from the list.
     */
    public AbstractTask getItem(int index) {
        AbstractTask step;
        // A negative index is not checked here and throws ArrayIndexOutOfBoundsException.
        if (index < items.length) {
            step = items[index];
        } else {
            step = null;
        }
        return step;
    }

}
