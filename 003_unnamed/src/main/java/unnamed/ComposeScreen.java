package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows one of five modes on a single screen. The mode decides the menu, the title, which fields
 * exist and what each command does. Fields that a mode does not use stay null.
 */
public final class ComposeScreen extends MenuScreen implements CommandListener {
  /**
   * The screen mode: <code>NEW_CONTACT</code>, <code>SEND_TO</code>,
   * <code>RENAME</code>, <code>TEMPLATE</code> or <code>AUTHORIZE</code>.
   */
  private int mode;
  
  private int templateIndex = -1;
  private boolean showVerification = false;
  private String cancelLabel;
  private String[] domains;

  private ChoiceBox domainChoice;
  private EntryField usernameField;
  private EntryField nickNameField;
  private PreviewPanel verificationItem;

  private Hashtable arguments;

  /**
   * Creates a compose screen in the given mode.
   */
  public ComposeScreen(int accountId, int mode) {
    // Starts with empty text, no template index and no arguments.
    this(accountId, mode, "", -1, null);
  }

  /**
   * Creates a compose screen with the <code>RENAME</code> mode, with the given
   * text.
   */
  public ComposeScreen(int accountId, int mode, String text) {
    // The mode argument is ignored: the mode is always RENAME (2).
    this(accountId, 2, text, -1, null);
  }

  /**
   * Creates a compose screen with the <code>TEMPLATE</code> mode, with the given
   * text.
   */
  public ComposeScreen(int accountId, int mode, String text, int templateIndex) {
    // The mode argument is ignored: the mode is always TEMPLATE (3). Only this constructor passes a
    // template index that SAVE can use.
    this(accountId, 3, text, templateIndex, null);
  }

