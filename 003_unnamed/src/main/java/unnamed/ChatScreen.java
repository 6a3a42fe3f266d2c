/*
 * Shows one conversation with one contact on one account: a header with the contact view and chat
 * tabs, a scrolling message panel, and an input panel. Messages come from the account's
 * Conversation through loadHistory, which updateMessages calls before trimming the panel to
 * maxMessages and fixing the scroll position. requestRefresh updates at once only while this
 * screen is current; otherwise it sets refreshPending, which a later onShow or a forced update
 * uses. Menu items send string commands to handleCommand, where SEND either hands the text to the
 * contact list or only shows it locally with a notice. onHide saves the input as a draft and
 * onShow puts it back, and the static savedCursor is shared by every instance.
 */
package unnamed;

import java.util.Hashtable;

public final class ChatScreen extends MenuScreen implements CommandListener {
   private Contact contact;
   private ContactView messageList;
   private TextInput inputField;
   /**
    * Set in updateMessages before new lines are added: true when the panel was already at its
    * bottom or could not scroll, so the view then jumps to the newest line.
    */
   private boolean keepAtBottom;
   private TextLabel lastMessageTimeItem;
   private MenuItem backButton;
   private MenuItem sendButton;
   private MenuItem sendPicButton = null;
   private MenuItem emoticonButton;
   private MenuItem quickTextButton;
   private MenuItem t9Button;
   private MenuItem endButton;
   private MenuItem backToMessagesButton;
   private MenuItem blockButton;
   private MenuCommand backCommand;
   private MenuItem addContactButton;
   private MenuItem textActivatedButton;
   /**
    * Static, so one value serves every ChatScreen; -1 means nothing is saved. onHide stores it
    * when leaving and onShow applies it.
    */
   private static int savedCursor = -1;
   /**
    * Starts true and is cleared after the first history request, so history is asked for at most
    * once per screen, and only while the history service reports it is available.
    */
   private boolean needsHistoryLoad;
   /**
    * Set by requestRefresh when the update cannot run now; updateMessages reads it and resets it.
    */
   private boolean refreshPending = false;
   /**
    * Upper bound on panel items, read from the device setting maxMsgsNumber with a default of 30.
    */
   private int maxMessages;
   private boolean supportLastMessageTime = false;

