/*
 * Listens for UDP datagrams on a local port on one background thread and passes each payload to
 * the inherited handlePacket. start creates the worker only while stopped, run opens the
 * connection and then loops on receive, and stop or any receive failure ends the loop and closes
 * the connection, which puts connectionState back to 0.
 */
package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class DatagramReceiver extends PacketSource implements Runnable {
   private int port = 5002;
   private Thread worker = null;
   private boolean stopped = true;
   private DatagramConnection connection;

   public DatagramReceiver() {
      this(5002);
   }

   private DatagramReceiver(int port) {
   }

   /**
    * threadCount only sets the worker's priority, and only when it lies in 1..10, the range Thread
    * accepts. A call made while a worker is already running does nothing.
    */
   public final void start(int threadCount) {
      if (this.stopped) {
         this.stopped = false;
         this.worker = new Thread(this);
         if (threadCount >= 1 && threadCount <= 10) {
            this.worker.setPriority(threadCount);
         }

         this.worker.start();
      }

   }

   public final void stop() {
      this.stopped = true;
      this.closeConnection();
      this.worker = null;
   }

   public final void run() {
      try {
         this.connection = (DatagramConnection)Connector.open("datagram://:" + this.port);
      } catch (Exception e) {
         this.closeConnection();
         return;
      }

      byte[] buf = new byte[1024];
      Datagram datagram = null;

      try {
         datagram = this.connection.newDatagram(buf, buf.length);
      } catch (Exception e) {
         this.closeConnection();
         return;
      }

      while(!this.stopped) {
         try {
            // receive shrinks the datagram's length to the bytes it got, so the length is set back
            // to the full 1024-byte buffer before every wait.
            datagram.reset();
            datagram.setLength(1024);
            // connectionState stays 1 while the loop runs and returns to 0 in closeConnection.
            super.connectionState = 1;
            this.connection.receive(datagram);
            this.handlePacket(datagram.getData(), datagram.getLength());
         } catch (Throwable e) {
            // A connection that fails or is closed by the system ends the worker; start runs it
            // again.
            this.stopped = true;
         }
      }

      this.closeConnection();
   }

   private void closeConnection() {
      if (this.connection != null) {
         try {
            ((Connection)this.connection).close();
         } catch (Exception e) {
         }

         this.connection = null;
      }

      super.connectionState = 0;
   }

   public final void dispose() {
      this.stop();
   }
}
