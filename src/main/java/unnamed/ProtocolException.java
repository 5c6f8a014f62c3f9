package unnamed;

import java.io.IOException;

/**
 * A server reply that breaks the expected layout: a missing element or attribute, a bad number or
 * more entries than announced.
 */
public final class ProtocolException extends IOException {
}