   public ChatScreen(int accountId, Contact contact) {
      super(accountId);
      this.maxMessages = Device.getInt(accountId, "maxMsgsNumber", 30);
      this.contact = contact;
      this.needsHistoryLoad = true;
      this.sendButton = new MenuItem(new MenuCommandListener("SEND", this), Strings.get(this.accountId, Strings.SEND));
      // Without the camera setting this stays null, and getCommands passes that null in the menu
      // array.
      if(Device.getBoolean(this.accountId, "CameraUsageEnabled", false)) {
         this.sendPicButton = new MenuItem(new MenuCommandListener("SENDPIC", this), Strings.get(this.accountId, Strings.SEND_PICTURE), -1, 2);
      }

      this.textActivatedButton = new MenuItem(new MenuCommandListener("TEXT_ACTIVATED", this), Strings.get(this.accountId, Strings.TEXT_OPTIONS));
      this.emoticonButton = new MenuItem(new MenuCommandListener("EMOTICON", this), Strings.get(this.accountId, Strings.EMOTICONS));
      this.quickTextButton = new MenuItem(new MenuCommandListener("QUICK_TEXT", this), Strings.get(this.accountId, Strings.QUICK_TEXT));
      this.t9Button = new MenuItem(new MenuCommandListener("T9", this), Strings.get(this.accountId, Strings.ENABLE_T9));
      this.endButton = new MenuItem(new MenuCommandListener("END", this), Strings.get(this.accountId, Strings.END_CHAT));
      this.backCommand = new MenuCommand(Strings.get(this.accountId, Strings.BACK), new MenuCommandListener("BACK"));
      this.backButton = new MenuItem(new MenuCommandListener("BACK"), Strings.get(this.accountId, Strings.BACK));
      // A contact not in the list gets both add and block items. A listed contact gets no add
      // item, and a block item only if not already blocked and not on the default account.
      // getCommands works these out again each time the menu is built.
      if(!ContactMenuProvider.getInstance().getContactList(this.accountId).contains(this.contact.id)) {
         this.addContactButton = new MenuItem(new MenuCommandListener("ADD_CONTACT", this), Strings.get(this.accountId, Strings.ADD_CONTACT));
         this.blockButton = new MenuItem(new MenuCommandListener("BLOCK", this), Strings.get(this.accountId, Strings.BLOCK));
      } else {
         this.addContactButton = null;
         if(!ContactMenuProvider.getInstance().getContactList(this.accountId).isBlocked(this.contact.id) && this.accountId != Device.DEFAULT_ACCOUNT) {
            this.blockButton = new MenuItem(new MenuCommandListener("BLOCK", this), Strings.get(this.accountId, Strings.BLOCK));
         } else {
            this.blockButton = null;
         }
      }

      // getCommands compares layout.rightCommand with backCommand, so the menu adds its own back
      // item only when the right soft key is no longer back.
      this.layout = new Layout(new MenuCommand(Strings.get(accountId, Strings.MENU), new ItemRangeHelper(9, accountId)), this.backCommand);
      this.messageList = new ContactView(accountId, 4);
      this.messageList.setContact(contact, true);
      ChatTabs.getInstance(accountId);
      // Tabs are made visible here; BACK and onHide hide them again.
      if(!ChatTabs.isShowing()) {
         ChatTabs.getInstance(accountId).setShowing(true);
      }

      // The message panel starts empty, so the first update that runs takes the full-load path in
      // updateMessages.
      this.headerPanel.setItems(new Sprite[]{this.messageList, ChatTabs.getInstance(accountId)});
      this.messagePanel.setSpacing(TextLine.getLineSpacing());
      this.messagePanel.setItems(new Sprite[0]);
      // The last-message-time label exists only under this global flag; loadHistory adds it above
      // the input field or removes it.
      this.supportLastMessageTime = Device.getGlobalBoolean("supportLastMessageTime", false);
      if(this.supportLastMessageTime) {
         this.lastMessageTimeItem = new TextLabel(accountId, "");
         this.lastMessageTimeItem.setFont(Constants.smallFont);
         this.lastMessageTimeItem.setBackgroundColor(Constants.INFO_BACKGROUND);
         this.lastMessageTimeItem.color = Constants.INFO_TEXT_COLOR;
         this.lastMessageTimeItem.setPadding(1, 0);
         this.lastMessageTimeItem.wrapText = true;
         this.lastMessageTimeItem.setVisible(true);
      }

      // Outgoing text is capped by the setting maxCharactersPerOutgoingMessage, default 200.
      this.inputField = new ChatInputField(accountId, Device.getInt(accountId, "maxCharactersPerOutgoingMessage", 200), 0, 0);
      this.inputPanel.setItems(new Sprite[]{this.inputField});
      this.setCurrent(this.inputPanel);
      this.rootPanel.relayout();
      // With false this only marks a refresh as pending, so history loads on the first qualifying
      // onShow.
      this.requestRefresh(false);
   }

   /**
    * A null sender means the user's own message, labelled with the self name. For a contact the
    * nickname is used, and the id when the nickname has no text, so a nickname of "" with id "bob"
    * shows "bob".
    */
   private TextLine createMessage(Contact sender, long time, String text) {
      boolean isOwn = false;
      String senderName;
      if(sender == null) {
         isOwn = true;
         senderName = Strings.get(this.accountId, Strings.SELF_NAME);
      } else if(!TextUtils.hasText(senderName = sender.nickname)) {
         senderName = sender.id;
      }

      return new TextLine(this.accountId, senderName, isOwn, time, text);
   }

   /**
    * Kind 2 marks the lines removeErrorItems drops. loadHistory uses kind 1 for notices stored in
    * the conversation, so those are kept.
    */
   private TextLine createNotice(String text, int kind) {
      return new TextLine(this.accountId, text, kind);
   }

