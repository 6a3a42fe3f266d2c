/*
 * Turns location updates from the device's location API into fixed-point fix records, and hands
 * the newest one to polling readers. The provider's listener thread fills the private working
 * buffer `fix`, then copies it into `pendingFix` under `lock` and bumps `fixCount`. Readers call
 * copyFix and can compare the returned count with the last one they saw. Invalid or
 * zero-coordinate updates go through onNoFix, which arms a 120000 ms timeout once until a valid
 * fix cancels it. start must run before any updates arrive, and stop or close detaches the
 * listener.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationTracker implements GpsReader, LocationListener, Stoppable {
   private int status = 0;

   private LocationProvider provider = null;

   /**
    * Working buffer, touched only from locationUpdated and onNoFix, and cleared after each
    * publish.
    */
   private Buffer fix;

   /**
    * Last published fix; it is read and written only while holding `lock`.
    */
   private Buffer pendingFix;

   private Object lock;

   private int fixCount;

   private boolean active;

   private boolean nmeaEnabled;

   private TimerHandle timeout;

   private boolean timeoutArmed;

   public LocationTracker(boolean nmeaRequested, boolean unusedFlag) {
      this.fix = new Buffer();
      this.pendingFix = new Buffer();
      this.lock = new Object();
      this.fixCount = 0;
      this.active = true;
      this.timeout = new TimerHandle(777);
      this.timeoutArmed = false;
      this.nmeaEnabled = false;
   }

   public final void start(int mode) {
      if (this.active || this.provider == null) {
         Criteria criteria;
         (criteria = new Criteria()).setSpeedAndCourseRequired(true);
         criteria.setAltitudeRequired(true);
         criteria.setPreferredPowerConsumption(3);

         try {
            this.provider = LocationProvider.getInstance(criteria);
         } catch (LocationException exception) {
            exception.printStackTrace();
         }

         if (this.provider != null) {
            // Asks for updates with a one-second interval, timeout and maximum age.
            this.provider.setLocationListener(this, 1, 1, 1);
            this.status = 1;
         }
      }

   }

   public final void stop() {
      if (this.active) {
         if (this.provider != null) {
            // The listener is detached before reset so no update lands on a provider being torn
            // down. The null provider then makes isAvailable false and lets start build a new one.
            this.provider.setLocationListener((LocationListener)null, 0, 0, 0);
            this.provider.reset();
            this.provider = null;
         }

         this.status = 0;
      }

   }

   public final int getStatus() {
      return this.status;
   }

   /**
    * Copies the published fix and returns how many have been published. An unchanged count means
    * no new fix since the caller's last read.
    */
   public final int copyFix(Buffer target) {
      synchronized(this.lock) {
         target.copyFrom(this.pendingFix);
         return this.fixCount;
      }
   }

   public final int getFixCount() {
      return this.fixCount;
   }

   public final void locationUpdated(LocationProvider source, Location location) {
      if (location != null) {
         if (location.isValid()) {
            Timers.cancel(this.timeout);
            this.timeoutArmed = false;
            this.fix.fixType = 1;
            QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
            // A position of exactly 0,0 is treated as no fix.
            if (coordinates.getLatitude() == 0.0D && coordinates.getLongitude() == 0.0D) {
               this.onNoFix(location);
            } else {
               float value;
               if (coordinates != null) {
                  // Degrees become integer millionths; for example, 48.1234567 gives 48123457.2,
                  // stored as 48123457.
                  this.fix.latitude = (int)(coordinates.getLatitude() * 1000000.0D + 0.5D);
                  this.fix.longitude = (int)(coordinates.getLongitude() * 1000000.0D + 0.5D);
                  if (Float.isNaN(value = coordinates.getAltitude())) {
                     value = 0.0F;
                  }

                  this.fix.altitude = (int)(value + 0.5D);
               }

               if (Float.isNaN(value = location.getCourse())) {
                  value = 0.0F;
               }

               this.fix.course = (int)(value + 0.5D);
               if (Float.isNaN(value = location.getSpeed())) {
                  value = 0.0F;
               }

               // Speed is stored in tenths of the API's metres per second; for example, 3.46 gives
               // 35.
               this.fix.speed = (int)(value * 10.0F + 0.5D);
               String nmea = null;

               try {
                  if (this.nmeaEnabled) {
                     nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
                  }
               } catch (Exception exception) {
               }

               if (nmea != null) {
                  Buffer target = this.fix;
                  int quality;
                  if (nmea.indexOf("$GPGGA") == -1) {
                     quality = -1;
                  } else {
                     // Read the field that follows the seventh comma
                     int parsed = -1;
                     int commaCount = 0;
                     int position = 0;

                     // Commas are counted from the start of the whole NMEA text. The loop ends
                     // early with position −1 when a comma is missing.
                     while(commaCount < 7 && position != -1) {
                        if ((position = nmea.indexOf(44, position)) != -1) {
                           ++commaCount;
                           ++position;
                        }
                     }

                     int fieldEnd;
                     // Without an eighth comma ending the field, the value stays −1. A non-numeric
                     // field throws NumberFormatException.
                     if (commaCount == 7 && (fieldEnd = nmea.indexOf(44, position)) != -1) {
                        parsed = Integer.parseInt(nmea.substring(position, fieldEnd));
                     }

                     quality = parsed;
                  }

                  target.quality = quality;
                  this.fix.time = parseGgaTime(nmea);
               } else {
                  Calendar calendar;
                  // Without NMEA, the time is the local clock's hour, minute and second as
                  // milliseconds of the day.
                  int time = (calendar = Calendar.getInstance()).get(11) * 60 * 60 * 1000 + calendar.get(12) * 60 * 1000
                        + calendar.get(13) * 1000;
                  this.fix.time = time;
                  float horizontalAccuracy = coordinates.getHorizontalAccuracy();
                  float verticalAccuracy = coordinates.getVerticalAccuracy();
                  if (Float.isNaN(horizontalAccuracy)) {
                     horizontalAccuracy = 0.0F;
                  }

                  if (Float.isNaN(verticalAccuracy)) {
                     verticalAccuracy = 0.0F;
                  }

                  // Map the mean accuracy in metres onto a 3..8 quality scale
                  int quality = -1;
                  float accuracy;
                  if ((accuracy = (horizontalAccuracy + verticalAccuracy) / 2.0F) > 0.0F) {
                     if (accuracy > 70.0F) {
                        quality = 3;
                     } else if (accuracy < 20.0F) {
                        quality = 8;
                     } else {
                        // For example, an average accuracy of 45 m gives (55/10)+0.5 = 6, and 25 m
                        // gives 8. The bounds at 20 and 70 keep the result within 3..8.
                        quality = (int)((100.0F - accuracy) / 10.0F + 0.5F);
                     }
                  }

                  this.fix.quality = quality;
               }
            }

            // Publishing is done under the lock so copyFix never sees a half-copied buffer.
            synchronized(this.lock) {
               this.pendingFix.copyFrom(this.fix);
               this.pendingFix.timestamp = System.currentTimeMillis();
               ++this.fixCount;
            }

            // This clears the working buffer so the next update starts from empty fields.
            this.fix.reset();
         } else {
            this.onNoFix(location);
         }
      }

   }

   private void onNoFix(Location location) {
      if (!this.timeoutArmed) {
         // The timeout is armed only once per run of missing fixes. A valid fix cancels it, and
         // handleAction clears the flag.
         Timers.schedule(this.timeout, this, 120000);
         this.timeoutArmed = true;
      }

      this.fix.fixType = 2;
      this.fix.quality = -1;
      String nmea = null;

      try {
         if (this.nmeaEnabled) {
            nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
         }
      } catch (Exception exception) {
      }

      if (nmea != null) {
         this.fix.time = parseGgaTime(nmea);
      } else {
         Calendar calendar;
         long time = (long)(((calendar = Calendar.getInstance()).get(11) * 60 * 60 * 1000 + calendar.get(12) * 60 * 1000) + calendar.get(13) * 1000);
         this.fix.time = (int)time;
      }
   }

   // Returns the UTC time of the GGA sentence in milliseconds of the day, or -1 without one
   private static int parseGgaTime(String nmea) {
      int start;
      if ((start = nmea.indexOf("$GPGGA")) == -1) {
         return -1;
      } else {
         int position = start + 7;
         // Characters 7 onwards of "$GPGGA," hold hhmmss.sss. For example, 123519.250 gives
         // 43200000 + 2100000 + 19000 + 250 = 45319250.
         int hours = ((nmea.charAt(position++) - 48) * 10 + (nmea.charAt(position++) - 48)) * 3600000;
         int minutes = ((nmea.charAt(position++) - 48) * 10 + (nmea.charAt(position++) - 48)) * 60000;
         int seconds = ((nmea.charAt(position++) - 48) * 10 + (nmea.charAt(position++) - 48)) * 1000;
         // This skips the decimal point before the three millisecond digits.
         ++position;
         int result = hours + minutes + seconds + ((nmea.charAt(position++) - 48) * 100 + (nmea.charAt(position++) - 48) * 10 + (nmea.charAt(position) - 48));
         return result;
      }
   }

   public final void providerStateChanged(LocationProvider source, int newState) {
   }

   public final void close() {
      this.stop();
   }

   // A provider was found, so fixes can come.
   public final boolean isAvailable() {
      return this.provider != null;
   }

   // Location updates come on the provider's thread, so there is no priority to set.
   public final void setPriority(int priority) {
   }

   /**
    * Restarts the provider and blocks the calling thread for four seconds between detaching and
    * re-registering. It does nothing when start found no provider.
    */
   public final boolean handleAction(int mode) {
      boolean result = false;
      if (this.provider != null) {
         this.provider.setLocationListener((LocationListener)null, 0, 0, 0);
         this.provider.reset();

         try {
            Thread.sleep(4000L);
         } catch (InterruptedException exception) {
         }

         // Clearing the flag lets the next missing fix arm the timeout again.
         this.timeoutArmed = false;
         this.provider.setLocationListener(this, 1, 1, 1);
         this.status = 1;
      }

      return result;
   }
}
