/*
 * Composes text messages from localized strings, coordinates and fields, and sends each over a new
 * connection to the number held in AppState. It also owns one static listening connection on port
 * 16235. startListening must run before incoming messages or pending pushes are handled, and each
 * incoming message is read on a new SmsReceiver thread. A SecurityException while listening
 * disables start, stop and close for good.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Single instance that sends texts to context.recipient and listens on SMS port 16235.
 */
public final class SmsSender implements MessageListener {
   private static MessageConnection connection;
   private static final SmsSender INSTANCE = new SmsSender();
   private static boolean firstCheck = true;
   private boolean closed;
   private final AppState context;
   private final GuideAssets strings;
   private final StringBuffer buffer;

   private SmsSender() {
      this.closed = false;
      this.buffer = new StringBuffer(160);
      this.context = AppState.getInstance();
      this.strings = this.context.resources;
   }

   public static final SmsSender getInstance() {
      return INSTANCE;
   }

   public final synchronized int sendPlaceText(String name, String detail, String text) {
      this.buffer.setLength(0);
      this.buffer.append(this.strings.getString((short)291));
      this.buffer.append(':').append(' ').append('\"').append(name).append('\"');
      this.buffer.append(' ').append(this.strings.getString((short)292)).append(':');
      this.buffer.append(' ').append('\"').append(detail).append('\"').append('.');
      this.buffer.append(' ').append(text);
      return this.sendSms(this.buffer.toString());
   }

   public final synchronized int sendPortalRequest() {
      this.buffer.setLength(0);
      this.buffer.append(this.strings.getString((short)308));
      this.buffer.append(" ").append("http://download.example");
      return this.sendSms(this.buffer.toString());
   }

   /**
    * mode picks the layout: 'D' (68) takes two coordinates and two fields, 'F' (70) takes two and
    * six, and 'R' (82) takes four and three. latlon and data must hold at least that many entries.
    * Any other mode writes no letter, coordinates or fields.
    */
   public final synchronized int sendCodedMessage(int[] latlon, String[] data, char mode) {
      this.buffer.setLength(0);
      this.buffer.append("//WAYF");
      int coordinateCount = 0;
      int fieldCount = 0;
      switch(mode) {
      case 68:
         coordinateCount = 2;
         fieldCount = 2;
         this.buffer.append('D');
         this.buffer.append('z');
         break;
      case 70:
         coordinateCount = 2;
         fieldCount = 6;
         this.buffer.append('F');
         break;
      case 82:
         coordinateCount = 4;
         fieldCount = 3;
         this.buffer.append('R');
      }

      for(int i = 0; i < coordinateCount; ++i) {
         // Converts the first coordinateCount entries in place, so the caller's array changes. For example,
         // 0.5 rad becomes 50,000,000, and even ±π·1e8 fits in an int.
         latlon[i] = (int)(UnitFormatter.binaryAngleToRadians(latlon[i]) * 100000000.0D);
      }

      int checksum = 0;

      for(int i = 0; i < coordinateCount; ++i) {
         this.buffer.append(latlon[i]).append(' ');
         // The checksum XORs the low byte of each converted value: 50,000,000 (low byte 128) and
         // 100 give 228, and 228 ^ 87 appends 179.
         checksum ^= latlon[i] & 255;
      }

      this.buffer.append(checksum ^ 87).append(' ');

      for(int i = 0; i < fieldCount; ++i) {
         this.buffer.append(data[i]).append("}");
      }

      // Drops the last '}' separator, or the space after the checksum when there are no fields.
      this.buffer.setLength(this.buffer.length() - 1);
      this.trimForSms(this.buffer);
      return this.sendSms(this.buffer.toString());
   }

   /**
    * Returns 0 when sent, -65535 on an I/O error and -65534 when permission is refused, and closes
    * the connection in every case. The payload comes from the shared buffer that the calling
    * method has just filled.
    */
   private int sendSms(String text) {
      MessageConnection conn = null;

      try {
         String address = "sms://" + this.context.recipient;
         conn = (MessageConnection)Connector.open(address);
         TextMessage m = (TextMessage)conn.newMessage("text");
         m.setPayloadText(this.buffer.toString());
         conn.send(m);
         return 0;
      } catch (InterruptedIOException e) {
         return -65535;
      } catch (IOException e) {
         return -65535;
      } catch (SecurityException e) {
         return -65534;
      } finally {
         if(conn != null) {
            try {
               conn.close();
            } catch (IOException e) {
               ;
            }
         }

      }
   }

   public final void notifyIncomingMessage(MessageConnection conn) {
      if(conn == connection) {
         // Reading happens on a separate thread, so this callback returns at once.
         Thread t = new Thread(new SmsReceiver(connection));
         t.start();
      }

   }

   public final void checkPendingPush() {
      if(firstCheck && connection != null) {
         firstCheck = false;
         // listConnections(true) lists only connections with input waiting, so a message already
         // waiting is read once here.
         String[] hasPush = PushRegistry.listConnections(true);
         if(hasPush.length != 0) {
            this.notifyIncomingMessage(connection);
         }
      }

   }

   public final void closeConnection() {
      if(!this.closed) {
         try {
            if(connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            ;
         }

      }
   }

   public final void stopListening(boolean unconditional) {
      if(!this.closed) {
         try {
            if(connection != null) {
               connection.setMessageListener(null);
               connection.close();
            }
         } catch (IOException e) {
            ;
         }

      }
   }

   public final void startListening() {
      if(!this.closed) {
         try {
            // An IOException leaves listening off but lets a later call try again; a
            // SecurityException marks the sender closed.
            connection = (MessageConnection)Connector.open("sms://:" + 16235);
            connection.setMessageListener(INSTANCE);
         } catch (IOException e) {
            ;
         } catch (SecurityException e) {
            this.closeOnError();
         }

      }
   }

   private void closeOnError() {
      this.closed = true;
      if(connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            ;
         } finally {
            connection = null;
         }

      }
   }

   public final void trimForSms(StringBuffer data) {
      int length = data.length();
      data.setLength(152);
      short count = 152;

      // Each of these characters takes two positions in an SMS, so they shorten the limit.
      for(short i = 0; i < count; ++i) {
         if("^{}\\[~]|?".indexOf(data.charAt(i)) != -1) {
            --count;
         }
      }

      data.setLength(Math.min(count, length));
   }
}
