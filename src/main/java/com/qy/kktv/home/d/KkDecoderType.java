/*
 * Maps decoder choices to integer codes in both directions.
 */
package com.qy.kktv.home.d;

/**
 * Decoder choice. toInt() is the player's code: 0 hardware, 1 intelligent, 2 software.
 */
public enum KkDecoderType {
    HARDWARE(0),
    INTELLIGENT_DECODER(1),
    SOFTWARE(2);

    private final int value;

    KkDecoderType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Unknown codes give INTELLIGENT_DECODER.
     */
    public static KkDecoderType valueOf(int value) {
        // Linear search over the three constants. For example, 2 gives SOFTWARE and 7 falls back
        // to INTELLIGENT_DECODER. This overload takes an int and leaves Enum's valueOf(String)
        // unchanged.
        for (KkDecoderType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return INTELLIGENT_DECODER;
    }
}