  /**
   * Creates a compose screen in the given mode, with the given text, template index and arguments.
   */
  public ComposeScreen(int accountId, int mode, String text, int templateIndex, Hashtable arguments) {
    super(accountId, null);

    this.arguments = arguments;
    this.templateIndex = templateIndex;
    this.mode = mode;

    // setup menu
    if (mode == NEW_CONTACT) {
      // setup the menu for the screen.

      Task request = new CommandTask("ADD");
      Task sel = new ContactMenuProvider(6, accountId);
      layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.OPTIONS_LABEL), sel),
              new MenuCommand(Strings.get(accountId, Strings.ADD_LABEL), request));

      // The nickname field exists only in NEW_CONTACT. handleCommand reads it only for ADD in that
      // mode.
      nickNameField = new EntryField(accountId, 262144, Device.getInt(accountId, "usernameCapacity", 64), text, "NickName", "", 0);
    } else if (mode == SEND_TO) {
      // setup the menu for the screen.

      Task request = new CommandTask("SEND");
      Task cancel = new ScreenChange(accountId, 99);
      layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.SEND_LABEL), request),
              new MenuCommand(Strings.get(accountId, Strings.BACK_LABEL), cancel));
    } else if (mode == RENAME) {
      Task save = new CommandTask("SAVE");
      Task cancel = new ScreenChange(accountId, 99);

      layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.SAVE_LABEL), save),
              new MenuCommand(Strings.get(accountId, Strings.BACK_LABEL), cancel));
    } else if (mode == TEMPLATE) {

      Task save = new CommandTask("SAVE");
      Task cancel = new ScreenChange(accountId, 99);
      layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.SAVE_LABEL), save),
              new MenuCommand(Strings.get(accountId, Strings.BACK_LABEL), cancel));

    } else if (mode == AUTHORIZE) {
      // While billing is active, a general setting decides whether the verification field is
      // shown. Otherwise the account's own setting decides.
      if (BillingManager.isActive())
        showVerification = Device.getBoolean("generalBillingShowVerificationScreen", false);
      else
        showVerification = Device.getBoolean(accountId, "billingShowVerificationScreen", false);

      // An accountId of -1 takes the default strings, which are not tied to any account.
      if (accountId == -1) {
        cancelLabel = Strings.get(Strings.DEFAULT_CANCEL_LABEL);
      } else {
        cancelLabel = Strings.get(accountId, Strings.CANCEL_LABEL);
      }

      String okLabel;

      if (accountId == -1) {
        okLabel = Strings.get(Strings.DEFAULT_OK_LABEL);
      } else {
        okLabel = Strings.get(accountId, Strings.OK_LABEL);
      }

      Task verify = new CommandTask("OK");
      Task cancel = new CommandTask("CANCEL");

      layout = new Layout(new MenuCommand(okLabel, verify), new MenuCommand(cancelLabel, cancel));

      // In AUTHORIZE the supplied text goes to this preview panel, not to the entry field.
      verificationItem = new PreviewPanel(accountId);
      verificationItem.setFont(Constants.defaultFont);
      verificationItem.wrapText = true;
      verificationItem.setText(text);
    }

    String title = "";
    if (mode == NEW_CONTACT) {
      title = Strings.get(accountId, Strings.ADD_CONTACT_TITLE);
    } else if (mode == SEND_TO) {
      title = Strings.get(accountId, Strings.SEND_TITLE);
    } else if (mode == RENAME) {
      title = Strings.get(accountId, Strings.REPLY_TITLE);
    } else if (mode == TEMPLATE) {
      title = Strings.get(accountId, Strings.TEMPLATE_TITLE);
    } else if (mode == AUTHORIZE) {
      if (accountId == -1) {
        title = Strings.get(Strings.DEFAULT_AUTHORIZE_TITLE);
      } else {
        title = Strings.get(accountId, Strings.AUTHORIZE_TITLE);
      }
    }

    // title
    titleBar.setItems(new Sprite[] { (showTitleIcon || BillingManager.isActive()) ? new TitleIcon(accountId, mode == AUTHORIZE) : null, (!BillingManager.isActive()) ? new ColorRectItem(accountId, title) : null });

    String textFieldLabel;
    int textFieldStyle = 0;

    // Only NEW_CONTACT and SEND_TO get a username label and the non-zero style. The other
    // modes show an unlabelled field.
    if (mode == RENAME || mode == TEMPLATE) {
      textFieldLabel = "";
    } else if (mode == AUTHORIZE) {
      textFieldLabel = "";
    } else {
      textFieldLabel = Strings.get(accountId, Strings.USERNAME_LABEL) + ":";
      textFieldStyle = 262144;
    }

    int textFieldCapacity = 0;
    String textFieldValue = null;
    boolean nicknameSupported = false;

    // set up username field
    if (mode == AUTHORIZE) {
      // The AUTHORIZE field holds at most 4 characters and always starts empty.
      textFieldCapacity = 4;
      textFieldValue = "";
    } else {
      if (mode == TEMPLATE) {
        textFieldCapacity = Device.getInt(accountId, "maxCharactersPerUserTemplate", 90);
        System.out.println("================CAPACITY: " + textFieldCapacity);
      } else {
        textFieldCapacity = Device.getInt(accountId, "usernameCapacity", 64);
      }
      textFieldValue = text;
    }

    // whether to show the textfield depends on whether auth verification is on
    if (mode == AUTHORIZE && !showVerification) {
      // With no verification field, AUTHORIZE must never read usernameField. OK sends "" in its
      // place, and onHide skips this mode.
      usernameField = null;
    } else {
      usernameField = new EntryField(accountId, textFieldStyle, textFieldCapacity, textFieldValue, textFieldLabel, "", 0);
    }

    // set up domain choice.
    if (BillingManager.isActive()) { // no domains.
      nicknameSupported = false;
      domains = null;
    } else {
      nicknameSupported = Device.getBoolean(accountId, "supportedAddContactNewNick", false);

      Preferences pref = AppController.getPreferences(accountId);
      domains = pref.getDomains();
    }

    // Only NEW_CONTACT and SEND_TO can get a domain choice. Field order differs: with
    // domains, the nickname comes first; without domains, it comes last.
    if (!(mode == AUTHORIZE || mode == TEMPLATE || mode == RENAME)) {

      if (domains != null) {
        // set up domain choice list.

        int style = Device.getInt("SignInDomainSelectionType", 0);

        // Selecting a domain fires DOMAIN_CHANGED, which handleCommand handles by relabelling the
        // username field.
        domainChoice = new ChoiceBox(accountId, new CommandTask("DOMAIN_CHANGED"), style, this.domains, 0, "");

        if (mode == NEW_CONTACT && nicknameSupported) {
          body.setItems(new Sprite[] { nickNameField, domainChoice, usernameField });
        } else {
          body.setItems(new Sprite[] { domainChoice, usernameField });
        }
      } else {
        // domains is null.

        if (mode == NEW_CONTACT && nicknameSupported) {
          body.setItems(new Sprite[] { usernameField, nickNameField });
        } else {
          body.setItems(new Sprite[] { usernameField });
        }
      }
    } else {
      if (mode == AUTHORIZE) {
        body.setItems(new Sprite[] { verificationItem, usernameField });
      } else {
        body.setItems(new Sprite[] { usernameField });
      }
    }

    // add lower border
    body.addBorder(new BorderItem(accountId, 3));
    setContent(body);
    frame.invalidate();
  }

  /**
   * Handles a command from this screen's menu or fields.
   */
  public final void handleCommand(Object command) {
    // HELP
    if (command.equals("HELP") && mode == NEW_CONTACT) {

      // The help is a popup over this screen, which shows again when it closes.
      Task task = new ScreenChange(accountId, 14, Strings.get(accountId, Strings.ADD_CONTACT_HELP));
      Task.run(task);

      return;
    } else if (command.equals("DOMAIN_CHANGED")) {
      // The last domain entry means "type a full address". The label switches to Address, and
      // getSelectedDomain appends nothing for this entry.
      if (domainChoice.getSelectedIndex() == domains.length - 1) {
        usernameField.setLabel(Strings.get(accountId, Strings.ADDRESS_LABEL) + ":");
        usernameField.invalidate();
        body.invalidate();
      } else {
        usernameField.setLabel(Strings.get(accountId, Strings.USERNAME_LABEL) + ":");
        usernameField.invalidate();
        body.invalidate();
      }
      return;
    }

    // check that we have a valid username
    if (mode == NEW_CONTACT || mode == SEND_TO) {
      // Every command except CANCEL is validated first, using the typed text plus the selected
      // domain. The session's error code appears in the message.
      if (!command.equals("CANCEL")) {
        Preferences pref = AppController.getPreferences(accountId);
        String username = usernameField.getText() + getSelectedDomain();
        if (!pref.isValidUsername(username)) {
          int error = AppController.getSession(accountId).getErrorCode(-1);

          Hashtable args = new Hashtable();
          args.put("title", Strings.get(accountId, Strings.ERROR_TITLE));
          args.put("text", Strings.get(accountId, Strings.INVALID_USERNAME_TEXT) + ".\n(code: " + error + ")");
          args.put("cmdLine", new Layout(null, new MenuCommand(Strings.get(accountId, Strings.OK_LABEL), new ScreenChange(accountId, 98))));
          PresetScreens.getInstance().showPreset(accountId, 16, args);

          return;
        }
      }
    }

    if (mode == NEW_CONTACT) {
      if (command.equals("ADD")) {

        Contact contact = new Contact();

        // set up address and nickname.
        contact.setAddress(usernameField.getText() + getSelectedDomain());
        // An empty nickname is left unset rather than stored as "".
        if (!"".equals(nickNameField.getText())) {
          contact.setNickname(nickNameField.getText());
        }

        // submit the add contact request.
        Task task = new ScreenChange(accountId, 17, contact);
        Task.run(task);
      } else if (command.equals("CANCEL")) {

        Hashtable args = new Hashtable();
        args.put("messageText", Strings.get(accountId, Strings.CANCELLING_TEXT));
        args.put("progressMode", new Integer(0));
        args.put("commandLine", new Layout(null, null));
        AppController.getInstance().showPreset(accountId, 4, args);

        // Refreshes the display so the cancelling progress shows before signing in again.
        AppController.getInstance().update();

        Session session = AppController.getSession(accountId);

        boolean signedIn = session.signIn(AppController.getPreferences(accountId).loginInfo, true);

        // If sign-in fails, the whole screen stack is reset.
        if (!signedIn) {
          ScreenManager.getInstance().reset();
        }
      }
    } else if (mode == SEND_TO) {
      if (command.equals("SEND")) {

        String sn = usernameField.getText();

        sn += getSelectedDomain();
        ContactBook books = ContactBook.getInstance();

        // The contact is built up front, but it is added only when the address is not rejected and
        // is not already a contact.
        Contact info = books.createContact(sn, accountId);

        if (Easing.isRejected(sn)) {
          Hashtable args = new Hashtable();
          args.put("title", Strings.get(accountId, Strings.ERROR_TITLE));
          args.put("text", Strings.get(accountId, Strings.INVALID_ADDRESS_TEXT));
          args.put("cmdLine", new Layout(null, new MenuCommand(Strings.get(accountId, Strings.OK_LABEL), new ScreenChange(accountId, 98))));
          PresetScreens.getInstance().showPreset(accountId, 16, args);
        } else if (AppController.getInstance().getSession(accountId).hasContact(sn)) {
          Hashtable args = new Hashtable();
          args.put("title", Strings.get(accountId, Strings.ERROR_TITLE));
          args.put("text", Strings.get(accountId, Strings.DUPLICATE_CONTACT_TEXT));
          args.put("cmdLine", new Layout(null, new MenuCommand(Strings.get(accountId, Strings.OK_LABEL), new ScreenChange(accountId, 98))));
          PresetScreens.getInstance().showPreset(accountId, 16, args);
        } else {
          ContactBook.getInstance().add(info, accountId);
        }
      }
    } else if (mode == RENAME) {

      if (command.equals("SAVE")) {
        Session session = AppController.getInstance().getSession(accountId);

        // Renames whichever contact is currently selected, so a selection must exist.
        session.rename(AppController.getInstance().getSession(accountId).contacts.getSelected().id, usernameField.getText());

        AppController.getInstance().closeScreen(accountId);
        AppController.getInstance().update();
      }
    } else if (mode == TEMPLATE) {

      if (command.equals("SAVE")) {

        Log.log("SAVING TEMPLATE TEXT", 2);

        String text = usernameField.getText();
        // An empty template is stored as the default template text, never as "".
        if (text.equals("")) {
          text = Strings.get(Strings.DEFAULT_TEMPLATE_TEXT);
        }

        Preferences preferences = AppController.getPreferences(accountId);
        // templateIndex must be a valid index into quickTexts. The change is persisted
        // immediately.
        preferences.quickTexts[templateIndex] = text;
        AppController.getPreferences(accountId).save();

        AppController.getInstance().closeScreen(accountId);
        AppController.getInstance().update();
      }
    } else if (mode == AUTHORIZE) {
      if (command.equals("OK")) {
        // arguments must hold "message" and "selectedOption". The parameter order is message id,
        // server name, then the verification text or "".
        Message curMsg = (Message) arguments.get("message");
        String serverName = (String) arguments.get("selectedOption");

        Vector params = new Vector();
        params.addElement(curMsg.getId());
        params.addElement(serverName);
        if (showVerification) {
          params.addElement(usernameField.getText());
        } else {
          params.addElement("");
        }

        BillingManager.getInstance(accountId).confirm(params);
      } else if (command.equals("CANCEL")) {
        BillingManager.getInstance(accountId).finish(false);
      }
    }
  }

  /**
   * Called when this screen is closed.
   */
  public final void onHide(Screen next, boolean pushed, int reason) {
    // if a compose screen is waiting to come back after the help screen, show it now.
    if (pushed && pendingComposeScreen != null) {
      // Cleared before being shown, so the pending screen comes back at most once. If its mode
      // differs from this screen's mode, it is dropped.
      ComposeScreen tmp = pendingComposeScreen;
      pendingComposeScreen = null;
      if (tmp.mode == this.mode) {
        AppController.showScreen(accountId, tmp);
        AppController.getInstance().update();
        // Returns early, so the rest of the close handling and super.onHide are skipped when the
        // pending screen is reshown.
        return;
      }
    }

    // SEND_TO leaves preset screens open.
    if (mode != SEND_TO) {
      PresetScreens.getInstance().close(accountId);
    }

    if (!(mode == AUTHORIZE || mode == TEMPLATE || mode == RENAME)) {
      // Puts the cursor on the last character, or at -1 when the field is empty.
      usernameField.setCursor(usernameField.getText().length() - 1);
    }

    if ((mode == NEW_CONTACT && pushed && reason == 0) || (reason == 2 && !ScreenManager.getInstance().isOverlayShowing()) || reason == 3) {
      if (!BillingManager.isActive()) {
        PresetScreens.getInstance().showHome(accountId);
      }
    }

    super.onHide(next, pushed, reason);
  }

  /**
   * Gets the selected domain name, or an empty string if the username already
   * contains a domain or the last choice is selected.
   */
  private String getSelectedDomain() {
    String domain = "";

    // A domain is appended only when three things hold: the text has no "@", domains exist, and
    // the last ("full address") entry is not selected. For example, with three domains and index 2
    // selected, the result is "".
    if ((usernameField.getText().indexOf("@") == -1) && (domains != null)
        && domainChoice.getSelectedIndex() != domains.length - 1) {
      domain = domains[domainChoice.getSelectedIndex()];
    }

    return domain;
  }

  /**
   * The screen is adding a new contact.
   */
  private static final int NEW_CONTACT = 0;
  /**
   * The screen sends to the entered address.
   */
  private static final int SEND_TO = 1;
  /**
   * The screen saves the entered text as the name of the selected contact.
   */
  private static final int RENAME = 2;
  /**
   * The screen edits the text of a quick-text template.
   */
  private static final int TEMPLATE = 3;
  /**
   * The screen confirms a billing authorization.
   */
  private static final int AUTHORIZE = 4;
  /**
   * The compose screen to show again after the help screen closes.
   */
  private static ComposeScreen pendingComposeScreen;

}
