/*
 * Shows the parent detail screen's image with its word-wrapped description below it. updateLayout
 * copies both from the model, and paintContent draws whatever that last call stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageInfoScreen extends BaseScreen {
   private DetailScreen model;

   private TextBlock textBlock;

   private Image image;

   public ImageInfoScreen(int id, BaseScreen3 parent) {
      super(id, Tuning.title);
      this.gpsFixText = null;
      // The parent must be a DetailScreen; any other BaseScreen3 fails this cast.
      this.model = (DetailScreen)parent;
   }

   public final void initItems() {
      super.initItems();
      super.setCommandKey((byte)6);
   }

   public final void updateLayout() {
      super.updateLayout();
      // Text may take the screen height less 18 and 12.
      int maxHeight = this.height - 18 - 12;
      if (this.model.description != null) {
         this.textBlock = DisplayHelper.wrapText(this.model.description, Tuning.icon, 200, maxHeight);
      } else {
         this.textBlock = null;
      }

      this.image = this.model.image;
   }

   protected final void paintContent(Graphics graphics) {
      int contentHeight = 0;
      if (super.beginPaint(graphics)) {
         int lineHeight = Tuning.icon.lineHeight - 1;
         graphics.setColor(this.foregroundColor);
         if (this.image != null) {
            // x is (height − 18 − image width) / 2; for example, height 240 and width 100 give 61.
            graphics.drawImage(this.image, (this.height - 18 - this.image.getWidth()) / 2, 0, 0);
            contentHeight = this.image.getHeight();
         }

         if (this.textBlock != null) {
            // Text starts below the image and returns the new content height.
            contentHeight = super.paintText(this.textBlock, Tuning.icon, (this.height - 18) / 2, contentHeight, lineHeight, true);
         }
      }

      // Runs even when beginPaint declines, with height 0.
      super.endPaint(graphics, contentHeight);
   }
}
