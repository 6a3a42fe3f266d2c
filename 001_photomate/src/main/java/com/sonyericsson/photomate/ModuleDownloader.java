/*
 * Runs module work on a background thread and gives the rest of the program one set of read,
 * write, delete and load calls over two kinds of storage. Each static entry point builds a new
 * task with a type code, stores it in currentTask and starts it on a thread (downloadModules can
 * also run it in the caller's thread); run() then dispatches on that code to download, delete,
 * check for updates, start sections or preload first sections. Cancelling works through the shared
 * cancelRequested flag, which each task copies into its own active flag at fixed checkpoints. When
 * the runningOnRms flag is set, paths containing "module_N" map to a record store per module, and
 * other paths map to a global store. Record 1 of the global store holds the text form of
 * recordRefs, which maps store names to file-path-to-record-id tables. Module stores below
 * moduleCount fall back to JAR resources for files they do not hold.
 */
package com.sonyericsson.photomate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * This class implements a thread for downloading/installing/deleting modules. It also
 * reads and writes module files, either on the file system or in the RMS.
 *
 */
public final class ModuleDownloader implements Runnable
{

    /**
     * Whether or not PhotoMate is currently downloading modules.
     */
    public static boolean downloading = false;

    /**
     * Keep a reference to the GUI canvas.
     */
    private static GuiCanvas context;

    /**
     * Defines that the ModuleDownloader should check for updates and download index.
     */
    private static final int TYPE_APP_INDEX    = 2;

    /**
     * Defines that the ModuleDownloader should fill all the module versions with those from the
     * current local index.
     */
    private static final int TYPE_APP_VERSIONS = 4;
    /**
     * Task type that makes run() call startSections on the module at moduleIndex.
     */
    private static final int TYPE_PREPARE_MODULE = 5;
    /**
     * Task type that makes run() start the GUI timer and then load section 0 of each document in
     * modules.
     */
    private static final int TYPE_FIRST_SECTIONS = 6;

    // Task type
    private int              taskType;
    /**
     * Task most recently created by an entry point; cancel() clears its active flag. Each entry
     * point replaces it, so a task started earlier only sees a cancel through cancelRequested.
     */
    private static ModuleDownloader  currentTask;
    /**
     * Shared instance handed out by getInstance for the storage helpers; its taskType stays 0, so
     * running it would do nothing.
     */
    private static ModuleDownloader  instance;
    /**
     * Per-task go flag, re-derived from cancelRequested at checkpoints and cleared on download
     * errors; downloadModuleInternal returns its final value.
     */
    private boolean          active;

    /**
     * The index consists of several types of config files and data files. These are parsed and read by 
     * using the ConfigParser class (containing module names, infotexts etc).
     */
    private static ConfigParser indexParser;
    /**
     * Shared by all tasks: set by cancel() and reset to false at the start of each run().
     */
    private static boolean cancelRequested;


    /**
     * Get a reference to the shared instance, creating it on first use.
     *
     * @return A reference to this thread.
     */
    public static final ModuleDownloader getInstance()
    {
        // The no-argument constructor also assigns instance, so creating the object here fills the
        // field.
        if( instance == null ) {
            instance = new ModuleDownloader();
        }
        return instance;
    }


    /**
     * Uses the static context before constructing the task, so a ModuleDownloader must already
     * have been created (for example through getInstance) or context is still null.
     */
    public static final void checkForUpdates(boolean inCallerThread)
    {
        // Subtitle and error code are cleared first, so an error code read once the check ends
        // comes only from this check.
        context.setSubtitle( "" );
        GuiCanvas.getInstance().setErrorCode( 0 );

        // Initiate the ModuleDownloader thread
        currentTask = new ModuleDownloader( TYPE_APP_INDEX );
        // Set before the thread starts, so the task is live from its first instruction.
        currentTask.active = true;

        // Run the loading thread just below normal priority
        Thread t = new Thread( currentTask );
        // One step below normal priority lets the GUI thread be scheduled ahead of this worker.
        t.setPriority( Thread.NORM_PRIORITY - 1 );
        t.start();
    }


    /**
     * Start downloading a single module in a separate thread.
     *
     * Implemented this way the GUI will also indicate download progress.
     *
     * @param moduleIndex
     */
    public static final void downloadModule(int moduleIndex, boolean inCallerThread)
    {
        // Wraps the single index in a one-element array; downloadModules treats a length of 1 as a
        // single download and passes selectChapters as true to the GUI.
        int[] indexes = new int[1];
        indexes[ 0 ] = moduleIndex;
        // The value false is passed on, so a single download is started on a new thread.
        downloadModules( indexes, false );
    }


    /**
     * Used by the main thread - and also used when starting and loading modules.
     *
     * @param moduleIndexes
     */
    public static final void downloadModules(int[] moduleIndexes, boolean inCallerThread)
    {
        // Clears the subtitle and the error code, because the download loop decides after the loop
        // whether to write metadata from getErrorCode() being below 1.
        context.setSubtitle( "" );
        context.setErrorCode( 0 );

        // Type 1 selects the download loop in run().
        currentTask = new ModuleDownloader( 1 );
        currentTask.active = true;
        // Must not be null: run() reads its length before any check.
        currentTask.moduleIndexes = moduleIndexes;
        // With inCallerThread true, run() executes right here and the caller blocks until every
        // module is processed, including the 100 ms start delay.
        if( inCallerThread == false ) {
            Thread t = new Thread( currentTask );
            t.setPriority( Thread.NORM_PRIORITY - 1 );
            t.start();
        }
        else {
            currentTask.run();
        }
    }


    /**
     * Starts a delete task for the given documents on a new thread; the GUI is told through
     * onUpdateDone when it ends.
     */
    public static final void deleteModules(ModuleDocument[] modules, boolean inCallerThread)
    {
        context.setSubtitle( "" );
        GuiCanvas.getInstance().setErrorCode( 0 );

        // Type 3 selects the delete loop in run().
        currentTask = new ModuleDownloader( 3 );
        // Needed because the delete loop tests active directly and never re-reads cancelRequested;
        // cancel() clears it to stop the loop between modules.
        currentTask.active = true;
        currentTask.modules = modules;
        Thread t = new Thread( currentTask );
        t.setPriority( Thread.NORM_PRIORITY - 1 );
        t.start();
    }


    /**
     * Starts a thread that loads section 0 of each installed document in the array; no subtitle is
     * changed.
     */
    public static final void loadFirstSections(ModuleDocument[] modules)
    {
        GuiCanvas.getInstance().setErrorCode( 0 );
        currentTask = new ModuleDownloader( TYPE_FIRST_SECTIONS );
        // Assigned before the thread starts so run() finds the array.
        currentTask.modules = modules;
        currentTask.active = true;
        Thread t = new Thread( currentTask );
        t.setPriority( Thread.NORM_PRIORITY - 1 );
        t.start();
    }


    /**
     * Starts a thread that calls startSections on the module at the given list index.
     */
    public static final void prepareModule(int moduleIndex)
    {
        GuiCanvas.getInstance().setErrorCode( 0 );
        currentTask = new ModuleDownloader( TYPE_PREPARE_MODULE );
        currentTask.moduleIndex = moduleIndex;
        currentTask.active = true;
        Thread t = new Thread( currentTask );
        t.setPriority( Thread.NORM_PRIORITY - 1 );
        t.start();
    }


