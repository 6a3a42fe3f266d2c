/*
 * Runs the module browser's screens as one state machine. screenState selects what paint draws and
 * which branch the key handlers take. subState records the base screen an overlay was opened from,
 * so that Back and painting can return to it. The constructor loads images, strings, the module
 * index and the installed modules' first sections while advancing the loader, then starts a thread
 * whose run loop scrolls the selected module's long description. Key handlers change screens
 * through show helpers that set the state, the soft key caption indices and the menu flags, and
 * hand downloads to ModuleDownloader, which reports back through the progress setters and the
 * completion callbacks.
 */
package com.sonyericsson.photomate;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * This class represents most of the application's user interface.
 * It draws all the screens and handles key events.
 * It also has all the flow logic for how the UI moves from one screen to another.
 */
public final class GuiCanvas extends GameCanvas implements Runnable {

    /**
     * Language index waiting to be applied; -1 means none. Being static, it can be set before any
     * canvas exists. The constructor applies it through selectLanguage once the module list is
     * built, then sets it back to -1 so that it takes effect only once.
     */
    private static int pendingLanguage = -1;

    /* Language index that is selected once the canvas has been created. */
    public static void setPendingLanguage(int value) {
        pendingLanguage = value;
    }

    /**
     * Set by the constructor to the canvas being built, so getInstance returns null before any
     * canvas has been created and returns this canvas from then on.
     */
    private static GuiCanvas instance;

    public static final GuiCanvas getInstance() {
        return instance;
    }
    /**
     * screenState holds one of these. subState reuses the values 0, 1 and 12 to record which base
     * screen an overlay was opened from; -1 means the language screen has no base screen.
     */
    private static final int STATE_MODULE_GRID = 0;
    private static final int STATE_MODULE_VIEW = 1;

    private static final int STATE_MAIN_MENU = 2;
    private static final int STATE_CONFIRM_DOWNLOAD = 3;
    private static final int STATE_CONFIRM_UNINSTALL = 4;
    private static final int STATE_WARN_NO_UNINSTALL = 5;
    private static final int STATE_PROGRESS = 6;
    private static final int STATE_TEXT_VIEW = 9;
    private static final int STATE_LANGUAGE_SCREEN = 10;
    private static final int STATE_ERROR_SCREEN = 11;
    private static final int STATE_MARK_MODULES = 12;
    private static final int STATE_UNINSTALL_MENU = 13;
    private static final int STATE_DOWNLOAD_MENU = 14;
    private static final int STATE_MARK_MENU = 15;
    private static final int STATE_IMAGE_BA_INFO = 16;

    /**
     * Codes that paintErrorMessage maps to message strings. errorCode 0 means no error. Any other
     * value not listed here still shows the error screen's heading, with an empty message below
     * it.
     */
    private static final int ERROR_CONNECTION_LOST = 3;

    private static final int ERROR_STORAGE_FULL = 6;
    private static final int ERROR_CONNECT_FAILED = 2;

    /**
     * Set when the splash screen is skipped; each check during construction then shuts the
     * application down.
     */
    public static boolean skipRequested = false;

    public PhotoMate photoMate;

    /**
     * true selects the two soft key layout, which draws leftKey and rightKey only; false selects
     * the three key layout, which also draws middleKey. Every setSoftKeys call in this class
     * branches on it and passes either two indices or three.
     */
    private boolean semcParadigm = true;
    public int moduleCount;
    public MenuBuilder menuBuilder;
    public ModuleList moduleList;
    public ModuleDrawer moduleDrawer;
    /**
     * Index into moduleList of the highlighted grid cell, and of the module the drawer shows.
     * moveSelection keeps it between 0 and the module count minus one, wrapping at the ends;
     * moduleDownloadFinished overwrites it with the finished module's getModuleId().
     */
    int selectedModule = 0;
    public int screenState;
    private int subState;
    /**
     * Focused row of the menu overlay. showMenu resets it to 0 only when the menu is opened fresh,
     * so returning from a popup or text view keeps the row, and the up and down keys wrap it
     * around the current list's size.
     */
    private int focusIndex = 0;
    /**
     * Focused row on the language screen. The same value is the index selectLanguage looks up in
     * menuBuilder.languageCodes, and the language screen's up and down keys wrap it over
     * languageItems.
     */
    private int languageIndex;
    /**
     * When false, key id 22 does nothing at all in the module view, not even a repaint. It is
     * changed only through setCloseKeyEnabled.
     */
    private boolean closeKeyEnabled = true;

    public int canvasWidth;
    public int canvasHeight;
    private Image backgroundImage;
    private Image buttonsImage;
    private Image squareImage;
    private Image navArrowLeftImage;
    private Image navArrowRightImage;
    private Image navBackgroundImage;
    private Image navRingImage;
    private Image navRingHighlightImage;
    private Image navHighlightImage;
    private Sprite squareSprite;

    /**
     * Dialog shading pair. Every dialog painter draws [0] over the whole canvas, then draws [1]
     * again clipped to the dialog's rectangle, then restores the full clip, so [1] shows only
     * inside the box.
     */
    private Image[] shaderImages = new Image[2];

    /**
     * Sliced from arrows.png into frames 6 pixels wide and 11 high. paintArrow uses frame 0 for
     * the focused row, 1 for other rows and 2 for greyed rows; paintScrollArrow rotates frame 1 to
     * point up or down.
     */
    private Sprite arrowSprite;

    private Image[] titleBackgrounds = new Image[2];

    /**
     * Soft key captions, indexed by leftKey, rightKey and middleKey. paintSoftKeys casts each
     * element it reads to String, so every index passed to setSoftKeys must lie inside this
     * vector.
     */
    public Vector buttonLabels;

    /**
     * Row captions for the menu overlay opened from the grid, the module view and mark mode.
     * popupItems feeds the download and uninstall popups, choiceItems the mark popup, and
     * languageItems the language screen. paintMenu indexes menuDisabled and menuArrows by row, so
     * a list passed to it may hold at most ten rows.
     */
    public Vector mainItems;
    public Vector drawerItems;
    public Vector markItems;
    public Vector popupItems;
    public Vector choiceItems;
    public Vector languageItems;
    /**
     * Wrapped lines for the text view. buildTextLines rebuilds the vector each time the view is
     * opened from a menu, and paint reads it by index from textScroll onward.
     */
    private Vector textLines;

    /**
     * Indices into buttonLabels for the captions paintSoftKeys draws; they change only through
     * setSoftKeys.
     */
    private int leftKey;
    private int rightKey;

    /**
     * Third caption index, drawn only in the three key layout. The two-argument setSoftKeys leaves
     * it unchanged.
     */
    private int middleKey;

    /**
     * Wrapped confirmation text drawn by paintPopup for the download and uninstall confirmations.
     * keyPressed fills it just before switching screenState to those screens.
     */
    private String[] popupLines = null;

    /**
     * Wrapped warning text for STATE_WARN_NO_UNINSTALL, drawn through paintLines.
     */
    private String[] messageLines;

    /**
     * Source text for the text view; buildTextLines chooses one of the three by the subState the
     * view was opened from.
     */
    public String mainText;
    public String drawerText;
    public String markText;

    /**
     * Index of the first text line shown. The scroll keys keep it between 0 and textCount minus
     * the visible line count.
     */
    private int textScroll;

    private int textCount;

    /**
     * Title line count minus one for the open module, as set by selectLanguage and the static
     * setter; read back through getLayoutIndex.
     */
    private int layoutIndex = 1;

    /**
     * Pixels by which the selected module's long description is shifted upward. run steps it one
     * pixel at a time between 0 and scrollRange.
     */
    private int scrollOffset;

    /**
     * scrollRange is how far the description can move, computed by updateScroll. scrollReset asks
     * run to jump back to offset 0 and pause before moving again.
     */
    private int scrollRange;
    private boolean scrollReset;

    private Thread thread;

    /**
     * True while the selected module's description wraps to more than three lines; run animates
     * only while this is set.
     */
    private boolean scrolling;
    /**
     * Denominator of the progress bar. paint divides progressValue by it and clamps the ratio to
     * the range 0 to 1.
     */
    private int progressMax = 0;

    private int progressValue;
    private String progressSubtitle;

    /**
     * 1 shows the counter as formatted sizes, 2 as plain counts; any other value leaves the
     * counter text empty.
     */
    private int progressType;
    private String progressTitle;
    public boolean keepProgressText;
    /**
     * Verdict of the last media probe that was stored. paint keeps probing while it is false and
     * the current section has video.
     */
    public boolean videoReady = true;
    /**
     * 0 means no error. The download callbacks show the error screen instead of the grid whenever
     * it is non-zero. After construction, only setErrorCode changes it.
     */
    private int errorCode;

    /**
     * popupY and popupWidth are written by paintMenu for the focused row and read when a popup is
     * painted, so each popup is placed beside the menu row that was last painted as focused.
     */
    private int popupY;
    private int popupWidth;
    private int popupSelection;
    /**
     * Greyed flags per row: three for popups, and ten each for menu rows and menu arrows. The show
     * helpers clear and refill them each time a screen opens.
     */
    private boolean[] popupDisabled;
    private boolean[] menuDisabled;
    private boolean[] menuArrows;
    /**
     * After a download that does not succeed, true returns to the grid and false reopens the main
     * menu over the grid; moduleDownloadFinished reads it.
     */
    public boolean returnToMain = true;
    /**
     * Paths and URLs copied from PhotoMate in the constructor. storagePath prefixes each module's
     * data file path when a module document is loaded.
     */
    public String storagePath;
    public String modulesBaseUrl;
    public String remoteIndexUrl;
    public String localIndexFile;
    public boolean emulate;

    public GuiCanvas(PhotoMate photoMate) {
        // false keeps key events flowing to keyPressed, keyReleased and keyRepeated instead of
        // suppressing them in favour of polling.
        super(false);
        // Probes media playback before anything else. The verdict is discarded here, so videoReady
        // keeps its initial true.
        isVideoPlayable();
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 2);
        // Published here, before MenuBuilder, ModuleList and the images are created, so a
        // getInstance call made during the following steps sees fields that are still null.
        instance = this;
        this.photoMate = photoMate;
        this.semcParadigm = photoMate.semcParadigm;
        this.storagePath = photoMate.storagePath;
        this.remoteIndexUrl = photoMate.remoteIndexUrl;
        this.modulesBaseUrl = photoMate.modulesBaseUrl;
        this.localIndexFile = photoMate.localIndexFile;
        this.moduleCount = photoMate.moduleCount;
        this.emulate = photoMate.emulate;
        if (skipRequested) {
            photoMate.shutdown();
        }
        photoMate.advanceLoader();
        this.menuBuilder = new MenuBuilder(photoMate, this);
        this.errorCode = 0;
        photoMate.updateLoader(10);
        if (skipRequested) {
            photoMate.shutdown();
        }
        // Full screen mode is set before reading the size, so canvasWidth and canvasHeight
        // describe the whole display that every layout below is measured against.
        setFullScreenMode(true);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        photoMate.updateLoader(26);
        this.progressValue = 0;
        // These array sizes cap the rows: a menu list may have at most ten rows and a popup at
        // most three.
        this.menuDisabled = new boolean[10];
        this.menuArrows = new boolean[10];
        this.popupDisabled = new boolean[3];
        if (skipRequested) {
            photoMate.shutdown();
        }
        photoMate.updateLoader(140);
        this.photoMate.advanceLoader();
        // Built only for its effect; the instance is not kept, and painting reads icons solely
        // through the static IconCache.getIcon.
        new IconCache();
        this.photoMate.advanceLoader();
        // One try covers every image. An exception stops loading at the failing image; that image
        // and every later one in the block stay null, and construction carries on after the stack
        // trace.
        try
        {
            backgroundImage = Image.createImage("/images/background.jpg");
            photoMate.advanceLoader();
            // The soft key backdrop image matches the two or three key layout chosen by
            // semcParadigm.
            if (semcParadigm)
            {
                buttonsImage = Image.createImage("/images/2sk_buttons.png");
            }
            else
            {
                buttonsImage = Image.createImage("/images/3sk_buttons.png");
            }
            photoMate.advanceLoader();
            shaderImages[0] = Image.createImage("/images/shader0.png");
            photoMate.advanceLoader();
            shaderImages[1] = Image.createImage("/images/shader1.png");
            photoMate.advanceLoader();
            // Frames are 6 pixels wide and 11 high, cut from the strip in order; frame numbers
            // used by paintArrow and paintScrollArrow count from the left.
            arrowSprite = new Sprite(Image.createImage("/images/arrows.png"), 6,
                    11);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.photoMate.advanceLoader();
        photoMate.updateLoader(105);
        menuBuilder.refresh();
        photoMate.updateLoader(70);
       
        this.photoMate.advanceLoader();

        this.moduleList = new ModuleList(this);
        this.photoMate.advanceLoader();
        // The module index is loaded before any sections, and only installed modules get their
        // first sections loaded.
        ModuleDownloader.getInstance().loadIndex();

        if (skipRequested) {
            photoMate.shutdown();
        }
        photoMate.updateLoader(35);
        ModuleDownloader.loadFirstSections(moduleList.getInstalled());
        photoMate.updateLoader(175);
        if (skipRequested) {
            photoMate.shutdown();
        }
        // Applied only at this point, because selectLanguage and updateScreen read moduleList,
        // which exists only from here on.
        if (pendingLanguage != -1) {
            selectLanguage(pendingLanguage);
            pendingLanguage = -1;
            updateScreen();
        }

        // Starting captions equal updateScreen's pair for an installed module, since the grid is
        // the first screen shown.
        if (this.semcParadigm) {
            setSoftKeys(1, 2);
        } else {
            setSoftKeys(2, 1, 19);
        }

        if (skipRequested) {
            photoMate.shutdown();
        }
        // The scroll thread starts last, after every field that run reads has been set;
        // updateScroll(true) then decides whether the first module's description needs scrolling.
        this.thread = new Thread(this);
        this.thread.start();
        updateScroll(true);
    }

