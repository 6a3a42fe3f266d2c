package unnamed;

/**
 * A MenuCommand instance represents a command.  Screen objects store pairs of commands to use
 * as their menu.  Besides being simple value configuration objects, the MenuCommand class
 * also implements common-case commands such as BACK and OK as static instances.
 */
public final class MenuCommand {
  /**
   * The OK menu command.
   */
  public static final MenuCommand OK_COMMAND = new MenuCommand(Strings.get(Strings.OK_COMMAND_LABEL), null);

  /**
   * The BACK menu command.
   */
  public static final MenuCommand BACK_COMMAND = new MenuCommand(Strings.get(Strings.BACK_COMMAND_LABEL), null);

  /**
   * The label of the menu command.
   */
  private String label;

  /**
   * A Task to handle this command.
   */
  private Task listener;

  /**
   * Creates a MenuCommand.
   */
  public MenuCommand(String label, Task listener) {
    this.label = label;
    this.listener = listener;
  }

  /**
   * Gets the label of this menu option.
   */
  public final String getLabel() {
    return label;
  }

  /**
   * Returns a Task to handle this command.
   */
  public final Task getListener() {
    return listener;
  }

  /**
   * Runs the listener of this command and returns the result.
   */
  public final boolean execute() {
    // Returns whatever Task.run reports for this command's listener.
    return Task.run(listener);
  }
}