    /**
     * Raises the shared flag that every task checks at its checkpoints; the current task is also
     * stopped directly, and downloading is cleared at once so the GUI sees it before the worker
     * reaches its next checkpoint.
     */
    public static final void cancel()
    {
        //cancel module download thread
        cancelRequested = true;
        if( currentTask != null ) {
            currentTask.active = false;
            downloading = false;
        }
    }


    /**
     * Input of the prepare task: a position in context.moduleList.
     */
    private int   moduleIndex;
    /**
     * Input of the download task: list indexes, processed in array order.
     */
    private int[] moduleIndexes;
    /**
     * Input of the delete and first-section tasks.
     */
    private ModuleDocument[] modules;

    // Error checking
    private boolean hadError;

    // store name, hashtable with all filereferences
    private static Hashtable recordRefs = new Hashtable();
    /**
     * A path containing "module_N" is stored in the record store named by this prefix plus N.
     */
    private static final String RMS_PREFIX = "se_photomate_module_";
    /**
     * Record store for paths without a module number; its record 1 is reserved for the saved form
     * of recordRefs.
     */
    private static final String RMS_GLOBAL = "se_photomate_global";

    /**
     * Each new task refreshes the static context from the GUI singleton.
     */
    private ModuleDownloader(int type)
    {
        taskType = type;
        context = GuiCanvas.getInstance();
    }


    /**
     * Leaves taskType at 0, which run() ignores through its default case.
     */
    private ModuleDownloader()
    {
        context = GuiCanvas.getInstance();
        instance = this;
    }