   /**
    * The first block runs on entry for reasons 0 or 1, or on return from a popup. It restores the
    * cursor, applies any pending refresh and clears the tab highlight.
    */
   public final void onShow(Screen previous, boolean entered, int reason) {
      if(entered && (reason == 0 || reason == 1) || previous instanceof PopupScreen) {
         if(savedCursor != -1) {
            this.inputField.setCursorPosition(savedCursor);
         }

         // Passes the tabs' own focus flag back in, so the state stays the same but setFocused
         // runs again.
         ChatTabs.getInstance(this.accountId).setFocused(ChatTabs.getInstance(this.accountId).focused);
         this.updateMessages(false);
         ChatTabs.getInstance(this.accountId).setHighlighted(false);
         this.rootPanel.relayout();
      }

      // By Java precedence, reason 2 with no overlay and reason 3 qualify whether or not entered
      // is true; only reason 0 needs entered.
      if(entered && reason == 0 || reason == 2 && !ScreenManager.getInstance().isOverlayShowing() || reason == 3 || previous instanceof PopupScreen) {
         AlertManager.getInstance().clearAlerts(this.accountId);
         if(ContactMenuProvider.getInstance().getHistoryService(this.accountId).isAvailable() && this.needsHistoryLoad) {
            ContactMenuProvider.getInstance().getHistoryService(this.accountId).requestHistory(this.contact.id);
            this.needsHistoryLoad = false;
         }
      }

      String draft;
      // The saved draft replaces the input text on every state change. onHide stores it again
      // each time.
      if((draft = Conversations.getDraft(this.contact.id)) != null) {
         this.inputField.setText(draft, true);
      }

   }

   /**
    * requestRefresh and onShow() use this to act only while this screen is the one shown.
    */
   private boolean isActive() {
      return ScreenManager.getInstance().getCurrentScreen() == this;
   }

   /**
    * Does nothing unless a refresh is pending or forced, and clears the pending flag either way. A
    * non-empty panel only gets messages marked new; an empty one is fully reloaded and pinned to
    * the bottom.
    */
   private void updateMessages(boolean force) {
      boolean pending = this.refreshPending;
      this.refreshPending = false;
      if(pending || force) {
         this.keepAtBottom = this.messagePanel.isAtBottom() || !this.messagePanel.isScrollable();
         this.messageList.setContact(this.contact, true);
         if(this.messagePanel.getItems().length > 0) {
            this.loadHistory(true);
         } else {
            this.keepAtBottom = true;
            this.loadHistory(false);
         }

         Sprite[] items;
         // Example: 35 items with a limit of 30 keeps items 5 to 34. If the offset was 400 and the
         // five dropped items are 20 pixels tall each, the offset becomes 300, so the same lines
         // stay in view.
         if((items = this.messagePanel.getItems()).length > this.maxMessages) {
            int offset = this.messagePanel.getScrollOffset();
            Sprite[] kept = new Sprite[this.maxMessages];
            int target = 0;

            int index;
            // Copies the newest maxMessages items in their order; index and target move forward
            // together.
            for(index = items.length - this.maxMessages; index < items.length; ++target) {
               kept[target] = items[index];
               ++index;
            }

            // the dropped messages no longer take up space above the visible area
            for(index = 0; index < items.length - this.maxMessages; ++index) {
               offset -= items[index].getHeight();
            }

            this.messagePanel.setItems(kept);
            this.messagePanel.relayout();
            // The adjusted offset is restored only for a reader scrolled up; otherwise the jump to
            // the end below applies.
            if(!this.keepAtBottom && this.messagePanel.isScrollable()) {
               this.messagePanel.setScrollOffset(offset);
            }
         } else {
            this.messagePanel.relayout();
         }

         if(this.keepAtBottom) {
            // Integer.MAX_VALUE is used here as the offset that scrolls to the newest line.
            this.messagePanel.setScrollOffset(Integer.MAX_VALUE);
         }
      }

   }

   /**
    * Refreshes the contact header; relayout and repaint happen only while this screen is current.
    */
   public final void onShow() {
      this.messageList.setContact(this.contact, true);
      if(this.isActive()) {
         this.rootPanel.relayout();
         ScreenManager.getInstance().repaint();
      }

   }

