/*
 * Finds emoticon codes in message text and loads their images, with one instance per community
 * built on first request. Construction reads the community's "emoticons" setting into parallel
 * arrays of image names and code strings, then inserts each code into a trie with its image name
 * as the value. isEmoticon and findEmoticonImage both reset the trie's shared position to 0 before
 * matching. findEmoticonImage turns a match into "<name>.png" from the community's style images.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Emoticons
{
  private String[] codes;
  private String[] imageNames;
  private EmoticonTrie tree;
  private int communityId;
  /**
   * One slot per community, so a communityId passed to getInstance must be below
   * Device.getCommunityCount().
   */
  private static Emoticons[] instances = new Emoticons[Device.getCommunityCount()];
  
  private Emoticons(int communityId)
  {
    this.tree = new EmoticonTrie();
    this.communityId = communityId;
    
    parseEmoticons();
    buildTree();
  }
  
  // Each entry of the "emoticons" setting is "<image name> <codes>", entries separated by commas.
  private Hashtable parseEmoticons()
  {
    Hashtable hashtable = new Hashtable();
    String string = Device.getString(this.communityId, "emoticons", "");
    int length = Easing.count(string, ',');
    
    this.codes = new String[length];
    this.imageNames = new String[length];
    for (int i = 0; i < length; i++)
    {
      String token = Easing.token(string, ',', i + 1);
      String imageName = token.substring(0, token.indexOf(" "));
      int idx = token.indexOf(" ");
      String entryCodes = token.substring(idx + 1);
      hashtable.put(imageName, entryCodes);
      this.imageNames[i] = imageName;
      this.codes[i] = entryCodes;
    }
    return hashtable;
  }
  
  public static Emoticons getInstance(int communityId)
  {
    // The instance is built on the first request for a community and reused on every later one.
    if (instances[communityId] == null) {
      instances[communityId] = new Emoticons(communityId);
    }
    return instances[communityId];
  }
  
  private void buildTree()
  {
    Vector storedCodes = new Vector();
    for (int emoticonIndex = 0; emoticonIndex < this.imageNames.length; emoticonIndex++)
    {
      String imageName = this.imageNames[emoticonIndex];
      String entryCodes = this.codes[emoticonIndex];
      // An emoticon may list several space-separated codes, each a key of its image name.
      while (entryCodes.length() > 0)
      {
        int end = entryCodes.indexOf(' ');
        if (end == -1) {
          end = entryCodes.length();
        }
        // With two spaces in a row, the remainder starts with a space, so end is 0 and an empty
        // code is inserted before the loop moves on.
        String code = entryCodes.substring(0, end).trim();
        
        storedCodes.addElement(code);
        try
        {
          // A failed insert is only logged, and the loop goes on with the next code.
          if ((imageName == null) || (code == null)) {
            throw new NullPointerException("Key or Object are null");
          }
          this.tree.root.insert(code, imageName);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          Log.log("Inserting an object failed", 2);
        }
        // Drop the consumed code and its space, so "a b" yields "a" and then "b"; a trailing space
        // or no space ends the loop.
        if (end < entryCodes.length() - 1) {
          entryCodes = entryCodes.substring(end + 1);
        } else {
          entryCodes = "";
        }
      }
    }
    storedCodes.removeAllElements();
  }
  
  public final boolean isEmoticon(String msg, int startIndex, int length)
  {
    try
    {
      this.tree.position = 0;
      // Any non-null match result counts as an emoticon; findEmoticonImage treats that same value
      // as the image name.
      if (this.tree.match(msg, startIndex, length) == null) {
        return false;
      }
      return true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Log.log("isEmoticon() failed on text: " + msg.substring(startIndex, length), 2);
    }
    return false;
  }
  
  public final Image findEmoticonImage(String msg, int startIndex, int length)
  {
    // The position is reset before the try so every lookup starts matching from the trie root
    // state.
    this.tree.position = 0;
    String imageFileName = null;
    
    try
    {
      imageFileName = (String)this.tree.match(msg, startIndex, length);
      if (imageFileName == null) {
        return null;
      }
      return loadImage(imageFileName);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      Log.log("isEmoticon() failed on text: " + msg.substring(startIndex, length), 2);
    }
    return null;
  }
  
  public final String[] getImageNames()
  {
    return this.imageNames;
  }
  
  // First code of each emoticon.
  public final String[] getFirstCodes()
  {
    String[] names = new String[this.codes.length];
    for (int i = 0; i < this.codes.length; i++)
    {
      // A code string "a b" yields "a", and a string with no space, such as "x", is returned
      // whole.
      if (this.codes[i].indexOf(" ") == -1) {
        names[i] = this.codes[i];
      } else {
        names[i] = this.codes[i].substring(0, this.codes[i].indexOf(" "));
      }
    }
    return names;
  }
  
  public final Image loadImage(String imageFileName)
  {
    // Names from the setting get ".png" appended, so an entry named "smile" loads "smile.png" from
    // this community's style images.
    return Constants.getStyleImage(this.communityId, imageFileName + ".png");
  }
}
