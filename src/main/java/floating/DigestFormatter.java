package floating;

/** Formats one byte of a digest as two lowercase hex digits. */
public final class DigestFormatter {
    public String format(byte b) {
        return String.format("%02x", b & 255);
    }
}