   /**
    * Commands are the strings given to each MenuCommandListener; each branch returns after
    * handling its command.
    */
   public final void handleCommand(Object command) {
      // Toggles the global T9 setting and rebuilds the menu, so getCommands shows the matching
      // enable or disable label.
      if(command.equals("T9")) {
         TextInput.setT9Enabled(!TextInput.isT9Enabled());
         ContactMenuProvider.getInstance().refreshMenu();
         ScreenManager.getInstance().refreshPopups();
      } else {
         if(command.equals("EMOTICON")) {
            // OK and Cancel in the picker come back to this screen as EMOTICON_OK and
            // EMOTICON_CANCEL.
            Layout dialogLayout = new Layout(new MenuCommand(Strings.get(this.accountId, Strings.OK), new MenuCommandListener("EMOTICON_OK", this)), new MenuCommand(Strings.get(this.accountId, Strings.CANCEL), new MenuCommandListener("EMOTICON_CANCEL", this)));
            ScreenManager.getInstance().pushScreen(new ImagePickerDialog(Strings.get(this.accountId, Strings.EMOTICONS), this.accountId, dialogLayout), 5);
            ScreenManager.getInstance().refreshPopups();
            return;
         }

         if(command.equals("QUICK_TEXT")) {
            Hashtable params = new Hashtable();
            params.put("convScreen", this);
            ContactMenuProvider.getInstance().showScreenWithParams(this.accountId, 18, params);
            ContactMenuProvider.getInstance().applyScreenChange();
            return;
         }

         if(command.equals("EMOTICON_OK")) {
            // The selection is read while the picker is still the current screen, before popScreen
            // removes it.
            String emoticon = ((ImagePickerDialog)ScreenManager.getInstance().getCurrentScreen()).getSelectedText();
            ScreenManager.getInstance().popScreen();
            this.insertText(emoticon);
            return;
         }

         if(command.equals("EMOTICON_CANCEL")) {
            ScreenManager.getInstance().popScreen();
            return;
         }

         if(command.equals("SEND")) {
            ScreenManager.getInstance().refreshPopups();
            String text = this.inputField.getText();
            // Empty input sends nothing; only the scroll step below runs.
            if(!text.equals("")) {
               TextLine line;
               // The blocked, offline and not-connected branches send nothing. Each shows the text
               // as the user's own line plus a kind-2 notice and clears the input; these lines
               // exist only in the panel, not in the conversation.
               if(ContactMenuProvider.getInstance().getContactList(this.accountId).isBlocked(this.contact.id)) {
                  Log.write("Attention: Sending a message to blocked contact.", 16);
                  line = this.createMessage(null, System.currentTimeMillis(), text);
                  this.messagePanel.addItem(line);
                  line = this.createNotice(Strings.get(this.accountId, Strings.BLOCKED_CONTACT_NOTICE), 2);
                  this.messagePanel.addItem(line);
                  this.inputField.setText("", true);
               } else if(!Conversations.canSendTo(this.contact, this.accountId)) {
                  Log.write("Attention: Sending a message to an offline contact, while enableSendingToOffline is disabled.", 16);
                  line = this.createMessage(null, System.currentTimeMillis(), text);
                  this.messagePanel.addItem(line);
                  line = this.createNotice(Strings.get(this.accountId, Strings.OFFLINE_CONTACT_NOTICE), 2);
                  this.messagePanel.addItem(line);
                  this.inputField.setText("", true);
               } else if(!Conversations.isConnected(this.accountId)) {
                  line = this.createMessage(null, System.currentTimeMillis(), text);
                  this.messagePanel.addItem(line);
                  String notice;
                  // Replaces the first '%' in the notice with another localized string: a template
                  // "A%B" becomes "A", that string, then "B". Without a '%' the notice is used as
                  // it is.
                  if((notice = Strings.get(this.accountId, Strings.NOT_CONNECTED_NOTICE)).indexOf('%') != -1) {
                     notice = notice.substring(0, notice.indexOf('%')) + Strings.get(this.accountId, 5, false) + notice.substring(notice.indexOf('%') + 1, notice.length());
                  }

                  line = this.createNotice(notice, 2);
                  this.messagePanel.addItem(line);
                  this.inputField.setText("", true);
                  this.updateMessages(true);
               } else {
                  // This is the only branch that hands the text to the contact list to send.
                  ContactMenuProvider.getInstance().getContactList(this.accountId).sendMessage(this.contact.id, text);
                  this.inputField.setText("", true);
               }

               this.updateMessages(true);
            }

            // When the message panel has focus it scrolls one step at a time until isAtBottom
            // holds.
            if(this.messagePanel.isFocused()) {
               while(!this.messagePanel.isAtBottom()) {
                  this.messagePanel.scrollDown();
               }
            }

            return;
         }

         if(command == "BACK") {
            ContactListView.getInstance(this.accountId).setActive(false);
            ChatTabs.getInstance(this.accountId).setFocused(false);
            // Leaves for screen 5 after turning off the contact list view and hiding and
            // unfocusing the tabs; applyScreenChange makes the switch take effect.
            ContactMenuProvider.getInstance().showScreen(this.accountId, 5);
            ChatTabs.getInstance(this.accountId).setShowing(false);
            ContactMenuProvider.getInstance().applyScreenChange();
            return;
         }

         if(command.equals("END")) {
            // Closes the conversation, then reuses the BACK path to leave.
            Conversations.getInstance().close(this.accountId, this.contact);
            this.handleCommand("BACK");
            return;
         }

         if(command.equals("BLOCK")) {
            // Posts screen change 7 for this contact. On the default account the chat is also
            // closed and left.
            EventQueue.post(new ScreenChange(this.accountId, 7, this.contact));
            ChatTabs.getInstance(this.accountId).setNeedsUpdate(true);
            if(this.accountId == Device.DEFAULT_ACCOUNT) {
               Conversations.getInstance().close(this.accountId, this.contact);
               this.handleCommand("BACK");
            }
            return;
         }

         if(command.equals("SENDPIC")) {
            Log.write("Capturing was activated", 16);

            try {
               // Alerts are suspended only after the camera is created; any exception from
               // creating or starting it is reported with the localized camera error.
               CameraCapture camera = CameraCapture.create(this.accountId, false);
               Log.write("Camera created", 2);
               AlertManager.getInstance().suspendAlerts(this.accountId);
               camera.start();
               Log.write("Camera started", 2);
            } catch(Exception e) {
               CameraCapture.reportError(Strings.get(this.accountId, Strings.CAMERA_ERROR));
            }
            return;
         }

         if(command.equals("ADD_CONTACT")) {
            // Pops the top screen before posting screen change 17 for this contact.
            ScreenManager.getInstance().popScreen();
            EventQueue.post(new ScreenChange(this.accountId, 17, this.contact));
            return;
         }

         if(command.equals("TEXT_ACTIVATED")) {
            // Reads the selected panel item and casts it to TextLine; getCommands offers this item
            // only when the selection is a TextLine with text.
            Sprite selected = this.messagePanel.getItems()[this.messagePanel.getSelectedIndex()];
            Hashtable params = new Hashtable();
            params.put("text", ((TextLine)selected).getText());
            params.put("style", new Integer(1));
            EventQueue.post(new ItemRangeHelper(18, params, this.accountId));
         }
      }

   }

