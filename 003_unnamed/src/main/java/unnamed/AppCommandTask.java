/*
 * Runs one queued app command: 0 destroys the MIDlet through Main and then reports it destroyed, 3
 * redraws the current menu, and any other value does nothing.
 */
package unnamed;

import ui.Main;

public final class AppCommandTask
  extends Task
{
  private int command;
  
  public AppCommandTask(int command)
  {
    super(false);
    this.command = command;
  }
  
  public final void run()
  {
    switch (this.command)
    {
    case 0: 
      Main.instance.destroyApp(false);
      Main.instance.notifyDestroyed();
      
      break;
    case 3: 
      Log.log("Hiding Layers...", 2);
      ScreenManager.getInstance().reshowCurrentMenu();
      break;
    }
  }
}
