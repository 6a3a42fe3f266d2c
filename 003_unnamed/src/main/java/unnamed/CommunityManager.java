/*
 * Sets up the shared event sink and background thread, and builds communities. The first init call
 * creates the sink, hands it to ScreenManager2 and starts BackgroundThread; later calls only
 * restart that thread. createCommunity builds a config and store for an id, registers the config
 * with the shared sink under its event mask, and starts a worker for the new community. init must
 * have run first, because register is called on the static listener, which is null until then.
 */
package unnamed;

import java.util.Hashtable;

public final class CommunityManager
{
  private static EventSink listener = null;
  
  public static void init()
  {
    if (listener == null)
    {
      listener = new EventSink();
      ScreenManager2.getInstance().setEventSink(listener);
      BackgroundThread.getInstance().start();
    }
    else
    {
      BackgroundThread.getInstance().restart();
    }
  }
  
  public static Community createCommunity(int id)
  {
    Community communityInstance = null;
    
    CommunityConfig config = new CommunityConfig(id);
    
    CommunityStore storeInstance = new CommunityStore();
    storeInstance.setCommunityId(id);
    
    Hashtable bindings = new Hashtable();
    bindings.put("communityID", new Integer(id));
    
    communityInstance = new Community();
    communityInstance.store = storeInstance;
    communityInstance.config = config;
    
    communityInstance.id = ((Integer)bindings.get("communityID"));
    
    Device.getBoolean(communityInstance.id, "CameraUsageEnabled", false);
    Device.getBoolean(communityInstance.id, "PictureViewerEnabled", false);
    
    CommunityWorker workerInstance = new CommunityWorker(storeInstance, communityInstance);
    config.listener = listener;
    config.listener.register(config, config.eventMask);
    config.worker = workerInstance;
    workerInstance.start();
    return communityInstance;
  }
}
