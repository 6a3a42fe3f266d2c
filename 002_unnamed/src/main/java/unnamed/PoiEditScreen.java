/*
 * Edit form for the owner's current record, with title, subtitle and footer text boxes. initItems
 * builds the three fields and commands, and loadFromModel fills them from `currentRecord`. On
 * save, onCommand writes the edited texts back to the record, mirrors the footer into some payload
 * types, and then refreshes the owner or dispatches a session request. This order means initItems
 * must run before loadFromModel or a command, since both index into `fields` and `values`.
 */
package unnamed;

public final class PoiEditScreen extends BaseScreen2 {
   private MenuItem saveCommand;

   private LocationController owner;

   private GpsLocationItem[] fields;

   private String[] values;

   public PoiEditScreen(int id, BaseScreen3 parent) {
      super(id, Messages.getTitle(166), 2);
      // The parent must be a LocationController; the cast fails for any other screen.
      this.owner = (LocationController)parent;
      this.showTitle = false;
   }

   public final void initItems() {
      super.initItems();
      super.reset();
      this.fields = new GpsLocationItem[3];
      this.values = new String[3];
      GpsLocationItem item;
      (item = new TextBoxItem(this, 0, -1)).setBounds(1, 2, 1, 0);
      item.setLabel(Messages.chars(197), 0);
      this.fields[0] = item;
      (item = new TextBoxItem(this, 1, -1)).setBounds(1, 2, 1, 0);
      item.setLabel(Messages.chars(199), 0);
      this.fields[1] = item;
      TextBoxItem footerItem = new TextBoxItem(this, 2, -1);
      footerItem.setBounds(1, 2, 1, 0);
      // Only the footer box gets a 12-column width and an extra 6-pixel downward offset.
      footerItem.columns = 12;
      footerItem.setLabel(Messages.chars(200), 0);
      footerItem.offsetY += 6;
      this.fields[2] = footerItem;

      for(int index = 0; index < 3; ++index) {
         if (this.fields[index] != null) {
            this.addItem(this.fields[index]);
         }
      }

      // These command keys are registered after the items are added, alongside the save command.
      this.saveCommand = new MenuItem((short)345);
      this.addCommand(this.saveCommand);
      this.setCommandKey((byte)9);
      this.setCommandKey((byte)8);
      this.setCommandKey((byte)5);
   }

   public final void loadFromModel() {
      super.loadFromModel();
      LocationController controller;
      SaveRecord record = (controller = this.owner).currentRecord;
      this.values[0] = record.title;
      this.values[1] = record.subtitle;
      this.values[2] = record.footer;
      // The footer is shown only after DisplayHelper.filterDialable has processed it.
      this.values[2] = DisplayHelper.filterDialable(this.values[2]);
      // The first field gets focus before the texts are set.
      super.focusItem(0, true);

      for(int index = 0; index < this.values.length; ++index) {
         if (this.fields[index] != null) {
            this.fields[index].setText(this.values[index]);
         }
      }

   }

   protected final void commit() {
      // This hands the three current field texts to the owner without changing the record.
      this.owner.checkMatch(this.fields[0].getText(), this.fields[1].getText(), this.fields[2].getText());
   }

   public final void onCommand(MenuItem command) {
      if (command == null) {
         // A null command shows message 651 instead of acting.
         this.host.showMessage(651, 0);
      } else {
         LocationController controller;
         if (command == this.saveCommand) {
            String title;
            // Long titles are cut to 47 characters plus an ellipsis
            if ((title = ((TextBoxItem)this.fields[0]).text) != null && (title = title.trim()).length() > 50) {
               title = title.substring(0, 47);
               title = (new StringBuffer()).append(title).append("...").toString();
            }

            this.values[0] = title;
            this.values[1] = ((TextBoxItem)this.fields[1]).text;
            this.values[2] = ((TextBoxItem)this.fields[2]).text;
            controller = this.owner;
            title = this.values[0];
            String subtitle = this.values[1];
            String footer = this.values[2];

            // Null field texts are stored as empty strings, so the record never holds null here.
            controller.currentRecord.title = title != null ? title : "";
            controller.currentRecord.subtitle = subtitle != null ? subtitle : "";
            controller.currentRecord.footer = footer != null ? footer : "";
            AuditManager.log(controller.currentRecord);
            // For payload types 13 and 15, the footer is also copied into the payload's note.
            if (controller.currentRecord.payload.type == 13) {
               ((ImageTarget)controller.currentRecord.payload).note = controller.currentRecord.footer;
            } else if (controller.currentRecord.payload.type == 15) {
               ((DataSet)controller.currentRecord.payload).note = controller.currentRecord.footer;
            }

            // Without a session, the owner just refreshes; otherwise the change goes out as a
            // one-record session request.
            if (controller.session == null) {
               controller.refresh(true);
            } else {
               SessionRequest request;
               (request = new SessionRequest()).clear();
               request.kind = 1;
               // Records without a timestamp have not been stored yet
               if (controller.currentRecord.timestamp <= 0L) {
                  request.added[0] = controller.currentRecord;
                  request.index = 0;
                  request.changedCount = 0;
                  request.addedCount = 1;
               } else {
                  request.changed[0] = controller.currentRecord;
                  request.index = 0;
                  request.changedCount = 1;
                  request.addedCount = 0;
               }

               ((Session)controller.session).dispatch(request, controller, true);
            }
         } else {
            super.onCommand(command);
         }
      }

   }
}