   /**
    * Builds a new menu on every call, with null entries for items that do not apply right now.
    */
   public final ContactMenu getCommands() {
      boolean hasText = false;
      int selected = this.messagePanel.getSelectedIndex();
      Sprite item;
      // The selected index must be valid and point to a TextLine whose text is not null before the
      // text-options item is offered.
      if(this.messagePanel.getItems().length > 0 && selected > -1 && (item = this.messagePanel.getItems()[selected]) != null && item instanceof TextLine && ((TextLine)item).getText() != null) {
         hasText = true;
      }

      MenuItem back = null;
      if(this.layout.rightCommand != this.backCommand) {
         back = this.backButton;
      }

      if(TextInput.isT9Enabled()) {
         this.t9Button.setLabel(Strings.get(this.accountId, Strings.DISABLE_T9));
      } else {
         this.t9Button.setLabel(Strings.get(this.accountId, Strings.ENABLE_T9));
      }

      // Block is offered when the contact is not blocked, unless this is the default account and
      // the contact is already listed.
      if(!ContactMenuProvider.getInstance().getContactList(this.accountId).isBlocked(this.contact.id) && (this.accountId != Device.DEFAULT_ACCOUNT || !ContactMenuProvider.getInstance().getContactList(this.accountId).contains(this.contact.id))) {
         this.blockButton = new MenuItem(new MenuCommandListener("BLOCK", this), Strings.get(this.accountId, Strings.BLOCK));
      } else {
         this.blockButton = null;
      }

      if(ContactMenuProvider.getInstance().getContactList(this.accountId).contains(this.contact.id)) {
         this.addContactButton = null;
      }

      // The order of items is fixed; a null entry stands for an item not offered.
      return new ContactMenu(new MenuItem[]{hasText?this.textActivatedButton:null, this.sendButton, this.sendPicButton, this.emoticonButton, this.addContactButton, this.quickTextButton, this.t9Button, this.blockButton, back, this.endButton});
   }

