package com.sonyericsson.photomate;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet entry point. The constructor reads settings and starts the splash thread. startApp() then
 * runs this object on a second thread, which waits for loading to end and then shows the main
 * canvas.
 */
public class PhotoMate extends MIDlet implements Runnable {
    /**
     * Assigned in the constructor, so getInstance() returns null until the MIDlet has been
     * constructed.
     */
    private static PhotoMate instance;

    /**
     * Main canvas, which handles all visible interactions with the user.
     */
    private GuiCanvas mainScreen;

    private Display display;

    /**
     * Thread which runs the splash screen while the application loads.
     */
    private Thread loaderThread;

    /**
     * Thread which finishes initialization and displays the main canvas.
     */
    private Thread startThread;

    /** Simple text canvas to display during loading */
    private SplashCanvas loadingScreen;

    /** Indicates when the loading thread has finished loading data. */
    private boolean loadFinished;

    /**
     * When set, run() stops waiting and builds the main screen without showing it.
     * selectLanguage() clears it again.
     */
    private boolean cancelled;

    /**
     * Set only at the end of run(). startApp() checks it so that a later startApp() does not start
     * the threads again.
     */
    private boolean appStarted;

    /**
     * Current language code, e.g. "en-UK".
     */
    public String language;

    /**
     * True if the user has already discovered a Before and After image.
     * Stored in the preferences.
     */
    public boolean hasDiscoveredImageBA;

    public int loadProgress = 0;

    // Localized strings
    public String cancelLabel = "Cancel";

    public String titleText = "Photo Mate";

    /**
     * Should the Language screen be displayed on startup? True if no valid
     * language code is stored and none matches the phone's locale.
     */
    public boolean showLanguageScreen;

    /** The canvas that is shown when returning to the main display. */
    private Canvas canvas;

    /**
     * Path to the root folder where files will be stored in the device's file
     * system.
     */
    public String storagePath;

    /**
     * The base URL from where module files will be downloaded. The `userAgent`
     * and `region` paremeters will be added at the end of the string.
     */
    public String modulesBaseUrl;

    /**
     * The name of the file where local settings and preferences are saved.
     */
    public String preferencesFile;

    /** URL of the remote index containing information about all downloadable modules */
    public String remoteIndexUrl;

    /** Local moduleList containing information about currently installed modules */
    public String localIndexFile;

    /**
     * User agent string, part of the modules URL.
     */
    public String userAgent;

    /** Region string, part of the modules URL. */
    private String region;

    /**
     * If using SEMC 2-key paradigm navigation system instead of 5-way key
     */
    public boolean semcParadigm;

    /**
     * True only when the EMULATE property is exactly "true".
     */
    public boolean emulate;

    /** The number of modules, read from the JAD property MODULECOUNT. */
    public int moduleCount;

    /**
     * True if PM is running on RMS. False if running on file system. Decided by
     * the existence of the local index file.
     */
    public boolean runningOnRms;

    /**
     * 1 if the JAD property moduleNavigatorStyle is "static", else 0.
     */
    public int staticNavigator;

    /**
     * Initialize class variables and data, but do not initialize anything
     * visibile.
     */
    public PhotoMate() {
        Log.log("PhotoMate()");

        // Set before anything else so getInstance() already returns this object to code called
        // from the rest of the constructor.
        instance = this;
        // Must exist before loadAppSettings(), which can reach selectLanguage() and so
        // display.setCurrent().
        this.display = Display.getDisplay(this);
        this.appStarted = false;
        this.hasDiscoveredImageBA = false;

        // Must run before KeyBindings.init() and applyLocalizedStrings(), which read semcParadigm
        // and language.
        loadAppSettings();

        // Create the splash screen canvas and run it in its own thread

        if (this.loadingScreen == null) {
            loadingScreen = new SplashCanvas(this);
            // selectLanguage() returns to this canvas. It stays the splash screen until run() swaps
            // in the main screen.
            canvas = loadingScreen;
        }

        if (loaderThread == null) {
            loaderThread = new Thread(loadingScreen);
            loaderThread.start();
        }

        KeyBindings.init(semcParadigm);
        // Uses the language settled by loadAppSettings(). With no matching code, the English
        // defaults stay.
        applyLocalizedStrings();
    };

    public static final PhotoMate getInstance() {
        return instance;
    }

    /**
     * Start the application
     */
    public void startApp() {
        // startApp() is called again on every resume after pauseApp(). This guard keeps that from
        // starting the threads again.
        if (!appStarted) {
            if (showLanguageScreen) {
                new MenuCanvas(this); // Display the language screen
            }

            if (startThread == null) {
                startThread = new Thread(this);
                startThread.start();
            }
        }
    }

    /**
     * Pause the application
     */
    public void pauseApp() {
        Log.log("Pause app");
    }

