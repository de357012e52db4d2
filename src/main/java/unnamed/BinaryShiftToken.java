package unnamed;

/**
 * Encapsulates a Binary Shift in Binary Switch step.
 */
final class BinaryShiftToken extends Token {

  private final short binaryShiftStart;
  private final short binaryShiftByteCount;

  BinaryShiftToken(Token previous, int binaryShiftStart, int binaryShiftByteCount) {
    super(previous);
    this.binaryShiftStart = (short) binaryShiftStart;
    this.binaryShiftByteCount = (short) binaryShiftByteCount;
  }

  @Override
  public void appendTo(com.google.zxing.common.BitArray bitArray, byte[] text) {
    for (int i = 0; i < binaryShiftByteCount; i++) {
      // E.g. 40 bytes: header with length 31 at i=0, a second with 9 at i=31.
      if (i == 0 || (i == 31 && binaryShiftByteCount <= 62)) {
        // We need a header before the first character, and before
        // character 31 when the total byte code is <= 62
        bitArray.appendBits(31, 5);  // BINARY_SHIFT
        if (binaryShiftByteCount > 62) {
          // Above 62 one header covers all bytes, e.g. 100 bytes writes 69.
          bitArray.appendBits(binaryShiftByteCount - 31, 16);
        } else if (i == 0) {
          // 1 <= binaryShiftByteCode <= 62
          bitArray.appendBits(Math.min(binaryShiftByteCount, 31), 5);
        } else {
          // 32 <= binaryShiftCount <= 62 and i == 31
          bitArray.appendBits(binaryShiftByteCount - 31, 5);
        }
      }
      bitArray.appendBits(text[binaryShiftStart + i], 8);
    }
  }

  @Override
  public String toString() {
    // The end index is inclusive.
    return "<" + binaryShiftStart +
        "::" + (binaryShiftStart + binaryShiftByteCount - 1) + '>';
  }
}