   /**
    * Returns false and adds nothing when there is no conversation for the contact. Otherwise it
    * rewinds the conversation, turns each message into a line, resets the unread count and marks
    * the tabs for update.
    */
   private boolean loadHistory(boolean onlyNew) {
      Conversations.getInstance();
      Conversation conversation = Conversations.getConversation(this.accountId, this.contact.id);
      if(this.supportLastMessageTime) {
         String lastTime;
         if(conversation != null && (lastTime = TextUtils.formatTime(conversation.getLastMessageTime())) != null) {
            this.lastMessageTimeItem.setText(Strings.format(this.accountId, Strings.LAST_MESSAGE_TIME, lastTime));
            // One item means only the input field, so the label is added once. The refresh that
            // follows can run updateMessages again, which calls back here, but that pass sees two
            // items and stops.
            if(this.inputPanel.getItems().length == 1) {
               this.inputPanel.setItems(new Sprite[]{this.lastMessageTimeItem, this.inputField});
               this.rootPanel.relayout();
               this.requestRefresh(true);
            }
         } else if(this.inputPanel.getItems().length > 1) {
            this.inputPanel.setItems(new Sprite[]{this.inputField});
            this.inputPanel.relayout();
            this.requestRefresh(true);
         }
      }

      if(conversation != null) {
         if(!onlyNew) {
            // A full load clears the panel first so messages are not duplicated.
            this.messagePanel.setItems(new Sprite[0]);
         }

         conversation.rewind();

         ChatMessage message;
         while((message = conversation.nextMessage()) != null) {
            // In onlyNew mode, lines already shown are skipped.
            if(onlyNew && !message.isNew()) {
               continue;
            }

            TextLine line;
            if(message.getType() == 16) {
               // For type 16 the text must be a decimal code, which SystemMessages turns into
               // notice text; other text makes parseInt throw NumberFormatException out of this
               // method.
               int code = Integer.parseInt(message.getText());
               line = this.createNotice(SystemMessages.getText(code, this.accountId), 2);
            } else if(message.isIncoming()) {
               line = this.createMessage(this.contact, message.getTime(), message.getText());
            } else if(message.isNotice()) {
               line = this.createNotice(message.getText(), 1);
            } else {
               line = this.createMessage(null, message.getTime(), message.getText());
            }

            this.messagePanel.addItem(line);
         }

         ContactList contactList = ContactMenuProvider.getInstance().getContactList(this.accountId);
         contactList.unreadCounter.reset(this.contact.id);
         ChatTabs.getInstance(this.accountId).setNeedsUpdate(true);
         return true;
      }

      return false;
   }

   /**
    * Added as kind 2, so removeErrorItems will remove it later.
    */
   public final void addTextMessage(String text) {
      TextLine line = this.createNotice(text, 2);
      this.messagePanel.addItem(line);
      this.requestRefresh(true);
   }