    /**
     * Exit the application
     */
    public void destroyApp(final boolean exitFromUnconditional) {
        notifyDestroyed();
    }

    /**
     * Keeps the splash canvas active until the application has loaded, then the
     * main screen is shown.
     */
    public void run() {
        Log.log("PhotoMate run()");

        // Busy-waits, yielding the CPU, until loading has finished or has been cancelled.
        while (!loadFinished && !cancelled) {
            Thread.yield();
        }

        loadingScreen.setProgress(30);

        // Created only once. canvas is switched so that later selectLanguage() calls return to the
        // main screen.
        if (mainScreen == null) {
            mainScreen = new GuiCanvas(this);
            mainScreen.ensureDrawer();
            canvas = mainScreen;
        }

        if (!cancelled) {
            display.setCurrent(mainScreen);
        }

        // From here on, advanceLoader() and updateLoader() must not be called, since both
        // dereference loadingScreen.
        loadingScreen = null;

        loaderThread = null;
        appStarted = true;

        Log.log("Exiting PhotoMate run()");
    }

    /**
     * Performs shutdown procedure.
     *
     * Clears data and exits the application.
     */
    public final void shutdown() {
        // Nothing to clear if the main screen or its module list was never built.
        if (mainScreen != null && mainScreen.moduleList != null) {
            final ModuleList moduleList = mainScreen.moduleList;

            for (int i = 0; i < moduleList.modules.length; i++) {
                moduleList.modules[i].clearSections();
            }
        }

        destroyApp(true);
    }

