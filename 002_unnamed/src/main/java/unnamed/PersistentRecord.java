/*
 * Base for records that can be written out. Subclasses give a type id, flags and body, and by
 * default writeExtra writes nothing and returns false.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PersistentRecord {
   public boolean modified = false;

   public abstract byte getTypeId();

   public abstract byte getFlags();

   public abstract void write(DataOutputStream stream) throws IOException;

   public boolean writeExtra(DataOutputStream stream) throws IOException {
      return false;
   }
}
