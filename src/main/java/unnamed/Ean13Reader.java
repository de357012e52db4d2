/*
 * Decodes the twelve encoded digits of an EAN-13 barcode from one row, starting right after the
 * start guard. The left six digits are matched against L and G patterns, and which ones used G
 * gives the leading thirteenth digit. The right six digits, after the middle guard, use L patterns
 * only.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class Ean13Reader extends UpcEanReader {

    private final int[] counters = new int[4];

    
    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_13;
    }

    @Override
    protected int decodeMiddle(BitArray row,
                               int[] startRange,
                               StringBuilder resultString) throws NotFoundException {
        int[] counters = this.counters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];

        // One bit per left digit, set when that digit matched a G pattern; the first digit is bit
        // 5 and the sixth is bit 0.
        int lgPatternFound = 0;

        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
            resultString.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            // Matches of 10 and above come from the G half of the table, which is why bestMatch %
            // 10 gives the digit above.
            if (bestMatch >= 10) {
                lgPatternFound |= 1 << (5 - x);
            }
        }

        determineFirstDigit(resultString, lgPatternFound);

        int[] middleRange =  UpcEanReader.findGuardPattern(row, rowOffset, true, MIDDLE_PATTERN);
        rowOffset = middleRange[1];

        for (int x = 0; x < 6 && rowOffset < end; x++) {
            int bestMatch = UpcEanReader.decodeDigit(row, counters, rowOffset, L_PATTERNS);
            resultString.append((char) ('0' + bestMatch));
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        return rowOffset;
    }

    /**
     * Parity masks indexed by leading digit. Example: G on the third, fifth and sixth digits sets
     * bits 3, 1 and 0, giving 0x0B, so the leading digit is 1.
     */
    static final int[] firstDigitPatterns = {
            0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
    };

    // 前六位数字的奇偶模式决定首位数字
    private static void determineFirstDigit(StringBuilder resultString, int lgPatternFound)
            throws NotFoundException {
        for (int d = 0; d < 10; d++) {
            if (lgPatternFound == firstDigitPatterns[d]) {
                resultString.insert(0, (char) ('0' + d));
                return;
            }
        }
        // A mask missing from the table is not a valid EAN-13 parity, so the row is rejected.
        throw NotFoundException.getNotFoundInstance();
    }

}
