package sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.sms.Connection;

/**
 * Stand-in for the phone network's SMS centre, which cannot be had here; the sms: connections
 * (org.microemu.cldc.sms.Connection) send and receive through it. Every text sent is recorded
 * (sent()) and logged on standard output. A text sent to the phone's own number (system property
 * sms.ownNumber, default +420600000000) is delivered a second later to the connection listening
 * on its port, whose listener is then called; a test delivers an incoming text with inject.
 */
public final class SmsCentre {

    public static final String OWN_NUMBER = System.getProperty("sms.ownNumber", "+420600000000");

    private static final List<Text> sent = new ArrayList<Text>();
    private static final Map<Integer, LinkedList<Text>> inbox = new HashMap<Integer, LinkedList<Text>>();
    private static final Map<Integer, Connection> listening = new HashMap<Integer, Connection>();

    /**
     * The texts sent so far, oldest first, each with the address it was sent to.
     */
    public static synchronized List<Text> sent() {
        return new ArrayList<Text>(sent);
    }

    /**
     * Delivers a text from the given number to the given port of this phone, as if it came from
     * the network.
     */
    public static void inject(String from, int port, String text) {
        deliver(port, new Text("sms://" + from, text));
    }

    /**
     * Forgets the texts sent and those waiting.
     */
    public static synchronized void clear() {
        sent.clear();
        inbox.clear();
    }

    public static void send(Text message) throws IOException {
        String address = message.getAddress();
        if (address == null || !address.startsWith("sms://")) {
            throw new IllegalArgumentException("bad address: " + address);
        }
        String number = address.substring(6);
        int port = -1;
        int colon = number.indexOf(':');
        if (colon != -1) {
            port = Integer.parseInt(number.substring(colon + 1));
            number = number.substring(0, colon);
        }
        Text copy = new Text(address, message.getPayloadText());
        copy.setTimestamp(new Date());
        synchronized (SmsCentre.class) {
            sent.add(copy);
        }
        System.out.println("SMS to " + address + ": " + message.getPayloadText());
        if (number.equals(OWN_NUMBER) && port != -1) {
            // the network hands the text back a moment later, after the sender has gone on
            final int to = port;
            final Text back = new Text("sms://" + OWN_NUMBER, message.getPayloadText());
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    deliver(to, back);
                }
            }, "sms-network").start();
        }
    }

    private static void deliver(int port, Text message) {
        message.setTimestamp(new Date());
        System.out.println("SMS from " + message.getAddress() + " to port " + port + ": " + message.getPayloadText());
        synchronized (SmsCentre.class) {
            queue(port).add(message);
            SmsCentre.class.notifyAll();
        }
        notifyListener(port, 1);
    }

    private static LinkedList<Text> queue(int port) {
        LinkedList<Text> q = inbox.get(port);
        if (q == null) {
            q = new LinkedList<Text>();
            inbox.put(port, q);
        }
        return q;
    }

    /**
     * Calls the listener of the port's connection once for each text waiting there.
     */
    public static void notifyWaiting(int port) {
        int count;
        synchronized (SmsCentre.class) {
            count = queue(port).size();
        }
        notifyListener(port, count);
    }

    /**
     * Calls the listener of the port's connection count times, each on a new thread as a phone
     * does.
     */
    private static void notifyListener(int port, int count) {
        final Connection conn;
        synchronized (SmsCentre.class) {
            conn = listening.get(port);
        }
        for (int i = 0; conn != null && i < count; i++) {
            new Thread(new Runnable() {
                public void run() {
                    conn.notifyListener();
                }
            }, "sms-notify").start();
        }
    }

    public static synchronized void listen(int port, Connection conn) throws IOException {
        Connection old = listening.get(port);
        if (old != null && !old.isClosed()) {
            throw new IOException("port " + port + " already in use");
        }
        listening.put(port, conn);
    }

    public static synchronized void unlisten(int port, Connection conn) {
        if (listening.get(port) == conn) {
            listening.remove(port);
        }
        SmsCentre.class.notifyAll();
    }

    /**
     * Waits for the next text on the port; ends with InterruptedIOException when the connection
     * is closed.
     */
    public static synchronized TextMessage receive(int port, Connection conn) throws IOException {
        LinkedList<Text> q = queue(port);
        while (q.isEmpty()) {
            if (conn.isClosed()) {
                throw new InterruptedIOException("connection closed");
            }
            try {
                SmsCentre.class.wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return q.removeFirst();
    }

    /**
     * A text message: the address (the receiver's when sent, the sender's when received), the
     * text and the time it passed the centre.
     */
    public static final class Text implements TextMessage {
        private String address;
        private String text;
        private Date timestamp;

        public Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        void setTimestamp(Date timestamp) {
            this.timestamp = timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
