/*
 * Central controller that ties the host midlet, its record stores, the view registry, the action
 * queue, the sound player, the network connector and the navigation thread together. The
 * constructor binds stores and timers, and attachViews must follow to install the canvas,
 * registry, queue and locale. startApp then checks the stored client version and leads to
 * startGame, which builds the navigation thread that beginMainLoop starts. Screens are shown by
 * asking the active MenuState to render and then pushing the matching registry action onto the
 * shared action queue, whose monitor several methods hold. Network replies come back through
 * onRequestData and onRequestError, keyed by code or request type. Audit records of session time
 * and route data go to two slots of the "audit_data" store entry and are later read back and sent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NavController
    implements ApplicationHost, Activatable, NavListener, Stoppable
{
	/**
	 * Takes both record stores from the host and sets up static configuration; a null app name
	 * becomes "Polaris". The stage starts at 2, which openDeferred treats as a stage where
	 * deferred tasks open at once. No views or queue exist yet, so attachViews must run before
	 * startApp or any screen method.
	 */
	public NavController(PolarisMidlet host, String appName)
	{
		midlet = host  ;
		auditLock = new Object()  ;
		new StringBuffer();
		stage = 2;
		audit = new AuditRecord();
		storeManager = host.getStoreManager();
		resourceStore = host.getResourceStoreManager();
		// This name is what the methods below pass wherever a message takes the "<app_name>"
		// placeholder.
		Tuning.appName = (appName == null) ? "Polaris" : appName;        
		StoreBinder.bind(resourceStore);
		RecordIndex.init(storeManager);
		session = null;
		requestSession = null;
		// A non-empty device name already held in Config is kept; a null or empty one is taken
		// from the host.
		if ((Config.deviceName == null) || (Config.deviceName.length() <= 0))
			Config.deviceName = host.getDeviceName();
		Config.launchCount = 0;
		Timers.init(PolarisMidlet.TIMER_PRIORITY);
		try { Thread.sleep(50); } catch (Exception exception) {}
	}
	/**
	 * Static access to the private release() teardown for classes that hold a controller.
	 */
	static void releaseFrom(NavController controller) { controller.release(); }
	/**
	 * Stores the registry and canvas that almost every later method dereferences, then creates the
	 * icon cache, action queue, navigation context and position buffer, and points resource
	 * lookups at the language code. The splash image is shown only when the loaded locale reports
	 * ready; the locale is released either way and the config is saved. exiting is reset to false
	 * here.
	 */
	public final void attachViews(GameCanvas canvas, ViewRegistry views)
	{
		registry = views  ;
		registry.attach(this);
		display = canvas  ;
		display.setFullScreen(true);
		iconCache = new PoiIconCache();
		ImageTarget.setIconCache(iconCache);
		actionQueue = new ActionQueue();
		String langCode = midlet.getLanguageCode(true);
		navigationController = new Context();
		deferredBuffer = new Buffer();
		ResourceConfig.language = langCode;
		// Resource lookups use the "/s/" base path and the midlet's sound file extension.
		ResourceConfig.setBasePath("/s/");         
		ResourceConfig.setExtension(midlet.m_soundFileExtension);  
		KeyHandler.init(this);
		AuditStore.init(storeManager);
		AuditManager.init(storeManager);
		Locale.init(resourceStore, langCode);
		Locale locale = Locale.load();        
		if (locale.isReady())
		{                               
			display.showImage(ImageLoader.load("/i/splash_screen.png", false));
		}
		locale.release();       
		Config.saveConfig();
		exiting = false;
	}
	/**
	 * Takes the current view as the active screen, then compares the stored client version with
	 * the running one. An unchanged version goes straight to startGame. A changed one opens the
	 * "timing" store and runs a LanguageSwitcher on the first language code before deciding
	 * whether to start.
	 */
	public final void startApp()
	{
		active    = (MenuState)registry.getCurrentView();
		versionUpdated = checkVersionChanged();
		// a new client version discards the stored timing data and rechecks the language
		if (versionUpdated)
			storeManager.open("timing");        
		if (versionUpdated)
		{
			LanguageSwitcher switcher = new LanguageSwitcher(1000, this);
			switcher.start();
			boolean proceed = true;
			// Switch results 0 and 1 stop start-up with message 47; any other result goes on to
			// startGame.
			int switchResult = switcher.switchLanguage(getLanguage(true));
			if (switchResult == 0 || switchResult == 1)
			{
				showMessage(null, Messages.get(47, "<app_name>", Tuning.appName), 4);
				proceed = false;
			}
			if (proceed)
				startGame();
			return;
		}
		startGame();
	}
	/**
	 * Stops with message 48 when the locale is not available. Otherwise it saves the current
	 * version, so the next startApp sees no change, and sets up sound speeds and volume from the
	 * locale and Config. It then builds the navigation thread without starting it, registers the
	 * route view, replaces the active screen with view -1 and starts the session on detail screen
	 * 211.
	 */
	public final void startGame()
	{
		Locale locale = Locale.load();
		if (!locale.isAvailable())
		{
			showMessage(null, Messages.get(48, "<app_name>", Tuning.appName), 4);
			return;
		}
		saveVersion();                        
		NavigationScreen.refreshSelection(false);
		soundPlayer = midlet.getSoundPlayer();
		if (soundPlayer != null)
		{
			Speeds speeds = locale.getSpeeds();                
			soundPlayer.setSpeeds(speeds);
			// Sound levels 1, 2 and 3 map to volumes 60, 80 and 100; any other level keeps 100, so
			// level 0 also plays at 100.
			int volume = 100;
			switch (Config.soundLevel)
			{
				case 1:
					volume = 60;
					break;
				case 2:
					volume = 80;
					break;
				case 3:
					volume = 100;
					break;
			}
			soundPlayer.setVolume(volume);
		}            
		// The thread is only created here; beginMainLoop sets its priority and starts it, so
		// startGame must have run first or loop is null there.
		loop = new NavigationThread(this, midlet);
		navigationDisplay = registry.getRouteView();
		navigationDisplay.init(loop, navigationController);
		// Ids 400 and 401 both resolve to the same route view.
		registry.register(400, navigationDisplay);
		registry.register(401, navigationDisplay);
		active = (MenuState)registry.getView(-1);
		DetailScreen screen = (DetailScreen)getView(211);
		screen.startSession();
	}
	/**
	 * Sets the navigation timeout to 300, then starts the main loop thread at its priority and
	 * turns on SMS listening and speaker audio. Calling it twice would start the same thread
	 * twice, which Thread rejects.
	 */
	public final void beginMainLoop()
	{
		NavigationScreen.refreshSelection(false);
		System.gc();
		navigationController.timeout = 300;
		loop.setPriority(PolarisMidlet.MAINLOOP_PRIORITY);        
		loop.start();
		midlet.listenForIncomingSms();
		midlet.tunnelAudioToSpeaker();
	}
	public final PoiIconCache getIconCache()
	{
		return iconCache;
	}
	/**
	 * Starts the view registered at 700; release stops the same view.
	 */
	public final void tickAgent()
	{
		AdTimer2 agent  = null;
   		agent  = (AdTimer2)registry.getView(700);
		agent .start();
	}
	/**
	 * Runs once: a later call returns as soon as exiting is set. The non-immediate path writes the
	 * elapsed seconds (key 100) and flag 0 (key 102) into the audit record, saves it to slot 1 and
	 * flushes stores for up to 10 000 ms. It then shows dialog 136 and hands a 10 000 ms timer (id
	 * -77) to a ShutdownTask. The immediate path releases resources, stops timers and destroys the
	 * midlet at once.
	 */
	public final void shutDown(boolean immediate)
	{
		if(exiting == true)
			return;
		if(immediate == false)
		{
			if(audit != null)
			{
				audit.source = "enuk";
				// Seconds since the session start; a start 125 400 ms ago gives 125.
				audit.put(100, (int)((System.currentTimeMillis() - navigationController.startTime) / 1000L));
				audit.put(102, 0);
				saveAudit(1);
			}
			// Has to happen before exiting becomes true, because adjustWait skips every flush once
			// exiting is set.
			adjustWait(10000);
		}
		exiting = true;
		if(immediate)
		{
			release();
			Timers.stopAll();
			midlet.destroyMidlet();
		} else
		{
			flushQueue(false);
			showDialog(null, Messages.get(136, "<app_name>", Tuning.appName));
			TimerHandle timerhandle = Timers.schedule(-77, this, 10000);
			(new ShutdownTask(this, timerhandle)).start();
		}
	}
	
	/**
	 * Asks the exit question as a yes/no link whose answer goes to a MenuListener.
	 */
	public final void showExitPrompt()
	{
		showLink(Messages.get(63, "<app_name>", Tuning.appName), new MenuListener(this));
	}
	/**
	 * Each teardown step sits in its own try block, so a failure in one (for example a null route
	 * or display) does not skip the rest. The main loop thread is waited for before the route,
	 * sound, network, agent and display are shut down.
	 */
	private void release()
	{
		try
		{
			if(loop != null)
			{
				loop.waitForStop();
				loop = null;
			}
		}
		catch(Exception ex) { }
		try
		{
			if(navigationController.navRoute != null)
				navigationController.navRoute.stop();
		}
		catch(Exception ex) { }

		try
		{
			if(soundPlayer != null)
				soundPlayer.close();
		}
		catch(Exception ex) { }

		try
		{
	        NetConnector.close();
			// Clearing the field makes a later getConnector create a new connector.
			connector = null;
		}
		catch(Exception ex) { }

		try
		{
			AdTimer2 agent  = null;
			agent  = (AdTimer2)getView(700);
			agent .stop();
		}
		catch(Exception ex) { }

		try
		{
			display.release();
		}
		catch(Exception ex) { }
		return;
	}

	/**
	 * Leaves queue state 3 if present, then destroys the midlet only when Timers.stopAll reports
	 * true; the result is always false.
	 */
	public final boolean handleAction(int id)
	{
		resumeFromState(false);
		if(Timers.stopAll())
			midlet.destroyMidlet();
		return false;
	}

	public final String getLanguage(boolean first)
	{
		return midlet.getLanguageCode(first);
	}

	/**
	 * Adds one hour when summer time is on, so 0 becomes 3 600 000 ms; otherwise the time is
	 * returned unchanged.
	 */
	public final long adjustTime(long time)
	{
		if(Config.summerTime)
			time += 3600000L;
		return time;
	}

	public final Image getImage(int iconId)
	{
		return active.getIcon(iconId);
	}

	public final int getQueueState()
	{
		return actionQueue.getState();
	}

	public final boolean hasOverlay(int count)
	{
		return actionQueue.find(1) != null;
	}

	public final boolean hasPendingItem(int count)
	{
		return actionQueue.at(count) != null;
	}

	/**
	 * isStateActive and isStateQueued call the same ActionQueue.contains and differ only in its
	 * second argument, false here and true in isStateQueued.
	 */
	public final boolean isStateActive(int screenId)
	{
		return actionQueue.contains(screenId, false);
	}

	public final boolean isStateQueued(int screenId)
	{
		return actionQueue.contains(screenId, true);
	}

	public final void clearQueue(boolean all)
	{
		actionQueue.clear(false);
	}

	public final Action getAction(int id, BaseScreen3 view)
	{
		return registry.findAction(id, view);
	}

	/**
	 * An id with no registered action is dropped silently. The push holds the queue's monitor, the
	 * same one showMessageList, resumeFromState and popQueue hold.
	 */
	public final void enqueueAction(int id)
	{
		Action menuaction  = null;
		if((menuaction  = registry.findAction(id, null)) != null)
		{
			synchronized(actionQueue)
			{
				actionQueue.push(menuaction);
			}
		} 
	}

	/**
	 * Same lookup as enqueueAction, but the action goes to the front of the queue.
	 */
	public final void queueActionFirst(int id) 
	{
		Action menuaction  = null; 
		if((menuaction  = registry.findAction(id, null)) != null)
		{
			synchronized(actionQueue)
			{
				actionQueue.pushFirst(menuaction);
			}
		} 
	}

	/**
	 * Pushes without taking the queue's monitor, unlike enqueueAction.
	 */
	public final void enqueue(Action menuaction) 
	{
		actionQueue.push(menuaction);
	}

	public final void enqueueWithView(int id, BaseScreen3 view)
	{
		Action menuaction  = null;
		if((menuaction  = registry.findAction(id, view)) != null)
			actionQueue.push(menuaction);
	}

	/**
	 * Single-line message with the default 7000 ms timeout.
	 */
	public final void showMessage(String title, String text, int kind)
	{
		showMessageTimed(title, text, kind, 7000);
	}

	public final void showMessageTimed(String title, String text, int kind, int timeout)
	{
		String lines[] = new String[1];
		lines[0] = text;
		showMessageList(title, lines, kind, timeout);
	}


	public final void showMessageList(String title, String lines[], int kind)
	{
		showMessageList(title, lines, kind, 7000);
	}

	/**
	 * Does nothing while the queue state is 2. Otherwise it plays sound 14, renders the lines and
	 * makes action 2 current. When the queue holds no actions, kind and timeout are both replaced
	 * by -1, so showMessage(null, text, 4) on an empty queue reaches the screen as kind -1 and
	 * timeout -1.
	 */
	private void showMessageList(String title, String lines[], int kind, int timeout)
	{
		synchronized(actionQueue)
		{
			if(actionQueue.getState() != 2)
			{
				playSoundId(14);
				if(actionQueue.count() <= 0)
				{
					kind = -1;
					timeout = -1;
				}
				active.showMessageList(title, lines, kind, timeout);

				Action menuaction  = null;
				menuaction  = registry.findAction(2, null);
				actionQueue.setCurrent(menuaction);
			}
		}
		return;
	}

	/**
	 * Renders the dialog with timeout -1 and pushes action 3; handleStatusText later pops it when
	 * the screen accepts a status text while the queue state is 3.
	 */
	public final void showDialog(Activatable owner, String text)
	{
		active.showDialog(owner, text, -1);

		Action menuaction  = null;
		menuaction  = registry.findAction(3, null);
		actionQueue.push(menuaction);
	}

	/**
	 * The text goes to the active screen as status 3; when the screen takes it and the queue state
	 * is 3, the queue is popped.
	 */
	public final void handleStatusText(int state, String text)
	{
		if(active.handleStatus(3, text))
			popIfCurrent(3);
	}

	/**
	 * Acts only when the queue state is 3: with true it calls at(1), otherwise find(1). Returns
	 * whether the state was 3, so a false result means nothing changed.
	 */
	public final boolean resumeFromState(boolean in_boolean)
	{
		boolean flag = false;
		synchronized(actionQueue)
		{
			if(actionQueue.getState() == 3)
			{
				flag = true;
				if(in_boolean) 
					actionQueue.at(1);
				else 
					actionQueue.find(1);
			}
		}
		return flag;
	}

	/**
	 * Clears the current action and returns what setCurrent reports; with clear the whole queue is
	 * cleared too.
	 */
	public final boolean flushQueue(boolean clear)
	{
		boolean flag = actionQueue.setCurrent(null);
		if(clear)
			actionQueue.clear(false);
		return flag;
	}

	public final String getAppProperty(String key)
	{
		return midlet.getAppProperty(key);
	}

	public final RecordStore getStoreManager()
	{
		return storeManager;
	}

	public final RecordStore getResourceStore()
	{
		return resourceStore;
	}

	public final boolean isSoundPlaying()
	{
		boolean flag = false;
		if(soundPlayer != null)
			flag = soundPlayer.isPlaying();
		return flag;
	}

	/**
	 * Maps the id through ResourceConfig first. A negative mapping, a missing player or paused
	 * sound skips playback and still returns true, so a true result does not prove a sound played.
	 */
	public final boolean playSoundId(int soundId)
	{
		boolean flag = true;
		int ai[] = new int[1];
		ai[0] = ResourceConfig.mapSound(soundId);
		if(soundPlayer != null && ai[0] >= 0 && soundActive == true)
			flag = soundPlayer.play(ai, 1);
		return flag;
	}

	/**
	 * Same gating as playSoundId, but the ids are played as given, without mapping.
	 */
	public final boolean playSoundArray(int soundIds[], int count, int duration)
	{
		boolean flag = true;
		if(soundPlayer != null && soundActive == true)
			flag = soundPlayer.play(soundIds, count);
		return flag;
	}

	/**
	 * Acts only on a change: Config.muted is stored and the player is enabled exactly when not
	 * muted.
	 */
	public final void setMuted(boolean muted)
	{
		if(muted != Config.muted)
		{
			Config.muted = muted;
			if(soundPlayer != null)
				soundPlayer.setEnabled(!muted);
		}
	}

	/**
	 * Mode 0 turns sound on and sets display mode 0, mode 1 turns sound off and sets display mode
	 * 1; other modes change nothing. The display is set only once startGame has created it.
	 */
	public final void setPauseMode(int mode)
	{
		switch(mode)
		{
			case 0: // '\0'
				soundActive = true;
				if(navigationDisplay != null)
					navigationDisplay.setDisplayMode(0);
				break;

			case 1: // '\001'
				soundActive = false;
				if(navigationDisplay != null)
					navigationDisplay.setDisplayMode(1);
				break;
		}
	}

	/**
	 * The screen's action is pushed only when the queue's contains(screenId, true) check fails,
	 * all under the queue's monitor so the check and push cannot be split by another thread.
	 */
	protected final void showScreenIfAbsent(int screenId)
	{
        synchronized(actionQueue)
        {
            if(!actionQueue.contains(screenId, true))
            {
            	actionQueue.contains(100, false);
                Action menuaction  = getAction(screenId, null);
                actionQueue.push(menuaction);
            }
        }
	}

	public final void popQueue()
	{
		synchronized(actionQueue)
		{
			actionQueue.popCurrent();
		}
	}
	/**
	 * Closes the shown screen; a message shown over it stays.
	 */
	public final void closeWithResult(int result)
	{
		actionQueue.closeScreen();
	}
	/**
	 * Pops only when the queue state equals the given id; handleStatusText passes 3.
	 */
	public final void popIfCurrent(int screenId)
	{
		if(actionQueue.getState() == screenId)
			popQueue();
	}
	public final void resetQueue()
	{
		synchronized(actionQueue)
		{
			actionQueue.resetAll();
		}
	}

	public final String buildText(DataSource place, boolean withAddress, int maxLength, int style)
	{
		return MenuState.buildText(this, place, withAddress, maxLength, style);
	}

	/**
	 * Example: applyTarget calls switchScreen(true, false), which resets the queue, puts action
	 * 100 at the front and action 300 at the back.
	 */
	public final void switchScreen(boolean withModeChoice, boolean atFront)
	{
		actionQueue.reset();
		Action menuaction  = registry.findAction(100, null);
		// If withModeChoice, action 100 goes to the front and 300 to the back. Otherwise atFront
		// chooses front or back for 100 alone.
		if(withModeChoice)
		{
			actionQueue.pushFirst(menuaction);
			actionQueue.push(getAction(300, null));
		}
		else
	if(atFront)
			actionQueue.pushFirst(menuaction);             
		else
			actionQueue.push(menuaction); 
	}

	public final void showPage(int page, int start)
	{
		active.showPage(page, 0);
		Action menuaction  = registry.findAction(6, null);
		actionQueue.push(menuaction);
	}

	/**
	 * Uses the default labels 348 and 349, offers the second option and beeps; like every link
	 * form, it pushes action 4 after rendering.
	 */
	public final void showLink(String text, NavListener listener)
	{
		showLinkWith(text, listener, true, (short)348, (short)349, true);
	}

	public final void showLinkOptions(String text, NavListener listener, boolean withNo, short yesId, short noId)
	{
		showLinkWith(text, listener, withNo, yesId, noId, true);
	}

	public final void showLinkWith(String text, NavListener listener, boolean withNo, short yesId, short noId, boolean beep)
	{
		active.showLink(listener, text, withNo, yesId, noId, beep, null);

		Action menuaction  = null;
		menuaction  = registry.findAction(4, null);
		actionQueue.push(menuaction);
	}

	/**
	 * Renders with no second option, the 348 and 349 labels, no beep and the given icon, then
	 * pushes action 4.
	 */
	public final void showLinkWithIcon(String text, NavListener listener, boolean withNo, short yesId, short noId, FontSet icon)
	{
		active.showLink(listener, text, false, (short)348, (short)349, false, icon);

		Action menuaction  = null;
		menuaction  = registry.findAction(4, null);
		actionQueue.push(menuaction);
	}

	public final BaseScreen3 getView(int id)
	{
		return registry.getView(id);
	}

	public final void showText(String text)
	{
		active.showText(text);
	}

	/**
	 * Stores the mode first. With forceSwitch it only asks the reconnect question (labels 421 and
	 * 380). Otherwise action 300 goes to the front and the mode switcher at view 300 is asked to
	 * switch. On success the target is checked, then the route is requested through the route view
	 * for mode 2 or through view 500 for other modes, if that view is registered.
	 */
	public final void setScreenMode(int mode, boolean force, boolean forceSwitch)
	{
		screenMode    = mode;
		if(forceSwitch)
		{
			showLinkOptions(Messages.get(105), new ReconnectListener(this), true,
							(short)421, (short)380);
		}
		else
		{
			actionQueue.contains(100, false);
			actionQueue.pushFirst(getAction(300, null));

			ModeSwitcher modeselector  = (ModeSwitcher)getView(300);
			if(!modeselector .switchMode(screenMode , force))
			{
				// When the switch fails, mode 3 falls back to 1 and other modes stay as stored.
				if(screenMode    == 3)
					screenMode     = 1;
				return;
			}
			DataSource from = navigationController.fromLocation;
			DataSource to = navigationController.toLocation;
			String s = null;
			// A target of type -1 gets message 78 and a target equal to the start gets message 79;
			// either one stops the route request.
			if(to.type == -1)
				s = Messages.get(78);
			else
				if(from.isSameAs(to))
					s = Messages.get(79);
			if(s != null)
			{
				showMessage(null, s, 4);
			}
			else
			{
				Locale locale = Locale.load();
				locale.refresh();
				if(screenMode    != 2)
				{
					GameController mapnavigator  = (GameController)registry.getView(500);
					if(mapnavigator  != null)
						mapnavigator .setRoute(screenMode    , from, to);
				} else
				{
					navigationDisplay.connect(from, to, force);
				}
			}
		}
	}

	public final void showTask(DeferredTask task)
	{
		NavigationScreen screen = (NavigationScreen)getView(601);
		screen.pushPage(task);
	}

	/**
	 * Shows the task and place in route view 610 and returns that view.
	 */
	public final BaseScreen3 createView(DataSource place, DeferredTask task)
	{
		RouteView routeView  = null;
    	routeView  = (RouteView)registry.getView(610);
		routeView .show(task, place);
		return routeView ;
	}

	/**
	 * Chosen by stage: at 2 or 3 the viewer at 1000 opens the task now and is returned. At 4
	 * dialog 151, owned by this controller, is shown and the task waits in pendingRequest until
	 * onStageChange. Any other stage shows message 54. Both of the latter return null.
	 */
	public final BaseScreen3 openDeferred(DeferredTask task)
	{
		DeferredViewer viewer  = null;
		if((stage == 2) || (stage == 3))
		{
			viewer  = (DeferredViewer)registry.getView(1000);
			viewer .show(task);
		} else
		if(stage == 4)
		{
			showDialog(this, Messages.get(151));
			pendingRequest  = task;
		} else
		{
			showMessage("", Messages.get(54, "<app_name>", Tuning.appName), 0);
		}
		return viewer ;
	}

	public final void showPanel(DeferredTask task)
	{
		LocationController locationController = null;
    	locationController    = (LocationController)registry.getView(650);
		locationController .attach(task);
	}

	public final void showSettingsPanel(DeferredTask task)
	{
		RecordIndex recordIndex  = null;       
		recordIndex  = (RecordIndex)registry.getView(702);
		recordIndex .show(task);
	}

	public final void showDetail(DataSource place, DeferredTask task)
	{
		DisplayView displayView = null;
    	displayView    = (DisplayView)registry.getView(102);
		displayView   .show(place, null, null, null, null, task);
	}
	
		public final void showDetailFull(DataSource place, String dataName, 
		Image image, String dataDetail, String addressDetail, DeferredTask task)
		{
		DisplayView displayView  = null;
    	displayView    = (DisplayView)registry.getView(102);
		displayView .show(place,dataName, image, dataDetail, addressDetail, task);
	}

	public final void showRecord(DataSource place)
	{
		ReportView reportView  = null;       
		reportView  = (ReportView)registry.getView(499);
		reportView .show(place);
	}

	/**
	 * Created on first use. A server URL that is null or shorter than 3 characters is replaced by
	 * the "Param-Server" application property and marked as set, so an empty URL "" falls back to
	 * the property.
	 */
	public final NetConnector getConnector()
	{
		if(connector == null)
		{
			String s = Config.serverUrl;
			if(s == null || s.length() < 3)
			{
				Config.serverUrl = s = midlet.getAppProperty("Param-Server");
				Config.serverUrlSet = true;
			}
	        connector = NetConnector.create(midlet, s, 1, PolarisMidlet.NET_PRIORITY);
		}
		return connector;
	}
	
	/**
	 * Replaces the connector with a new one for the current Config.serverUrl, without the property
	 * fallback that getConnector applies.
	 */
	public final void reconnect()
	{   
		final String url = Config.serverUrl;
      	connector = NetConnector.create(midlet, url, 1, PolarisMidlet.NET_PRIORITY);
	}

	/**
	 * Runs the pending store flushes within the given time budget and returns the time spent.
	 */
	public final int adjustWait(int in_timeout)
	{
		// Once exiting is set nothing is flushed and the whole budget is returned unchanged.
		long elapsed = in_timeout;
		if(!exiting)
		{
			long now = System.currentTimeMillis();
			long start = now;
			// Each flush runs only while budget remains, and only flushes that return true have
			// their time deducted. Example: budget 10 000 with Config.flush taking 300 ms leaves 9
			// 700 for AuditManager. The result is measured up to the last flush that returned
			// true.
			if(in_timeout > 0 && Config.flush())
			{
				long current = System.currentTimeMillis();
				in_timeout = (int)(in_timeout - (current - now));
				now = current;
			}
			if(in_timeout > 0 && AuditManager.flush())
			{
				long current = System.currentTimeMillis();
				in_timeout = (int)(in_timeout - (current - now));
				now = current;
			}
			if(in_timeout > 0 && AuditStore.flush())
			{
				long current = System.currentTimeMillis();
				in_timeout = (int)(in_timeout - (current - now));
				now = current;
			}
			if(in_timeout > 0 && RecordIndex.flush())
			{
				now = System.currentTimeMillis();
			}
			elapsed = now - start;
		}
		return (int)elapsed;
	}

	/**
	 * True when the midlet is paused globally, or when the midlet asks for a pause check and the
	 * action queue is not idle.
	 */
	public final boolean isPaused()
	{
		boolean flag = false;
		if(PolarisMidlet.s_paused)
			flag = true;
		else if(midlet.m_needPauseCheck && !actionQueue.isIdle())
			flag = true;
		return flag;
	}

	/**
	 * Stores the silent and retry flags and the queue to notify, then sends a new request session.
	 * A code 29 reply marks that queue ready, and type 19 errors mark it not ready (see the two
	 * handlers below).
	 */
	public final void connect(RequestQueue requester, boolean allowRetry, int priority, boolean silent)
	{
		flOptionsErr = silent;
		errorRetry = allowRetry;
		session    = requester;
		requestSession = new RequestSession();
		getConnector().send(requestSession, this, priority);
	}

	/**
	 * Reads four big-endian ints (cycle, step count, mode, expiry) under the sync data's lock,
	 * then turns the expiry from seconds into an absolute time. Zero or less gives one minute from
	 * now, and 30 gives now plus 30 000 ms. A buffer shorter than 16 bytes throws after the fields
	 * read so far have been replaced.
	 */
	public final synchronized void readSyncData(byte buffer[]) throws IOException
	{
		DataInputStream in_datainputstream = new DataInputStream(new ByteArrayInputStream(buffer));
		synchronized(navigationController.syncData)
		{
			navigationController.syncData.cycle = in_datainputstream.readInt();
			navigationController.syncData.stepCount = in_datainputstream.readInt();
			navigationController.syncData.mode = in_datainputstream.readInt();
			navigationController.syncData.expiry = in_datainputstream.readInt();
		}
		if(navigationController.syncData.expiry <= 0L)
			navigationController.syncData.expiry = System.currentTimeMillis() + 60000L;
		else
			navigationController.syncData.expiry = System.currentTimeMillis() + (long)navigationController.syncData.expiry * 1000L;
	}

	/**
	 * Sets the destination, then queues action 100 first and 300 last through switchScreen.
	 */
	public final void applyTarget(DataSource place)
	{
		navigationController.toLocation = place;      
		switchScreen(true, false);
	}

	/**
	 * Records the place in the audit store, then queues it with panel 650. Label and text come
	 * from an ImageTarget for type 13 and a DataSet for type 15; any other type gets empty
	 * strings.
	 */
	public final void openItem(DataSource place, int returnId)
	{
		AuditStore.record(place);
		LocationController panel = (LocationController)registry.getView(650);
		String label;
		String text;
		if(place.type == 13)
		{
			ImageTarget target = (ImageTarget)place;
			label = target.label;
			text = target.text;
		}
		else if(place.type == 15)
		{
			DataSet dataset = (DataSet)place;
			label = dataset.label;
			text = dataset.text;
		}
		else
		{
			label = new String("");
			text = new String("");
		}
		panel.queueRequest(place, returnId, label, new String(""), text);
	}
    
    public final boolean sendRequest(String ident,String password, DataSource place)
    {
		((AdTimer2)registry.getView(700)).request(ident, password, place);
		return true;
   }
	
	/**
	 * Each of the three navigate methods fills the buffer in its own way (start location,
	 * pushBuffer, popBuffer), then applyNavState copies the result into the current position.
	 */
	public final boolean navigateBack(boolean showError)
	{
		deferredBuffer .store(navigationController.startLocation);
		return applyNavState(showError);
	}

	public final boolean navigateForward(boolean showError)
	{
		navigationController.pushBuffer(deferredBuffer );
		return applyNavState(showError);
	}

	public final boolean navigateRefresh(boolean showError)
	{
		navigationController.popBuffer(deferredBuffer );
		return applyNavState(showError);
	}

	/**
	 * Copies latitude and longitude only when the buffer's kind is 1 and returns true; any other
	 * kind leaves the position unchanged and returns false, showing the load error if asked.
	 */
	private boolean applyNavState(boolean showError)
	{
		boolean flag = false;
		if(deferredBuffer .kind == 1)
		{
			navigationController.current.lat = deferredBuffer .lat;
			navigationController.current.lon = deferredBuffer .lon;
			flag = true;
		} else
		if(showError)
			showLoadError();
		return flag;
	}

	/**
	 * Message 75 is shown when connect errors are not allowed and a route exists with status 1;
	 * every other case shows message 74.
	 */
	public final void showLoadError()
	{
		if(!Config.allowConnectErrors && navigationController.navRoute != null && navigationController.navRoute.getStatus() == 1)
			showMessage(null, Messages.get(75), 4);
		else
			showMessage(null, Messages.get(74), 4);
	}

	public final void openGps()
	{
		try
		{
			midlet.goConnectToGps();
		}
		catch(Exception ex) {}
	}

	/**
	 * The start becomes the same object as the current position, not a copy, and the destination
	 * becomes a new empty item.
	 */
	public final void reset()
	{
		navigationController.fromLocation = navigationController.current;
		navigationController.toLocation = new LocationItem();
	}

	/**
	 * Removes and translates the oldest error code. Codes 0 to 3 fill message 123 with avoid texts
	 * 286, 285, 287 and 288. Codes 4 to 6 give message 124 once. Any other code is consumed with a
	 * null result, and an empty or null list also gives null.
	 */
	public final String popErrorMessage()
	{
		String s = null;
		if(navigationController.errors != null && navigationController.errors.size() > 0)
		{
			byte code = ((Byte)navigationController.errors.elementAt(0)).byteValue();
			navigationController.errors.removeElementAt(0);
			switch(code)
			{
			case 0: // '\0'
				s = Messages.get(123, "<avoid>", Messages.get(286));
				break;

			case 1: // '\001'
				s = Messages.get(123, "<avoid>", Messages.get(285));
				break;

			case 2: // '\002'
				s = Messages.get(123, "<avoid>", Messages.get(287));
				break;

			case 3: // '\003'
				s = Messages.get(123, "<avoid>", Messages.get(288));
				break;

			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
				s = Messages.get(124);
				// one message covers all of these errors, so drop the remaining ones
				for(int i = navigationController.errors.size() - 1; i >= 0; i--)
				{
					Byte errorItem = (Byte)navigationController.errors.elementAt(i);
					byte error = errorItem.byteValue();
					if(error == 4 || error == 5 || error == 6)
						navigationController.errors.removeElementAt(i);
				}
				break;
			}
		}
		return s;
	}

	/**
	 * When a task waits from openDeferred, the dialog is closed first if this controller owns the
	 * active screen. Stages 2 and 3 then open the task and clear it; any other stage shows message
	 * 54 and keeps it waiting.
	 */
	public final void onStageChange(int newStage)
	{
		stage = newStage;
		if(pendingRequest  != null)
		{
			if(active.getOwner() == this)
				resumeFromState(false);
			if(newStage == 3 || newStage == 2)
			{
				DeferredViewer viewer  = (DeferredViewer)registry.getView(1000);
				viewer .show(pendingRequest );
				pendingRequest  = null;
			} else
			{
				showMessage("", Messages.get(54, "<app_name>", Tuning.appName), 0);
			}
		}
	}

	/**
	 * Bits 1, 2, 4 and 8 of featureFlags add item types 0 to 3 with limit 99, disabled. When
	 * cheats are enabled, types 4 to 6 are added as well: enabled with limit 99 if bit 0x10 is
	 * set, otherwise disabled with limit 1. Example: flags 0x05 without cheats gives types 0 and
	 * 2.
	 */
	public final Vector buildFlagItems()
	{
		Vector vector = new Vector();
		if((Config.featureFlags & 1) > 0)
			addPrivacyItem(vector, (byte)0, (short)99, false);
		if((Config.featureFlags & 2) > 0)
			addPrivacyItem(vector, (byte)1, (short)99, false);
		if((Config.featureFlags & 4) > 0)
			addPrivacyItem(vector, (byte)2, (short)99, false);
		if((Config.featureFlags & 8) > 0)
			addPrivacyItem(vector, (byte)3, (short)99, false);
		if(FeatureFlags.enableCheats)
			if((Config.featureFlags & 0x10) > 0)
			{
				addPrivacyItem(vector, (byte)4, (short)99, true);
				addPrivacyItem(vector, (byte)5, (short)99, true);
				addPrivacyItem(vector, (byte)6, (short)99, true);
			} else
			{
				addPrivacyItem(vector, (byte)4, (short)1, false);
				addPrivacyItem(vector, (byte)5, (short)1, false);
				addPrivacyItem(vector, (byte)6, (short)1, false);
			}
		return vector;
	}

	/**
	 * Always gives three items, ids 1 to 3, reading "True" or "False" from bits 1, 2 and 4 of
	 * optionFlags; flags 2 gives False, True, False.
	 */
	public final Vector buildBoolItems()
	{
		Vector vector = new Vector();
		if((Config.optionFlags & 1) > 0)
			addOptionItem(vector, (short)1, "True");
		else
			addOptionItem(vector, (short)1, "False");
		if((Config.optionFlags & 2) > 0)
			addOptionItem(vector, (short)2, "True");
		else
			addOptionItem(vector, (short)2, "False");
		if((Config.optionFlags & 4) > 0)
			addOptionItem(vector, (short)3, "True");
		else
			addOptionItem(vector, (short)3, "False");
		return vector;
	}

	private static void addPrivacyItem(Vector vector, byte type, short limit, boolean enabled)
	{
		MenuItem2 menuitem  = new MenuItem2();
		menuitem .type = type;
		menuitem .limit = limit;
		menuitem .enabled = enabled;
		vector.addElement(menuitem );
	}

	private static void addOptionItem(Vector vector, short id, String text)
	{
		OptionItem e = new OptionItem();
		e.id = id;
		e.text = text;
		vector.addElement(e);
	}

	/**
	 * Mode 2 first saves route audit data (slot 2) and resets the route view; other modes reset
	 * view 500 when the registry has it. The saved action then runs at most once and is cleared
	 * either way.
	 */
	public final void runPendingAction()
	{
		if(screenMode == 2)
		{
			flushAudit(2);
			navigationDisplay.reset(true);
		} else
		{
			GameController mapnavigator  = (GameController)registry.findView(500);
			if(mapnavigator  != null)
				mapnavigator .reset(true);
		}
		
		if(savedAction != null)
			savedAction.run();
		savedAction = null;
	}

	/**
	 * Closes the question via at(1) and drops the saved action without running it.
	 */
	public final void cancelPending()
	{
		actionQueue.at(1);
		savedAction = null;
	}

	public final RouteController getNavigator()
	{
		return navigationDisplay;
	}

	/**
	 * The name is lower-cased before lookup, findNamed always gets false as its last argument, and
	 * a null name throws NullPointerException.
	 */
	public final Action createActionNamed(String name, BaseScreen3 view, boolean create) 
	{
		return registry.findNamed(name.toLowerCase(), view, false);
	}

	public final boolean hasView(String name)
	{
		return registry.hasView(name);
	}

	public final boolean registerAction(String name, Action action)
	{
		return registry.register(name, action);
	}

	/**
	 * In modes 0 and 1 the action runs now when canGoBack is 0. In mode 2 it runs now in state 0,
	 * and in state 5 after resetting the route view. Any other case saves it and asks question 61
	 * with this controller as listener. Modes other than 0, 1 and 2 do nothing.
	 */
	public final void executeAfter(int timeout)
	{
		PendingAction pendingaction  = new PendingAction(this, timeout);
		switch(screenMode)
		{
		case 0: // '\0'
		case 1: // '\001'
			if(navigationController.canGoBack  == 0)
			{
				pendingaction .run();
			} else
			{
				savedAction = pendingaction ;
				showLink(Messages.get(61), this);
			}
			break;

		case 2: // '\002'
			if(navigationController.state == 0)
			{
				pendingaction .run();
			} else
			if(navigationController.state == 5)
			{
				navigationDisplay.reset(true);
				pendingaction .run();
			} else
			{
				savedAction = pendingaction ;
				showLink(Messages.get(61), this);
			}
			break;
		}
	}

	/**
	 * Writes record 1 as an int marker 0 and record 2 as the UTF version string. A new empty entry
	 * gets both appended, and an existing one has them overwritten in place. Any error is
	 * swallowed, so the version stays unsaved and the next start counts as a version change.
	 */
	public final void saveVersion()
	{                
		try
		{
			RecordEntry recordentry = storeManager.openEntry("version", true);
			if(recordentry != null)
			{
				boolean empty = recordentry.size() == 0;
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeInt(0);
				byte data[] = bytearrayoutputstream.toByteArray();
				if(empty) 
					recordentry.write(data, 0, data.length);
				else 
					recordentry.write(1, data, 0, data.length);
				dataoutputstream.close();
				bytearrayoutputstream = new ByteArrayOutputStream();
				dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeUTF(Config.versionString);
				data = bytearrayoutputstream.toByteArray();
				if(empty) 
					recordentry.write(data, 0, data.length);
				else 
					recordentry.write(2, data, 0, data.length);
				dataoutputstream.close();
				recordentry.close();
			}
		}
		catch(Exception exception) { }
	}

	/**
	 * False only when record 1 holds marker 0 and record 2 equals the running version string. A
	 * missing entry, another marker or any read error counts as changed, so a first run reports
	 * true.
	 */
	private boolean checkVersionChanged()
	{
		boolean changed = true;
		String version = Config.versionString;
		RecordEntry recordentry = null;
		try
		{
			recordentry = storeManager.openEntry("version", false);
			if(recordentry != null)
			{
				byte data[] = recordentry.read(1);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				int marker = datainputstream.readInt();
				datainputstream.close();
				if(marker == 0)
				{
					data = recordentry.read(2);
					bytearrayinputstream = new ByteArrayInputStream(data);
					datainputstream = new DataInputStream(bytearrayinputstream);
					String savedVersion = datainputstream.readUTF();
					datainputstream.close();
					if(version.equals(savedVersion))
						changed = false;
				}
				recordentry.close();
			}
		}
		catch(Exception exception)
		{
			if(recordentry != null)
				recordentry.close();
		}
		return changed;
	}

	/**
	 * Needs the thread created in startGame and not yet cleared by release.
	 */
	public final int getSpeedEstimate()
	{
		return loop.speedEstimate;
	}

	public final void resetLoopDelay()
	{
		loop.timeoutCounter = Tuning.defaultTimeout;
	}

	/**
	 * Keeps the listener and request, then sends it at priority 50. The answer arrives through
	 * onRequestData code 14 or onRequestError type 10, and each of these clears the listener after
	 * one callback.
	 */
	public final void requestLocation(int lat, int lon, ResultListener listener)
	{
		gpsListener = listener;
		queuedInfo = new LocationRequest();
		queuedInfo.lat = lat;
		queuedInfo.lon = lon;
		getConnector().send(queuedInfo, this, 50);
	}

	/**
	 * Asks the server for the place at the GPS position; the saved places take it as a new entry.
	 */
	public final void requestLocation(final LocationController panel)
	{
		requestLocation(navigationController.tracker.x, navigationController.tracker.y, new ResultListener() {
			public void onResult(DataSource place)
			{
				panel.handleItemChange(place);
			}

			public void onMessage(String message)
			{
				panel.onMessage(message);
			}
		});
	}

	/**
	 * Cancels only while a request is held; onRequestDone clears it once type 10 finishes.
	 */
	public final void cancelLocation()
	{
		if(queuedInfo != null)
			getConnector().cancel(queuedInfo);
	}

	/**
	 * Closes queue state 3 via at(1) and drops any task waiting for the stage.
	 */
	public final void onShown(boolean cancelled)
	{
		resumeFromState(true);
		pendingRequest  = null;
	}

	public final void onRequestDone(PersistentRecord request)
	{
 		if(request.getTypeId() == 10)
			queuedInfo = null;
	}

	public final void onIdle()
	{
	}

	/**
	 * Type 36 is ignored. Type 19 without retry silently marks the session not ready. Otherwise
	 * KeyHandler may handle the error. If it does not, type 19 shows the error unless the silent
	 * flag is set (it is reset afterwards) and marks the session not ready. Type 10 with codes
	 * -10, -11 or -12 gives the listener a bare type-11 place at the requested coordinates, and
	 * any other code a message.
	 */
	public final void onRequestError(PersistentRecord rqst, byte code, String message)
	{
		if(rqst.getTypeId() == 36)
			return;
		if(rqst.getTypeId() == 19 && !errorRetry)
		{
			requestSession = null;
			session.setReady(false);
			return;
		}
		if(!KeyHandler.handleAction(code, rqst, this))
		{
			if(rqst.getTypeId() == 19)
			{
				resumeFromState(false);
				if(!flOptionsErr)
					showMessage(null, KeyHandler.keyLabel(code, message), 4);
				flOptionsErr = false;
				requestSession = null;
				session.setReady(false);
			} else
			if(rqst.getTypeId() == 10)
			{
				String label;
				if(code == -10 || code == -12 || code == -11)
				{
					DataSource place = new LocationItem((byte)11);
					place.lat = queuedInfo.lat;
					place.lon = queuedInfo.lon;
					if(gpsListener != null)
						gpsListener.onResult(place);
				} else
				{
					label = KeyHandler.keyLabel(code, message);
					if(gpsListener != null)
						gpsListener.onMessage(label);
				}
				gpsListener = null;
			}
		}
	}

	/**
	 * Code 36 is ignored; codes 8 and 11 go to detail screen 211; 29 carries sync data; 14 carries
	 * a place for the pending location request. Other codes change nothing.
	 */
	public final void onRequestData(PersistentRecord request, byte code, byte data[])
	{
		if(code == 36)
			return;
		// Service screens sent with the session are view 211's.
		if(code == 8 || code == 11)
		{
			((DetailScreen)getView(211)).onRequestData(request, code, data);
			return;
		}
		if(code == 29)
		{
			try
			{
				readSyncData(data);
				requestSession = null;
				session.setReady(true);
			}
			catch(Exception exception)
			{
				// If the sync payload cannot be read, the session is marked not ready.
				requestSession = null;
				session.setReady(false);
				// Reached only when readSyncData fails, after the session is already marked not
				// ready.
				isStateQueued(100);
			}
			return;
		}
		if(code == 14)
		{
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
			DataSource place;
			try
			{
				byte kind;
	            // The first byte picks the class: 13 is an ImageTarget, 15 a DataSet, and anything
	            // else a LocationItem of that kind. A read failure yields a plain LocationItem.
	            // The coordinates are always overwritten with the requested ones.
	            if((kind = datainputstream.readByte()) == 13)
    	            place = new ImageTarget();
        	    else if(kind == 15)
            	    place = new DataSet();
    	        else
                	place = new LocationItem(kind);
				place.read(datainputstream, false, 1);
			}
			catch(IOException ioexception)
			{
				place = new LocationItem();
			}
			place.lat = queuedInfo.lat;
			place.lon = queuedInfo.lon;
			if(gpsListener != null)
				gpsListener.onResult(place);
			gpsListener = null;
		}
	}

	/**
	 * Cancels an outstanding session request, if any, and forgets it.
	 */
	public final void cancelSession()
	{
		if(requestSession != null)
			getConnector().cancel(requestSession);
		requestSession = null;
	}

	/**
	 * Creates the entry if needed. A new, empty entry first gets two empty records so that slots 1
	 * and 2 exist for indexed writes. Any error closes the entry and drops this save.
	 */
	private void saveAudit(int slots)
    {
        synchronized(auditLock)
        {
            RecordEntry recordentry = null;
            if(audit == null)
                return;
            try
            {
                recordentry = storeManager.openEntry("audit_data", true);
                if(recordentry != null)
                {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                    if(recordentry.size() == 0)
                    {
                        for(int i = 1; i < 3; i++)
                            recordentry.write(null, 0, 0);
                    }
                    // slots is a bit mask: bit 1 selects slot 1 and bit 2 selects slot
                    // 2, so 3 writes both. audit.slot is set before each write.
                    for(int j = 1; j < 3; j++)
                        if((j & slots) != 0)
                        {
                            bytearrayoutputstream.reset();
                            audit.slot = j;
                            audit.writeTo(dataoutputstream);
                            byte data[] = bytearrayoutputstream.toByteArray();
                            recordentry.write(j, data, 0, data.length);
                        }

                    recordentry.close();
                }
            }
            catch(Exception exception)
            {
                if(recordentry != null)
                    recordentry.close();
            }
            return;
        }
    }
    
    /**
     * Slot 1 reads record 1 and any other value reads record 2. A non-empty record is decoded,
     * emptied in the store and then sent at priority 10, so a record is sent at most once. On an
     * error the entry is closed and the "audit_data" store is opened again.
     */
    public final void loadAudit(int slot)
    {
        auditCopy = new AuditRecord();
        RecordEntry recordentry = null;
        synchronized(auditLock)
        {
            try
            {
                recordentry = storeManager.openEntry("audit_data", false);
                if(recordentry != null && recordentry.size() > 0)
                {
                    if(slot == 1)
                        slot = 1;
                    else
                        slot = 2;
                    byte data[] = recordentry.read(slot);
                    if(data != null && data.length > 0)
                    {
                        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
                        auditCopy.readFrom(datainputstream);
                        recordentry.write(slot, null, 0, 0);
                        getConnector().send(auditCopy, this, 10);
                    }
                }
            }
            catch(Exception exception)
            {
                if(recordentry != null)
                {
                    recordentry.close();
                    try
                    {
                        storeManager.open("audit_data");
                    }
                    catch(Exception exception1) { }
                }
            }
            finally
            {
                if(recordentry != null)
                    recordentry.close();
            }
        }
    }

	/**
	 * Fills the same fields as shutDown but with flag 1 under key 102; returns false when there is
	 * no audit record.
	 */
	private boolean recordAuditTime()
	{
		if(audit != null)
		{
			audit.source = "enuk";
			audit.put(100, (int)((System.currentTimeMillis() - navigationController.startTime) / 1000L));
			audit.put(102, 1);
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Stores label and detail with the elapsed time and saves slot 1.
	 */
	public final void recordAuditEntry(String label, String detail)
	{
		if(audit != null)
		{
			audit.label = label;
			audit.detail = detail;
			recordAuditTime();
			saveAudit(1);
		}
	}

	public final void flushAudit(int slots)
	{
        boolean timingFilled = false;
        boolean routeFilled = false;
        // Bit 1 stores the session timing, and bit 2 stores route data once state has reached
        // 3.
        if((slots & 1) != 0)
            timingFilled = recordAuditTime();
        if((slots & 2) != 0 && audit != null && navigationController.state >= 3)
        {
            // Fields 1, 2 and 4 hold the connect flag, the poll task code and the seconds since
            // the route started.
            audit.set(1, NetConnector.connectFlag);
            audit.set(2, navigationDisplay.pollTask.code);
            audit.set(4, (int)((System.currentTimeMillis() - navigationController.routeStart) / 1000L));
            routeFilled = true;
        }
        // Example: slots 3 while state is 2 clears bit 2, so only slot 1 is saved; without an
        // audit record both bits clear and saveAudit returns at once.
        if(!timingFilled)
            slots &= 0xfffffffe;
        if(!routeFilled)
            slots &= 0xfffffffd;
        saveAudit(slots);
	}

	/**
	 * Shows the help of the screen with the id.
	 */
	public final void showMessage(int screenId, int flags)
	{
		active.show(screenId, flags);
	}

	public final void setInteractive(boolean on)
	{
		interactive = on;
	}

	/**
	 * Hands the event to the shown screen when it takes timer events; true when it was taken.
	 */
	public final boolean handleEvent(int id)
	{
		// The queue state serves as the action id; an id with no action gives null, and the result
		// is false.
		Action shown = registry.findAction(actionQueue.getState(), null);
		if(shown instanceof Stoppable)
			return ((Stoppable)shown).handleAction(id);
		return false;
	}

	public final boolean isShown()
	{
		return display.isShown();
	}

	public final void refresh()
	{
		display.repaint();
	}

	public final RecordStore getStore(boolean resources)
	{
		return resources ? resourceStore : storeManager;
	}

	public final GameCanvas getViewport()
	{
		return display;
	}

	/**
	 * True only when the backlight state equals BACKLIGHT_ON.
	 */
	public final boolean isBacklightLocked()
	{
		return PolarisMidlet.s_backlightState == PolarisMidlet.BACKLIGHT_ON;
	}

	/**
	 * Requires a player, sound not paused and not muted.
	 */
	public final boolean canPlayAudio()
	{
		return soundPlayer != null && soundActive && !Config.muted;
	}

	/**
	 * The help for the screen with the id and flags.
	 */
	public final void open(int screenId, int mode)
	{
		active.show(screenId, mode);
	}

	/**
	 * Hands the listener the place as entered, at the current position.
	 */
	public final void resolveAddress(String name, String address, ResultListener listener)
	{
		DataSource place = new LocationItem((byte)11);
		place.name = name;
		place.address = address;
		// Tracker x goes into latitude and y into longitude, the same mapping
		// requestLocation(panel) uses.
		place.lat = navigationController.tracker.x;
		place.lon = navigationController.tracker.y;
		listener.onResult(place);
	}

	/**
	 * The header is set only when the registry's action for the view's id is a BaseScreen.
	 */
	public final void setTitle(BaseScreen3 view, String title)
	{
		Action screen = registry.findAction(view.id, view);
		if(screen instanceof BaseScreen)
			((BaseScreen)screen).setHeader(title, 0);
	}

	/**
	 * Reference to the M.I.D.P. wrapper.
	 */
	public PolarisMidlet midlet;

	/**
	 * Navigation session state.
	 */
	public Context navigationController;

	/**
	 * Record store holding binary records.
	 */
	private RecordStore storeManager;

	/**
	 * Record store holding resources.
	 */
	private RecordStore resourceStore;

	/**
	 * Created lazily by getConnector, replaced by reconnect and cleared in release.
	 */
	private NetConnector connector;
	/**
	 * Set by connect and cleared by the reply, an error or cancelSession.
	 */
	private RequestSession requestSession;
	/**
	 * Silent flag from connect; it hides one type 19 error message and is then reset.
	 */
	private boolean flOptionsErr = false;
	private boolean errorRetry;
	private RequestQueue session;

	/**
	 * Task waiting for the connection stage to allow it.
	 */
	private DeferredTask pendingRequest;

	/*
	 * Action queue.
	 */
	private ActionQueue actionQueue;

	private GameCanvas display;

	private ViewRegistry registry;

	private SoundPlayer soundPlayer;

	/**
	 * Sounds are played only while not paused.
	 */
	private boolean soundActive = true;
	private PoiIconCache iconCache;

	/**
	 * Active screen being processed.
	 */
	private MenuState active;

	/**
	 * Main loop thread.
	 */
	private NavigationThread loop;

	/**
	 * Route guidance display.
	 */
	private RouteController navigationDisplay;

	/**
	 * Current navigation mode.
	 */
	public int screenMode = 2;

	/**
	 * Set by shutDown and reset in attachViews; while true it blocks a second shutdown and all
	 * flushes in adjustWait.
	 */
	public boolean exiting;

	/**
	 * Connection stage.
	 */
	private int stage;

	private Buffer deferredBuffer;

	/**
	 * Audit record of the current session.
	 */
	public AuditRecord audit;

	/**
	 * Stored audit record being sent.
	 */
	private AuditRecord auditCopy;

	/**
	 * Flags a client version change.
	 */
	private boolean versionUpdated;

	/**
	 * Guards access to the stored audit records.
	 */
	private Object auditLock;

	private PendingAction pendingAction = null;
	/**
	 * Set by executeAfter when a question is asked; run by runPendingAction and dropped by
	 * cancelPending.
	 */
	private PendingAction savedAction = null;

	private boolean interactive = true;
	/**
	 * Receives one result or message for the pending location request, then is cleared.
	 */
	private ResultListener gpsListener;
	/**
	 * The location request in flight; its coordinates are copied into every place handed back.
	 */
	private LocationRequest queuedInfo;
	
}
