/*
 * open starts a thread on run, which opens the connection, polls until data is ready, then reads
 * one sentence per pass and hands GSA, RMC and GSV to their parsers. The parsers share reader and
 * sentenceEnded and read fields strictly in sentence order, each read normally consuming the comma
 * that ends its field. close, called from another thread, clears running and closes the reader.
 * Any exception ends the loop, and finally closes the reader, the stream and the connection in
 * turn.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import misc.Slots;

/**
 * Reads NMEA sentences from a stream connection on its own thread and feeds GSA, GSV and RMC data
 * to the receiver. Status 2 marks active reading and 3 marks that the loop has ended.
 */
public final class NmeaReader extends WatchedReader implements Runnable {

    private final String url;
    private Reader reader;
    /**
     * Cleared by close; checked during the initial wait and before each sentence.
     */
    private boolean running;
    private final GpsReceiver receiver;
    private StreamConnection connection = null;
    private InputStream inputStream = null;
    /**
     * Set by readShortField at '*', '\r' or stream end; readGsv resets it and loops until it is
     * set.
     */
    private boolean sentenceEnded;

    public NmeaReader(final String url, final GpsReceiver receiver,
            final SerialGpsSource worker) {

        super(worker);

        this.receiver = receiver;
        this.url = url;
        this.running = true;
    }