    /**
     * Read in the external configuration file. Also calls loadPreferences() to
     * load in settings from a separate settings file. If settings or
     * preferences files do not exist they will be created by other parts of the
     * application.
     */
    private void loadAppSettings() {
        this.userAgent = getAppProperty("userAgent");
        this.region = getAppProperty("region");

        this.storagePath = getAppProperty("storagePath");

        // Example: modulesURL "base/", userAgent "UA" and region "R" give "base/UA/R/". A missing
        // property is concatenated as "null".
        this.modulesBaseUrl = getAppProperty("modulesURL") + this.userAgent
                + "/" + this.region + "/";

        this.preferencesFile = getAppProperty("preferencesFile");

        this.remoteIndexUrl = this.modulesBaseUrl
                + getAppProperty("remoteIndexFile");
        this.localIndexFile = getAppProperty("localIndexFile");
        // MODULECOUNT is required. A missing or non-numeric value throws NumberFormatException out
        // of the constructor.
        this.moduleCount = Integer.parseInt(getAppProperty("MODULECOUNT"));

        // This property and EMULATE are required, because calling a method on a missing (null)
        // property throws NullPointerException. Only an exact "Y" enables the paradigm.
        if (getAppProperty("SEMC-2SK-PARADIGM").compareTo("Y") == 0) {
            this.semcParadigm = true;
        } else {
            this.semcParadigm = false;
        }

        if (getAppProperty("EMULATE").equals("true")) {
            this.emulate = true;
        } else {
            this.emulate = false;
        }

        // ### ModuleNavigator scroll style
        // ---------------------------------------------------------------------
        try {
            // The try block covers a missing property, which leaves staticNavigator at 0.
            if (getAppProperty("moduleNavigatorStyle").equals("static")) {
                staticNavigator = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.log("--> JAD property 'handset' not defined");
        }

        // ### Print all JAD settings
        // ---------------------------------------------------------------------
        Log.log("");
        Log.log("--------------------------------------------------------------------------------");
        Log.log("PhotoMate.loadAppSettings() - JAD settings");

        Log.log("  userAgent:         " + this.userAgent);
        Log.log("  region:            " + this.region);

        Log.log("");
        Log.log("  storagePath:       " + storagePath);
        Log.log("  localIndexFile:    " + storagePath + "" + localIndexFile);
        Log.log("  preferencesFile:   " + storagePath + "" + preferencesFile);

        Log.log("");
        Log.log("  modulesURL:        " + modulesBaseUrl);
        Log.log("  remoteIndexFile:   " + remoteIndexUrl);

        Log.log("");
        Log.log("  SEMC-2SK-PARADIGM: " + getAppProperty("SEMC-2SK-PARADIGM"));

        Log.log("");
        Log.log("  EMULATE:           " + emulate);
        Log.log("--------------------------------------------------------------------------------");

        // ### Read stored preferences / settings
        // ---------------------------------------------------------------------
        this.runningOnRms = wasPmDownloaded();
        // Resets language to "" before reading, so a missing or unreadable store leaves it empty.
        this.loadPreferences(); // Loads last used locale

        // No language stored, get language from phones current locale
        if (this.language.length() < 2) {
            Log.log("No language stored");

            final String phoneLocale = System
                    .getProperty("microedition.locale");

            // Match either the full locale or only its language part

            for (int i = 0; i < UiStrings.strings[0].length; i++) {
                // Matches either the full code or its first two letters. For example, phone locale
                // "fr" matches "fr-FR" (column 3), but "de-AT" matches nothing. The first match
                // wins.
                if (phoneLocale.equals(UiStrings.strings[0][i])
                        || phoneLocale.equals(UiStrings.strings[0][i]
                                .substring(0, 2))) {
                    Log.log(" Phone language is '" + phoneLocale
                            + "' and will be used.");
                    this.language = UiStrings.strings[0][i];
                    selectLanguage(i);
                    break;
                }
            }
        }

        // Only the length is checked. A stored code of two or more characters that is not in the
        // table is kept as it is.
        if (this.language.length() < 2) { // If the stored language is invalid:
            this.showLanguageScreen = true; // Display lang screen
            Log.log(" Displaying language screen in English");
            this.language = "en-UK";
        } else {
            this.showLanguageScreen = false;
        }

        Log.log("--------------------------------------------------------------------------------");

        // ### Read the JAD properties named in KeyCodes.shortcutNames
        // ---------------------------------------------------------------------

        TextConstants.shortcutValues = new String[KeyCodes.shortcutNames.length];

        // shortcutValues[i] holds the property named shortcutNames[i], or null if it is absent.
        for (int i = 0; i < KeyCodes.shortcutNames.length; i++) {
            TextConstants.shortcutValues[i] = getAppProperty(KeyCodes.shortcutNames[i]);
        }
    }

    /**
     * Loads the preferences from RMS or from the file system and sets the
     * language and hasDiscoveredImageBA.
     *
     * PreferenceFile format: microLocale: en-UK\r\n hasDiscoveredImageBA:
     * true
     */
    private void loadPreferences() {
        // Used as the length of the "\r\n" separator. Any other value would cut or keep characters
        // at the start of the next line.
        final int CODE_LINE_BREAK_LENGTH = TextConstants.LINE_BREAK_LENGTH;
        this.language = "";
        this.hasDiscoveredImageBA = false;
        byte[] fileContent = null;

        // A missing file makes readPreferencesFromFile() throw. That is caught here and leaves
        // fileContent null, meaning no preferences.
        try {
            if (this.runningOnRms) {
                fileContent = readPreferencesFromRms();
            } else {
                fileContent = readPreferencesFromFile();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (fileContent != null) {
            String tempString = "";

            try {
                // If decoding fails, tempString stays "" and no lines are parsed.
                tempString = new String(fileContent, "UTF-8");
            } catch (Exception e) {
            }

            tempString = tempString.trim();
            int index;
            String tempLine;

            while (tempString.length() > 0) {
                tempLine = null;

                // Example: "microLocale: en-UK\r\nhasDiscoveredImageBA: true" splits into
                // "microLocale: en-UK", with the second entry left for the next pass.
                if ((index = tempString.indexOf("\r\n")) != -1) {
                    tempLine = tempString.substring(0, index);
                    tempString = tempString.substring(index
                            + CODE_LINE_BREAK_LENGTH);
                } else {
                    tempLine = tempString;
                    tempString = "";
                }

                if (tempLine.startsWith("microLocale: ")) {
                    // 13 is the length of "microLocale: ", so the result here is "en-UK". Unknown
                    // lines are ignored, and a repeated key keeps its last value.
                    this.language = tempLine.substring(tempLine
                            .indexOf("microLocale: ") + 13);

                } else if (tempLine.startsWith("hasDiscoveredImageBA: ")) {
                    // 22 is the length of "hasDiscoveredImageBA: ".
                    String discovered = tempLine.substring(tempLine
                            .indexOf("hasDiscoveredImageBA: ") + 22);

                    if (discovered.equals("true")) {
                        this.hasDiscoveredImageBA = true;
                    } else {
                        this.hasDiscoveredImageBA = false;
                    }
                }
            }
        }
    }


    // Saves the language and hasDiscoveredImageBA to the preferences file
    public final void savePreferencesFile() {
        // Keys and the "\r\n" separator must match the prefixes that loadPreferences() parses. The
        // last entry has no trailing line break, which the parser accepts.
        final String CODE_LOCALE = "microLocale: ";
        final String CODE_IMAGEBA = "hasDiscoveredImageBA: ";

        String preferencesFileContent = "";

        preferencesFileContent += CODE_LOCALE + this.language + "\r\n";
        preferencesFileContent += CODE_IMAGEBA + this.hasDiscoveredImageBA;

        Log.log("PM.savePreferencesFile " + preferencesFileContent);

        final String fullPath = this.storagePath + this.preferencesFile;
        byte[] bytes = null;

        try {
            // If encoding fails, bytes stays null and is passed on as null.
            bytes = preferencesFileContent.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ModuleDownloader.getInstance().writeFile(fullPath, bytes);
    }

    /**
     * Looks for the file storage[LocalIndex]. If this file exists PM is
     * pre-installed on device and will use the file system. If it do not exist
     * PM must have been downloaded and is regarded as a downloaded version and
     * will use RMS for storage. If there is no active Filesystem API on device
     * PM will default to RMS.
     */
    private boolean wasPmDownloaded() {
        final String indexFilePath = this.storagePath + this.localIndexFile;

        Log.log("PhotoMate.wasPmDownloaded()");

        javax.microedition.io.file.FileConnection fConn = null;
        // Defaults to "downloaded" (RMS) when opening the connection throws IOException. Other
        // exception types propagate to the caller.
        boolean result = true;

        try {
            fConn = (javax.microedition.io.file.FileConnection) Connector
                    .open(indexFilePath);
            // True means the index file is absent.
            result = !fConn.exists();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fConn != null) {
                try {
                    fConn.close();
                } catch (Exception e) {
                }
            }
        }

        if (result == true) {
            Log.log("  " + indexFilePath + " does not exist.");
            Log.log("  > Application considered DOWNLOADED and "
                    + "running on RMS from now on.");
        } else {
            Log.log("  " + indexFilePath + " exist.");
            Log.log("  > Application considered PRE-INSTALLED and "
                    + "running on FS from now on.");
        }

        Log.log("--------------------------------------------------------------------------------");

        System.gc();
        return result;
    }

    /**
     * Reads the file storage[preferencesFile]. "microLocale:
     * en-UK"
     *
     * @return the content of the preferences file
     */
    private byte[] readPreferencesFromFile() throws Exception {
        // Throws when the file does not exist. loadPreferences() treats that as having no
        // preferences.
        FileConnection fConn = null;
        InputStream is = null;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] fileData;

        try {
            fConn = (FileConnection) Connector.open(this.storagePath
                    + this.preferencesFile);

            if (fConn.exists()) {
                final int size = (int) fConn.fileSize();
                fileData = new byte[size];
                is = fConn.openInputStream();

                new DataInputStream(is).readFully(fileData);

                return fileData;
            }
            throw new Exception("getFileData(" + this.preferencesFile
                    + ") failed");
        } finally {
            if (is != null) {
                is.close();
            }
            if (fConn != null) {
                fConn.close();
            }
            bos.close();
        }
    }

    /**
     * Preferences are kept in record 3 of the "se_photomate_global" store, which is created if it
     * does not exist. A missing record yields an empty array, which parses as no preferences.
     */
    private static byte[] readPreferencesFromRms() throws Exception {
        byte[] fileData = new byte[0];
        final String configStoreName = "se_photomate_global";

        final RecordStore configStore = RecordStore.openRecordStore(
                configStoreName, true);

        try {
            fileData = configStore.getRecord(3);
        } catch (Exception ex) {
            // Ignore errors here => treat as empty
            // Do not print, normal operation to return empty
        }
        // Reached even when getRecord fails. A failure in openRecordStore propagates to the caller
        // instead.
        configStore.closeRecordStore();
        return fileData;
    }

    /**
     * Goes back to the main canvas and selects the language with the given
     * index.
     */
    public final void selectLanguage(final int languageIndex) {
        cancelled = false;

        // canvas is the splash screen until run() has finished, and the main screen after that.
        display.setCurrent(canvas);
        if (mainScreen != null) {
            mainScreen.selectLanguage(languageIndex);
            mainScreen.updateScreen(); // ### Refresh list
            mainScreen.repaint();
        } else {
            // Taken when called from loadAppSettings() during construction, since mainScreen is
            // only created in run().
            GuiCanvas.setPendingLanguage(languageIndex);
        }
    }

    /**
     * Looks up the language's column in row 0 and copies rows 6 and 49 from it. For example,
     * "fr-FR" (column 3) gives "Annuler" and "Assistant Photo". With no match, the defaults
     * remain.
     */
    private void applyLocalizedStrings() {
        for (int i = 0; i < UiStrings.strings[0].length; i++) {
            if (this.language.compareTo(UiStrings.strings[0][i]) == 0) {
                this.cancelLabel = UiStrings.strings[6][i];
                this.titleText = UiStrings.strings[49][i];
                break;
            }
        }
    }

    public final void advanceLoader() {
        this.loadingScreen.incrementProgress();
    }

    public final void updateLoader(final int value) {
        this.loadingScreen.setProgress(value);
    }

    static Display getDisplay(PhotoMate photoMate) {
        return photoMate.display;
    }

    static boolean markCancelled(PhotoMate photoMate, boolean b) {
        return photoMate.cancelled = b;
    }

    static boolean markLoadFinished(PhotoMate photoMate, boolean b) {
        return photoMate.loadFinished = b;
    }

}