    /**
     * Body of every task thread. Case 1 downloads moduleIndexes, case 3 deletes modules, and the
     * named cases check for updates, refresh versions, start sections or preload first sections.
     */
    public final void run()
    {
        // A task starts uncancelled, whatever a previous task left in the flag.
        cancelRequested = false;
        try {
            // Short pause before the work starts; an interruption is printed and ignored.
            Thread.sleep( 100 );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        switch( taskType ) {
            case 1:
                downloading = true;
                hadError = false;

                // Go through all indexes and download each one
                Vector downloadedIndexes = new Vector();
                // Only the first module that downloads is marked, has section 0 loaded and is
                // reported to the GUI inside the loop; the others are preloaded after the loop.
                boolean prebuffer = true;
                boolean selectChapters = false;
                // selectChapters is true only for a single download and is passed to
                // moduleDownloadFinished.
                if( moduleIndexes.length == 1 ) {
                    selectChapters = true;
                }
                for( int i = 0; i < moduleIndexes.length; i++ ) {
                    //check for cancel after every module download
                    active = !cancelRequested;
                    if( !active ) {
                        Log.log( "DOWNLOAD_MODULE loop aborting" );
                        break;
                    }
                    Log.log( "                         " );
                    Log.log( "------------------------" );
                    Log.log( "STARTING MODULE DOWNLOAD" );
                    int index = moduleIndexes[ i ];
                    context.updateSubtitle( index );
                    // With several modules the title gets a counter built from string 20; for
                    // example, the second of three modules shows "(2/3)".
                    if( moduleIndexes.length > 1 ) {
                        context.setProgressTitle( context.menuBuilder.getString( 20 ) + " (" + ( i + 1 ) + "/" + moduleIndexes.length + ")" );
                        context.keepProgressText = true;
                    }
                    // The result is true unless a cancel was pending; a failed download can still
                    // return true and is marked by hadError instead.
                    boolean downloaded = downloadModuleInternal( index );
                    Log.log( "downloadModuleInternal(index) returned: " + downloaded );
                    if( downloaded ) {
                        downloadedIndexes.addElement( new Integer( index ) );
                        if( prebuffer ) {
                            prebuffer = false;
                            ModuleDocument document = context.moduleList.get( index );
                            Log.log( "prebuffering first section 0" );
                            // hadError stays set for the rest of the task once any module fails,
                            // so this first successful entry is marked not installed if it or an
                            // earlier module had no data, and loadFirstSection then skips it.
                            if( hadError ) {
                                document.setInstalled( false );
                            }
                            else {
                                document.setInstalled( true );
                            }
                            loadFirstSection( document );
                            context.moduleDownloadFinished( document, selectChapters );
                        }
                    }
                }
                //finished module download thread

                active = !cancelRequested;
                if( active ) {
                    context.setProgressTitle( context.menuBuilder.getString( 45 ) );
                }

                if( active ) {
                    context.setSubtitle( "" );
                }
                Log.log( "                         " );
                Log.log( "FINISHING MODULE DOWNLOAD" );
                // Metadata is written and the rest are preloaded only when GuiCanvas holds no
                // error code above 0. Download errors and the lack of free space record one, but a
                // cancel does not.
                if( context.getErrorCode() < 1 ) {
                    active = true;
                    Log.log( "downloadedIndexes.size() #1: " + downloadedIndexes.size() );
                    if( downloadedIndexes.size() > 0 ) {
                        Log.log( "Setting meta information to latest" );
                        // Fetches the remote index again and writes versions, names and
                        // descriptions for every downloaded index into the local index file.
                        updateRemoteMetadata( downloadedIndexes );
                        Log.log( "meta information done" );
                    }
                    Log.log( "downloadedIndexes.size() #2: " + downloadedIndexes.size() );
                    if( downloadedIndexes.size() > 1 ) {
                        Log.log( "prebuffering section 0" );
                        // Starts at 1 because element 0 is the module already preloaded inside the
                        // loop.
                        for( int i = 1; i < downloadedIndexes.size(); i++ ) {
                            int downloadedIndex = ( (Integer)downloadedIndexes.elementAt( i ) ).intValue();
                            loadFirstSection( context.moduleList.get( downloadedIndex ) );
                        }
                    }
                }
                downloading = false;
                // When the GUI's screenState is 6 it is told the update is done; in any other
                // state the task ends without that call.
                if( context.screenState == 6 ) {
                    context.onUpdateDone();
                    return;
                }
                break;
            // onUpdateDone is called even when the check returned early because nothing could be
            // downloaded.
            case TYPE_APP_INDEX:
                context.setProgressTitle( context.menuBuilder.getString( 45 ) );
                context.setSubtitle( "" );
                checkForUpdatesInternal();
                context.onUpdateDone();
                return;
            // Each step adds one unit of progress before the cancel test, so a cancelled loop
            // still advances progress once.
            case 3:
                for( int i = 0; i < modules.length; i++ ) {
                    context.addProgress( 1 );
                    if( active == false ) {
                        break;
                    }
                    ModuleDocument module = modules[ i ];
                    // Sections are stopped before their files are deleted.
                    module.stopSections();
                    int index = module.getModuleId();
                    deleteModuleInternal( index );
                    // After the files are gone, the module is disabled in the list and its version
                    // fields are set from the local index before the document is reset.
                    context.moduleList.disable( index );
                    module.applyVersionInfo( context.storagePath + context.localIndexFile );
                    module.reset();
                    // Drops the reference and asks for a collection so each module's memory can be
                    // reclaimed before the next one.
                    module = null;
                    System.gc();
                }
                context.onUpdateDone();
                return;
            // Refreshes each listed module's version data from the local index file; nothing is
            // reported to the GUI.
            case ModuleDownloader.TYPE_APP_VERSIONS:
                for( int n = 0; n < context.moduleList.modules.length; n++ ) {
                    ModuleDocument doc = context.moduleList.get( n );
                    doc.applyVersionInfo( context.storagePath + context.localIndexFile );
                }
                return;
            case TYPE_PREPARE_MODULE:
                // moduleIndex was set by prepareModule before the thread started.
                ModuleDocument module = context.moduleList.get( moduleIndex );
                module.startSections();
                break;
            case TYPE_FIRST_SECTIONS:
                // The GUI timer is started before loading. Any exception stops loading the
                // remaining documents and is only printed.
                context.startGuiTimer();
                try {
                    for( int i = 0; i < modules.length; ++i ) {
                        loadFirstSection( modules[ i ] );
                    }
                    Log.log( "\nIOConnection.run() - Done loading modules first section" );
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Downloads, unpacks and registers a single module.
     *
     * @param index
     * @return Whether the module was downloaded and registered.
     */
    private boolean downloadModuleInternal(int index)
    {
        // For index 3 the archive is "module_3.bin", fetched from modulesBaseUrl plus that name,
        // and the module folder is storagePath + "module_3/".
        String fileName = "module_" + index + ".bin";
        String localFile = context.storagePath + fileName;
        String moduleFolder = context.storagePath + "module_" + index + "/";
        long freeSpace = 0;
        if( active ) {
            System.out.println( "calculating free space" );
            // Free space is the size still available in the record store for storagePath when on
            // RMS, or in that directory otherwise (0 if it is missing or on error).
            freeSpace = PhotoMate.getInstance().runningOnRms ? freeRmsSpace( context.storagePath ) : freeFileSpace( context.storagePath );
            System.out.println( "Free space in " + context.storagePath + " = " + StringUtils.formatSize( freeSpace ) );
        }
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 0-" );
        }
        byte[] data = null;
        if( active ) {
            System.out.println( "calling downloadBytes()" );
            // downloadBytes refuses the file when its length exceeds 90% of freeSpace; with
            // 1,000,000 bytes free, any length above 900,000 is rejected.
            data = downloadBytes( context.modulesBaseUrl + fileName, freeSpace, 256 );
        }
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 1-" );
        }
        // A null result covers both failures and cancels inside downloadBytes; either way hadError
        // is set.
        if( data == null ) {
            System.err.println( "ERROR: Connection or download error, aborting work." );
            System.err.println( "error is = " + context.getErrorCode() );
            active = false;
            hadError = true;
        }
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 2-" );
        }
        if( active ) {
            System.out.println( "deleting if already existed" );
            // The old folder is removed before unpacking, so files from an earlier install do not
            // remain next to the new ones.
            deleteFile( moduleFolder );
        }
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 3-" );
        }
        // Re-derived from cancelRequested, so the error state set above is replaced here and the
        // unpack step tests data directly.
        active = !cancelRequested;
        if( active ) {
            if( data != null ) {
                System.out.println( "calling unpack()" );
                // Unpacks the archive bytes into storagePath; the bytes are held in memory only
                // and never written as a .bin file.
                PackageUnpacker.unpackArchive( data, fileName, context.storagePath, true );
            }
            else {
                active = false;
            }
        }
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 4-" );
        }
        // Runs in every case, cancelled or not, so no module_N.bin is left in storagePath.
        deleteFile( localFile );
        if( !active ) {
            System.out.println( "-downloadModuleInternal cancelling at 5-" );
        }
        // Re-derived again, so after a failed download the method still returns true unless a
        // cancel is pending; callers tell failures apart through hadError.
        active = !cancelRequested;
        if( active ) {
            // On RMS a folder counts as present when it belongs to a module below moduleCount or
            // its store holds any entry; otherwise the file connection must report that it exists.
            boolean exists = PhotoMate.getInstance().runningOnRms ? rmsHasFileOrModule( moduleFolder ) : fileExists( moduleFolder );
            if( exists ) {
                System.out.println( moduleFolder + " existed - registering in application" );
                // Clears stale document state before the list marks the module enabled again.
                context.moduleList.get( index ).reset();
                context.moduleList.enable( index );
            }
        }
        return active;
    }


    /**
     * Removes the whole folder; on RMS a path with no dot deletes the module's entire record
     * store.
     */
    private void deleteModuleInternal(int moduleId)
    {
        System.out.println( "deleteModule " + moduleId );
        deleteFile( context.storagePath + "module_" + moduleId + "/" );
    }


    /**
     * Does nothing for a document not marked installed. For module 2 it reads storagePath +
     * "module_2/2.data", decodes it as UTF-8, parses the sections and loads section 0.
     */
    private void loadFirstSection(ModuleDocument document)
    {
        Log.log( "loadFirstSection" );
        if( document.isInstalled() ) {
            int moduleId = document.getModuleId();
            String file = context.storagePath + "module_" + moduleId + "/" + moduleId + ".data";
            byte[] rawFile = null;
            try {
                // Exceptions are only printed. A missing file on the file system gives an empty
                // array, which still passes the null test and is parsed as an empty document.
                rawFile = readFile( file );
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
            Log.log( "rawFile: " + rawFile );
            if( rawFile != null ) {
                try {
                    document.setDocument( new String( rawFile, "UTF-8" ) );
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                rawFile = null;
                document.parseSections( context.storagePath );
                document.loadSection( 0 );
            }
            System.gc();
        }
    }


    /**
     * Downloads the remote index and writes the remote versions, names and
     * descriptions of the downloaded modules into the local index file.
     *
     * @param downloadedIndexes
     */
    private boolean updateRemoteMetadata(Vector downloadedIndexes)
    {
        // Keeps the inverse of active and forces a clean, live state so the index download runs
        // even after a cancel. Afterwards active gets its old value back and cancelRequested is
        // set to true only if active was false on entry.
        boolean previousActive = !active;
        active = true;
        cancelRequested = false;
        byte[] rawFile = downloadBytes( context.remoteIndexUrl, -1, 256 );
        active = !previousActive;
        cancelRequested = previousActive;
        if( rawFile == null ) {
            return false;
        }
        // An empty or failed download ends the update before any document or file is touched.
        if( rawFile.length == 0) {
            return false;
        }
        String remoteIndex = null;
        try {
            remoteIndex = new String( rawFile, "UTF-8" );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        rawFile = null;
        // Each array has one slot per module in the list, indexed by module number; every index in
        // downloadedIndexes must therefore be below the list length.
        double[] versions = parseVersions( remoteIndex );
        Hashtable[] names = parseNames( remoteIndex );
        Hashtable[] descriptions = parseDescriptions( remoteIndex );
        remoteIndex = null;
        byte[] localIndex = null;
        String localIndexFileName = context.storagePath + context.localIndexFile;
        String localIndexString = null;
        try {
            localIndex = readFile( localIndexFileName );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        // Without a readable local index nothing is changed, and the downloaded documents keep the
        // installed state set earlier.
        if( localIndex == null ) {
            return false;
        }
        try {
            localIndexString = new String( localIndex, "UTF-8" );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        localIndex = null;
        // Every downloaded module gets its local version set equal to the remote one, so it no
        // longer shows as outdated. fillIndexEntry then rewrites its entry in the index text.
        for( int i = 0; i < downloadedIndexes.size(); i++ ) {
            int index = ( (Integer)downloadedIndexes.elementAt( i ) ).intValue();
            ModuleDocument document = context.moduleList.get( index );
            document.setInstalled( true );
            document.setLocalVersion( versions[ index ] );
            document.setRemoteVersion( versions[ index ] );
            document.setNames( names[ index ] );
            document.setDescriptions( descriptions[ index ] );
            Log.log( "Writing " + i );
            localIndexString = document.fillIndexEntry( localIndexString );
        }
        versions = null;
        names = null;
        descriptions = null;
        try {
            localIndex = localIndexString.getBytes( "UTF-8" );
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        localIndexString = null;
        // Since an error has not occurred at this earlier, update and save the new local index
        writeFile( localIndexFileName, localIndex );
        localIndex = null;

        return true;
    }


    /**
     * Loads the local module index. When running on RMS, the index shipped with
     * the application is copied into the RMS if no index is stored there yet.
     */
    public final void loadIndex()
    {
        // Sets up RMS storage when running on RMS, then parses the local index with ConfigParser
        // in both storage modes.
        try {
        	// init the MID2.0 RMS index
        	if ( PhotoMate.getInstance().runningOnRms) {
        		Log.log(" Initializing module list via RMS.");
        		RecordStore rms = null;
        		try {
        			// Opens the global store, creating it on first run.
        			rms = RecordStore.openRecordStore(RMS_GLOBAL, true);
        		}
        		catch(Exception e) {
        			e.printStackTrace();
        		}
        		// Record 1 holds the text form of recordRefs, rebuilt here with
        		// StringUtils.parseHashtable.
        		if(rms.getNumRecords() > 0) {
        			byte[] rawIndexFile = rms.getRecord(1);
        			recordRefs = StringUtils.parseHashtable(new String(rawIndexFile, "utf-8"));
        		} else {
        			// On first run an empty table's text is added as record 1, so the later
        			// setRecord(1, ...) in saveRecordStoreIndex has a record to overwrite.
        			recordRefs = new Hashtable();
        			String emptyIndex = recordRefs.toString();
        			rms.addRecord(emptyIndex.getBytes(), 0, emptyIndex.getBytes().length);
        		}
        		rms.closeRecordStore();


        		// init local index (config file)
        		String localIndex = context.storagePath + context.localIndexFile;
        		// Inside this branch runningOnRms is set, so rmsHasFile is the test taken.
        		boolean localIndexExists = PhotoMate.getInstance().runningOnRms ? rmsHasFile(localIndex) : fileExists(localIndex);
        		// Copy the index file to root module if no index exists
        		if( !localIndexExists ) {
        			Log.log( "Copying res index to RMS" );
        			// The index bundled in the JAR seeds the RMS copy; later updates rewrite that
        			// copy, not the resource.
        			copyResIndexfile( context.localIndexFile, context.storagePath + context.localIndexFile );
        		}
        	} else {
        		Log.log( " Initializing module list via FS." );
        	}
        }
        catch( Exception e ) {
            System.err.println( "ERROR while parsing local index file. Following modules will not be added." );
            System.err.println( "Error might be caused by element mismatch or incorrect line-breaks. The application expects windows-style line breaks (LF + CR, eg. \\r\\n, not just \\n)." );
            e.printStackTrace();
        }

        String localIndexFile = context.storagePath + context.localIndexFile;
        if( indexParser == null ) {
            indexParser = new ConfigParser();
        }
        try {
            // On the file system a missing index reads as an empty array rather than an exception;
            // on RMS a store error is thrown and logged here.
            ConfigParser.parseModules( readFile( localIndexFile ) );
        }
        catch( Exception e ) {
            Log.log( "moduleParser.parseNewLocalIndex failed" );
            e.printStackTrace();
        }
    }


    /**
     * Copies the index file shipped as a resource to the given target file.
     */
    private void copyResIndexfile(String indexFileName, String targetFile)
    {
        // The resource path is the index name with a leading slash, so a name x is read from "/x"
        // in the JAR.
        Log.log( "copyResIndexfile" );
        String resFile = "/" + indexFileName;
        Log.log( resFile + " -> " + targetFile );
        try {
            // A missing resource gives null bytes from readResource; the failure then surfaces in
            // writeFile and is only printed.
            writeFile( targetFile, readResource( resFile ) );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads the remote index file, updates the remote versions of the known
     * modules and adds the modules that are new in the remote index.
     */
    private void checkForUpdatesInternal()
    {
        try {
            // Forces the task live before the download; downloadBytes re-derives it from
            // cancelRequested right away.
            active = true;
            System.out.println( "checkForUpdates() getting remote index" );
            byte[] rawFile = downloadBytes( context.remoteIndexUrl, -1, 256 );
            if( rawFile == null ) {
                return;
            }
            // An empty or failed download leaves every module unchanged; run() still calls
            // onUpdateDone.
            if( rawFile.length == 0 ) {
                return;
            }
            String remoteModule = new String( rawFile, "UTF-8" );
            String moduleId;
            rawFile = null;

            // Scan for new modules
            System.out.println( "checkForUpdates() looping modules" );

            // First check all existing modules
            int id;
            // For each listed module, the version is read from the version tag after its id tag;
            // module 4 searches for "<id>4</id>". Its remote version is set and compared against
            // the local index.
            for( id = 0; id < context.moduleList.modules.length; id++ ) {
                ModuleDocument document = context.moduleList.get( id );
                moduleId = "<id>" + document.getModuleId() + "</id>";
                System.out.println( moduleId );
                int versionIndex = remoteModule.indexOf( moduleId );
                String version = StringUtils.getTagContent( "version", remoteModule, versionIndex );
                document.setRemoteVersion( Double.parseDouble( version ) );
                document.applyVersionInfo( context.storagePath + context.localIndexFile );
            }
            // Then add the modules following the existing ones
            int index = 0;
            // id now equals the list length, so new modules are looked up by the next consecutive
            // numbers, each search starting where the last match was. The first missing number
            // ends the loop; with 5 modules, "<id>5</id>", then "<id>6</id>" and so on.
            for( ;; ) {
                moduleId = "<id>" + id + "</id>";
                System.out.println( moduleId );
                index = remoteModule.indexOf( moduleId, index );
                if( index == -1 ) {
                    System.out.println( "Last module not found, breaking" );
                    break;
                }
                System.out.println( "Module found" );
                String version = StringUtils.getTagContent( "version", remoteModule, index );
                // A version that is not a number throws, and the catch below ends the whole check
                // with the modules found so far.
                double versionNumber = Double.parseDouble( version );
                ModuleDocument document = new ModuleDocument();
                document.setModuleId( id );
                document.setInstalled( false );
                document.setRemoteVersion( versionNumber );
                document.setLocalVersion( 0.0 );
                context.moduleList.add( document );
                // Called after add, so the arrays already have a slot for this id; the whole
                // remote index is parsed again for each new module.
                document.setNames( parseNames( remoteModule )[ id ] );
                document.setDescriptions( parseDescriptions( remoteModule )[ id ] );
                document.applyVersionInfo( context.storagePath + context.localIndexFile );
                document = null;
                id++;
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * For each i from 0 to the list length minus 1, reads the version tag after "<id>i</id>", so
     * list position and module id must match. A missing or non-numeric tag throws to the caller.
     */
    private static double[] parseVersions(final String contents)
    {
        System.out.println( "remoteIndex size " + contents.length() );
        double[] versions = new double[context.moduleList.modules.length];
        String moduleId;
        int versionIndex;
        String version;
        for( int i = 0; i < versions.length; i++ ) {
            moduleId = "<id>" + i + "</id>";
            versionIndex = contents.indexOf( moduleId );
            version = StringUtils.getTagContent( "version", contents, versionIndex );
            versions[ i ] = Double.parseDouble( version );
        }
        return versions;
    }


    /**
     * Each search starts at the previous name tag, so the ids must appear in ascending order in
     * the index. The tag fields from each "<name>" onward are parsed into that module's table of
     * localized names.
     */
    private static Hashtable[] parseNames(String remoteIndex)
    {
        Hashtable[] localizations = new Hashtable[context.moduleList.modules.length];
        int moduleIndexTag;
        int nameIndexTag = 0;
        String moduleId;
        for( int i = 0; i < localizations.length; i++ ) {
            moduleId = "<id>" + i + "</id>";
            moduleIndexTag = remoteIndex.indexOf( moduleId, nameIndexTag );
            nameIndexTag = remoteIndex.indexOf( "<name>", moduleIndexTag );
            localizations[ i ] = ConfigParser.parseTagFields( remoteIndex.substring( nameIndexTag ) );
        }
        return localizations;
    }


    /**
     * Same scan as parseNames but anchored on "<description>"; ids must likewise appear in
     * ascending order.
     */
    private static Hashtable[] parseDescriptions(String remoteIndex)
    {
        Hashtable[] localizations = new Hashtable[context.moduleList.modules.length];
        int moduleIndexTag;
        int nameIndexTag = 0;
        String moduleId;
        for( int i = 0; i < localizations.length; i++ ) {
            moduleId = "<id>" + i + "</id>";
            moduleIndexTag = remoteIndex.indexOf( moduleId, nameIndexTag );
            nameIndexTag = remoteIndex.indexOf( "<description>", moduleIndexTag );
            localizations[ i ] = ConfigParser.parseTagFields( remoteIndex.substring( nameIndexTag ) );
        }
        return localizations;
    }


    /**
     * Downloads specified resource over HTTP.
     *
     * @param url
     *            URL for the resource to download
     * @param requiredFreeSpace
     *            Verifies that there is enough free disc space before
     *            downloading the file. Set to -1 to skip this check.
     * @param bufferSize
     *            Not used; the transfer buffer is always 256 bytes.
     * @return The byte array data of the downloaded resource or null if operation failed.
     */
    private byte[] downloadBytes(String url, long requiredFreeSpace, int bufferSize)
    {
        // Stays null unless the whole reported length is read.
        byte[] data = null;
        int bytesRead = 0;
        int bytesReadTotal = 0;
        // Value passed to setErrorCode if an exception is thrown: 2 up to the start of reading, 3
        // while reading.
        int activeErrorCode = 0;
        // Progress restarts at zero for each download.
        context.resetProgress( 0 );
        HttpConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[256];
        boolean readOperationInterrupted = false;
        try {
            // Cancel checkpoints come before connecting, after connecting, before reading and
            // during reading; a cancel returns null without setting an error code.
            active = !cancelRequested;
            if( active == false ) {
                return null;
            }
            System.out.println( "Connecting to " + url );
            activeErrorCode = 2;
            connection = openConnection( url );

            active = !cancelRequested;
            if( active == false ) {
                connection.close();
                connection = null;
                buffer = null;
                System.gc();
                return null;
            }
            System.out.println( "Opening stream" );
            is = connection.openInputStream();
            // A server that reports no length (getLength gives -1) or fewer than 5 bytes is
            // refused by the exception below, which records error code 2.
            int dataLength = (int)connection.getLength();
            System.out.println( "Reported size: " + StringUtils.formatSize( dataLength ) + " (" + dataLength + " bytes)" );
            if( dataLength < 5 ) {
                throw new Exception();
            }

            // Check so that there is enough free space for file download
            if( requiredFreeSpace != -1 && dataLength > requiredFreeSpace * 0.9 ) {
                System.err.println( "Not enough free space on disc to download. Aborting." );
                context.setErrorCode( 6 );
                is.close();
                is = null;
                buffer = null;
                System.gc();
                return null;
            }

            // Start the actual download
            bos = new ByteArrayOutputStream();
            active = !cancelRequested;
            if( active == false ) {
                active = false;
                bos.close();
                bos = null;
                is.close();
                is = null;
                buffer = null;
                System.gc();
                return null;
            }
            // Sets the progress total to the reported length before counting bytes in.
            context.setProgress( dataLength, 1 );
            activeErrorCode = 3;
            System.out.println( "Downloading bytes" );
            int cancelTimer = 0;
            // Reads until the reported length is reached, in reads of up to 256 bytes.
            for( ; bytesReadTotal < dataLength; bytesReadTotal += bytesRead ) {
                bytesRead = is.read( buffer );
                ++cancelTimer;
                // Cancel is checked on every fourth read, at most about 1 KB apart with this
                // buffer.
                if( cancelTimer == 4 ) {
                    cancelTimer = 0;
                    //check for cancel while reading
                    active = !cancelRequested;
                    if( !active ) {
                        readOperationInterrupted = true;
                        break;
                    }
                }
                // A full read is written whole; a short read writes only its bytes.
                if( bytesRead == buffer.length ) {
                    bos.write( buffer );
                }
                else {
                    bos.write( buffer, 0, bytesRead );
                }
                context.addProgress( bytesRead );
            }
            // A cancelled read drops the partial data and returns null without an error code.
            if( readOperationInterrupted == true ) {
                data = null;
                try {
                    bos.close();
                    bos = null;
                    is.close();
                    is = null;
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
                System.gc();
                return null;
            }
            System.out.println( "Download complete: " + bos.size() + " bytes." );
            bos.close();
            data = bos.toByteArray();
            bos = null;
            is.close();
            is = null;
        }
        catch( Exception e ) {
            // Any failure in the steps above records the current code, and the method returns
            // null.
            context.setErrorCode( activeErrorCode );
            System.err.println( "Exception in downloadBytes()" );
            e.printStackTrace();
        }
        finally {
            // Closes whatever is still open; members already closed and nulled above are skipped,
            // and close errors are ignored.
            try {
                if( connection != null ) {
                    connection.close();
                }
            }
            catch( Exception e ) {
            }
            try {
                if( is != null ) {
                    is.close();
                }
            }
            catch( Exception e ) {
            }
            try {
                if( bos != null ) {
                    bos.close();
                }
            }
            catch( Exception e ) {
            }
        }
        buffer = null;
        System.gc();
        return data;
    }


    /**
     * This method is used to "center" network operations, to provide features
     * like auto-follow-redirect and setting the user-agent and accept-language
     * headers. The HTTPConnection object returned will be
     * the last redirection instance, as to make it possible to extract
     * parameters such as Content-Length, ResponseCode etc without having to
     * call openInputStream()/open().
     *
     * @param url
     *            The URL of the resource to get
     * @return The HttpConnection object.
     * @throws Exception
     *             If connection/redirect fails.
     */
    private HttpConnection openConnection(final String url) throws Exception
    {
        HttpConnection connection = null;
        try {
            // The first request is a POST with the user agent and language from the application;
            // errors while setting these are ignored.
            connection = (HttpConnection)Connector.open( url );
            try {
                connection.setRequestMethod( HttpConnection.POST );
                connection.setRequestProperty( "User-Agent", PhotoMate.getInstance().userAgent );
                connection.setRequestProperty("Accept-Language", PhotoMate.getInstance().language);
            }
            catch( Exception e ) {
            }

            // Waits 250 ms before the response code is first read.
            Thread.sleep( 250 );

            // Here's where the redirect code goes:
            int redirectionIndex = 0;
            // Loops until a 200 response. On 301, 302 or 307 it follows the Location header with a
            // GET; any other code reopens the original URL with a GET.
            while( connection.getResponseCode() != HttpConnection.HTTP_OK ) {
                HttpConnection tmpConnection = null;
                int responseCode = connection.getResponseCode();
                if( responseCode == HttpConnection.HTTP_MOVED_PERM || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_TEMP_REDIRECT ) {
                    // Get the location field. It's new URL.
                    String newURLString = connection.getHeaderField( "Location" ); //$NON-NLS-1$
                    connection.close();
                    tmpConnection = (HttpConnection)Connector.open( newURLString );
                    tmpConnection.setRequestMethod( HttpConnection.GET);
                }
                else {
                    connection.close();
                    tmpConnection = (HttpConnection)Connector.open( url );
                    tmpConnection.setRequestMethod( HttpConnection.GET);
                }
                String sourceHost = tmpConnection.getHost();
                int iCode = tmpConnection.getResponseCode();
                if( iCode != HttpConnection.HTTP_OK && tmpConnection.getHeaderField( "Location" ) != null && sourceHost != null ) {
                    sourceHost = "http://" + sourceHost;
                    String newURL = sourceHost + tmpConnection.getHeaderField( "Location" );
                    tmpConnection.close();
                    tmpConnection = (HttpConnection)Connector.open( newURL );
                    tmpConnection.setRequestMethod( HttpConnection.GET);
                }
                connection = tmpConnection;
                tmpConnection = null;
                redirectionIndex++;
                // Five non-OK rounds end the attempt with ConnectionNotFoundException.
                if( redirectionIndex == 5 ) {
                    connection.close();
                    throw new ConnectionNotFoundException();
                }
            }
        }
        catch( Exception e ) {
            // ConnectionNotFoundException and exceptions whose message is "Couldn't open socket"
            // or empty are passed on unchanged; any other failure becomes a plain
            // "connectionError" exception.
            if( e.getClass().getName().equals( "javax.microedition.io.ConnectionNotFoundException" ) ) {
                throw e;
            }
            else if( e.getMessage().equals( "Couldn't open socket" ) || e.getMessage().equals( "" ) ) {
                throw e;
            }
            throw new Exception( "connectionError" );
        }
        return connection;
    }


    /**
     * Returns the free space of the given folder.
     *
     * @param filePath
     * @return The number of free bytes.
     */
    private static long freeFileSpace(String filePath)
    {
        // Returns 0 when the path is missing, is not a directory or cannot be opened.
        long freeSpace = 0;
        try {
            FileConnection fc = (FileConnection)Connector.open( filePath ); // throws IOException
            if( fc.exists() && fc.isDirectory() ) {
                freeSpace = fc.availableSize();
            }
            fc.close();
            fc = null;
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return freeSpace;
    }


    /**
     * Opens, and creates if missing, the record store the path maps to; a path without "module_"
     * measures the global store. Any error gives 0.
     */
    private long freeRmsSpace(String filePath)
    {
        long freeSpace = 0;
        String recordStore = recordStoreNameFor(filePath);
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);
            freeSpace = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return freeSpace;
    }


    public final Image loadImage(String filePath)
    {
        if(PhotoMate.getInstance().runningOnRms) {
            return loadRmsImage(filePath);
        }
        return loadFileImage(filePath);
    }


    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    private static Image loadFileImage(String filePath)
    {
        Image img = null;
        FileConnection fc = null;
        InputStream is = null;
        try {
            fc = (FileConnection)Connector.open( filePath );
            if( fc.exists() ) {
                is = fc.openInputStream();
                img = Image.createImage( is );
            }
            else {
                Log.log( "Warning: " + filePath + " did not exist and was ignored." );
            }
        }
        catch( Exception e ) {
            Log.log( "Exception: " + "Could not create image object for " + filePath );
            e.printStackTrace();
        }
        finally {
            if( fc != null ) {
                try {
                    fc.close();
                }
                catch( Exception e ) {
                    // Ignored - just do not care about this.
                }
            }
            if( is != null ) {
                try {
                    is.close();
                }
                catch( Exception e ) {
                }
            }
        }
        System.gc();
        return img;
    }


    private Image loadRmsImage(String filePath)
    {
        Image img = null;
        String recordStore = recordStoreNameFor(filePath);
        // A module below moduleCount that has no record for this path is read from the JAR under
        // the mapped resource path.
        for(int i = 0;i<context.moduleCount;i++) {
            if(recordStore.equals(RMS_PREFIX+i) && !rmsStoresFile(recordStore, filePath)) {
                filePath = mapToResPath(filePath);
                img = loadResImage(filePath);
                return img;
            }
        }
        // The path must be listed in recordRefs for its store; an id that isn't an Integer is
        // parsed from its String form.
        Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
        int recordId = -1;
        if(rmsFileReference.containsKey(filePath)) {
            try {
                recordId = ((Integer)rmsFileReference.get(filePath)).intValue();
            } catch(Exception e) {
                recordId = Integer.parseInt((String)rmsFileReference.get(filePath));
            }
            try {
                RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                byte[] rawMediaFile = rs.getRecord(recordId);
                rs.closeRecordStore();
                // A record that is missing or not a decodable image leaves the result null.
                img = Image.createImage(rawMediaFile, 0, rawMediaFile.length);
            } catch(Exception e) {
            }
        }
        return img;
    }

    /**
     * Returns null when the resource is missing or not an image.
     */
    private Image loadResImage(String filePath)
    {
        Image img = null;
        try {
            byte[] rawMediaFile = readResource(filePath);
            img = Image.createImage(rawMediaFile, 0, rawMediaFile.length);
        } catch(Exception e) {
        }
        return img;
    }

    public final Player createPlayer(String filePath)
    {
        if(PhotoMate.getInstance().runningOnRms) {
            Log.log("createLocalPlayerRMS: " + filePath);
            return createRmsPlayer(filePath);
        }
        Log.log("createLocalPlayerFS: " + filePath);
        return createFilePlayer(filePath);
    }


    /**
     * Reads MPEG-4 video from a file connection; in emulate mode a fixed MPEG file and type are
     * used instead of the given path.
     */
    private static Player createFilePlayer(String filePath)
    {
        Player p = null;
        String mediaType = "video/mp4v-es";
        if( context.emulate ) {
            filePath = "file:///other/photomate/a.mpeg";
            mediaType = "video/mpeg";
        }
        FileConnection fc = null;
        InputStream is = null;
        try {
            fc = (FileConnection)Connector.open( filePath );
            if( fc.exists() ) {
                is = fc.openInputStream();
                p = Manager.createPlayer( is, mediaType );
                p.realize();
            }
            else {
                Log.log( "Warning: " + filePath + " did not exist and was ignored." );
            }
        }
        catch( Exception e ) {
            p = null;
            Log.log( "Exception: " + "Could not create player object for " + filePath );
            e.printStackTrace();
        }
        finally {
            // The connection and stream stay open when a player was made, since the player was
            // built from that stream; they are closed only on failure.
            if( fc != null && p == null ) {
                try {
                    fc.close();
                }
                catch( Exception e ) {
                    // Ignored - just do not care about this.
                }
            }
            if( is != null && p == null ) {
                try {
                    is.close();
                }
                catch( Exception e ) {
                    // Ignored - just do not care about this.
                }
            }

        }
        System.gc();
        return p;
    }


    /**
     * Resolves like loadRmsImage: shipped modules without a stored record play from the JAR, and
     * other paths play from their record store.
     */
    private Player createRmsPlayer(String filePath)
    {
        Player p = null;
        byte[] rawMediaFile = null;
        Log.log("createLocalPlayerRMS#0");
        String recordStore = recordStoreNameFor(filePath);
        String mediaType = "video/mp4v-es";
        if( context.emulate ) {
            filePath = "file:///other/photomate/a.mpeg";
            mediaType = "video/mpeg";
        }
        for(int i = 0;i<context.moduleCount;i++) {
            if(recordStore.equals(RMS_PREFIX+i) && !rmsStoresFile(recordStore, filePath)) {
                filePath = mapToResPath(filePath);
                p = createResPlayer(filePath);
                return p;
            }
        }
        // In emulate mode module 6 always plays from the JAR.
        if(context.emulate) {
            if(recordStore.equals(RMS_PREFIX+6)) {
                filePath = mapToResPath(filePath);
                p = createResPlayer(filePath);
                Log.log(">>>>>>>>>>>>>>>>>>>>>>>>> EMULATE MOD 6 A.MPEG");
                return p;
            }
        }
        Log.log("recordStoreName: " + recordStore);
        Log.log("fileName: " + filePath);
        Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
        Log.log("createLocalPlayerRMS#1");
        Log.log("rmsFileReference.containsKey(" + filePath + ") " + rmsFileReference.containsKey(filePath));
        int recordId = -1;
        if(rmsFileReference.containsKey(filePath)) {
            try {
                recordId = ((Integer)rmsFileReference.get(filePath)).intValue();
            } catch(Exception e) {
                recordId = Integer.parseInt((String)rmsFileReference.get(filePath));
            }
            Log.log("createLocalPlayerRMS#2");
            Log.log("recordId " + recordId);
            // Any failure to read or realize is printed and leaves the result null.
            if(recordId > -1) {
                try {
                    Log.log("createPlayer");
                    RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                    rawMediaFile = rs.getRecord(recordId);
                    rs.closeRecordStore();
                    ByteArrayInputStream bais = new ByteArrayInputStream(rawMediaFile);
                    p = Manager.createPlayer( bais, mediaType );
                    p.realize();
                    Log.log("createLocalPlayerRMS#3");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return p;
    }
    /**
     * Plays a JAR resource; the stream is not closed here because the player reads from it.
     */
    private Player createResPlayer(String filePath)
    {
        Player p = null;
        InputStream is = null;
        String mediaType = "video/mp4v-es";
        if( context.emulate ) {
            mediaType = "video/mpeg";
        }
        try {
            is = getClass().getResourceAsStream(filePath);
            p = Manager.createPlayer( is, mediaType );
            p.realize();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return p;
    }


    private void deleteFile(String fileName)
    {
        // On RMS a path containing a dot is one file whose record is deleted, for example
        // "module_3/3.data". A path without a dot is a folder: its whole record store is deleted
        // and its table is dropped from recordRefs. The saved index is rewritten either way.
        if(PhotoMate.getInstance().runningOnRms) {
            int recordId = -1;
            String recordStore = recordStoreNameFor(fileName);
            if(fileName.indexOf(".") > -1) {
                Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
                try {
                    recordId = ((Integer)rmsFileReference.get(fileName)).intValue();
                } catch(Exception e) {
                    try {
                        recordId = Integer.parseInt((String)rmsFileReference.get(fileName));
                    } catch(Exception be) {
                    }
                }
                if(recordId > -1) {
                    try {
                        RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                        rs.deleteRecord(recordId);
                        rs.closeRecordStore();
                    } catch(Exception e) {
                    }
                }
            } else {
                Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
                try {
                    RecordStore.deleteRecordStore(recordStore);
                } catch(Exception e) {
                }
                try {
                    rmsFileReference.clear();
                } catch(Exception e) {
                }
                try {
                    recordRefs.remove(recordStore);
                } catch(Exception e) {
                }
            }
            saveRecordStoreIndex();
            return;
        }
        FileConnection fc = null;
        try {
            fc = (FileConnection)Connector.open(fileName);
            // If file exists
            if(fc.exists()) {
                // If it's a directory
                if(fc.isDirectory()) {
                    // A directory is emptied first, depth-first, by appending each listed name to
                    // this path, so directory paths are expected to end with "/".
                    Enumeration en = fc.list();
                    while(en.hasMoreElements()) {
                        String element = (String)en.nextElement();
                        deleteFile(fileName+element);
                    }
                }
                if(fc == null) {
                    if(fileName.charAt(fileName.length()-1) == '/') {
                        fileName = fileName.substring(0, fileName.length()-1);
                    }
                    fc = (FileConnection)Connector.open(fileName);
                }
                System.out.println("Deleting " + fileName);
                // The directory is empty by now, so it can be deleted like a file.
                fc.delete();
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if( fc != null ) {
                try {
                    fc.close();
                }
                catch( Exception e ) {
                }
            }
        }
        System.gc();
    }


    /**
     * Any error while opening counts as the file not existing.
     */
    private static boolean fileExists(String fileName)
    {
        boolean fileExists = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection)Connector.open( fileName );
            fileExists = ( fc.exists() );
        }
        catch( Exception e ) {
            Log.log(e.toString());
        }
        finally {
            if( fc != null ) {
                try {
                    fc.close();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return fileExists;
    }


    private boolean rmsHasFile(String fileName)
    {
        boolean fileExists = false;
        String recordStore = recordStoreNameFor(fileName);
        // Every path in a module store below moduleCount is reported present, because those
        // modules are shipped in the JAR.
        for(int i = 0;i<context.moduleCount;i++) {
            if(recordStore.equals(RMS_PREFIX+i)) {
                // all files of module exist (shipped with the app)
                return true;
            }
        }
        Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
        if(rmsFileReference != null) {
            fileExists = rmsFileReference.containsKey(fileName);
        }
        return fileExists;
    }


    // A downloaded file of a shipped module is read from its store, not from the JAR
    private static boolean rmsStoresFile(String recordStore, String fileName)
    {
        Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
        return rmsFileReference != null && rmsFileReference.containsKey(fileName);
    }


    /**
     * Like rmsHasFile, but a path ending in "/" counts as present once its store holds any entry
     * at all.
     */
    private boolean rmsHasFileOrModule(String fileName)
    {
        boolean fileExists = false;
        String recordStore = recordStoreNameFor(fileName);
        for(int i = 0;i<context.moduleCount;i++) {
            if(recordStore.equals(RMS_PREFIX+i)) {
                // all files of module exist (shipped with the app)
                fileExists = true;
            }
        }
        if(!fileExists) {
            Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
            if(rmsFileReference != null) {
                // A module folder exists once any of its files is stored.
                fileExists = fileName.endsWith("/") ? !rmsFileReference.isEmpty() : rmsFileReference.containsKey(fileName);
            }
        }
        return fileExists;
    }


    public final byte[] readFile(String fileName) throws Exception
    {
        // Both paths return an empty array rather than null when the file is not found.
        if(PhotoMate.getInstance().runningOnRms) {
            return readFileFromRms(fileName);
        }
        return readFileFromFs(fileName);
    }


    /**
     * Reads the whole file into one array sized by fileSize; a missing file or any error is logged
     * and gives an empty array.
     */
    private static byte[] readFileFromFs(String fileName)
    {
        byte[] bytes = new byte[0];
        FileConnection fc = null;
        InputStream is = null;
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        try {
            fc = (FileConnection)Connector.open( fileName );
            if( fc.exists() ) {
                long fileSize = fc.fileSize();
                byte[] fileBytes = new byte[(int)fileSize];
                is = fc.openInputStream();
                new DataInputStream( is ).readFully( fileBytes );
                bytes = fileBytes;
            }
            else {
                throw new Exception( "getFileData(" + fileName + ") failed" );
            }
        }
        catch( Exception e ) {
            Log.log(e.toString());
        }
        finally {
            if( is != null ) {
                try {
                    is.close();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
            if( fc != null ) {
                try {
                    fc.close();
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
            }
            try {
                bytestream.flush();
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            try {
                bytestream.close();
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            System.gc();
        }
        return bytes;
    }
    /**
     * Reads from the JAR for a shipped module that has no stored record of this path; otherwise
     * reads the record, or returns an empty array when the store or path is unknown. RMS errors
     * are thrown to the caller.
     */
    private byte[] readFileFromRms(String fileName) throws Exception
    {
        byte[] bytes = new byte[0];
        Log.log("\ngetFileDataRMS " + fileName);
        String recordStore = recordStoreNameFor(fileName);
        boolean deliveredFromRes = false;
        for(int i = 0;i<context.moduleCount;i++) {
            if(recordStore.equals(RMS_PREFIX+i) && !rmsStoresFile(recordStore, fileName)) {
                // all files of module exist (shipped with the app)
                bytes = readResource(mapToResPath(fileName));
                deliveredFromRes = true;
            }
        }
        if(!deliveredFromRes) {
            Log.log("moduleFileHashtables.containsKey(" + recordStore + ") " + recordRefs.containsKey(recordStore));
            if(recordRefs.containsKey(recordStore)) {
                Hashtable rmsFileReference = (Hashtable)recordRefs.get(recordStore);
                Log.log("rmsFileReference.containsKey(" + fileName + ") " + rmsFileReference.containsKey(fileName));
                if(rmsFileReference.containsKey(fileName)) {
                    RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                    int recordId = -1;
                    try {
                        recordId = ((Integer)rmsFileReference.get(fileName)).intValue();
                    } catch(Exception e) {
                        recordId = Integer.parseInt((String)rmsFileReference.get(fileName));
                    }
                    bytes = rs.getRecord(recordId);
                    rs.closeRecordStore();
                }
            }
        }
        return bytes;
    }


    /**
     * Copies the resource in 1 KB chunks; a missing resource gives null after the exception is
     * printed.
     */
    private byte[] readResource(String fileName)
    {
        byte[] bytes = null;
        InputStream is = null;

        Log.log("getFileDataFromRes(" + fileName + ")");

        try {
            is = getClass().getResourceAsStream(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = is.read(buffer)) > 0;) {
                bos.write(buffer, 0, n);
            }
            bytes = bos.toByteArray();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if( is != null ) {
                try {
                    is.close();
                }
                catch( Exception e ) {
                }
            }
        }
        return bytes;
    }

    

    /**
     * On the file system an existing file is deleted and created again, so it holds only the new
     * bytes; errors are printed and not thrown.
     */
    public final void writeFile(final String fileName, final byte[] bytes)
    {
        if(PhotoMate.getInstance().runningOnRms) {
            writeFileToRms(bytes, fileName);
            return;
        }
        FileConnection fc = null;
        OutputStream os = null;
        try {
            fc = (FileConnection)Connector.open( fileName );
            if( fc.exists() ) {
                fc.delete();
            }
            fc.create();
            os = fc.openOutputStream();
            os.write( bytes );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {
            if( fc != null ) {
                try {
                    fc.close();
                }
                catch( Exception e ) {
                }
            }
            if( os != null ) {
                try {
                    os.close();
                }
                catch( Exception e ) {
                }
            }
        }
        System.gc();
    }


    /**
     * Overwrites the record when the path is already listed, otherwise adds a record and lists its
     * id. The saved index is rewritten after every write, so a write to the global store adds
     * records only after record 1, which holds the index.
     */
    private void writeFileToRms(final byte[] bytes, final String fileName)
    {
        int recordId = -1;
        String recordStore = recordStoreNameFor(fileName);
        Hashtable rmsFileReference = null;
        if(recordRefs.containsKey(recordStore)) {
            rmsFileReference = (Hashtable)recordRefs.get(recordStore);
        } else {
            rmsFileReference = new Hashtable();
            recordRefs.put(recordStore, rmsFileReference);
        }
        if(rmsFileReference.containsKey(fileName)) {
            try {
                recordId = ((Integer)rmsFileReference.get(fileName)).intValue();
            } catch(Exception e) {
                recordId = Integer.parseInt((String)rmsFileReference.get(fileName));
            }
            try {
                RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                rs.setRecord(recordId, bytes, 0, bytes.length);
                rs.closeRecordStore();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            recordId = -1;
            try {
                RecordStore rs = RecordStore.openRecordStore(recordStore, true);
                recordId = rs.addRecord(bytes, 0, bytes.length);
                rs.closeRecordStore();
            } catch(Exception e) {
                e.printStackTrace();
            }
            if(recordId > -1) rmsFileReference.put(fileName, Integer.valueOf(recordId+""));
        }
        saveRecordStoreIndex();
    }

    /**
     * "…/module_12/12.data" maps to RMS_PREFIX + 12, and a path without a module number maps to
     * RMS_GLOBAL.
     */
    private String recordStoreNameFor(String fileName)
    {
        String recordStore = RMS_GLOBAL;
        int m = parseModuleIndex(fileName);
        if(m > -1) recordStore = RMS_PREFIX+m;
        return recordStore;
    }


    /**
     * For a shipped module the path from "module_i" onward becomes the resource, so
     * "…/module_2/a.png" gives "/module_2/a.png". Any other path keeps only its last segment, so
     * "x/y/c.txt" gives "/c.txt".
     */
    private static String mapToResPath(String fileName)
    {
        Log.log("mapToModuleZeroRes(" + fileName + ")");
        String newFile = "";
        boolean shippedModule = false;
        for(int i = 0;i<context.moduleCount;i++) {
            if(fileName.indexOf("module_"+i) > -1) {
                shippedModule = true;
                try {
                    newFile = "/" + fileName.substring(fileName.indexOf("module_"+i), fileName.length());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if(shippedModule == false) {
            try {
                newFile = fileName;
                while(newFile.indexOf("/") > -1) {
                    newFile = newFile.substring(newFile.indexOf("/")+1, newFile.length());
                }
                newFile = "/" + newFile;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Log.log("resFile = " + newFile);
        return newFile;
    }


    /**
     * Reads the digits after "module_" up to the next "/" or the end, stopping at the first
     * non-digit: "module_7.bin" gives 7 and "module_3/3.data" gives 3. No "module_" or no digits
     * gives -1.
     */
    private static int parseModuleIndex(String filePath)
    {
        String folder = "module_";
        int moduleIndex = -1;
        int cursor = filePath.indexOf(folder);
        if(cursor > -1) {
            int startIndex = cursor + folder.length();
            int endIndex = filePath.indexOf("/", startIndex);
            if(endIndex < startIndex) endIndex = filePath.length();
            try {
                String moduleIndexString = filePath.substring(startIndex, endIndex);
                for(int i = 0;i<moduleIndexString.length();i++) {
                    if(!Character.isDigit(moduleIndexString.charAt(i))) {
                        moduleIndexString = moduleIndexString.substring(0, i);
                        break;
                    }
                }
                moduleIndex = Integer.parseInt(moduleIndexString);
                return moduleIndex;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return moduleIndex;
    }

    /**
     * Writes the text form of recordRefs over record 1 of the global store; loadIndex creates that
     * record on first run. Errors are printed only.
     */
    private static void saveRecordStoreIndex() {
        String rmsStore = RMS_GLOBAL;
        try {
            RecordStore rs = RecordStore.openRecordStore(rmsStore, true);
            String indexFile = recordRefs.toString();
            rs.setRecord(1, indexFile.getBytes(), 0, indexFile.getBytes().length);
            rs.closeRecordStore();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