    public final void run() {
        final char[] sentence = new char[3];

        try {
            this.reader = this.takeReader();

            // Polls once a second until data arrives or close stops the reader.
            while (!this.reader.ready() && this.running) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            // Runs both when data arrived and when close ended the wait.
            this.reportData();

            this.receiver.status = 2;

            while (this.running) {

                this.touch();

                // Skip to the next sentence and read its three-letter type. The end of the
                // stream ends the reading.
                int c;
                while ((c = this.reader.read()) != '$') {
                    if (c == -1) {
                        throw new EOFException();
                    }
                }
                // For "$GPRMC," this skips "GP", reads "RMC" and skips the comma, leaving the
                // reader at the first field; other types are passed over by the next '$' search.
                this.reader.skip(2L);
                this.reader.read(sentence, 0, 3);
                this.reader.skip(1L);

                if (sentence[0] == 'G'
                        && sentence[1] == 'S'
                        && sentence[2] == 'A') {
                    this.readGsa();

                } else if (sentence[0] == 'R'
                        && sentence[1] == 'M'
                        && sentence[2] == 'C') {
                    this.readRmc();

                } else if (sentence[0] == 'G'
                        && sentence[1] == 'S'
                        && sentence[2] == 'V') {
                    this.readGsv();
                }
            }

        } catch (SecurityException e) {
            // Only a SecurityException is reported as refused; any other, including the
            // EOFException at stream end, ends reading silently.
            this.reportRefused();

        } catch (Exception e) {

        } finally {

            if (this.reader != null) {
                try {
                    this.reader.close();
                } catch (Exception e) {
                }
                this.reader = null;
            }

            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (Exception e) {
                }
                this.inputStream = null;
            }

            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (Exception e) {
                }
                this.connection = null;
            }
            // Set after all three closes, then reportEnd runs.
            this.receiver.status = 3;
            this.reportEnd();
        }
    }

    /**
     * Reads the entry at the index storeReader returns and nulls it, so the slot no longer refers
     * to the reader.
     */
    public final Reader takeReader() throws IOException {
        int id = this.storeReader();
        final Reader result = (Reader) Slots.slots[id];
        Slots.slots[id] = null;
        return result;
    }

    private final int storeReader() throws IOException {
        // connection and inputStream are kept in fields so run's finally block can close them.
        this.connection = (StreamConnection) Connector.open(this.url);
        this.inputStream = this.connection.openInputStream();
        return Slots.stash(new InputStreamReader(this.inputStream));
    }
    public final void open() {
        new Thread(this).start();
    }

    public final void close() {
        this.running = false;

        try {
            // If run has not assigned reader yet, this null call throws and is caught, and the
            // cleared running flag alone stops the loop.
            this.reader.close();
            this.reader = null;

        } catch (Exception e) {
        }
    }

    /**
     * GSA fields are mode, fix type, twelve satellite IDs, then PDOP. Because readShortField
     * ignores the dot, a PDOP of "1.8" is stored in dilution as 18.
     */
    private void readGsa() throws IOException {
        // Skips the mode field.
        this.skipFields(1);
        this.receiver.fixType = this.readShortField();

        if (this.receiver.trackSatellites) {
            short id;

            // Empty ID fields read as 0 and are skipped; expireUsedMarks runs after all twelve
            // slots.
            for (int i = 12; i != 0; i--) {

                if ((id = this.readShortField()) != 0) {
                    this.receiver.markChannelUsed(id);
                }
            }
            this.receiver.expireUsedMarks();

        } else {
            this.skipFields(12);
        }
        this.receiver.dilution = this.readShortField();
    }

    /**
     * GSV fields are message count, message number and satellites in view, followed by groups of
     * ID, elevation, azimuth and SNR until '*' or '\r'. Channels are expired only after the last
     * message, when its number equals the count.
     */
    private void readGsv() throws IOException {

        if (this.receiver.trackSatellites) {
            this.sentenceEnded = false;
            boolean lastMessage = false;

            // Java evaluates left to right, so the count is read before the message number; "3,3,"
            // marks the last of three messages.
            if (this.readShortField() == this.readShortField()) {
                lastMessage = true;
            }
            this.readShortField();

            while (!this.sentenceEnded) {

                // Arguments are read in order ID, elevation, azimuth, SNR; "12,40,083,46*" gives
                // (12, 40, 83, 46) and sets sentenceEnded.
                this.receiver.updateChannel(
                    this.readShortField(),
                    this.readShortField(),
                    this.readShortField(),
                    this.readShortField());
            }

            if (lastMessage) {
                this.receiver.expireChannels();
            }
        }
    }

    private void readRmc() throws IOException {
        int latDeg;
        int latMin;
        int latSecFrac;
        char latHem;
        int lonDeg;
        int lonMin;
        int lonSecFrac;
        char lonHem;
        short knots;
        short course;
        // Skips the time field.
        this.skipFields(1);

        // Only status 'A' (code 65) is parsed; otherwise the rest of the sentence is left for the
        // next '$' search.
        if (this.reader.read() == 65) {
            this.reader.skip(1L);
            // For latitude "4807.038": latDeg is 48, latMin is 7, the dot is skipped and "038" is
            // padded to 380.
            latDeg = this.readInt(2, false);
            latMin = this.readInt(2, false);
            this.reader.skip(1L);
            latSecFrac = this.readInt(4, true);
            latHem = this.readFieldChar();
            lonDeg = this.readInt(3, false);
            lonMin = this.readInt(2, false);
            this.reader.skip(1L);
            lonSecFrac = this.readInt(4, true);
            lonHem = this.readFieldChar();
            // Speed "022.4" gives 22 after three digits, and skipFields then drops ".4,"; course
            // is read the same way.
            knots = this.readShortDigits(3);
            this.skipFields(1);
            course = this.readShortDigits(3);

            this.receiver.update(latDeg, latMin, latSecFrac,
                latHem, lonDeg, lonMin, lonSecFrac, lonHem, knots, course);
        }
    }

    /**
     * Consumes through count commas; stream end throws EOFException.
     */
    private void skipFields(final int count) throws IOException {

        for (int field = 0; field < count; field++) {

            int c;
            while ((c = this.reader.read()) != ',') {
                if (c == -1) {
                    throw new EOFException();
                }
            }
        }
    }

    private char readFieldChar() throws IOException {
        char result;
        char c;

        // An empty field gives 'X' with its comma consumed; otherwise the char and the comma after
        // it are consumed.
        if ((c = (char) this.reader.read()) == ',') {
            result = 'X';

        } else {
            this.reader.skip(1L);
            result = c;
        }
        return result;
    }

    /**
     * Reads up to length digits, stopping early at a comma, which it consumes.
     */
    private int readInt(final int length, final boolean fallback)
            throws IOException {
        int result = 0;
        int i;
        char c;

        for (i = 0; i < length && (c = (char) this.reader.read()) != ','; i++) {
            result = result * 10 + Character.digit(c, 10);
        }

        // With fallback, a full-length read still has the rest of the field to skip, while a short
        // read is padded with zeros to length digits.
        if (fallback && i == length) {
            this.skipFields(1);

        } else if (fallback) {

            while (i < length) {
                result *= 10;
                i++;
            }
        }
        return result;
    }

    private short readShortDigits(final int length) throws IOException {
        short result = 0;
        int i;
        char c;

        // Consumes the ',' or '.' it stops at, but nothing past length digits.
        for (i = 0; i < length && (c = (char) this.reader.read()) != ',' && c != '.'; i++) {
            result = (short) (result * 10 + Character.digit(c, 10));
        }
        return result;
    }

    /**
     * Dots are ignored, so "2.5" becomes 25. An empty field gives 0. Reaching '*', '\r' or the
     * end of the stream sets sentenceEnded.
     */
    private short readShortField() throws IOException {
        short result = 0;
        char c;

        while ((c = (char) this.reader.read()) != ',') {

            if (c == '*' || c == '\r' || c == '\uffff') {
                this.sentenceEnded = true;
                break;

            } else if (c != '.') {
                result = (short) (result * 10 + Character.digit(c, 10));
            }
        }
        return result;
    }
}
