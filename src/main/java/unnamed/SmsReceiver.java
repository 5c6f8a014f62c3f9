package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Takes one incoming message from the connection. A coded place as SmsSender writes it
 * ("//WAYF" + mode, the numbers each followed by a space, the checksum, a space, the fields
 * joined by '}') is stored as a received message and announced; other messages, and coded ones
 * whose checksum does not match, are dropped.
 */
public final class SmsReceiver implements Runnable {
    private final MessageConnection connection;

    public SmsReceiver(MessageConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        Message message;
        try {
            message = connection.receive();
        } catch (IOException e) {
            return;
        }
        if (!(message instanceof TextMessage)) {
            return;
        }
        ReceivedMessage data;
        try {
            data = decode(((TextMessage) message).getPayloadText());
        } catch (RuntimeException e) {
            // A cut or garbled message.
            return;
        }
        if (data == null) {
            return;
        }
        String sender = message.getAddress();
        if (sender == null) {
            sender = "";
        }
        // "sms://+420123456789:16235" is shown as "+420123456789".
        if (sender.startsWith("sms://")) {
            sender = sender.substring(6);
        }
        if (sender.indexOf(':') != -1) {
            sender = sender.substring(0, sender.indexOf(':'));
        }
        data.sender = sender;
        RmsStorage.getInstance().saveUserMessage(data);
        BaseScreen.router.showReceivedPrompt(sender);
    }

    /**
     * Modes: 'D' a point (latitude, longitude; name, text), 'F' a found place (latitude,
     * longitude; name, name, address, two empty fields, text), 'R' a route (start latitude and
     * longitude, destination latitude and longitude; start name, destination name, text). The
     * numbers are radians times 10^8. The kinds stored are 1, 2 and 5.
     */
    private static ReceivedMessage decode(String text) {
        if (text == null || !text.startsWith("//WAYF")) {
            return null;
        }
        int pos = 7;
        int numbers;
        ReceivedMessage data = new ReceivedMessage();
        switch (text.charAt(6)) {
        case 'D':
            // 'D' is followed by 'z'.
            pos = 8;
            numbers = 2;
            data.kind = 1;
            break;
        case 'F':
            numbers = 2;
            data.kind = 2;
            break;
        case 'R':
            numbers = 4;
            data.kind = 5;
            break;
        default:
            return null;
        }
        int[] values = new int[numbers];
        int checksum = 0;
        for (int i = 0; i < numbers; i++) {
            int end = text.indexOf(' ', pos);
            values[i] = Integer.parseInt(text.substring(pos, end));
            checksum ^= values[i] & 255;
            pos = end + 1;
        }
        // Without fields the space after the checksum was dropped.
        int end = text.indexOf(' ', pos);
        if (end == -1) {
            end = text.length();
        }
        if ((Integer.parseInt(text.substring(pos, end)) ^ 87) != checksum) {
            return null;
        }
        // The fields separated by '}'; those missing from a cut message are empty.
        String[] fields = {"", "", "", "", "", ""};
        String[] sent = TextUtil.split(end < text.length() ? text.substring(end + 1) : "", '}');
        System.arraycopy(sent, 0, fields, 0, Math.min(sent.length, fields.length));
        // The place is the last point sent.
        data.latitude = UnitFormatter.radiansToBinaryAngle(values[numbers - 2] / 100000000.0D);
        data.longitude = UnitFormatter.radiansToBinaryAngle(values[numbers - 1] / 100000000.0D);
        switch (data.kind) {
        case 1:
            data.name = fields[0];
            data.description = fields[0];
            data.text = fields[1];
            break;
        case 2:
            data.name = fields[0];
            data.description = fields[2].length() != 0 ? fields[2] : fields[1];
            data.text = fields[5];
            break;
        default:
            data.name = fields[1];
            data.description = fields[1];
            data.text = fields[2];
            break;
        }
        return data;
    }
}
