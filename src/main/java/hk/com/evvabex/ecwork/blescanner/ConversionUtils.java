package hk.com.evvabex.ecwork.blescanner;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Class for converting iBeacon bytes
 */

public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * Convert 16 bytes to a UUID, most significant half first (big-endian)
     *
     * @param bytes the 16 UUID bytes
     * @return the UUID
     */
    public static UUID bytesToUuid(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * Convert 2 bytes to an unsigned big-endian integer, as iBeacon major and minor are sent
     *
     * @param bytes the 2 bytes
     * @return a value from 0 to 65535
     */
    public static int byteArrayToInteger(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }
}
