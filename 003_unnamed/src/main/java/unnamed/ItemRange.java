package unnamed;

public final class ItemRange {
   Sprite item;
   int index;
   int count;

   /**
    * The screen manager argument is not stored, only item, index and count.
    */
   public ItemRange(ScreenManager screenManager, Sprite item, int index, int count) {
      this.item = item;
      this.index = index;
      this.count = count;
   }
}
