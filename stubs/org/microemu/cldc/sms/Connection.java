package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.microedition.io.ConnectionImplementation;

import sms.SmsCentre;

/**
 * Stand-in for MicroEmulator's sms: connection, which microemu-jsr-120 ships as an empty shell
 * whose open returns null. MicroEmulator's connector loads org.microemu.cldc.sms.Connection for
 * "sms://" URLs, so this class, found first on the class path, replaces it. "sms://:port" listens
 * on a port, "sms://number:port" sends to a number; the messages go through the SMS centre
 * stand-in sms.SmsCentre. Only text messages are supported.
 */
public class Connection implements MessageConnection, ConnectionImplementation {

    private String number;
    private int port = -1;
    private MessageListener listener;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String address = name.substring(name.indexOf("//") + 2);
        int colon = address.indexOf(':');
        if (colon != -1) {
            port = Integer.parseInt(address.substring(colon + 1));
            address = address.substring(0, colon);
        }
        if (address.length() != 0) {
            number = address;
        } else if (port == -1) {
            throw new IllegalArgumentException("no number and no port: " + name);
        } else {
            SmsCentre.listen(port, this);
        }
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, number == null ? null : "sms://" + number + (port == -1 ? "" : ":" + port));
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new SmsCentre.Text(address, null);
    }

    public int numberOfSegments(Message message) {
        String text = ((SmsCentre.Text) message).getPayloadText();
        return text == null || text.length() <= 160 ? 1 : (text.length() + 152) / 153;
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        SmsCentre.send((SmsCentre.Text) message);
    }

    public Message receive() throws IOException {
        if (number != null) {
            throw new IOException("not a listening connection");
        }
        return SmsCentre.receive(port, this);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        this.listener = listener;
        if (listener != null) {
            SmsCentre.notifyWaiting(port);
        }
    }

    /**
     * Called by the centre on a thread of its own for each message that arrives on the port.
     */
    public void notifyListener() {
        MessageListener l = listener;
        if (l != null && !closed) {
            l.notifyIncomingMessage(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            listener = null;
            if (number == null) {
                SmsCentre.unlisten(port, this);
            }
        }
    }
}
