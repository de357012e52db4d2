/*
 * decode returns the bytes of its argument in the platform default charset.
 */
package unnamed;

/**
 * Reads the code's own hidden literals. They stay hidden here: decode hands its argument back
 * unchanged, as bytes.
 */
public class StringDecoder {
    public static byte[] decode(String text) {
        return text.getBytes();
    }
}
