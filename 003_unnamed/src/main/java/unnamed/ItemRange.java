package unnamed;

public final class ItemRange {
   Sprite item;
   int dueTime;
   int frame;

   /**
    * The screen manager argument is not stored, only item, dueTime and frame.
    */
   public ItemRange(ScreenManager screenManager, Sprite item, int index, int count) {
      this.item = item;
      this.dueTime = index;
      this.frame = count;
   }
}
