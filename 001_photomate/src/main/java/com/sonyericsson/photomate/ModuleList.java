package com.sonyericsson.photomate;

import java.util.Vector;

/**
 * <p>
 * A list of modules.
 * </p>
 */
public final class ModuleList {

    /** The module documents in the list. */
    ModuleDocument[] modules;

    /** The Gui. */
    private final GuiCanvas owner;

    /**
     * Constructor.
     * 
     * @param g Gui.
     */
    public ModuleList(GuiCanvas g) {
        owner = g;
        modules = new ModuleDocument[0];
    }

    /**
     * Add module to list unless a module with the same id is already there.
     * 
     * @param m th module.
     */
    public void add(ModuleDocument m) {
        // A module whose id is already listed is dropped; the first one added is kept.
        int sameId = -1;
        for (int i = 0; i < modules.length; i++) {
            if (modules[i].getModuleId() == m.getModuleId()) {
                sameId = i;
                break;
            }
        }
        if (sameId == -1) {
            // Grows by one, copying every entry and nulling the old slots.
            final ModuleDocument[] newModules = new ModuleDocument[modules.length + 1];
            int i;
            for (i = 0; i < modules.length; i++) {
                newModules[i] = modules[i];
                modules[i] = null;
            }
            newModules[newModules.length - 1] = m;
            modules = newModules;
        }
    }

    /**
     * Get module.
     * 
     * @param index position of the module in the list.
     * @return the module, or null.
     */
    public ModuleDocument get(int index) {
        ModuleDocument module = null;
        // A negative index passes this check, throws inside the try, and yields null after a
        // printed stack trace.
        if (modules.length > index) {
            try {
                module = modules[index];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return module;
    }

    /**
     * Enable module.
     * 
     * @param i index of the module to enable.
     */
    public void enable(int i) {
        // An out-of-range index is caught and printed, leaving every module unchanged.
        try {
            final ModuleDocument m = modules[i];
            m.setInstalled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disabled module.
     * 
     * @param i index of the module to disable.
     */
    public void disable(int i) {
        try {
            final ModuleDocument m = modules[i];
            m.setInstalled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get label.
     * 
     * @param i index of the module.
     * @return ith label.
     */
    public String getLabel(int i) {
        String label = "";
        try {
            // Any failure, including a bad index, returns "".
            label = modules[i].getName(owner.photoMate.language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Is enable.
     * 
     * @param i i module.
     * @return true if ith module is installed otherwise false.
     */
    public boolean isEnabled(int i) {
        boolean enable = false;
        try {
            // A bad index returns false.
            enable = modules[i].isInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * Get active modules.
     * 
     * @return active modules
     */
    public ModuleDocument[] getActive() {
        final Vector tmp = new Vector();
        for (int i = 0; i < modules.length; i++) {
            final ModuleDocument module = modules[i];
            if (module.isActive()) {
                tmp.addElement(module);
            }
        }
        final ModuleDocument[] result = new ModuleDocument[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            result[i] = (ModuleDocument)tmp.elementAt(i);
        }
        return result;
    }

    /**
     * Get marked modules.
     * 
     * @return list of marked and active modules.
     */
    public ModuleDocument[] getMarkedModules() {
        final Vector tmp = new Vector();
        for (int i = 0; i < modules.length; i++) {
            final ModuleDocument module = modules[i];
            // A module must be both marked and active.
            if (module.isMarked() && module.isActive()) {
                tmp.addElement(module);
            }
        }
        final ModuleDocument[] result = new ModuleDocument[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            result[i] = (ModuleDocument)tmp.elementAt(i);
        }
        return result;
    }

    /**
     * Get installed modules.
     * 
     * @return intalled modules.
     */
    public ModuleDocument[] getInstalled() {
        final Vector tmp = new Vector();
        for (int i = 0; i < modules.length; i++) {
            final ModuleDocument module = modules[i];
            if (module.isInstalled()) {
                tmp.addElement(module);
            }
        }
        final ModuleDocument[] result = new ModuleDocument[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            result[i] = (ModuleDocument)tmp.elementAt(i);
        }
        return result;
    }

    /**
     * Get indices of modules that are not installed or that need an update.
     * 
     * @return downloadable indices.
     */
    public int[] getDownloadableIndices() {
        final Vector tmp = new Vector();
        // Example: installed and current, not installed, installed needing an update gives {1, 2}.
        for (int i = 0; i < modules.length; i++) {
            final ModuleDocument module = modules[i];
            if (module.isInstalled()) {
                if (module.isUpdateNeeded()) {
                    tmp.addElement(new Integer(i));
                }
            } else {
                tmp.addElement(new Integer(i));
            }
        }
        final int[] result = new int[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            result[i] = ((Integer)tmp.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * Mark all modules.
     */
    public void markAll() {
        // Sets only the marked flag; the installed state is untouched.
        for (int i = 0; i < modules.length; i++) {
            modules[i].setMarked(true);
        }
    }

    /**
     * Unmark all modules.
     */
    public void unmarkAll() {
        for (int i = 0; i < modules.length; i++) {
            modules[i].setMarked(false);
        }
    }

    /**
     * Uninstall one module.
     * 
     * @param i index of the module
     */
    public void uninstallModule(int i) {
        // i is not range-checked here, so an invalid index throws. Saving happens only for an
        // active module, and uninstallModules() also requires it to be installed.
        final ModuleDocument[] result = new ModuleDocument[1];
        result[0] = modules[i];
        if (result[0].isActive()) {
            uninstallModules(result);
        }
    }

    /**
     * Shows a progress message and hands the active, installed entries to the module
     * downloader.
     * 
     * @param entries Modules to process.
     */
    public void uninstallModules(ModuleDocument[] entries) {
        final Vector tmp = new Vector();
        for (int i = 0; i < entries.length; i++) {
            final ModuleDocument module = entries[i];
            // Only entries that are both active and installed are passed on.
            if (module.isActive() && module.isInstalled()) {
                tmp.addElement(module);
            }
        }
        final ModuleDocument[] result = new ModuleDocument[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            result[i] = (ModuleDocument)tmp.elementAt(i);
        }
        // The message and progress are shown even when no entry passes the filter; the progress
        // total is the filtered count.
        GuiCanvas.showProgressFor(owner, owner.menuBuilder.getString(35), 0);
        owner.setProgress(result.length, 2);

        ModuleDownloader.deleteModules(result, false);

    }
}
