package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Per-community emoticon table parsed from the community's "emoticons" setting, with a trie used
 * to match codes inside message text.
 */
public final class Emoticons
{
  private String[] imageNames;
  private String[] codes;
  private EmoticonTrie tree;
  private int communityId;
  /**
   * One instance per community, indexed by community id, so ids must stay below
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
  
  // Each entry of the "emoticons" setting is "<image name> <codes>", entries separated by commas;
  // codes[] gets the image name and imageNames[] the codes.
  private Hashtable parseEmoticons()
  {
    Hashtable hashtable = new Hashtable();
    String string = Device.getString(this.communityId, "emoticons", "");
    int length = Easing.count(string, ',');
    
    this.imageNames = new String[length];
    this.codes = new String[length];
    for (int i = 0; i < length; i++)
    {
      String token = Easing.token(string, ',', i + 1);
      // An entry with no space makes indexOf return -1, and the substring call throws, which stops
      // construction.
      String codeString = token.substring(0, token.indexOf(" "));
      int idx = token.indexOf(" ");
      String nameString = token.substring(idx + 1);
      hashtable.put(codeString, nameString);
      this.codes[i] = codeString;
      this.imageNames[i] = nameString;
    }
    return hashtable;
  }
  
  /**
   * Created on first request; later calls with the same id return the same object.
   */
  public static Emoticons getInstance(int communityId)
  {
    if (instances[communityId] == null) {
      instances[communityId] = new Emoticons(communityId);
    }
    return instances[communityId];
  }
  
  private void buildTree()
  {
    Vector storedImages = new Vector();
    for (int emoticonIndex = 0; emoticonIndex < this.codes.length; emoticonIndex++)
    {
      String emoticonCode = this.codes[emoticonIndex];
      String emoticonImageFileName = this.imageNames[emoticonIndex];
      // An emoticon may list several space-separated codes, each a key of its image name.
      while (emoticonImageFileName.length() > 0)
      {
        // Cut at the next space, or take the whole rest when no space is left.
        int newsize = emoticonImageFileName.indexOf(' ');
        if (newsize == -1) {
          newsize = emoticonImageFileName.length();
        }
        String imageFileName = emoticonImageFileName.substring(0, newsize).trim();
        
        storedImages.addElement(imageFileName);
        try
        {
          // A failed insert is only logged, and the loop goes on with the next image name.
          if ((emoticonCode == null) || (imageFileName == null)) {
            throw new NullPointerException("Key or Object are null");
          }
          this.tree.root.insert(imageFileName, emoticonCode);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          Log.log("Inserting an object failed", 2);
        }
        // Drop the consumed name and its space, so "a b" yields "a" and then "b"; a trailing space
        // or no space ends the loop.
        if (newsize < emoticonImageFileName.length() - 1) {
          emoticonImageFileName = emoticonImageFileName.substring(newsize + 1);
        } else {
          emoticonImageFileName = "";
        }
      }
    }
    storedImages.removeAllElements();
  }
  
  public final boolean isEmoticon2(String msg, int startIndex, int length)
  {
    try
    {
      // Matching must start from position 0 because the trie keeps its position between calls.
      this.tree.position = 0;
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
    this.tree.position = 0;
    String imageFileName = null;
    
    try
    {
      // A null result means no code matches at startIndex.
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
  
  public final String[] getCodes()
  {
    return this.codes;
  }
  
  // First code of each emoticon.
  public final String[] getNames()
  {
    String[] names = new String[this.imageNames.length];
    for (int i = 0; i < this.imageNames.length; i++)
    {
      if (this.imageNames[i].indexOf(" ") == -1) {
        names[i] = this.imageNames[i];
      } else {
        names[i] = this.imageNames[i].substring(0, this.imageNames[i].indexOf(" "));
      }
    }
    return names;
  }
  
  public final Image loadImage(String imageFileName)
  {
    // Names are stored without an extension, and ".png" is added here.
    return Constants.getStyleImage(this.communityId, imageFileName + ".png");
  }
}
