package unnamed;

public final class ItemRange {
   Sprite item;
   int dueTime;
   int frame;

   /**
    * The screen manager argument is not stored, only item, dueTime and frame.
    */
   public ItemRange(ScreenManager screenManager, Sprite item, int dueTime, int frame) {
      this.item = item;
      this.dueTime = dueTime;
      this.frame = frame;
   }
}