    /**
     * Loop shared with the event thread through scrolling, scrollReset, scrollOffset and
     * scrollRange. With a 28 px range it pauses 2 s at the top, moves down one pixel per 100 ms
     * (about 2.8 s), pauses 1.5 s, comes back up the same way, pauses again and repeats. On other
     * screens, or with scrolling off, it only sleeps 500 ms per pass. It ends only through an
     * interruption.
     */
    public final void run() {
        // The direction lives outside the loop so it carries over from pass to pass.
        boolean scrollDown = true;
        try {
            while (true) {
                if (scrolling) {
                    if (this.screenState == STATE_MODULE_GRID || this.screenState == STATE_MARK_MODULES) {
                        // A reset always restarts downward from offset 0 after the pause.
                        if (scrollReset) {
                            scrollOffset = 0;
                            // scroll nothing for while
                            Thread.sleep(2000);
                            scrollReset = false;
                            scrollDown = true;
                        }
                        if (scrollDown) {
                            if (scrollOffset < scrollRange) {
                                Thread.sleep(100);
                                scrollOffset++;
                            } else {
                                Thread.sleep(1500);
                                scrollDown = false;
                            }
                        } else {
                            if (scrollOffset > 0) {
                                Thread.sleep(100);
                                scrollOffset--;
                            } else {
                                Thread.sleep(1500);
                                scrollDown = true;
                            }
                        }
                        // Repaints after every step, pauses included, so the grid picks up the new
                        // offset.
                        repaint();
                    } else {
                        Thread.sleep(500);
                    }
                } else {
                    Thread.sleep(500);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the media probe again each time the canvas is shown; the verdict is not stored.
     */
    public final void showNotify() {
        Log.log("showNotify");
        isVideoPlayable();
        repaint();
    }

    public final void hideNotify() {
        // moduleDrawer stays null until ensureDrawer runs, so the clip is stopped only when a
        // drawer exists.
        if (moduleDrawer != null) {
            moduleDrawer.stopClip();
        }
    }

    /**
     * Arguments are indices into buttonLabels, not key codes; the three-argument form below also
     * sets middleKey.
     */
    public final void setSoftKeys(int leftKey, int rightKey) {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
    }

    public final void setSoftKeys(int leftKey, int rightKey, int middleKey) {
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.middleKey = middleKey;
    }

    /**
     * Stores the chosen language code in both MenuBuilder and PhotoMate, saves it and refreshes
     * the strings. If the menu was opened from an open module, it also reloads that module's first
     * section when needed and rewraps its title. Finally it returns to where the language screen
     * came from.
     */
    public final void selectLanguage(int languageIndex) {
        this.languageIndex = languageIndex;
        String language = (String) this.menuBuilder.languageCodes
                .elementAt(languageIndex);
        // Both codes are set before refresh, so the refresh and the title wrapping below already
        // see the new language.
        this.menuBuilder.language = language; // cached menustrings
        this.photoMate.language = language; // application
        this.photoMate.savePreferencesFile();
        this.menuBuilder.refresh();

        if (subState == STATE_MODULE_VIEW) {
            ModuleDocument module = this.moduleList.get(selectedModule);
            if (!module.isSectionLoaded(0)) {
                Log.log("module was not cached. caching.");
                // Same loading path as bufferModule: the data file is storagePath +
                // module_<id>/<id>.data, so module id 4 reads module_4/4.data. Read and decode
                // failures are swallowed, leaving the document unset.
                if (!module.hasDocument()) {
                    String filename = photoMate.storagePath + "module_"
                            + module.getModuleId() + "/"
                            + module.getModuleId() + ".data";
                    byte[] ba = null;
                    try {
                        ba = ModuleDownloader.getInstance().readFile(filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ba != null) {
                        try {
                            String xml = new String(ba, "UTF-8");
                            module.setDocument(xml);
                        } catch (Exception e) {
                        }
                    }
                }
                // Parsing and section loading run even when the read above failed.
                module.parseSections(this.storagePath);
                module.loadSection(0);
            }
            ModuleDownloader.prepareModule(selectedModule);
            // The title is rewrapped in the new language at canvasWidth - 10; a title that wraps
            // to two lines sets layoutIndex to 1.
            moduleDrawer.titleLines = StringUtils.wrapText(module
                    .getName(this.photoMate.language), canvasWidth - 10,
                    Fonts.fontTitle, this.photoMate.language);
            setLayoutIndex(this, moduleDrawer.titleLines.length - 1);
        }

        // -1 means the language screen was opened with no base screen, so the grid is shown;
        // otherwise the menu reopens with its focus kept.
        if (subState == -1) {
            updateScreen();
        } else {
            showMenu(subState, false);
        }
        // Descriptions wrap differently in the new language, so the scroll starts over from the
        // top.
        updateScroll(true);
    }

    /**
     * Sets the bar maximum and the counter style; the value itself changes only through
     * resetProgress, addProgress and showProgressScreen.
     */
    public final void setProgress(int value, int type) {
        this.progressMax = value;
        this.progressType = type;
    }

    public final void resetProgress(int value) {
        this.progressValue = 0;
    }

    /**
     * Adds to the running total and repaints. Going past progressMax only fills the bar, since
     * paint clamps the ratio to 1.
     */
    public final void addProgress(int value) {
        this.progressValue += value;
        repaint();
    }

    /**
     * index is a moduleList index whose label becomes the subtitle; -1 removes the subtitle line.
     */
    public final void updateSubtitle(int index) {
        if (index != -1) {
            this.progressSubtitle = this.moduleList.getLabel(index);
        } else {
            this.progressSubtitle = null;
        }
    }

    public final void setSubtitle(String text) {
        this.progressSubtitle = text;
    }

    public final void setProgressTitle(String title) {
        this.progressTitle = title;
    }

    /**
     * Either restricts the clip to the playing video's rectangle and draws nothing, leaving that
     * area to the player, or redraws the whole frame: black fill, background, the layers chosen by
     * screenState and subState, then the soft keys. A clip flagged as started is played here,
     * once, after its soft keys are drawn.
     */
    public final void paint(Graphics g) {
        Log.log("GUI paint");
        boolean drawVideo = false;

        if (moduleDrawer != null) {
            // While an earlier probe failed and the section has video, each paint probes again; on
            // success the current clip is stopped and started to restart it.
            if (!videoReady && moduleDrawer.sectionHasVideo()) {
                videoReady = isVideoPlayable();
                if (videoReady && moduleDrawer.currentClip != null) {
                    moduleDrawer.currentClip.stop();
                    moduleDrawer.currentClip.start();
                }
            }
            if (moduleDrawer.clipPlaying && videoReady) {
                g.setClip(moduleDrawer.currentClip.getDisplayX(),
                        moduleDrawer.currentClip.getDisplayY(),
                        moduleDrawer.currentClip.getDisplayWidth(),
                        moduleDrawer.currentClip.getDisplayHeight());
                drawVideo = true;
            }
        }
        // Full redraw path; the black fill covers any area the background image leaves uncovered.
        if (!drawVideo) {
            g.setColor(0x00000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            switch (screenState) {
            case STATE_MODULE_GRID:
                paintModuleGrid(g);
                break;
            case STATE_MODULE_VIEW:
                paintModuleDrawer(g);
                break;
            // Overlays draw their base screen first, picked by subState, then the menu rows that
            // belong to that base.
            case STATE_MAIN_MENU:
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                    paintMenu(g, mainItems, focusIndex);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleDrawer(g);
                    paintMenu(g, drawerItems, focusIndex);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                    paintMenu(g, markItems, focusIndex);
                }
                break;
            case STATE_CONFIRM_DOWNLOAD:
                paintModuleGrid(g);
                paintPopup(g);
                break;
            case STATE_CONFIRM_UNINSTALL:
                paintModuleGrid(g);
                paintPopup(g);
                break;
            case STATE_WARN_NO_UNINSTALL: 
                paintModuleGrid(g);
                paintLines(g, messageLines);
                break;
            // The progress dialog sits on the grid, or on the badge grid in mark mode; the module
            // view base also paints the plain grid.
            case STATE_PROGRESS: {
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleGrid(g);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                }
                // The dialog box is canvasWidth - 60 wide and 144 high, starting at x 30 and
                // centred vertically. On a 240 by 320 canvas it is 180 wide and starts at y 88.
                int width = canvasWidth - 60;
                int y = (canvasHeight / 2) - 72;
                // The double division means progressMax 0 throws nothing: a positive value gives
                // infinity, clamped to 1, and 0/0 gives NaN, which passes both checks and casts to
                // a bar width of 0. 30 of 120 gives 0.25 and a bar 37 px long.
                double ratio = (double) progressValue / progressMax;
                if (ratio > 1) {
                    ratio = 1;
                }
                if (ratio < 0) {
                    ratio = 0;
                }
                int barWidth = ((int) (ratio * 150));
                // Centres the 150 px bar; on a 240 px canvas it starts at x 45.
                int barx = canvasWidth / 2 - 150 / 2;
                
                
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawImage(shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(30, y, width, 144);
                g.drawImage(shaderImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                
                
                g.setColor(0xFFFFFF);
                g.setFont(Fonts.fontSmall);
                // The title text starts at a fixed y of 95 whatever the canvas height.
                int yRow = 64 + 31;
                String[] titleLines = StringUtils.wrapText(this.progressTitle, width
                        - 6, Fonts.fontSmall, photoMate.language);

                for (int i = 0; i < titleLines.length; i++) {
                    g.drawString(titleLines[i], canvasWidth / 2, yRow,
                            Graphics.TOP | Graphics.HCENTER);
                    yRow += Fonts.fontSmall.getHeight();
                }
                yRow += 3;
                if (progressSubtitle != null) {
                    String[] subtitleLines = StringUtils.wrapText(progressSubtitle, width - 6,
                            Fonts.fontSmall, photoMate.language);

                    for (int i = 0; i < subtitleLines.length; i++) {
                        g.drawString(subtitleLines[i], canvasWidth / 2,
                                yRow, Graphics.TOP | Graphics.HCENTER);
                        yRow += Fonts.fontSmall.getHeight();
                    }
                }
                // The counter appears only after progress has been added; before that only the
                // title, subtitle and bar show.
                if (progressValue > 0) {
                    String progressString = "";
                    if (progressType == 1) {
                        progressString = 
                        	StringUtils.formatSize(progressValue) + " / " + 
                        		StringUtils.formatSize(progressMax);
                    } else if (progressType == 2) {
                        progressString = progressValue + " / " + progressMax;
                    }
                    g.drawString(progressString, canvasWidth / 2, 202, Graphics.TOP | Graphics.HCENTER);
                }
                // Bar frame: a white 154 by 9 rectangle, a black 152 by 7 inside it, then the
                // white fill 5 px high growing from the left.
                g.setColor(0xFFFFFF);
                g.fillRect(barx - 2, 188, 154, 9);
                g.setColor(0);
                g.fillRect(barx - 1, 189, 152, 7);
                g.setColor(0xFFFFFF);
                g.fillRect(barx, 190, barWidth, 5);
            }
                break;
            // The text view needs textLines from buildTextLines. Its box fits the widest line plus
            // 20 px and always has room for eight lines plus 30 px, even when there are fewer
            // lines.
            case STATE_TEXT_VIEW: {
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleDrawer(g);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                }
                Font font = Fonts.fontText;
                g.setFont(font);
                int longestLine = font.stringWidth((String) textLines
                        .elementAt(StringUtils.widestItemIndex(font, textLines)));
                paintDialogBackground(g, longestLine + 20, font.getHeight() * 8 + 30);
                g.setColor(0xFFFFFF);
                int yRow = 0;
                int showLines = 8;
                if (textCount < 8) {
                    showLines = textCount;
                }

                for (int i = textScroll; i < (showLines + textScroll); i++) {
                    g.drawString((String) textLines.elementAt(i),
                            canvasWidth / 2 - longestLine / 2, (canvasHeight / 2 - font.getHeight() * 8 / 2) + font.getHeight() * yRow,
                            Graphics.TOP | Graphics.LEFT);
                    yRow++;
                }
                if (textScroll > 0) {
                    paintScrollArrow(g, (canvasWidth / 2), 64, true, 1);
                }
                if (textScroll + showLines < textCount) {
                    paintScrollArrow(g, (canvasWidth / 2), 251, false, 1);
                }
            }
                break;
            case STATE_LANGUAGE_SCREEN: {
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleDrawer(g);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                }
                // With no base screen, the language list is shown on plain black instead of over a
                // base screen.
                if (subState == -1) {
                    g.setColor(0);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                }
                paintMenu(g, languageItems, languageIndex);
                break;
            }
            case STATE_ERROR_SCREEN:
                paintModuleGrid(g);
                paintErrorMessage(g);
                break;
            case STATE_MARK_MODULES:
                paintModuleGridBadges(g);
                break;
            case STATE_UNINSTALL_MENU: {
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                    paintMenu(g, mainItems, focusIndex);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleDrawer(g);
                    paintMenu(g, drawerItems, focusIndex);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                    paintMenu(g, markItems, focusIndex);
                }
                paintPopupMenu(g, popupItems, popupY, popupWidth);
                break;
            }
            case STATE_DOWNLOAD_MENU:
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                    paintMenu(g, mainItems, focusIndex);
                } else if (subState == STATE_MODULE_VIEW) {
                    paintModuleDrawer(g);
                    paintMenu(g, drawerItems, focusIndex);
                } else if (subState == STATE_MARK_MODULES) {
                    paintModuleGridBadges(g);
                    paintMenu(g, markItems, focusIndex);
                }
                paintPopupMenu(g, popupItems, popupY, popupWidth);
                break;
            // Only the grid base draws its menu behind the mark popup; other bases show the popup
            // over the background alone.
            case STATE_MARK_MENU:
                if (subState == STATE_MODULE_GRID) {
                    paintModuleGrid(g);
                    paintMenu(g, mainItems, focusIndex);
                }
                paintPopupMenu(g, choiceItems, popupY, popupWidth);
                break;
            case STATE_IMAGE_BA_INFO:
                paintModuleDrawer(g);
                // The message string differs per soft key layout: id 40 for two keys, 50 for
                // three.
                if (photoMate.semcParadigm) {
                    paintMessage(g, menuBuilder.getString(40));
                } else {
                    paintMessage(g, menuBuilder.getString(50));
                }
                break;
            default:
                break;
            }

            // The clip is reset to the full canvas because the painters above may leave a smaller
            // one.
            g.setClip(0, 0, canvasWidth, canvasHeight);

            // When a clip has just been started, the captions change before this frame's soft keys
            // are drawn.
            if (moduleDrawer != null && moduleDrawer.clipStarted) {
                if (semcParadigm) {
                    setSoftKeys(16, 2);
                } else {
                    setSoftKeys(2, 16, 7);
                }
            }
            paintSoftKeys(g);

            // The started flag becomes the playing flag before play, so the next paint takes the
            // video-only path. If play throws, the captions switch and the soft keys are drawn
            // again over this frame.
            if (moduleDrawer != null && moduleDrawer.clipStarted) {
                moduleDrawer.clipStarted = false;
                moduleDrawer.clipPlaying = true;
                try {
                    moduleDrawer.currentClip.play();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (semcParadigm) {
                        setSoftKeys(15, 2);
                    } else {
                        setSoftKeys(2, 15, 7);
                    }
                    paintSoftKeys(g);
                }
            }
        }
    }

    /**
     * In the two-key layout, both labels switch to fontSmall if either is wider than half the
     * canvas. In the three-key layout, leftKey is drawn at the left edge, middleKey at the right
     * edge, and rightKey centred in bold.
     */
    private void paintSoftKeys(Graphics g) {
        if (semcParadigm) {
            g.drawImage(buttonsImage, 0, this.canvasHeight, Graphics.BOTTOM
                    | Graphics.LEFT);
            String leftText = (String) buttonLabels.elementAt(leftKey);
            String rightText = (String) buttonLabels.elementAt(rightKey);

            if (Fonts.fontPlain.stringWidth(leftText) > this.canvasWidth / 2
                    || Fonts.fontPlain.stringWidth(rightText) > this.canvasWidth / 2) {
                g.setFont(Fonts.fontSmall);
            } else {
                g.setFont(Fonts.fontPlain);
            }

            g.setColor(0xFFFFFF);
            g.drawString(leftText, 2, this.canvasHeight - 1, Graphics.BOTTOM
                    | Graphics.LEFT);
            g.drawString(rightText, this.canvasWidth - 2, this.canvasHeight - 1, Graphics.BOTTOM
                    | Graphics.RIGHT);
        } else {
            g.drawImage(buttonsImage, 0, this.canvasHeight, Graphics.BOTTOM
                    | Graphics.LEFT);
            String leftSoftkey = (String) buttonLabels.elementAt(leftKey);
            String rightSoftkey = (String) buttonLabels.elementAt(rightKey);
            String middleSoftkey = (String) buttonLabels.elementAt(middleKey);
            g.setColor(0xFFFFFF);
            g.setFont(Fonts.fontSmall);
            // Three-key captions sit 2 px above the bottom edge, two-key captions 1 px.
            int buttonY = this.canvasHeight - 2;
            g.drawString(leftSoftkey, 2, buttonY,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(middleSoftkey, this.canvasWidth - 2, buttonY,
                    Graphics.BOTTOM | Graphics.RIGHT);
            g.setFont(Fonts.fontBoldSmall);
            g.drawString(rightSoftkey, this.canvasWidth / 2, buttonY,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private void paintModuleDrawer(Graphics g) {
        // Needs moduleDrawer to exist; it is created only by ensureDrawer.
        moduleDrawer.paint(g, moduleList.get(selectedModule));
    }

    /**
     * Draws the background and every module icon in a three-column grid. Only the selected module
     * also gets its name centred on y 25 and its long description centred on y 268. Text and
     * selected icons are white for installed modules and grey otherwise.
     */
    private void paintModuleGrid(Graphics g) {
        Font longDescriptionFont = Fonts.fontSmall;

        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        Image updateImage = IconCache.getIcon(39);

        int selectedModuleIconX = canvasWidth / 2;
        int selectedModuleTextY = 25;
        boolean longDescription = false;
        int selectedModuleDescX = (canvasWidth / 2);
        int selectedModuleDescY = 268;
        int colCount = 0;
        int rowCount = 1;
        String language = this.photoMate.language;
        for (int i = 0; i < moduleList.modules.length; i++) {
            ModuleDocument module = this.moduleList.get(i);
            Image standardModuleIcon;
            Image selectedModuleIcon;
            if (module.isInstalled()) {
                // Icon ranges start nine apart: installed normal i+3, installed selected i+12, not
                // installed i+21 and i+30, with index 39 as the update badge. Module 2 uses 5, 14,
                // 23 and 32.
                standardModuleIcon = IconCache.getIcon(i + 3);
                selectedModuleIcon = IconCache.getIcon(i + 12);
            } else {
                standardModuleIcon = IconCache.getIcon(i + 21);
                selectedModuleIcon = IconCache.getIcon(i + 30);
            }
            String name = module.getName(language);
            if (module.isUpdateNeeded()) {
                name = name + " *";
            }
            Font moduleNameFont = Fonts.fontSelected;
            
            String[] wrappedLongDescStr = module.getWrappedDescriptions(language,
                    longDescriptionFont, canvasWidth - 10);
            String[] wrappedModuleNames = StringUtils.wrapText(name, canvasWidth - 10,
                    moduleNameFont, language);
            // A name that wraps to more than two lines in fontSelected is wrapped again in
            // fontSelectedSmall.
            if (wrappedModuleNames.length > 2) {
                moduleNameFont = Fonts.fontSelectedSmall;
                wrappedModuleNames = StringUtils.wrapText(name, canvasWidth - 10,
                        moduleNameFont, language);
            }
            // Columns count from 1 to 3 and rows start at 1, so module 4 lands in column 2, row 2,
            // centred at (120, 144).
            colCount++;
            if (colCount > 3) {
                rowCount++;
                colCount = 1;
            }

            // icon centre in the three-column grid
            int moduleIconX = 42 + (colCount - 1) * 78;
            int moduleIconY = 81 + (rowCount - 1) * 63;
            if (i == selectedModule) {
                if (module.isInstalled()) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x888888);
                }
                g.setFont(moduleNameFont);
                int textHeight = moduleNameFont.getHeight();
                // Centres the name block on y 25; two lines of a 16 px font start at y 9.
                selectedModuleTextY -= (wrappedModuleNames.length * textHeight) / 2;
                for (int j = 0; j < wrappedModuleNames.length; j++) {
                    g
                            .drawString(wrappedModuleNames[j],
                                    selectedModuleIconX, selectedModuleTextY
                                            + textHeight * j,
                                    Graphics.TOP | Graphics.HCENTER);
                }
                g.setFont(Fonts.fontSmall);
                if (module.isInstalled()) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x888888);
                }
                g.drawImage(selectedModuleIcon, moduleIconX, moduleIconY,
                        Graphics.HCENTER | Graphics.VCENTER);
                int descLineHeight = longDescriptionFont.getHeight();
                // With more than three description lines the block is centred as if it were three
                // lines long and drawn inside a clip band from y 240 to 294, where scrollOffset
                // slides it up. With a 14 px font it starts at 268 - 21 = 247.
                if (wrappedLongDescStr.length > 3) {
                    selectedModuleDescY -= (descLineHeight * 3) / 2;
                    longDescription = true;
                } else {
                    selectedModuleDescY -= (descLineHeight * wrappedLongDescStr.length) / 2;
                    longDescription = false;
                }
                // Short descriptions also subtract scrollOffset; updateScroll holds it at 0 for
                // them.
                if (!longDescription) {
                    for (int j = 0; j < wrappedLongDescStr.length; j++) {
                        g
                                .drawString(wrappedLongDescStr[j],
                                        selectedModuleDescX, scrollOffset * (-1)
                                                + selectedModuleDescY
                                                + (descLineHeight * j),
                                        Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    g.setClip(0, 240, canvasWidth, 54);
                    for (int j = 0; j < wrappedLongDescStr.length; j++) {
                        g
                                .drawString(wrappedLongDescStr[j],
                                        selectedModuleDescX, scrollOffset * (-1)
                                                + selectedModuleDescY
                                                + (descLineHeight * j),
                                        Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            } else {
                g.drawImage(standardModuleIcon, moduleIconX, moduleIconY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            // The update badge goes 35 px up and to the left of the icon centre.
            if (module.isUpdateNeeded()) {
                g.drawImage(updateImage, moduleIconX - 35, moduleIconY - 35,
                        Graphics.TOP | Graphics.LEFT);

            }
        }
    }

    /**
     * Same grid as paintModuleGrid, plus badges: icon 1 at every icon's bottom-right corner, and
     * icon 2 over it when the module is marked. Both are placed using icon 1's size. The update
     * badge sits at the icon's top-left corner, derived from the icon size rather than a fixed 35
     * px.
     */
    private void paintModuleGridBadges(Graphics g) {
        Font wrappedLongDescFont = Fonts.fontSmall;

        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        Image updateImage = IconCache.getIcon(39);
        // Icon 1 is drawn for every module, and icon 2 on top of it only for marked modules.
        Image checkBoxImage = IconCache.getIcon(1);
        Image markImage = IconCache.getIcon(2);

        int selectedModuleIconX = canvasWidth / 2;
        int selectedModuleTextY = 25;
        boolean longDescription = false;
        int selectedModuleDescX = canvasWidth / 2;
        int selectedModuleDescY = 268;
        int colCount = 0;
        int rowCount = 1;
        String language = this.photoMate.language;
        for (int i = 0; i < moduleList.modules.length; i++) {
            ModuleDocument module = this.moduleList.get(i);
            Image standardModuleIcon;
            Image selectedModuleIcon;
            if (module.isInstalled()) {
                standardModuleIcon = IconCache.getIcon(i + 3);
                selectedModuleIcon = IconCache.getIcon(i + 12);
            } else {
                standardModuleIcon = IconCache.getIcon(i + 21);
                selectedModuleIcon = IconCache.getIcon(i + 30);
            }
            String name = module.getName(language);
            if (module.isUpdateNeeded()) {
                name = name + " *";
            }
            Font moduleNameFont = Fonts.fontSelected;

            String[] wrappedLongDescStr = module.getWrappedDescriptions(language,
                    wrappedLongDescFont, canvasWidth - 10);
            String[] wrappedModuleNames = StringUtils.wrapText(name, canvasWidth - 10,
                    moduleNameFont, language);
            if (wrappedModuleNames.length > 2) {
                moduleNameFont = Fonts.fontSelectedSmall;
                wrappedModuleNames = StringUtils.wrapText(name, canvasWidth - 10,
                        moduleNameFont, language);
            }
            colCount++;
            if (colCount > 3) {
                rowCount++;
                colCount = 1;
            }

            int moduleIconX = 42 + (colCount - 1) * 78;
            int moduleIconY = 81 + (rowCount - 1) * 63;
            // The selected module's name and description are laid out exactly as in
            // paintModuleGrid, with the same clip band for long descriptions.
            if (i == selectedModule) {
                if (module.isInstalled()) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x888888);
                }
                g.setFont(moduleNameFont);
                int textHeight = moduleNameFont.getHeight();
                selectedModuleTextY -= (wrappedModuleNames.length * textHeight) / 2;
                for (int j = 0; j < wrappedModuleNames.length; j++) {
                    g
                            .drawString(wrappedModuleNames[j],
                                    selectedModuleIconX, selectedModuleTextY
                                            + textHeight * j,
                                    Graphics.TOP | Graphics.HCENTER);
                }
                g.setFont(Fonts.fontSmall);
                if (module.isInstalled()) {
                    g.setColor(0xFFFFFF);
                } else {
                    g.setColor(0x888888);
                }
                g.drawImage(selectedModuleIcon, moduleIconX, moduleIconY,
                        Graphics.HCENTER | Graphics.VCENTER);
                int descLineHeight = wrappedLongDescFont.getHeight();
                if (wrappedLongDescStr.length > 3) {
                    selectedModuleDescY -= (descLineHeight * 3) / 2;
                    longDescription = true;
                } else {
                    selectedModuleDescY -= (descLineHeight * wrappedLongDescStr.length) / 2;
                    longDescription = false;
                }
                if (!longDescription) {
                    for (int j = 0; j < wrappedLongDescStr.length; j++) {
                        g
                                .drawString(wrappedLongDescStr[j],
                                        selectedModuleDescX, scrollOffset
                                                * (-1) + selectedModuleDescY
                                                + (descLineHeight * j),
                                        Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    g.setClip(0, 240, canvasWidth, 54);
                    for (int j = 0; j < wrappedLongDescStr.length; j++) {
                        g
                                .drawString(wrappedLongDescStr[j],
                                        selectedModuleDescX, scrollOffset
                                                * (-1) + selectedModuleDescY
                                                + (descLineHeight * j),
                                        Graphics.TOP | Graphics.HCENTER);
                    }
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                }
            } else {
                g.drawImage(standardModuleIcon, moduleIconX, moduleIconY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            // The standard icon's size is used even when the selected icon was drawn. A 60 px icon
            // centred at (42, 81) with a 16 px box gives a top-left of (56, 95).
            g.drawImage(checkBoxImage, moduleIconX
                    + (standardModuleIcon.getWidth() / 2)
                    - checkBoxImage.getWidth(), moduleIconY
                    + (standardModuleIcon.getHeight() / 2)
                    - checkBoxImage.getHeight(), Graphics.TOP
                    | Graphics.LEFT);
            if (module.isMarked()) {
                g.drawImage(markImage, moduleIconX
                        + (standardModuleIcon.getWidth() / 2)
                        - checkBoxImage.getWidth(), moduleIconY
                        + (standardModuleIcon.getHeight() / 2)
                        - checkBoxImage.getHeight(), Graphics.TOP
                        | Graphics.LEFT);
            }
            if (module.isUpdateNeeded()) {
                g
                        .drawImage(updateImage, moduleIconX
                                - (standardModuleIcon.getWidth() / 2),
                                moduleIconY
                                        - (standardModuleIcon.getHeight() / 2),
                                Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws lines centred on the canvas in fontSmall over a dialog box canvasWidth - 62 wide and
     * at least 100 px high. Three 14 px lines need 42 px and get the 100 px box; nine need 126 px
     * and get 136. lines must not be null.
     */
    private void paintLines(Graphics g, String[] lines) {
        int boxWidth = canvasWidth - 60;
        g.setColor(0xFFFFFF);
        g.setFont(Fonts.fontSmall);
        int lineHeight = g.getFont().getHeight();
        int msgHeight = lineHeight * lines.length;
        // The text block is centred on the canvas the same way the box is, so both share a
        // midpoint.
        int y = canvasHeight / 2 - msgHeight / 2;
        if (msgHeight < 100) {
            paintDialogBackground(g, boxWidth - 2, 100);
        } else {
            paintDialogBackground(g, boxWidth - 2, msgHeight + 10);
        }

        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], canvasWidth / 2, y + (lineHeight * i),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintMessage(Graphics g, String message) {
        int boxWidth = canvasWidth - 60;
        g.setColor(0xFFFFFF);
        g.setFont(Fonts.fontSmall);
        // The local messageLines hides the field of the same name; the field is left untouched.
        String[] messageLines = StringUtils.wrapText(message, boxWidth - 10,
                g.getFont(), photoMate.language);
        this.paintLines(g, messageLines);
    }

    private void paintPopup(Graphics g) {
        // Draws popupLines, which keyPressed fills before entering either confirm screen.
        this.paintLines(g, popupLines);
    }

    /**
     * Returns to the grid, unless a download is running, in which case the progress screen comes
     * back instead. Captions follow the selected module's installed state, and the description
     * scroll restarts when coming back from the drawer or mark mode.
     */
    public final void updateScreen() {
        if (!ModuleDownloader.downloading) {
            screenState = STATE_MODULE_GRID;
            ModuleDocument module = moduleList.get(selectedModule);
            if (module != null) {
                if (module.isInstalled()) {
                    if (semcParadigm) {
                        setSoftKeys(1, 2);
                    } else {
                        setSoftKeys(2, 1, 19);
                    }
                } else {
                    if (semcParadigm) {
                        setSoftKeys(3, 2);
                    } else {
                        setSoftKeys(2, 3, 19);
                    }

                }
            }
            // Returning from the drawer or the mark screen restarts the description scroll from the
            // top.
            if (subState == STATE_MODULE_VIEW
                    || subState == STATE_MARK_MODULES) {
                updateScroll(true);
            } else {
                updateScroll(false);
            }
        } else {
            showProgress();
        }
        repaint();
    }

    /**
     * Enters the module view. subState is set to 0, the grid value; when the drawer's menu opens
     * later, showMenu records STATE_MODULE_VIEW taken from screenState. startGuiTimer only logs
     * and repaints.
     */
    private void enterDrawer() {
        startGuiTimer();
        screenState = STATE_MODULE_VIEW;
        subState = 0;
        moduleDrawer.refreshSelection();
    }

    /**
     * Switches to the menu overlay and recomputes the disabled and arrow flags from scratch on
     * every call. focusIndex is reset only when main is true, so returning from a sub-screen keeps
     * the previous focus. mode is STATE_MODULE_GRID, STATE_MODULE_VIEW or STATE_MARK_MODULES.
     */
    private void showMenu(int mode, boolean main) {
        screenState = STATE_MAIN_MENU;
        subState = mode;
        if (main) {
            focusIndex = 0;
        }
        if (semcParadigm) {
            setSoftKeys(6, 12);
        } else {
            setSoftKeys(0, 6, 12);
        }
        for (int i = 0; i < menuDisabled.length; i++) {
            menuDisabled[i] = false;
        }
        for (int i = 0; i < menuArrows.length; i++) {
            menuArrows[i] = false;
        }
        boolean hasUninstalledModules = false;
        boolean hasInstalledModulesSecond = false;
        boolean hasMarkedInstalledModules = false;
        boolean hasMarkedModules = false;
        boolean hasMarkedDownloadable = false;

        // After this loop, hasUninstalledModules is true if any module is not installed or needs
        // an update. hasInstalledModulesSecond is true if some installed module sits past index 0.
        // Once hasMarkedDownloadable becomes true it stays true, so it ends up true if any marked
        // module is not installed or needs an update. hasMarkedInstalledModules ends up true if any
        // marked module past index 0 is installed.
        for (int i = 0; i < moduleList.modules.length; i++) {
            ModuleDocument module = moduleList.get(i);
            if (!module.isInstalled())
                hasUninstalledModules = true;
            else if (i != 0)
                hasInstalledModulesSecond = true;
            if (module.isUpdateNeeded()) {
                hasUninstalledModules = true;
            }
            if (module.isMarked()) {
                hasMarkedModules = true;
                if (!hasMarkedDownloadable) {
                    if (module.isInstalled() && !module.isUpdateNeeded()) {
                        hasMarkedDownloadable = false;
                    } else {
                        hasMarkedDownloadable = true;
                    }
                }
                if (!hasMarkedInstalledModules) {
                    if (module.isInstalled() && i != 0) {
                        hasMarkedInstalledModules = true;
                    } else {
                        hasMarkedInstalledModules = false;
                    }

                }

            }
        }
        // From the grid, row 1 greys out when nothing is missing or outdated, and row 2 when no
        // installed module lies past index 0. Rows 1 to 3 carry arrows because they open the
        // download, uninstall and mark popups.
        switch (mode) {
        case STATE_MODULE_GRID:
            if (!hasUninstalledModules) {
                menuDisabled[1] = true;
            }
            if (!hasInstalledModulesSecond) {
                menuDisabled[2] = true;
            }
            menuArrows[1] = true;
            menuArrows[2] = true;
            menuArrows[3] = true;
            break;
        // The module view's menu keeps every row enabled and without arrows.
        case STATE_MODULE_VIEW:
            break;
        // In the mark menu, row 0 stays enabled only when some marked module is missing or
        // outdated. Row 1 stays enabled only when some marked module past index 0 is installed.
        // Rows 0, 1 and 3 are all disabled when nothing is marked.
        case STATE_MARK_MODULES:
            if (!hasMarkedModules) {
                menuDisabled[0] = true;
                menuDisabled[1] = true;
                menuDisabled[3] = true;
            }
            if (!hasUninstalledModules) {
                menuDisabled[0] = true;
            } else if (!hasMarkedDownloadable) {
                menuDisabled[0] = true;
            }
            if (!hasInstalledModulesSecond) {
                menuDisabled[1] = true;
            } else if (!hasMarkedInstalledModules) {
                menuDisabled[1] = true;
            }
            break;
        }
    }

    /**
     * Shows the text view without touching subState, so Back reopens the same menu. buildTextLines
     * must run first, since paint reads textLines.
     */
    private void showTextScreen() {
        screenState = STATE_TEXT_VIEW;
        if (semcParadigm) {
            setSoftKeys(0, 7);
        } else {
            setSoftKeys(0, 0, 7);
        }

    }

    /**
     * languageIndex is preset from UiStrings.strings[0], but selectLanguage indexes
     * menuBuilder.languageCodes. Both lists must therefore share the same order. If the current
     * language is not found, the previous index is kept.
     */
    private void showLanguageScreen(int subState) {
        screenState = STATE_LANGUAGE_SCREEN;
        this.subState = subState;
        String[] languages = UiStrings.strings[0];
        for (int i = 0; i < languages.length; i++) {
            if (photoMate.language.equals(languages[i])) {
                languageIndex = i;
                break;
            }
        }
        // Opened with no base screen, the right caption is 12, as on the main menu; otherwise it
        // is 7.
        if (subState == -1) {
        	if (semcParadigm) {
                setSoftKeys(6, 12);
            } else {
                setSoftKeys(0, 6, 12);
            }
        } else {
        	if (semcParadigm) {
                setSoftKeys(6, 7);
            } else {
                setSoftKeys(0, 6, 7);
            }
        }
        for (int i = 0; i < menuDisabled.length; i++) {
            menuDisabled[i] = false;
        }
        for (int i = 0; i < menuArrows.length; i++) {
            menuArrows[i] = false;
        }
    }

    /**
     * Reopens the progress screen with the stored title and value; updateScreen and
     * showMarkModules use it while a download is already running. The stored title must not be
     * null.
     */
    private void showProgress() {
        showProgressScreen(progressTitle, progressValue);
    }

    /**
     * Shows the progress dialog. Only a title equal to string 20 keeps a subtitle, and only when
     * no download is running yet, so a batch title such as string 20 + " (1/3)" clears it. title
     * must not be null, since equals is called on it.
     */
    private void showProgressScreen(String title, int progress) {
        Log.log("GUI.displayProgressScreen() " + title);
        Log.log("GUI.displayProgressScreen() " + progress);
        progressTitle = title;
        progressValue = progress;
        screenState = STATE_PROGRESS;
        if (semcParadigm) {
            setSoftKeys(0, 12);
        } else {
            setSoftKeys(0, 0, 12);
        }
        
        if (title.equals(this.menuBuilder.getString(20))) {
            if (!ModuleDownloader.downloading) {
                updateSubtitle(selectedModule);
            }
        } else {
            updateSubtitle(-1);
        }
    }

    /**
     * Logs the code and switches to the error screen; paintErrorMessage picks the message from
     * errorCode.
     */
    private void showErrorScreen() {
        System.err.println("Errorscreen showing error = " + errorCode);
        screenState = STATE_ERROR_SCREEN;
        if (semcParadigm) {
            setSoftKeys(10, 0);
        } else {
            setSoftKeys(0, 10, 0);
        }
    }

    /**
     * Enters mark mode with captions for the selected module's mark state. Coming from the drawer
     * or the grid restarts the description scroll; coming from elsewhere keeps its offset. While a
     * download runs, subState becomes the grid value and progress is shown instead.
     */
    private void showMarkModules() {
        if (!ModuleDownloader.downloading) {
            screenState = STATE_MARK_MODULES;
            ModuleDocument module = moduleList.get(selectedModule);
            if (module.isMarked()) {
                if (semcParadigm) {
                    setSoftKeys(14, 2);
                } else {
                    setSoftKeys(2, 14, 7);
                }
            } else {
                if (semcParadigm) {
                    setSoftKeys(13, 2);
                } else {
                    setSoftKeys(2, 13, 7);
                }
            }
            if (subState == STATE_MODULE_VIEW
                    || subState == STATE_MODULE_GRID) {
                updateScroll(true);
            } else {
                updateScroll(false);
            }
        } else {
            subState = STATE_MODULE_GRID;
            showProgress();
        }
        repaint();
    }

    /**
     * Two selectable rows; row 0 is greyed when the module is not active (not installed, or
     * shipped and so not deletable).
     */
    private void showUninstallMenu() {
        // The popup always opens on row 0.
        popupSelection = 0;
        screenState = STATE_UNINSTALL_MENU;
        if (semcParadigm) {
            setSoftKeys(6, 7);
        } else {
            setSoftKeys(0, 6, 7);
        }
        for (int i = 0; i < popupDisabled.length; i++) {
            popupDisabled[i] = false;
        }
        ModuleDocument module = moduleList.get(selectedModule);
        if (!module.isActive()) {
            popupDisabled[0] = true;
        }
    }

    private void showDownloadMenu() {
        popupSelection = 0;
        screenState = STATE_DOWNLOAD_MENU;
        if (semcParadigm) {
            setSoftKeys(6, 7);
        } else {
            setSoftKeys(0, 6, 7);
        }
        for (int i = 0; i < popupDisabled.length; i++) {
            popupDisabled[i] = false;
        }
        ModuleDocument module = moduleList.get(selectedModule);
        // Row 0 greys out only for an installed module that needs no update; missing or outdated
        // modules keep it enabled.
        if (module.isInstalled()) {
            if (!module.isUpdateNeeded()) {
                popupDisabled[0] = true;
            } else
                popupDisabled[0] = false;
        } else {
            popupDisabled[0] = false;
        }
    }

    private void showMarkMenu() {
        popupSelection = 0;
        screenState = STATE_MARK_MENU;
        if (semcParadigm) {
            setSoftKeys(6, 7);
        } else {
            setSoftKeys(0, 6, 7);
        }
        // Both rows of the mark popup stay enabled.
        for (int i = 0; i < popupDisabled.length; i++) {
            popupDisabled[i] = false;
        }
    }

    private void paintDialogBackground(Graphics g, int width, int height) {
        g.setClip(0,0, canvasWidth, canvasHeight);
        g.drawImage(shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT); 
        
        // The box is centred: width 180 and height 100 on a 240 by 320 canvas give a rectangle
        // starting at (30, 110).
        g.setClip(((canvasWidth / 2) - (width / 2)), (canvasHeight / 2) - (height / 2), width, height);            
        g.drawImage(shaderImages[1], 0, 0, Graphics.TOP | Graphics.LEFT); 
        g.setClip(0,0, canvasWidth, canvasHeight);
    }

    /**
     * Draws frame 1 rotated to point up or down, with its left edge half the sprite width left of
     * x, so x is the arrow's centre line and y its top.
     */
    private void paintScrollArrow(Graphics g, int x, int y, boolean up, int type) {
        if (up) {
            arrowSprite.setFrame(1);
            arrowSprite.setTransform(Sprite.TRANS_ROT270);
            int arrowCenter = x - (arrowSprite.getWidth() / 2);
            arrowSprite.setPosition(arrowCenter, y);
            arrowSprite.paint(g);
        } else {
            arrowSprite.setFrame(1);
            arrowSprite.setTransform(Sprite.TRANS_ROT90);
            int arrowCenter = x - (arrowSprite.getWidth() / 2);
            arrowSprite.setPosition(arrowCenter, y);
            arrowSprite.paint(g);
        }
    }

    /**
     * Menu width is the widest item in fontNormal, widened to the widest fontFocusedDisabled item if
     * any row is disabled. Then 15 px is added, the result is capped at the canvas width, and the box
     * gets 10 px more. Rows are 27 px, with a 25 px highlight. Seven rows on a 320 px canvas give
     * menuOffset -94, so row 0 starts at y 66.
     */
    private void paintMenu(Graphics g, Vector list, int selectedItem) {
        Font font = Fonts.fontNormal;
        int maxWidth = font.stringWidth((String) list.elementAt(StringUtils
                .widestItemIndex(font, list)));

        for (int i = 0; i < list.size(); i++) {
            if (menuDisabled[i]) {
                Font disabledFont = Fonts.fontFocusedDisabled;
                maxWidth = Math
                        .max(
                                font
                                        .stringWidth((String) list
                                                .elementAt(StringUtils
                                                        .widestItemIndex(font,
                                                                list))),
                                disabledFont
                                        .stringWidth((String) list
                                                .elementAt(StringUtils
                                                        .widestItemIndex(
                                                                disabledFont,
                                                                list))));

                break;
            }
        }

        maxWidth = (maxWidth + (5 * 3));
        if (maxWidth > canvasWidth) {
            maxWidth = canvasWidth;
        }

        int menuWidth = maxWidth + 10;
        int linePad = 27;
        int menuHeight = list.size() * linePad;

        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.drawImage(shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT); 
        g.setClip((this.canvasWidth / 2) - (menuWidth / 2), 
                (this.canvasHeight / 2) - (menuHeight / 2) - 5, menuWidth, menuHeight + 10);
        g.drawImage(shaderImages[1], 0,0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, canvasWidth, canvasHeight);

        // items are laid out vertically centred around the middle of the screen
        int menuOffset = -(list.size() * linePad / 2);
        // The highlight sits at the focused row's top. On a 320 px canvas with seven rows, row 2
        // starts at 160 - 94 + 54 = 120.
        g.setColor(0x227FB4);  
        g.fillRect(canvasWidth / 2 - menuWidth / 2,
                (canvasHeight >> 1) + menuOffset + (linePad * selectedItem), 
                menuWidth, 25);
        g.setClip(0, 0, canvasWidth, canvasHeight);

        // Text starts 3 px inside the centred column that is maxWidth wide.
        int xPos = canvasWidth / 2 - maxWidth / 2 + 3;
        for (int i = 0; i < list.size(); i++) {
            int yPos = (canvasHeight >> 1) + menuOffset + i * linePad + 2;
            
            if (i == selectedItem) {
                if (menuDisabled[i]) {
                    g.setFont(Fonts.fontFocusedDisabled);
                    g.setColor(0xa0a0a0);
                } else {
                    g.setFont(Fonts.fontNormal);
                    g.setColor(0xFFFFFF);
                }
                // The focused row's y and the column width are saved here for paintPopupMenu,
                // which places a popup beside this row.
                popupY = yPos;
                popupWidth = maxWidth;
            } else {
                if (menuDisabled[i]) {
                    g.setFont(Fonts.fontDisabled);
                    g.setColor(0x999999);
                } else {
                    g.setFont(Fonts.fontUnfocused);
                    g.setColor(0xFFFFFF);
                }
            }
            // Arrow frame is 2 when the row is greyed, 0 when focused and 1 otherwise; it is drawn
            // right-aligned at the column's right edge, 6 px below the row top.
            if (menuArrows[i]) {
                int arrowX = canvasWidth / 2 + maxWidth / 2;
                int arrowFrame;
                if (menuDisabled[i]) {
                    arrowFrame = 2;
                } else if (i == selectedItem) {
                    arrowFrame = 0;
                } else {
                    arrowFrame = 1;
                }
                paintArrow(g, arrowX, yPos + 6, arrowFrame, 1);
            }
            g.drawString((String) list.elementAt(i), xPos, yPos, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the frame right-aligned, so its right edge lies offset px left of x: a 6 px frame with
     * x 170 and offset 1 lands at 163.
     */
    private void paintArrow(Graphics g, int x, int y, int frame, int offset) {
        arrowSprite.setFrame(frame);
        arrowSprite.setTransform(0);
        int iconSpace = arrowSprite.getWidth();

        int endPosition = x - iconSpace - offset;
        arrowSprite.setPosition(endPosition, y);
        arrowSprite.paint(g);
    }

    /**
     * Draws a popup that follows the menu: startPixel is the focused menu row's y and
     * startPosition the menu column width, both saved by paintMenu.
     */
    private void paintPopupMenu(Graphics g, Vector list, int startPixel,
            int startPosition) {
        Font font = Fonts.fontNormal;
        // max width of item group
        int maxWidth = font.stringWidth((String) list.elementAt(StringUtils
                .widestItemIndex(font, list)));

        // The fontFocusedDisabled width is considered only when some row is greyed, since greyed
        // rows use that font.
        for (int i = 0; i < list.size(); i++) {
            if (popupDisabled[i]) {
                Font disabledFont = Fonts.fontFocusedDisabled;
                maxWidth = Math
                        .max(
                                font
                                        .stringWidth((String) list
                                                .elementAt(StringUtils
                                                        .widestItemIndex(font,
                                                                list))),
                                disabledFont
                                        .stringWidth((String) list
                                                .elementAt(StringUtils
                                                        .widestItemIndex(
                                                                disabledFont,
                                                                list))));

                break;
            }
        }

        // Places the popup towards the right half. With a 240 px canvas, a 120 px menu column and
        // an 80 px popup, x is 3 + 180 - 40 = 143, and the box ends at 229, inside the canvas, so
        // no shift is needed. Wider popups are pushed left so they end at the canvas edge.
        int x = 3 + (canvasWidth / 2 + startPosition / 2) - maxWidth / 2;
        if (x + maxWidth + 6 > canvasWidth) {
            x = canvasWidth - (maxWidth + 6);
        }
        int boxWidth = maxWidth + 6;
        int boxHeight = list.size() * 27;
        int boxX = x - 3;
        // The box top is half a font line below the focused menu row's y.
        int boxY = startPixel + font.getHeight() / 2;
        
        g.setClip(0,0, canvasWidth, canvasHeight);
        
        int shaderWidth = boxWidth + 6;
        int shaderHeight = (boxHeight) + 6;
        int shaderX = boxX - 3;
        int shaderY = boxY - 3;
        g.setClip(0,0, canvasWidth, canvasHeight);
        g.drawImage(shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT); 
        g.setClip(shaderX, shaderY, shaderWidth, shaderHeight);
        g.drawImage(shaderImages[1], 0, 0, Graphics.TOP | Graphics.LEFT); 
        g.setClip(0,0, canvasWidth, canvasHeight);

        for (int i = 0; i < list.size(); i++) {
            // Rows are 27 px apart, starting 5 px below the focused menu row plus half a line; the
            // highlight extends 3 px beyond the box on both sides.
            int y = startPixel + 5 + font.getHeight() / 2 + i * 27;
            if (i == popupSelection) {
                g.setColor(0x227FB4);
                g.fillRect(boxX - 3, y - 2, boxWidth + 6, Fonts.fontNormal.getHeight() + 2);
                g.setClip(0,0, canvasWidth, canvasHeight);
                if (popupDisabled[i]) {
                    g.setFont(Fonts.fontFocusedDisabled);
                    g.setColor(0xa0a0a0);
                } else {
                    g.setFont(Fonts.fontNormal);
                    g.setColor(0xFFFFFF);
                }
            } else {
                if (popupDisabled[i]) {
                    g.setFont(Fonts.fontDisabled);
                    g.setColor(0x999999);
                } else {
                    g.setFont(Fonts.fontUnfocused);
                    g.setColor(0xFFFFFF);
                }
            }
            g.drawString((String) list.elementAt(i), x, y, Graphics.TOP
                    | Graphics.LEFT);
        }
    }

    /**
     * Rebuilds textLines from the text for the given base screen, wrapped to a fixed 145 px, and
     * resets the scroll to the top. Any other subState wraps an empty string.
     */
    private void buildTextLines(int subState) {
        textScroll = 0;
        textLines = new Vector();
        String currentString = "";
        if (subState == STATE_MODULE_GRID) {
            currentString = mainText;
        } else if (subState == STATE_MODULE_VIEW) {
            currentString = drawerText;
        } else if (subState == STATE_MARK_MODULES) {
            currentString = markText;
        }
        Font font = Fonts.fontText;

        String[] lines = StringUtils.wrapText(currentString, 145, font,
                photoMate.language);

        for (int i = 0; i < lines.length; i++) {
            textLines.addElement(lines[i]);
        }
        textCount = textLines.size();
    }

    /**
     * Heading string 21 is drawn at the top of the block, and the message starts two lines below
     * it. Three message lines of 14 px give msgHeight 70 and a box 98 high.
     */
    private void paintErrorMessage(Graphics g) {
        int boxWidth = canvasWidth - 60;
        String message = "";
        switch (errorCode) {
        case ERROR_CONNECT_FAILED:
            message = this.menuBuilder.getString(22);
            break;
        case ERROR_CONNECTION_LOST:
            message = this.menuBuilder.getString(23);
            break;
        case ERROR_STORAGE_FULL:
            message = this.menuBuilder.getString(24);
            break;
        }
        Font font = Fonts.fontSmall;
        int lineHeight = font.getHeight();
        g.setFont(Fonts.fontSmall);
        String messages[] = StringUtils.wrapText(message, boxWidth - 10, font,
                PhotoMate.getInstance().language);
        int msgHeight = (messages.length + 2) * lineHeight;
        paintDialogBackground(g, boxWidth - 2, msgHeight + lineHeight * 2);
        g.setColor(0xFFFFFF);
        g.drawString(this.menuBuilder.getString(21),
                (canvasWidth / 2), (canvasHeight / 2) - (msgHeight / 2),
                Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < messages.length; i++) {
            g.drawString(messages[i], (canvasWidth / 2 + 2), (canvasHeight / 2) - (msgHeight / 2) + ((i + 2) * g.getFont().getHeight()),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyRepeated(int keyCode) {
        int id = KeyBindings.findIdForKey(keyCode);
        // only the four navigation keys repeat
        if (id == 10 || id == 11 || id == 13 || id == 12) {
            // Repeats are fed back through keyPressed, so holding a navigation key moves as if it
            // were pressed again.
            keyPressed(keyCode);
        }
    }

    /**
     * Key id 2 acts on release rather than press. On most screens it backs out one level; on the
     * grid it shuts the application down, and on the progress screen it cancels the download
     * before returning to the grid.
     */
    protected final void keyReleased(int key) {
        int id = KeyBindings.findIdForKey(key);
        if (id == 2) {
            switch (screenState) {
            case STATE_MODULE_GRID: {
                photoMate.shutdown();
                break;
            }
            case STATE_MODULE_VIEW: {
                moduleDrawer.stopClip();
                closeModule();
                break;
            }
            case STATE_MAIN_MENU: {
                if (subState == STATE_MODULE_GRID) {
                    updateScreen();
                } else if (subState == STATE_MODULE_VIEW) {
                    enterDrawer();
                } else if (subState == STATE_MARK_MODULES) {
                    showMarkModules();
                }
                break;
            }
            case STATE_CONFIRM_DOWNLOAD: {
                updateScreen();
                break;
            }
            case STATE_CONFIRM_UNINSTALL: {
                updateScreen();
                break;
            }
            case STATE_WARN_NO_UNINSTALL: {
                updateScreen();
                break;
            }
            case STATE_PROGRESS: {
                ModuleDownloader.cancel();
                updateScreen();
                break;
            }
            // Back from the text view reopens the menu it came from, with its focus kept.
            case STATE_TEXT_VIEW: {
                showMenu(subState, false);
                repaint();
                break;
            }
            case STATE_LANGUAGE_SCREEN: {
                if (subState == -1) {
                    photoMate.shutdown();
                } else {
                    showMenu(subState, false);
                    repaint();
                }
                break;
            }
            case STATE_ERROR_SCREEN: {
                updateScreen();
                break;
            }
            // Leaving module selection clears every mark before returning to the grid.
            case STATE_MARK_MODULES: {
                moduleList.unmarkAll();
                leaveMarkModules();
                break;
            }
            // The uninstall popup always returns to the grid's menu, whatever subState holds.
            case STATE_UNINSTALL_MENU: {
                showMenu(STATE_MODULE_GRID, false);
                repaint();
                break;
            }
            case STATE_DOWNLOAD_MENU: {
                showMenu(subState, false);
                repaint();
                break;
            }
            case STATE_MARK_MENU: {
                showMenu(subState, false);
                repaint();
                break;
            }
            case STATE_IMAGE_BA_INFO: {
                enterDrawer();
                break;
            }
            }
        }
    }

    /**
     * Leaves the drawer: clips are detached, subState is set to the module view so that
     * updateScreen restarts the description scroll, the module's extra sections stop, and a
     * garbage collection is requested.
     */
    private void closeModule() {
        moduleDrawer.detachClips();
        subState = STATE_MODULE_VIEW;
        updateScreen();
        ModuleDocument module = moduleList.get(selectedModule);
        module.stopExtraSections();
        System.gc();
    }

    /**
     * subState is set to mark mode so updateScreen restarts the description scroll from the top.
     */
    private void leaveMarkModules() {
        moduleList.unmarkAll();
        subState = STATE_MARK_MODULES;
        this.updateScreen();
    }

    /**
     * Maps the key to an id, then dispatches on screenState and the id. Every path ends with a
     * repaint except the module view's close key while it is disabled.
     */
    protected final void keyPressed(int key) {
        int id = KeyBindings.findIdForKey(key);
        switch (screenState) {
        case STATE_MODULE_GRID: {
            switch (id) {
            case 1:
            case 21: {
                // Enabled modules open; others get a confirmation popup wrapped to 180 px, whose
                // select key starts the download.
                if (this.moduleList.isEnabled(selectedModule)) {
                    this.openModule(selectedModule);
                } else {
                    String message = this.menuBuilder.getString(47);
                    screenState = STATE_CONFIRM_DOWNLOAD;
                    popupLines = StringUtils.wrapText(message, 180,
                            Fonts.fontSmall, PhotoMate.getInstance().language);
                    if (semcParadigm) {
                        setSoftKeys(8, 9);
                    } else {
                        setSoftKeys(0, 8, 9);
                    }
                }
                break;
            }
            case 3:
            case 20: {
                this.showMenu(STATE_MODULE_GRID, true);
                this.subState = STATE_MODULE_GRID;
                screenState = STATE_MAIN_MENU;
                break;
            }
            // The loop amounts to selectedModule < moduleCount. With moduleCount 2, modules 0 and
            // 1 get the warning and never reach the uninstall confirmation.
            case 4: {
                boolean proceed = true;
                for (int i = 0; i < moduleCount; i++) {
                    if (selectedModule == i) {
                        String message = this.menuBuilder.getString(46);
                        screenState = STATE_WARN_NO_UNINSTALL;
                        messageLines = StringUtils.wrapText(message, 180,
                                Fonts.fontSmall, PhotoMate.getInstance().language);
                        if (semcParadigm) {
                            setSoftKeys(10, 0);
                        } else {
                            setSoftKeys(0, 10, 0);
                        }
                        proceed = false;
                    }
                }
                if (proceed && this.moduleList.isEnabled(selectedModule)) {
                    String message = this.menuBuilder.getString(48);
                    screenState = STATE_CONFIRM_UNINSTALL;
                    popupLines = StringUtils.wrapText(message, 180,
                            Fonts.fontSmall, PhotoMate.getInstance().language);
                    if (semcParadigm) {
                        setSoftKeys(8, 9);
                    } else {
                        setSoftKeys(0, 8, 9);
                    }
                }
                break;
            }
            // Ids 10 and 11 move a whole row of three cells, ids 12 and 13 move one cell.
            case 10: {
                moveSelection(-3);
                break;
            }
            case 11: {
                moveSelection(3);
                break;
            }
            case 12: {
                moveSelection(1);
                break;
            }
            case 13: {
                moveSelection(-1);
                break;
            }
            case 22: {
                photoMate.shutdown();
                break;
            }
            }
            break;
        }
        case STATE_MODULE_VIEW: {
            switch (id) {
            case 1:
            case 21: {
                moduleDrawer.interact();
                break;
            }
            case 3:
            case 20: {
                moduleDrawer.stopClip();
                // showMenu records the module view as subState, since screenState is
                // STATE_MODULE_VIEW here.
                showMenu(screenState, true);
                break;
            }
            case 10: {
                moduleDrawer.stopClip();
                moduleDrawer.scrollUp();
                break;
            }
            case 11: {
                moduleDrawer.stopClip();
                moduleDrawer.scrollDown();
                break;
            }
            case 12: {
                moduleDrawer.stopClip();
                moduleDrawer.nextSection();
                break;
            }
            case 13: {
                moduleDrawer.stopClip();
                // Stepping back needs a section before the current one; clips are detached before
                // the index changes.
                if (moduleDrawer.sectionIndex > 0) {
                    moduleDrawer.detachClips();
                    moduleDrawer.sectionIndex--;
                    moduleDrawer.setCurrentSection(moduleDrawer.sectionIndex);
                    moduleDrawer.refreshSelection();
                }
                break;
            }
            case 22: {
                // With the close key disabled, this key is ignored, and the repaint at the end of
                // keyPressed is skipped too.
                if (!closeKeyEnabled) {
                    return;
                }
                moduleDrawer.stopClip();
                closeModule();
                break;
            }
            }
            break;
        }
        case STATE_MAIN_MENU: {
            if (subState == STATE_MODULE_GRID) {
                switch (id) {
                case 1:
                case 21: {
                    if (menuDisabled[focusIndex])
                        break;
                    // Row 0 shows the progress screen with string 45 before the update check
                    // starts, so that screen is already up when the downloader reports.
                    if (focusIndex == 0) {
                        this.showProgressScreen(this.menuBuilder.getString(45), 0);
                        ModuleDownloader.checkForUpdates(false);
                    } else if (focusIndex == 1) {
                        showDownloadMenu();
                    } else if (focusIndex == 2) {
                        showUninstallMenu();
                    } else if (focusIndex == 3) {
                        showMarkMenu();
                    } else if (focusIndex == 4) {
                        showLanguageScreen(this.subState);
                    } else if (focusIndex == 5) {
                        this.buildTextLines(this.subState);
                        showTextScreen();
                    } else if (focusIndex == 6) {
                        photoMate.shutdown();
                    }
                    break;
                }
                case 3:
                case 22: {
                    updateScreen();
                    break;
                }
                // Focus wraps: up from row 0 of a seven-row list goes to row 6, and down from row
                // 6 goes back to 0.
                case 10: {
                    if (focusIndex > 0) {
                        focusIndex--;
                    } else {
                        focusIndex = mainItems.size() - 1;
                    }
                    break;
                }
                case 11: {
                    if (focusIndex < mainItems.size() - 1) {
                        focusIndex++;
                    } else {
                        focusIndex = 0;
                    }
                    break;
                }
                // Id 12 opens the same popups as select for rows 1 to 3 and ignores the other
                // rows.
                case 12: {
                    if (menuDisabled[focusIndex]) {
                        break;
                    }
                    if (focusIndex == 1) {
                        showDownloadMenu();
                    } else if (focusIndex == 2) {
                        showUninstallMenu();
                    } else if (focusIndex == 3) {
                        showMarkMenu();
                    }
                    break;
                }
                }
            } else if (subState == STATE_MODULE_VIEW) {
                switch (id) {
                case 1:
                case 21: {
                    if (menuDisabled[focusIndex])
                        break;
                    // Module view menu rows: 0 opens the language screen, 1 the text view, 2
                    // closes the module.
                    if (focusIndex == 0) {
                        showLanguageScreen(subState);
                    } else if (focusIndex == 1) {
                        this.buildTextLines(this.subState);
                        showTextScreen();
                    } else if (focusIndex == 2) {
                        this.closeModule();
                    }
                    break;
                }
                case 3:
                case 22: {
                    enterDrawer();
                    break;
                }
                case 10: {
                    if (focusIndex > 0) {
                        focusIndex--;
                    } else {
                        focusIndex = drawerItems.size() - 1;
                    }
                    break;
                }
                case 11: {
                    if (focusIndex < drawerItems.size() - 1) {
                        focusIndex++;
                    } else {
                        focusIndex = 0;
                    }
                    break;
                }

                }
            } else if (subState == STATE_MARK_MODULES) {
                switch (id) {
                case 10: {
                    if (focusIndex > 0) {
                        focusIndex--;
                    } else {
                        focusIndex = markItems.size() - 1;
                    }
                    break;
                }
                case 11: {
                    if (focusIndex < markItems.size() - 1) {
                        focusIndex++;
                    } else {
                        focusIndex = 0;
                    }
                    break;
                }
                case 1:
                case 21: {
                    if (menuDisabled[focusIndex]) {
                        break;
                    }
                    // Collects marked modules that are either not installed or need an update,
                    // and downloads them all. The progress title starts at "(1/n)". Marks are
                    // cleared right after the download is started.
                    if (focusIndex == 0) {
                        // marked modules that are not installed or need an update
                        Vector modulesToUpdate = new Vector();
                        for (int i = 0; i < moduleList.modules.length; i++) {
                            ModuleDocument module = moduleList.modules[i];
                            if (module.isMarked()) {
                                if (module.isInstalled()) {
                                    if (module.isUpdateNeeded()) {
                                        modulesToUpdate.addElement(new Integer(i));
                                    }
                                } else {
                                    modulesToUpdate.addElement(new Integer(i));
                                }
                            }
                        }
                        // Copies the collected indices into the int array the downloader takes.
                        int[] selectedModuleIndices = new int[modulesToUpdate
                                .size()];
                        for (int i = 0; i < modulesToUpdate.size(); i++) {
                            selectedModuleIndices[i] = ((Integer) modulesToUpdate
                                    .elementAt(i)).intValue();
                        }
                        returnToMain = true;
                        this.showProgressScreen(this.menuBuilder.getString(20)
                                + " ("
                                + 1
                                + "/"
                                + selectedModuleIndices.length + ")", 0
                        );
                        ModuleDownloader.downloadModules(
                                selectedModuleIndices, false);
                        this.moduleList.unmarkAll();
                    } else if (focusIndex == 1) {
                        moduleList.uninstallModules(moduleList.getMarkedModules());
                        this.moduleList.unmarkAll();
                    } else if (focusIndex == 2) {
                        moduleList.markAll();
                        showMarkModules();
                    } else if (focusIndex == 3) {
                        moduleList.unmarkAll();
                        showMarkModules();
                    } else if (focusIndex == 4) {
                        showLanguageScreen(subState);
                    } else if (focusIndex == 5) {
                        this.buildTextLines(this.subState);
                        showTextScreen();
                    } else if (focusIndex == 6) {
                        this.leaveMarkModules();
                    }
                    break;
                }
                case 3:
                case 22: {
                    showMarkModules();
                    break;
                }
                }
            }
            break;
        }
        case STATE_CONFIRM_DOWNLOAD:
        {
            switch (id) {
            case 1:
            case 21: {
                // returnToMain true sends a failed download back to the grid.
                returnToMain = true;
                this
                        .updateSubtitle(selectedModule);
                this.showProgressScreen(this.menuBuilder.getString(20), 0);
                ModuleDownloader.downloadModule(selectedModule,
                        false);
                break;
            }
            case 3:
            case 22: {
                updateScreen();
                break;
            }
            }
            break;
        }
        case STATE_CONFIRM_UNINSTALL: {
            switch (id) {
            case 1:
            case 21: {
                // Removes the module, then returns to the grid with captions for its new state.
                this.moduleList.uninstallModule(selectedModule);
                updateScreen();
                break;
            }
            case 3:
            case 22: {
                updateScreen();
                break;
            }
            }
            break;
        }
        case STATE_WARN_NO_UNINSTALL:
            switch (id) {
            case 1:
            case 21:
                updateScreen();
                break;
            }
            break;
        // Cancelling with ids 3 or 22 has the same effect as releasing id 2.
        case STATE_PROGRESS: {
            switch (id) {
            case 3:
            case 22: {
                ModuleDownloader.cancel();
                this.updateScreen();
                break;
            }
            }
            break;
        }
        case STATE_TEXT_VIEW: {
            switch (id) {
            case 3:
            case 22:
                this.showMenu(subState, false);
                break;
            case 10:
                if (textScroll > 0) {
                    textScroll--;
                }
                break;
            case 11:
                // Down stops once the last line is visible: with 12 lines, textScroll goes no
                // further than 4.
                int linesVisible = 8;
                if (textCount < 8) {
                    linesVisible = textCount;
                }
                if (textScroll + linesVisible < textCount) {
                    textScroll++;
                }
                break;
            }
            break;
        }
        case STATE_LANGUAGE_SCREEN: {
            switch (id) {
            case 1:
            case 21:
                // Applying the language also leaves this screen, through selectLanguage's return
                // to the base screen.
                this.selectLanguage(languageIndex);
                break;
            case 3:
            case 22:
                if (subState == -1) {
                    photoMate.shutdown();
                } else {
                    showMenu(subState, false);
                }
                break;
            case 10:
                // Wraps over languageItems the same way the menu focus wraps.
                if (languageIndex > 0) {
                    languageIndex--;
                } else {
                    languageIndex = languageItems.size() - 1;
                }
                break;
            case 11:
                if (languageIndex < languageItems.size() - 1) {
                    languageIndex++;
                } else {
                    languageIndex = 0;
                }
                break;
            }
            break;
        }
        case STATE_ERROR_SCREEN:
        {
            switch (id) {
            case 1:
            case 21: {
                // Select cancels any transfer before returning to the grid.
                ModuleDownloader.cancel();
                updateScreen();
                break;
            }
            }
            break;
        }
        case STATE_MARK_MODULES: {
            switch (id) {
            case 1:
            case 21:
            {
                // Select toggles the mark and flips the caption to match the new state.
                ModuleDocument module = moduleList.get(selectedModule);
                if (module.isMarked()) {
                    module.setMarked(false);
                    if (semcParadigm) {
                        setSoftKeys(13, 2);
                    } else {
                        setSoftKeys(2, 13, 7);
                    }
                } else {
                    module.setMarked(true);
                    if (semcParadigm) {
                        setSoftKeys(14, 2);
                    } else {
                        setSoftKeys(2, 14, 7);
                    }
                }
                break;
            }
            case 3:
            case 20: {
                // screenState is STATE_MARK_MODULES here, so the menu records mark mode as its
                // base.
                showMenu(screenState, true);
                break;
            }
            case 10: {
                // After each move the caption follows the newly selected module's mark state.
                moveSelection(-3);
                ModuleDocument module = moduleList.get(selectedModule);
                if (module.isMarked()) {
                    if (semcParadigm) {
                        setSoftKeys(14, 2);
                    } else {
                        setSoftKeys(2, 14, 7);
                    }
                } else {
                    if (semcParadigm) {
                        setSoftKeys(13, 2);
                    } else {
                        setSoftKeys(2, 13, 7);
                    }
                }
                break;
            }
            case 11: {
                moveSelection(3);
                ModuleDocument module = moduleList.get(selectedModule);
                if (module.isMarked()) {
                    if (semcParadigm) {
                        setSoftKeys(14, 2);
                    } else {
                        setSoftKeys(2, 14, 7);
                    }
                } else {
                    if (semcParadigm) {
                        setSoftKeys(13, 2);
                    } else {
                        setSoftKeys(2, 13, 7);
                    }
                }
                break;
            }
            case 12: {
                moveSelection(1);
                ModuleDocument module = moduleList.get(selectedModule);
                if (module.isMarked()) {
                    if (semcParadigm) {
                        setSoftKeys(14, 2);
                    } else {
                        setSoftKeys(2, 14, 7);
                    }
                } else {
                    if (semcParadigm) {
                        setSoftKeys(13, 2);
                    } else {
                        setSoftKeys(2, 13, 7);
                    }
                }
                break;
            }
            case 13: {
                moveSelection(-1);
                ModuleDocument module = moduleList.get(selectedModule);
                if (module.isMarked()) {
                    if (semcParadigm) {
                        setSoftKeys(14, 2);
                    } else {
                        setSoftKeys(2, 14, 7);
                    }
                } else {
                    if (semcParadigm) {
                        setSoftKeys(13, 2);
                    } else {
                        setSoftKeys(2, 13, 7);
                    }
                }
                break;
            }
            case 22: {
                moduleList.unmarkAll();
                leaveMarkModules();
                break;
            }
            }
            break;
        }
        case STATE_UNINSTALL_MENU:
        {
            switch (id) {
            case 1:
            case 21: {
                // The popup acts only when it was opened from the grid.
                if (subState == STATE_MODULE_GRID) {
                    if (popupSelection == 0) {
                        // Row 0 deletes only when it is not greyed, that is, when the module is
                        // active.
                        if (!popupDisabled[popupSelection]) {
                            moduleList.uninstallModule(selectedModule);
                            updateScreen();
                        }
                    } else if (popupSelection == 1) {
                        // Row 1 uninstalls every active module and stays on the popup.
                        moduleList.uninstallModules(moduleList.getActive());
                    }
                }
                break;
            }
            case 3:
            // Id 13 closes the popup, as ids 3 and 22 do.
            case 13:
            case 22: {
                showMenu(subState, false);
                break;
            }
            case 10: {
                // The selection wraps between rows 0 and 1 only.
                if (popupSelection > 0) {
                    popupSelection--;
                } else {
                    popupSelection = 1;
                }
                break;
            }
            case 11: {
                if (popupSelection < 1) {
                    popupSelection++;
                } else {
                    popupSelection = 0;
                }
                break;
            }
            }
            break;
        }
        case STATE_DOWNLOAD_MENU:
        {
            switch (id) {
            case 1:
            case 21:
            {
                if (subState == STATE_MODULE_GRID) {
                    if (popupSelection == 0) {
                        ModuleDocument module;
                        // Row 0 checks again that the module is missing or outdated; returnToMain
                        // false sends a failed download back to the main menu.
                        if (!popupDisabled[popupSelection]
                                && (!(module = moduleList.get(selectedModule)).isInstalled() || module.isUpdateNeeded())) {
                            returnToMain = false;
                            this.showProgressScreen(this.menuBuilder.getString(20), 0);
                            ModuleDownloader.downloadModule(
                                    selectedModule, false);
                        }
                    } else if (popupSelection == 1) {
                        // Row 1 downloads every downloadable module as one batch, with a (1/n)
                        // title.
                        returnToMain = true;
                        int[] disabledModules = moduleList.getDownloadableIndices();
                        this
                                .showProgressScreen(
                                        this.menuBuilder.getString(20)
                                                + " ("
                                                + 1
                                                + "/"
                                                + disabledModules.length + ")", 0);
                        ModuleDownloader.downloadModules(
                                disabledModules, false);
                    }
                }
                break;
            }
            case 3:
            case 13:
            case 22: {
                showMenu(subState, false);
                break;
            }
            case 10: {
                if (popupSelection > 0) {
                    popupSelection--;
                } else {
                    popupSelection = 1;
                }
                break;
            }
            case 11: {
                if (popupSelection < 1) {
                    popupSelection++;
                } else {
                    popupSelection = 0;
                }
                break;
            }
            }
            break;
        }
        case STATE_MARK_MENU: {
            switch (id) {
            case 1:
            case 21: {
                if (subState == STATE_MODULE_GRID) {
                    // Row 0 enters mark mode keeping the current marks; row 1 marks every module
                    // first.
                    if (popupSelection == 0) {
                        showMarkModules();
                    } else if (popupSelection == 1) {
                        moduleList.markAll();
                        showMarkModules();
                    }
                }
                break;
            }
            case 3:
            case 13:
            case 22: {
                showMenu(subState, false);
                break;
            }
            case 10: {
                if (popupSelection > 0) {
                    popupSelection--;
                } else {
                    popupSelection = 1;
                }
                break;
            }
            case 11: {
                if (popupSelection < 1) {
                    popupSelection++;
                } else {
                    popupSelection = 0;
                }
                break;
            }
            }
            break;
        }
        case STATE_IMAGE_BA_INFO: {
            switch (id) {
            case 1:
            case 21: {
                // Select returns to the drawer, as releasing id 2 does.
                enterDrawer();
                break;
            }
            }
            break;
        }
        }
        // Repaints after every key, handled or not.
        repaint();
    }

    /**
     * Opens the module in the drawer. If bufferModule had to load section 0 first, this call
     * returns after loading, and the next call finds it loaded and opens the drawer. The media
     * probe runs only when the section has video, and the downloader prepares the module after the
     * drawer is entered.
     */
    private void openModule(int id) {
        if (bufferModule(moduleList.get(id))) {
            return;
        }
        if (moduleDrawer.sectionHasVideo()) {
            videoReady = isVideoPlayable();
        }
        moduleDrawer.setCurrentSection(0);
        this.enterDrawer();
        ModuleDownloader.prepareModule(id);
    }

    /**
     * Loads and parses the module's document and section 0 when section 0 is not loaded yet,
     * returning true only in that case. A document that is already present is not read again.
     */
    private boolean bufferModule(ModuleDocument module) {
        if (!module.isSectionLoaded(0)) {
            Log.log("bufferModuleIfNeeded(): module was not cached. caching.");
            if (!module.hasDocument()) {
                Log.log("module did not have document. getting it.");
                String filename = photoMate.storagePath + "module_"
                        + module.getModuleId() + "/" + module.getModuleId()
                        + ".data";
                byte[] ba = null;
                try {
                    ba = ModuleDownloader.getInstance().readFile(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ba != null) {
                    try {
                        String xml = new String(ba, "UTF-8");
                        module.setDocument(xml);
                    } catch (Exception e) {
                    }
                }
            }
            module.parseSections(this.storagePath);
            module.loadSection(0);
            return true;
        }
        return false;
    }

    /**
     * Moves within the three-column grid and wraps. With nine modules, +3 from 7 passes the last
     * full row, so it climbs 7, 4, 1 to the top of its column; -3 from 1 descends 1, 4, 7 to the
     * bottom. +1 from 8 wraps to 0, and -1 from 0 wraps to 8.
     */
    private void moveSelection(int offset) {
        if (offset > 0) {
            if (offset > 1) {
                if (selectedModule > moduleList.modules.length - 1 - 3) {
                    if (offset > 1) {
                        while ((selectedModule + 1) > 3) {
                            selectedModule -= 3;
                        }
                    }
                } else {
                    selectedModule += offset;
                    if (selectedModule > moduleList.modules.length - 1) {
                        selectedModule -= moduleList.modules.length;
                    }
                }
            } else {
                selectedModule += offset;
                if (selectedModule > moduleList.modules.length - 1) {
                    selectedModule -= moduleList.modules.length;
                }
            }
        } else if (offset < 0) {
            if (offset < -1) {
                if (selectedModule < 3) {
                    while (selectedModule < moduleList.modules.length - 3) {
                        selectedModule += 3;
                    }
                } else {
                    selectedModule += offset;
                    if (selectedModule < 0) {
                        selectedModule += moduleList.modules.length;
                    }
                }
            } else {
                selectedModule += offset;
                if (selectedModule < 0) {
                    selectedModule += moduleList.modules.length;
                }
            }
        }
        // Captions follow isEnabled for the new selection, and the description scroll restarts.
        if (this.moduleList.isEnabled(this.selectedModule)) {
            if (semcParadigm) {
                setSoftKeys(1, 2);
            } else {
                setSoftKeys(2, 1, 19);
            }

        } else {
            if (semcParadigm) {
                setSoftKeys(3, 2);
            } else {
                setSoftKeys(2, 3, 19);
            }
        }
        updateScroll(true);
    }

    /**
     * Computes scrollRange from the selected description's wrapped lines beyond three: five lines
     * of a 14 px font give 28 px. Only descriptions longer than three lines scroll. With
     * scrollImmediately the offset returns to 0 and run pauses before moving; otherwise the offset
     * is kept. An empty module list changes nothing.
     */
    private void updateScroll(boolean scrollImmediately) {
        if (this.moduleList.modules.length > 0) {
            ModuleDocument module = this.moduleList.get(this.selectedModule);
            String[] wrappedLongDescStr = module.getWrappedDescriptions(
                    photoMate.language, Fonts.fontSmall, (canvasWidth) - 10);
            scrollRange = ((wrappedLongDescStr.length - 3) * Fonts.fontSmall
                    .getHeight());
            if (wrappedLongDescStr.length > 3) {
                if (scrollImmediately) {
                    scrollOffset = 0;
                    scrollReset = true;
                }
                scrolling = true;
            } else {
                scrollOffset = 0;
                scrolling = false;
            }
            repaint();
        }
    }

    /*
     * callbacks
     */
    public final void moduleDownloadFinished(ModuleDocument module, boolean ok) {
    	// Called when a download ends. The selection jumps to the finished module. With no error,
    	// success opens it and failure returns to the grid or to the main menu, per returnToMain;
    	// any error code shows the error screen instead. Marks are cleared in every case, and
    	// errorCode is left as it was.
    	selectedModule = module.getModuleId();
        Log.log("moduleDownloadFinished");
        if (errorCode == 0) {
            if (ok) {
                openModule(selectedModule);
            } else if (returnToMain) {
                this.updateScreen();
            } else { 
                showMenu(STATE_MODULE_GRID, true);
            }
        } else {
            this.showErrorScreen();
        }
        moduleList.unmarkAll();
        repaint();
    }

    /**
     * Back to the grid, unless an error code was set, in which case the error screen is shown.
     */
    public final void onUpdateDone() {
        if (errorCode == 0) {
            updateScreen();
        } else {
            this.showErrorScreen();
        }
        repaint();
    }

    /**
     * Same outcome as onUpdateDone: the grid, or the error screen when errorCode is non-zero.
     */
    public final void onUpdateFailed() {
        if (errorCode == 0) {
            updateScreen();
        } else {
            this.showErrorScreen();
        }
        repaint();
    }

    /**
     * Only logs and repaints.
     */
    public final void startGuiTimer() {
        System.out.println("startGUITimer");
        repaint();
    }

    /**
     * Must be set before the callbacks run for them to show the error screen; passing 0 clears it.
     */
    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Creates the drawer once; painting the drawer and opening a module both need it to exist.
     */
    public final void ensureDrawer() {
        if (moduleDrawer == null) {
            moduleDrawer = new ModuleDrawer(this, this);
        }
    }

    /**
     * Probe: builds a player from the bundled MIDI resource, mutes it through VolumeControl and
     * starts it, then closes it. Returns true only if start() succeeds. A creation failure or a
     * missing VolumeControl gives false.
     */
    private boolean isVideoPlayable() {
        boolean verdict = false;
        String controllerId = "VolumeControl";
        String filename = "/dummy.mid";
        String type = "audio/midi";
        // The resource stream is handed straight to the player.
        InputStream is = this.getClass().getResourceAsStream(filename);
        Player player = null;
        try {
            // Creation, realize and prefetch must all succeed; any exception closes a created
            // player and answers false.
            player = Manager.createPlayer(is, type);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.close();
            }
            return false;
        }
        VolumeControl playerVC;
        if (player == null) {
            return false;
        } else {
            // Without a VolumeControl the player is closed without being started, and the verdict
            // stays false.
            if ((playerVC = (VolumeControl) player.getControl(controllerId)) != null) {
                playerVC.setMute(true);
                try {
                    player.start();
                    verdict = true;
                    Log.log(" Gui.isVideoPlayable - successfully played");
                } catch (Exception e) {
                    verdict = false;
                    Log.log(" Gui.isVideoPlayable - failed");
                    e.printStackTrace();
                }
            } else {
                Log.log("playerVC is null");
            }
            // The probe's player is done with once it has answered.
            player.close();
        }
        return verdict;
    }
    
    /**
     * Package-level accessors take the canvas explicitly and read or write its private fields;
     * each setter returns the value it stored.
     */
    static Sprite getSquareSprite(GuiCanvas gui) {
		return gui.squareSprite;
	}

	/**
	 * Opens the progress screen with the given title at value 0; title must not be null.
	 */
	static void showProgressFor(GuiCanvas gui, String title, int progress) {
		gui.showProgressScreen(title, 0);
		return;
	}

	static Sprite setSquareSprite(GuiCanvas gui, Sprite sprite) {
		return gui.squareSprite = sprite;
	}

	static Image setSquareImage(GuiCanvas gui, Image image) {
		return gui.squareImage = image;
	}

	static Image setNavArrowLeftImage(GuiCanvas gui, Image image) {
		return gui.navArrowLeftImage = image;
	}

	static Image setNavArrowRightImage(GuiCanvas gui, Image image) {
		return gui.navArrowRightImage = image;
	}

	static Image setNavBackgroundImage(GuiCanvas gui, Image image) {
		return gui.navBackgroundImage = image;
	}

	static Image setNavRingImage(GuiCanvas gui, Image image) {
		return gui.navRingImage = image;
	}

	static Image setNavRingHighlightImage(GuiCanvas gui, Image image) {
		return gui.navRingHighlightImage = image;
	}

	static Image setNavHighlightImage(GuiCanvas gui, Image image) {
		return gui.navHighlightImage = image;
	}

	static Image[] getTitleBackgrounds(GuiCanvas gui) {
		return gui.titleBackgrounds;
	}

	static boolean isSemcParadigm(GuiCanvas gui) {
		return gui.semcParadigm;
	}

	/**
	 * Leaves the drawer the same way the close key does.
	 */
	static void finishModule(GuiCanvas gui) {
		gui.closeModule();
		return;
	}

	/**
	 * false makes the module view ignore id 22.
	 */
	static boolean setCloseKeyEnabled(GuiCanvas gui, boolean b) {
		return gui.closeKeyEnabled = b;
	}

	/**
	 * Runs the media probe and returns its verdict without storing it in videoReady.
	 */
	static boolean checkVideo(GuiCanvas gui) {
		return gui.isVideoPlayable();
	}

	static int setLayoutIndex(GuiCanvas gui, int n) {
		return gui.layoutIndex = n;
	}

	static Image getNavArrowLeftImage(GuiCanvas gui) {
		return gui.navArrowLeftImage;
	}

	static Image getNavBackgroundImage(GuiCanvas gui) {
		return gui.navBackgroundImage;
	}

	static Image getNavRingImage(GuiCanvas gui) {
		return gui.navRingImage;
	}

	static Image getNavHighlightImage(GuiCanvas gui) {
		return gui.navHighlightImage;
	}

	static Image getNavRingHighlightImage(GuiCanvas gui) {
		return gui.navRingHighlightImage;
	}

	static Image getNavArrowRightImage(GuiCanvas gui) {
		return gui.navArrowRightImage;
	}

	static Image getSquareImage(GuiCanvas gui) {
		return gui.squareImage;
	}

	static int getLayoutIndex(GuiCanvas gui) {
		return gui.layoutIndex;
	}

	/**
	 * Shows the image info screen over the drawer; select, or releasing id 2, returns through
	 * enterDrawer.
	 */
	static void showImageBaInfo(GuiCanvas gui) {
        System.err.println("displayImageBAInfoScreen");
        gui.screenState = STATE_IMAGE_BA_INFO;
        if (gui.semcParadigm) {
            gui.setSoftKeys(10, 0);
        } else {
            gui.setSoftKeys(0, 10, 0);
        }
        gui.repaint();
	}
}
