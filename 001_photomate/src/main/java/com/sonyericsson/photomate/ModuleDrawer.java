/*
 * Lays out one section of the selected module as a scrolling list of headers, text, images, image
 * pairs, clips, lookups and bullets, with a title bar and a section navigator. It also keeps the
 * soft keys in step with whichever item is in view. setCurrentSection must run before paint
 * because it fills titleLines and columnWidth, which paint reads, and it registers this object as
 * listener on the section's clips. paint accumulates contentY item by item and calls select for
 * each item that lies fully in view, so the last such item becomes selectedIndex. interact,
 * refreshSelection and the scroll methods then act on that index, while playerUpdate and stopClip
 * share currentClip and clipPlaying with interact.
 */
package com.sonyericsson.photomate;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class ModuleDrawer implements PlayerListener
{
    /**
     * The view whose module list, selected module, screen state and soft keys almost every method
     * reads or sets.
     */
    private final GuiCanvas canvas;

    /**
     * Only read for its canvas width when columnWidth is computed.
     */
    private GuiCanvas owner;

    /**
     * During paint this is the running y of the next item before scrolling is applied. After paint
     * it holds the bottom of all content, which scrollDown and the scrollbar use.
     */
    private int contentY;

    /**
     * Added to every item's y. 5 is the top position, and scrolling moves it in steps of 25, so it
     * is 5 or below.
     */
    private int scrollOffset;

    /**
     * Package-visible because paint draws the navigator highlight from
     * canvas.moduleDrawer.sectionIndex.
     */
    int sectionIndex;

    /**
     * Index within the current section of the item the last paint selected, or -1 when no item was
     * fully in view.
     */
    private int selectedIndex;

    /**
     * Width of one navigator slot, derived from the section count in setCurrentSection.
     */
    private int columnWidth;

    /**
     * Wrapped module name. Its length minus one picks the title background and the KeyCodes layout
     * row.
     */
    public String[] titleLines;

    /**
     * stopClip only stops playback while this is true, and every path shown here sets it to false.
     */
    public boolean clipPlaying;

    /**
     * Clip that interact, stopClip and playerUpdate act on. playerUpdate resets it from the player
     * that sent the event.
     */
    public ClipModule currentClip;

    /**
     * While true, paint selects a visible clip as STARTED whatever its real state, and it does not
     * stop the other current clip.
     */
    public boolean clipStarted;

    /**
     * Image loading writes into the view's static setters, so the navigator and title images
     * belong to the view and not to this drawer.
     */
    public ModuleDrawer(GuiCanvas view, GuiCanvas owner)
    {
        canvas = view;

        contentY = 0;
        scrollOffset = 0;
        selectedIndex = -1;
        clipPlaying = false;
        currentClip = null;
        clipStarted = false;

        this.owner = owner;
        sectionIndex = 0;

        // One IOException skips all images after the failing one and is only printed, so later
        // paints may meet missing images.
        try
        {
            // The sprite splits the animation strip into 10 by 10 pixel frames.
            GuiCanvas.setSquareSprite(view, new Sprite(Image.createImage("/images/squareAnim.png"), 10,
                    10));
            GuiCanvas.setSquareImage(view, Image.createImage("/images/square.png"));

            GuiCanvas.setNavArrowLeftImage(view, Image.createImage("/images/navArrowLeft.png"));
            GuiCanvas.setNavArrowRightImage(view, Image.createImage("/images/navArrowRight.png"));

            // The ring and highlight images are only loaded in this mode, and paint only draws
            // them in the same mode.
            if (view.photoMate.staticNavigator == 1)
            {
                GuiCanvas.setNavBackgroundImage(view, Image.createImage("/images/navBackground.png"));
                GuiCanvas.setNavRingImage(view, Image.createImage("/images/navRing.png"));
                GuiCanvas.setNavRingHighlightImage(view, Image.createImage("/images/navRingHighlight.png"));
                GuiCanvas.setNavHighlightImage(view, Image.createImage("/images/navHighlight.png"));
            }
            // Only indices 0 and 1 are filled, so paint needs titleLines to have one or two
            // lines.
            GuiCanvas.getTitleBackgrounds(view)[0] = Image.createImage("/images/titleBg_1row.jpg");
            GuiCanvas.getTitleBackgrounds(view)[1] = Image.createImage("/images/titleBg_2row.jpg");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Acts on the item that paint last selected. With selectedIndex at -1 nothing happens.
     */
    public final void interact()
    {
        System.out.println("interact");
        if (selectedIndex > -1)
        {

            // Looks the item up through the selected module and the current section, so it assumes
            // both are loaded.
            AbstractTask item = canvas.moduleList.get(canvas.selectedModule).getSection(sectionIndex).getItem(selectedIndex);

            // Type 5 is a clip. Pressing the key toggles between starting and stopping it.
            if (item.getType() == 5)
            {

                Log.log("ModuleDrawer.interact() - TYPE CLIP");

                ClipModule clip = (ClipModule) item;
                if (clip == null)
                {
                    Log.log(" Clip is null, returning");
                    return;
                }

                if (clip.getState() != Player.STARTED)
                {

                    // When video is not ready the press is ignored, and the soft keys stay as they
                    // were.
                    if (!canvas.videoReady)
                    {
                        return;
                    }
                    Log.log("clip.getState() != Player.STARTED: Gui.interact() - play clip");
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        // Two-soft-key mode takes two ids and the other mode takes three. Key 16
                        // is the one shown while a clip plays.
                        canvas.setSoftKeys(16, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 16, 7);
                    }

                    // clipStarted is set even when startPlayback throws, so paint keeps treating
                    // this clip as started.
                    currentClip = clip;
                    try
                    {
                        // Any exception from prefetch is only printed, and the method goes on to
                        // the next step.
                        currentClip.prefetch();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    clipStarted = true;
                }
                else
                {

                    // stopClip stops currentClip, not necessarily the clip found at selectedIndex.
                    stopClip();

                    Log.log("clip.getState() == Player.STARTED: Gui.interact() - stop clip");

                    if (canvas.videoReady)
                    {
                        if (GuiCanvas.isSemcParadigm(canvas))
                        {
                            // Key 15 is the one shown while a clip is stopped, and it is only set
                            // when video is ready.
                            canvas.setSoftKeys(15, 2);
                        }
                        else
                        {
                            canvas.setSoftKeys(2, 15, 7);
                        }
                    }
                    clipPlaying = false;

                    canvas.repaint();
                }
                return;
            }
            else if (item.getType() == 7)
            {

                ImagePair ip = (ImagePair) item;
                // Cycles through the pair. With two images the index goes 0, 1, 0.
                if (ip.index < ip.images.length - 1)
                {
                    ip.index++;
                }
                else
                {
                    ip.index = 0;
                }
                // Refreshes the label for the new index, because updateSoftKeys shows key 5 for
                // index 0 and key 4 otherwise.
                updateSoftKeys(7, ip.index);
                return;
            }
            else if (item.getType() == 8)
            {

                // Type 8 moves to the next section, or finishes the module when the current
                // section is the last.
                if (sectionIndex < canvas.moduleList.get(canvas.selectedModule)
                        .getSectionCount() - 1)
                {
                    nextSection();
                }
                else
                {
                    GuiCanvas.finishModule(canvas);
                }
                return;

            }
        }

    }

    public final boolean sectionHasVideo()
    {
        // Returns false, and logs which level is missing, when the module list, the module or the
        // section is null.
        boolean returnValue = false;
        if (canvas.moduleList != null)
        {
            ModuleDocument module = canvas.moduleList.get(canvas.selectedModule);
            if (module != null)
            {
                TaskQueue section = module.getSection(sectionIndex);
                if (section != null)
                {
                    returnValue = section.hasVideoStep();
                }
                else
                {
                    Log.log("Couldnt get section nr " + sectionIndex);
                }
            }
            else
            {
                Log.log("Couldnt get module nr " + canvas.selectedModule);
            }
        }
        else
        {
            Log.log("moduleList is null");
        }

        return returnValue;
    }

    public final void nextSection()
    {
        // Does nothing on the last section.
        if (sectionIndex < canvas.moduleList.get(canvas.selectedModule)
                .getSectionCount() - 1)
        {
            // Must run before sectionIndex changes, because detachClips removes the listener from
            // the clips of the section that sectionIndex names.
            detachClips();
            // The pre-increment already updates sectionIndex, and setCurrentSection writes the
            // same value again while rebuilding the title, the columns and the clip listeners.
            setCurrentSection(++sectionIndex);
            // Uses selectedIndex as left by the last paint until the next paint reselects.
            refreshSelection();
        }
    }

    public final void refreshSelection()
    {

        // Maps the selected item's type and state onto updateSoftKeys. When nothing is selected,
        // or the item is null, the default keys are set through type -1.
        if (selectedIndex > -1)
        {

            AbstractTask item = canvas.moduleList.get(canvas.selectedModule).getSection(sectionIndex).getItem(selectedIndex);
            if (item != null)
            {
                if (item.getType() == 7)
                {
                    ImagePair ip = (ImagePair) item;
                    updateSoftKeys(7, ip.index);

                }
                else if (item.getType() == 5)
                {

                    ClipModule cm = (ClipModule) item;
                    // Passes the player's state, so a clip that is already playing gets the stop
                    // key.
                    updateSoftKeys(5, cm.getState());

                }
                else if (item.getType() == 8)
                {
                    updateSoftKeys(8, 0);
                }
                return;
            }

        }
        updateSoftKeys(-1, -1);

    }

    /**
     * Only screenState 1 changes the keys, but the close key is re-enabled in every state.
     * Two-soft-key mode takes two key ids, the other mode takes three.
     */
    private void updateSoftKeys(int type, int state)
    {
        GuiCanvas.setCloseKeyEnabled(canvas, true);
        if (canvas.screenState == 1)
        {
            // For an image pair, index 0 shows key 5 and any other index shows key 4.
            if (type == 7)
            {
                if (state == 0)
                {
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        canvas.setSoftKeys(5, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 5, 7);
                    }
                }
                else
                {
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        canvas.setSoftKeys(4, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 4, 7);
                    }
                }
            }
            else if (type == 5)
            {
                // videoReady is only re-checked while false, so once found it stays true.
                if (GuiCanvas.getInstance().videoReady == false)
                {
                    GuiCanvas.getInstance().videoReady = GuiCanvas.checkVideo(GuiCanvas.getInstance());
                }
                if (GuiCanvas.getInstance().videoReady == true)
                {
                    // Key 16 while the player is STARTED, otherwise key 15.
                    if (state == Player.STARTED)
                    {
                        if (GuiCanvas.isSemcParadigm(canvas))
                        {
                            canvas.setSoftKeys(16, 2);
                        }
                        else
                        {
                            canvas.setSoftKeys(2, 16, 7);
                        }
                    }
                    else
                    {
                        if (GuiCanvas.isSemcParadigm(canvas))
                        {
                            canvas.setSoftKeys(15, 2);
                        }
                        else
                        {
                            canvas.setSoftKeys(2, 15, 7);
                        }
                    }
                }
                else
                {
                    // Without video a clip gets the same keys as an item with no action.
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        canvas.setSoftKeys(0, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 0, 7);
                    }
                }
            }
            else if (type == 8)
            {
                // State 0 means the lookup is not ready yet and shows key 17.
                if (state == 0)
                {
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        canvas.setSoftKeys(17, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 17, 7);
                    }
                }
                else
                {
                    // Once the lookup is ready, the close key is disabled until the next call to
                    // this method.
                    GuiCanvas.setCloseKeyEnabled(canvas, false);
                    if (GuiCanvas.isSemcParadigm(canvas))
                    {
                        canvas.setSoftKeys(18, 2);
                    }
                    else
                    {
                        canvas.setSoftKeys(2, 18, 0);
                    }
                }
            }
            else
            {
                // Covers type -1 from an empty selection, and any other type.
                if (GuiCanvas.isSemcParadigm(canvas))
                {
                    canvas.setSoftKeys(0, 2);
                }
                else
                {
                    canvas.setSoftKeys(2, 0, 7);
                }
            }
        }
    }

    public final void scrollUp()
    {
        // Moves toward the top in steps of 25 and clamps at 5. For example, -45 becomes -20, then
        // 5, then stays at 5.
        if (scrollOffset < 5)
        {
            scrollOffset += 25;
        }
        else
        {
            scrollOffset = 5;
        }
        refreshSelection();
    }

    public final void scrollDown()
    {
        // contentY is the content height measured by the last paint. With contentY 400 the offset
        // goes 5, -20, …, -120 and stops because 280 is not above 296.
        if (scrollOffset + contentY > 246 + 50)
        {
            scrollOffset -= 25;
        }
        refreshSelection();
    }

    /**
     * Out-of-range indices are only logged and leave all state unchanged. Callers must call this
     * before paint, which needs titleLines.
     */
    public final void setCurrentSection(int section)
    {
        System.out.println("setCurrentSection");
        ModuleDocument module = canvas.moduleList.get(canvas.selectedModule);

        int size = module.getSectionCount();

        // The range check only guards against indexes outside 0 to size-1. Inside it every
        // per-section value is rebuilt.
        if (section < size && section > -1)
        {

            sectionIndex = section;

            TaskQueue sectionQueue;

            sectionQueue = module.getSection(section);
            // A new section always starts scrolled to the top.
            scrollOffset = 5;

            // The title wraps to the canvas width less 10 pixels of margin, in the title font and
            // the current language.
            titleLines = StringUtils.wrapText(module.getName(canvas.photoMate.language), canvas.canvasWidth - 10, Fonts.fontTitle, canvas.photoMate.language);
            // The title line count picks the row in every KeyCodes layout table used by paint.
            GuiCanvas.setLayoutIndex(canvas, titleLines.length - 1);
            // One slot per section plus one. With a 240 pixel canvas, 10 pixel arrows and 4
            // sections, (240 - 25) / 5 gives 43 by integer division.
            columnWidth = (owner.canvasWidth - (2 * GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 5))
                    / (size + 1);

            clipPlaying = false;

            // Listen to the section's clips; in module 0 an unplayed clip gets the stop key
            if (sectionQueue.hasVideoStep() && GuiCanvas.getInstance().videoReady)
            {
                for (int i = 0; i < sectionQueue.getCount(); i++)
                {
                    AbstractTask item = sectionQueue.getItem(i);
                    if (item.getType() == 5)
                    {
                        ClipModule clip = (ClipModule) item;
                        // Lets playerUpdate receive this section's clip events. detachClips undoes
                        // this before the section changes.
                        clip.addListener(this);
                        if (canvas.selectedModule == 0)
                        {
                            Log.log("clip.hasPlayedOnceOrMore() "
                                    + clip.isStarted());
                            if (!clip.isStarted())
                            {
                                if (GuiCanvas.isSemcParadigm(canvas))
                                {
                                    canvas.setSoftKeys(16, 2);
                                }
                                else
                                {
                                    canvas.setSoftKeys(2, 16, 7);
                                }
                                currentClip = clip;
                                clipStarted = true;

                            }
                        }
                    }
                }
            }
        }
        else
        {
            System.err.println("setCurrentSection error: Section at "
                    + section + " not loaded");
        }

    }

    public final void paint(Graphics g, ModuleDocument module)
    {

        Log.log("GUI.ModuleDrawer 001");

        // Items are laid out in queue order. Each case adds its own height and gap to contentY.
        AbstractTask[] items = module.getSection(sectionIndex).getItems();

        String language = canvas.photoMate.language;

        // Restricts item drawing to the content band for the current title height, so items
        // scrolled under the title or navigator are cut off.
        g.setClip(0, KeyCodes.contentTop[titleLines.length - 1], canvas.canvasWidth, KeyCodes.contentHeight[titleLines.length - 1]);
        g.setColor(0xffffff);

        contentY = KeyCodes.contentTop[titleLines.length - 1];

        // Clears the selection and sets the default keys. Each later select overrides it, so the
        // last item fully in view wins.
        select(-1, -1, -1);
        for (int i = 0; i < items.length; i++)
        {
            AbstractTask item = items[i];
            switch (item.getType())
            {

                case 1:
                    g.setFont(Fonts.fontHeader);
                    g.setColor(0xffffff);

                    TableCache table = (TableCache) item;
                    String cellText = (String) table.table.get(language);

                    // Wraps to the canvas width less 6 for the scrollbar and 10 for margins.
                    String[] lines = StringUtils.wrapText(cellText, canvas.canvasWidth - 6 - 10, Fonts.fontHeader, PhotoMate.getInstance().language);

                    int offs = contentY + scrollOffset + Fonts.fontHeader.getHeight();

                    for (int k = 0; k < lines.length; k++)
                    {
                        // offs is the bottom of the current line. A line is drawn only when that
                        // bottom is below the screen top and the line starts above roughly one
                        // body line past the screen bottom.
                        if (0 < offs && canvas.canvasHeight > offs - Fonts.fontBody.getHeight())
                        {
                            g.drawString(lines[k], 5, contentY + scrollOffset + Fonts.fontHeader.getHeight() * k, Graphics.LEFT | Graphics.TOP);
                        }

                        offs += Fonts.fontHeader.getHeight();
                    }

                    int height = g.getFont().getHeight() * lines.length;
                    /* Draw header underline */
                    int underlineY = contentY + scrollOffset + height;
                    if (0 < underlineY && underlineY < canvas.canvasHeight)
                    {
                        g.drawLine(5, underlineY, canvas.canvasWidth - 5 - 6, contentY + scrollOffset + height);
                    }
                    // Advances by the header's full height plus a 4 pixel gap, whether or not
                    // anything was drawn.
                    contentY += Fonts.fontHeader.getHeight() * lines.length + 4;

                    break;
                    // endoftable
                case 2:
                    g.setFont(Fonts.fontBody);
                    g.setColor(0xffffff);

                    WrappedTextItem wrapped = (WrappedTextItem) item;
                    int textHeight = Fonts.fontBody.getHeight();
                    String[] textLines = wrapped.getWrappedLines(language, Fonts.fontBody, canvas.canvasWidth - 10 - 6);
                    // A block whose top is already below the screen only adds its height.
                    // Otherwise lines above the screen top are skipped one by one while contentY
                    // still advances.
                    if (contentY + scrollOffset < canvas.canvasHeight)
                    {
                        for (int k = 0; k < textLines.length; k++)
                        {
                            if (contentY + scrollOffset + textHeight > 0)
                            {
                                g.drawString(textLines[k], 5, contentY + scrollOffset, Graphics.LEFT | Graphics.TOP);
                            }
                            contentY += textHeight;
                        }
                    }
                    else
                    {
                        contentY += textHeight * textLines.length;
                    }

                    contentY += 8;
                    break;
                    // endofwrappedText
                case 3:

                    ImageEntry ie = (ImageEntry) item;
                    // A missing image adds no height, so the following items close up.
                    if (ie.image == null)
                    {
                        break;
                    }
                    drawImageCentered(g, ie.image);
                    contentY += ie.image.getHeight() + 10;
                    break;
                    // end of image
                case 5:

                    ClipModule cm = (ClipModule) item;
                    VideoControl videoControl = cm.getVideoControl();
                    // Adds 15 pixels above the clip, and 15 more follow it below.
                    contentY += 15;

                    if (videoControl != null)
                    {

                        // The clip's display height is used unless a still image exists, in which
                        // case the still's height is used. Without a still, only an empty frame of
                        // the display size is drawn.
                        int clipHeight = cm.getDisplayHeight();

                        Image stillImage = cm.getStillImage();
                        if (stillImage == null)
                        {
                            drawClipFrame(g, cm.getDisplayWidth(), cm.getDisplayHeight());
                        }
                        else
                        {
                            clipHeight = stillImage.getHeight();
                        }

                        int displayY = contentY + scrollOffset;

                        // Tells the clip its on-screen y so that its video can be placed over the
                        // frame.
                        cm.setDisplayY(displayY);
                        drawImageCentered(g, stillImage);
                        // The clip is selectable only when it lies fully inside the content band.
                        if (displayY > KeyCodes.contentTop[titleLines.length - 1]
                                && displayY
                                        + clipHeight < KeyCodes.contentTop[GuiCanvas.getLayoutIndex(canvas)] + KeyCodes.contentHeight[GuiCanvas.getLayoutIndex(canvas)])
                        {
                            if (!clipStarted)
                            {
                                select(i, 5, cm.getState());
                                // this is marked as a hotspot, replace with the new hotspot
                                if (currentClip != null && currentClip != cm)
                                {
                                    currentClip.stopPlayback();
                                    currentClip = null;
                                }
                            }
                            else
                            {
                                select(i, 5, Player.STARTED);
                            }
                        }
                        contentY += clipHeight + 15;
                    }
                    break;
                case 7:
                    ImagePair ip = (ImagePair) item;
                    int index = ip.index;
                    // Only the image at the pair's current index is drawn and measured.
                    Image img = ip.images[ip.index];
                    if (img == null)
                    {
                        break;
                    }
                    contentY += 8;
                    int displayY = contentY + scrollOffset;
                    drawImageCentered(g, img);
                    // Selected only when the whole image lies inside the content band. The
                    // selection state is the image index.
                    if (displayY > KeyCodes.contentTop[titleLines.length - 1]
                            && displayY + img.getHeight() < KeyCodes.contentTop[GuiCanvas.getLayoutIndex(canvas)] + KeyCodes.contentHeight[GuiCanvas.getLayoutIndex(canvas)])
                    {
                        select(i, 7, index);
                        // The flag is written to the preferences file, so showImageBaInfo runs
                        // only the first time across runs.
                        if (!canvas.photoMate.hasDiscoveredImageBA)
                        {
                            canvas.photoMate.hasDiscoveredImageBA = true;
                            GuiCanvas.showImageBaInfo(canvas);
                            canvas.photoMate.savePreferencesFile();
                        }
                    }
                    contentY += img.getHeight() + 10;
                    break;

                case 8:
                    LookupCache lookup = (LookupCache) item;
                    // The lookup takes no drawing here. It only reserves 40 pixels above its
                    // bottom edge and 15 below.
                    contentY += 40;
                    int endY = contentY + scrollOffset;

                    // Selectable once its bottom is above the content band's end plus 5 pixels.
                    // The state is 1 when the lookup is ready and 0 otherwise.
                    if (endY
                            < KeyCodes.contentTop[titleLines.length - 1] + KeyCodes.contentHeight[GuiCanvas.getLayoutIndex(canvas)] + 5)
                    {
                        select(i, 8, lookup.ready ? 1 : 0);
                    }
                    contentY += 15;
                    break;
                case 9:

                    g.setFont(Fonts.fontBody);
                    g.setColor(0xffffff);

                    WrappedTextCache wrappedTextCache = (WrappedTextCache) item;
                    int bulletHeight = Fonts.fontBody.getHeight();
                    // Wraps 10 pixels narrower than plain text to leave room for the bullet
                    // indent.
                    String[] bulletLines = wrappedTextCache.getWrappedLines(language, Fonts.fontBody, canvas.canvasWidth - 10 - 6 - 10);

                    // offset is the height of every line but the last. The block is drawn when its
                    // top is above the screen bottom and its last line starts below the screen
                    // top.
                    int offset = (bulletLines.length - 1) * bulletHeight;
                    if (contentY + scrollOffset < canvas.canvasHeight
                            && contentY + scrollOffset + offset > 0)
                    {
                        // A 5 by 5 square sits just above the first line's baseline, at x 5, while
                        // the text starts at x 15.
                        g.fillRect(5, contentY + scrollOffset + Fonts.fontBody.getBaselinePosition() - 5, 5, 5);

                        for (int k = 0; k < bulletLines.length; k++)
                        {
                            g.drawString(bulletLines[k], 15, (contentY + scrollOffset), Graphics.LEFT | Graphics.TOP);
                            contentY += bulletHeight;
                        }
                    }
                    else
                    {
                        // Skipped blocks still add the full height of their lines, matching the
                        // drawn case.
                        contentY += offset + bulletHeight;
                    }

                    contentY += 8;
                    break;
                    // end of "bullet"
                default:
                    break;
            }
        }

        // Paint the scrollbar
        int barTop = KeyCodes.contentTop[titleLines.length - 1];
        int barHeight = KeyCodes.contentHeight[titleLines.length - 1];
        // The bar only appears when the content is taller than the content band.
        if (contentY > barHeight)
        {
            // The visible window is mapped to the bar in thousandths. With contentY 400,
            // scrollOffset -95, barHeight 200 and visibleHeight 200, start is 237 and end is 737,
            // giving thumb rows 47 to 147.
            int startPermille = -scrollOffset * 1000 / contentY;
            int endPermille = 1000 * (-scrollOffset + KeyCodes.visibleHeight[GuiCanvas.getLayoutIndex(canvas)]) / contentY;
            int thumbStart = startPermille * barHeight / 1000;
            int thumbEnd = endPermille * barHeight / 1000;
            // scrollOffset 5 makes the start slightly negative, so it is clamped to 0.
            if (thumbStart < 0)
            {
                thumbStart = 0;
            }
            int bottom = KeyCodes.contentTop[GuiCanvas.getLayoutIndex(canvas)] + KeyCodes.contentHeight[GuiCanvas.getLayoutIndex(canvas)] + 18;
            // Scrolled to the end: the thumb reaches the bottom of the bar
            if (scrollOffset + contentY <= bottom)
            {
                thumbEnd = KeyCodes.scrollbarBottom[GuiCanvas.getLayoutIndex(canvas)];
            }
            // A thumb that starts at 0 and reaches the full mark would fill the whole bar, so the
            // bar is not drawn in that case.
            if (thumbStart != 0 || thumbEnd < KeyCodes.scrollbarFull[GuiCanvas.getLayoutIndex(canvas)])
            {
                g.setColor(0x182842);
                g.fillRect(canvas.canvasWidth - 6, barTop, 6, barHeight);
                g.setColor(0xf5f5f5);
                // The thumb is inset one pixel inside the 6 pixel bar on each side.
                g.fillRect(canvas.canvasWidth - 6 + 1, barTop + 1 + thumbStart, 4, thumbEnd - thumbStart);
            }
        }

        // Top Area
        g.setClip(0, 0, canvas.canvasWidth, KeyCodes.contentTop[titleLines.length - 1]);
        g.drawImage(GuiCanvas.getTitleBackgrounds(canvas)[titleLines.length - 1], 0, 0, Graphics.TOP | Graphics.LEFT);
        // Top Title
        g.setColor(0xaaaaaa);
        g.setFont(Fonts.fontTitle);
        int titleY = 2;

        for (int j = 0; j < titleLines.length; j++)
        {
            g.drawString(titleLines[j], 5, titleY + Fonts.fontTitle.getHeight() * j, Graphics.LEFT | Graphics.TOP);
        }

        // The clip is reset to the full canvas because the navigator sits below the content band,
        // at y 278 and lower.
        g.setClip(0, 0, canvas.canvasWidth, canvas.canvasHeight);
        if (canvas.photoMate.staticNavigator == 1)
        {
            int size = canvas.moduleList.get(canvas.selectedModule).getSectionCount();

            g.drawImage(GuiCanvas.getNavBackgroundImage(canvas), 0, 278, Graphics.LEFT | Graphics.TOP);

            int highlightX = 0;

            // One ring is drawn per section, at slots 1 to size.
            for (int i = 1; i < size + 1; i++)
            {
                int markX = GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4 + i * columnWidth + 4;

                g.drawImage(GuiCanvas.getNavRingImage(canvas), markX - 5, 282, Graphics.HCENTER | Graphics.TOP);
            }

            // The highlight follows canvas.moduleDrawer's section index, not this drawer's own.
            highlightX = 5 + (canvas.moduleDrawer.sectionIndex + 1) * columnWidth + 1 + 5;

            g.drawImage(GuiCanvas.getNavRingHighlightImage(canvas), highlightX, 278, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(GuiCanvas.getNavHighlightImage(canvas), highlightX, 278, Graphics.HCENTER | Graphics.TOP);

            // The left arrow only appears when an earlier section exists, and the right arrow only
            // when a later one exists.
            if (sectionIndex > 0)
            {
                g.drawImage(GuiCanvas.getNavArrowLeftImage(canvas), 2, 280, Graphics.LEFT | Graphics.TOP);
            }

            if (sectionIndex < size - 1)
            {
                g.drawImage(GuiCanvas.getNavArrowRightImage(canvas), canvas.canvasWidth - 2, 280, Graphics.RIGHT | Graphics.TOP);
            }
        }
        else
        {
            int size = canvas.moduleList.get(canvas.selectedModule).getSectionCount();

            int fromX = 0;
            int toX = 0;

            // The line navigator starts with a segment ending 3 pixels before the first slot
            // boundary.
            fromX = GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4;

            toX = GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4 + columnWidth - 3;

            g.setColor(0x999999);
            g.drawLine(fromX, 286, toX, 286);

            // Draws a segment and a square marker for each boundary from slot 1 to slot size-1.
            for (int i = 1; i < size; i++)
            {
                int markX = GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4 + i * columnWidth + 4;

                fromX = markX;

                toX = GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4 + i * columnWidth
                        + columnWidth - 3;

                g.drawLine(fromX, 286, toX,
                        286);

                g.drawImage(GuiCanvas.getSquareImage(canvas), markX - 5, 284, Graphics.LEFT | Graphics.TOP);
            }

            // The last segment runs from just past the final marker to the right arrow. With one
            // section the loop is skipped, and the marker sits at the first segment's end.
            g.drawLine(toX + 6 + 1, 286,
                    canvas.canvasWidth - (GuiCanvas.getNavArrowRightImage(canvas).getWidth() + 5), 286);
            g.drawImage(GuiCanvas.getSquareImage(canvas), toX + 2, 284, Graphics.LEFT | Graphics.TOP);
            // The sprite marks the current section's square.
            GuiCanvas.getSquareSprite(canvas).setPosition(
                    GuiCanvas.getNavArrowLeftImage(canvas).getWidth() + 1 + 4 + sectionIndex * columnWidth - 1, 284);
            GuiCanvas.getSquareSprite(canvas).paint(g);

            if (sectionIndex > 0)
            {
                g.drawImage(GuiCanvas.getNavArrowLeftImage(canvas), 2, 283, Graphics.LEFT | Graphics.TOP);
            }

            if (sectionIndex < size - 1)
            {
                g.drawImage(GuiCanvas.getNavArrowRightImage(canvas), canvas.canvasWidth - 2, 283, Graphics.RIGHT | Graphics.TOP);
            }

            g.setColor(0x111111);

            // A dark separator is drawn across the top of the navigator.
            g.drawLine(0, 278, canvas.canvasWidth, 278);

        }
    }

    /**
     * paint calls this for each item fully in view, so the soft keys follow the item that ends up
     * selected.
     */
    private void select(int index, int type, int state)
    {
        selectedIndex = index;
        updateSoftKeys(type, state);
    }

    /**
     * Draws a one pixel white frame around a w by h area placed at the current contentY and
     * centred in the width left of the scrollbar. With a 240 pixel canvas and w 100, the frame
     * starts at x 66 and the image at x 67.
     */
    private void drawClipFrame(Graphics g, int w, int h)
    {
        int y = contentY + scrollOffset - 1;
        int x = (canvas.canvasWidth - 6 - w) / 2 - 1;
        w = w + 1;
        h = h + 1;

        g.setColor(0xffffff);

        g.drawRect(x, y, w, h);
    }

    private void drawImageCentered(Graphics g, Image img)
    {

        // A null image draws nothing and leaves contentY to the caller.
        if (img != null)
        {
            // drawClipFrame sets white, so the caller's color is saved here and restored after
            // drawing.
            int color = g.getColor();

            drawClipFrame(g, img.getWidth(), img.getHeight());

            int displayY = contentY + scrollOffset;

            g.drawImage(img, (canvas.canvasWidth - 6 - img.getWidth()) / 2, displayY, Graphics.LEFT | Graphics.TOP);

            g.setColor(color);
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        Log.log("playerUpdate: " + event);
        // currentClip is reset on every event from the current section's clip that owns the
        // player.
        currentClip = canvas.moduleList.get(canvas.selectedModule).getSection(sectionIndex).findVideoStep(player);
        // STARTED shows the stop key whatever the screen state. Other events apart from
        // END_OF_MEDIA and STOPPED are only logged.
        if (event.equals(PlayerListener.STARTED))
        {
            if (GuiCanvas.isSemcParadigm(canvas))
            {
                canvas.setSoftKeys(16, 2);
            }
            else
            {
                canvas.setSoftKeys(2, 16, 7);
            }
        }
        else if (event.equals(PlayerListener.END_OF_MEDIA)
                || event.equals(PlayerListener.STOPPED))
        {

            // The play key is set only on screen state 1, but clipPlaying is cleared and a repaint
            // requested in every state.
            if (canvas.screenState == 1)
            {
                Log.log(" view.MODULE - setting SK PLAY");
                if (GuiCanvas.isSemcParadigm(canvas))
                {
                    canvas.setSoftKeys(15, 2);
                }
                else
                {
                    canvas.setSoftKeys(2, 15, 7);
                }
            }
            else
            {
                Log.log(" view.MODULE but not MODULEview - not settings SK");
            }
            clipPlaying = false;

            canvas.repaint();

        }

    }

    public final void stopClip()
    {
        // Needs clipPlaying to be true and currentClip to be non-null. A failing stopPlayback is
        // only printed, and clipPlaying is still cleared.
        if (clipPlaying)
        {
            Log.log("Clipp is playing");
            if (currentClip != null)
            {
                Log.log("clipPlaying is not null");
                try
                {
                    currentClip.stopPlayback();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.log("Clip stopped");
                clipPlaying = false;
            }
        }
        else
        {
            System.out.println("Clip not playing");
        }
    }

    /**
     * Reads sectionIndex, so it detaches the listener from the section currently shown. It must be
     * called before sectionIndex moves on.
     */
    public final void detachClips()
    {
        ModuleDocument module = canvas.moduleList.get(canvas.selectedModule);

        TaskQueue section = module.getSection(sectionIndex);

        if (section.hasVideoStep())
        {
            for (int i = 0; i < section.getCount(); i++)
            {
                AbstractTask item = section.getItem(i);
                if (item.getType() == 5)
                {
                    ClipModule clip = (ClipModule) item;
                    clip.removeListener(this);
                }
            }
        }

    }

}
