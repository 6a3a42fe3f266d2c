/*
 * Finds and caches POI icons by type number. The Hashtable holds images under the short
 * "<type>.png" name and under full resource or map-data paths. getPoiIcon tries the cache, then a
 * bundled branded image, then the icon named by the map data's POI record. When useFallback is set
 * and no record exists, it returns a general icon that is never cached.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PoiIconCache {
   private Hashtable cache = new Hashtable();

   PoiIconCache() {
   }

   public final boolean hasBrandedIcon(int poiType) {
      // For example, type 42 gives "/i/branded_poi/42.png". The result is cached under that full
      // path.
      String path = (new StringBuffer()).append("/i/branded_poi/").append(Integer.toString(poiType)).append(".png").toString();
      Image image;
      if ((image = (Image)this.cache.get(path)) == null && (image = ImageLoader.load(path, false)) != null) {
         this.cache.put(path, image);
      }

      if (image != null) {
         return true;
      } else {
         return false;
      }
   }

   public final Image getPoiIcon(int poiType, boolean useFallback) {
      boolean loaded = false;
      String fileName = (new StringBuffer()).append(Integer.toString(poiType)).append(".png").toString();
      String iconPath = null;
      Image image;
      // A cache hit under the short name returns without loading, so `loaded` stays false and
      // nothing is re-cached.
      if ((image = (Image)this.cache.get(fileName)) != null) {
         loaded = false;
      } else {
         iconPath = (new StringBuffer()).append("/i/branded_poi/").append(fileName).toString();
         if ((image = ImageLoader.load(iconPath, false)) != null) {
            loaded = true;
         }
      }

      MapData mapData;
      if (image == null) {
         Engine engine;
         if ((engine = Engine.getInstance()) != null && (mapData = engine.getMapData()) != null) {
            PoiRecord poi;
            if ((poi = mapData.findPoi(poiType)) == null) {
               if (useFallback) {
                  image = ImageLoader.load("/i/general/all_poi.png", true);
               }
            } else {
               iconPath = poi.getIconPath();
               // A hit under the record's icon path is returned as is, so it is not also stored
               // under the short name.
               if ((image = (Image)this.cache.get(iconPath)) == null) {
                  byte[] data;
                  if ((data = mapData.loadIcon(iconPath)) != null) {
                     try {
                        // If the bytes fail to decode, image stays null and null is returned.
                        image = Image.createImage(data, 0, data.length);
                        loaded = true;
                     } catch (Exception exception) {
                     }
                  }
               }
            }
         }
      }

      // A fresh image is stored under both its path and the short name, so the next lookup for
      // this type hits the first cache check.
      if (loaded && image != null) {
         this.cache.put(iconPath, image);
         this.cache.put(fileName, image);
      }

      return image;
   }
}