   /**
    * The first pass counts the items to keep and sets kind-2 lines to null; the second pass packs
    * the rest in order. Example: [message, notice2, message, notice2] leaves two messages.
    */
   public final void removeErrorItems() {
      Sprite[] items = this.messagePanel.getItems();
      int remaining = 0;

      int index;
      for(index = 0; index < items.length; ++index) {
         ++remaining;
         if(items[index] instanceof TextLine && ((TextLine)items[index]).getKind() == 2) {
            items[index] = null;
            --remaining;
         }
      }

      Sprite[] kept = new Sprite[remaining];
      remaining = 0;

      for(index = 0; index < items.length; ++index) {
         if(items[index] != null) {
            kept[remaining] = items[index];
            ++remaining;
         }
      }

      // The panel is emptied and refilled with the packed array, then laid out again.
      this.messagePanel.removeAll();
      this.messagePanel.setItems(kept);
      this.messagePanel.relayout();
   }

   /**
    * Only immediate requests on the current screen update and repaint now; every other call just
    * sets refreshPending.
    */
   public final void requestRefresh(boolean immediate) {
      if(immediate && this.isActive()) {
         this.updateMessages(true);
         ScreenManager.getInstance().repaint();
      } else {
         this.refreshPending = true;
      }

   }

   public final Contact getContact() {
      return this.contact;
   }

   /**
    * Moves focus off the tabs and into the input field after inserting the text, and scrolls the
    * messages to the end.
    */
   public final void insertText(String text) {
      if(ChatTabs.getInstance(this.accountId).focused) {
         ChatTabs.getInstance(this.accountId).setFocused(false);
      }

      this.inputField.insert(text);
      this.requestRefresh(true);
      this.messagePanel.setScrollOffset(Integer.MAX_VALUE);
      this.setCurrent(this.inputPanel);
      this.inputPanel.select(this.inputPanel.indexOf(this.inputField));
   }

   /**
    * Input keys go to processKey. Other keys go to the base class first; if it does not use them
    * and the tab list is closed, key 2 moves to the previous tab and key 3 to the next, with slide
    * directions 2 and 1.
    */
   public final boolean handleKeyPress(int key) {
      if(KeyCodes.isInputKey(key)) {
         AudioControl.onKeyActivity();
         return this.processKey(key);
      } else if(super.handleKeyPress(key)) {
         return true;
      } else if(!this.tabListOpen) {
         boolean switched = false;
         int direction = 0;
         if(key == 2) {
            switched = ChatTabs.getInstance(this.accountId).getTabList().selectPrevious();
            direction = 2;
         } else if(key == 3) {
            switched = ChatTabs.getInstance(this.accountId).getTabList().selectNext();
            direction = 1;
         }

         if(switched) {
            ChatTabs.getInstance(this.accountId).getAnimator().slide(direction);
            ChatTabs.getInstance(this.accountId).getTabList().openSelected();
            return true;
         } else {
            // Returns false when no tab switch happened, leaving the key unhandled.
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * An overlay is returned only while the tab list is open.
    */
   public final Overlay getOverlay() {
      return this.tabListOpen?ChatTabs.getInstance(this.accountId).getTabList().getOverlay():null;
   }

   /**
    * Saves the draft on every hide, even a temporary one. Cursor saving, hiding the tabs, the
    * unread mark and the base onHide happen only when leaving.
    */
   public final void onHide(Screen next, boolean leaving, int reason) {
      String draft;
      if((draft = this.inputField.getText()) != null) {
         Conversations.saveDraft(this.contact.id, draft);
      }

      if(leaving) {
         savedCursor = this.inputField.getCursorPosition();
         ChatTabs.getInstance(this.accountId).setShowing(false);
         Conversations.getInstance();
         if(Conversations.getUnreadCount(this.accountId) > 0) {
            ChatTabs.getInstance(this.accountId).setHasUnread(true);
         }

         super.onHide(next, leaving, reason);
      }

   }

   /**
    * If focus is not on the input panel, it first moves there, refreshes and scrolls to the end;
    * the key then goes to the input field and its result is returned.
    */
   public final boolean processKey(int key) {
      if(this.current != this.inputPanel) {
         if(ChatTabs.getInstance(this.accountId).focused) {
            ChatTabs.getInstance(this.accountId).setFocused(false);
         }

         this.requestRefresh(true);
         this.messagePanel.setScrollOffset(Integer.MAX_VALUE);
         this.setCurrent(this.inputPanel);
      }

      return this.inputField.handleKey(key);
   }
}
