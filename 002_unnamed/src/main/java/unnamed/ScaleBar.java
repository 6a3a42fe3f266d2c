/*
 * Paints up to five stacked bars, lowest first, with one bar for each step of the source's
 * progress level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScaleBar extends Paintable {
   private static int narrowSpan = 200;

   private static int wideSpan = 400;

   private int left;

   private int top;

   private int width;

   private int segmentHeight;

   private int color;

   private MessageScreen source;

   public ScaleBar(int x, int y, int totalWidth, int totalHeight, MessageScreen source) {
      this.left = x + 4;
      this.top = y + 3;
      // For example, a total height of 68 leaves 50, which gives bars 10 high.
      this.segmentHeight = (totalHeight - 12 - 3 - 3) / 5;
      this.width = totalWidth - 8 - 1;
      this.source = source;
      this.color = 11776947;
   }

   public final void paint(Graphics graphics) {
      int step = (this.source.isNarrow() ? narrowSpan : wideSpan) / 5;
      // Start at the lowest of the five segments and fill upwards
      int segmentY = this.top + (this.segmentHeight + 3 << 2);
      int threshold = step * 5;
      graphics.setColor(this.color);

      // For example, with a wide span of 400 the step is 80. A progress of 150 passes the
      // thresholds 400, 320, 240 and 160, so four bars are drawn. The top-edge check caps the
      // count at five.
      while(this.source.getProgress() <= threshold && segmentY >= this.top) {
         graphics.fillRect(this.left, segmentY, this.width, this.segmentHeight);
         segmentY -= this.segmentHeight + 3;
         threshold -= step;
      }

   }
}
