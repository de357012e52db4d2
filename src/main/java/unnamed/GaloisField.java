/*
 * Implements arithmetic in a binary finite field of a given power-of-two size, using exponent and
 * logarithm tables built from the reducing constant passed in. Several shared instances are
 * provided as constants, and defaultField points at field256. Multiplication and inversion look up
 * logs, add or negate them modulo size - 1, and map the result back through the exponent table;
 * addition is XOR. The field also hands out zero and monomial polynomials.
 */
package unnamed;

public final class GaloisField {

    public static final GaloisField field4096 = new GaloisField(4201, 4096, 1);

    public static final GaloisField field1024 = new GaloisField(1033, 1024, 1);

    public static final GaloisField field64 = new GaloisField(67, 64, 1);

    public static final GaloisField field16 = new GaloisField(19, 16, 1);

    public static final GaloisField field256Qr = new GaloisField(285, 256, 0);

    public static final GaloisField field256 = new GaloisField(301, 256, 1);

    public static final GaloisField defaultField = field256;

    private final int generatorBase;

    private final int[] expTable;

    private final int[] logTable;

    private final GaloisPolynomial zeroPoly;

    private final int size;


    private final int primitivePoly;


    public GaloisField(int primitive, int size, int b) {
        this.primitivePoly = primitive;
        this.size = size;
        this.generatorBase = b;

        // build the exponent and logarithm tables of the field
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        // Each step doubles x and, once x reaches size, XORs in primitive and masks to size - 1;
        // for field16 (19) the sequence runs 1, 2, 4, 8, then 16 ^ 19 = 3.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Only size - 1 entries are distinct powers, so logTable[0] stays unused; log rejects 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zeroPoly = new GaloisPolynomial(this, new int[]{0});
        new GaloisPolynomial(this, new int[]{1});
    }

    public int getGeneratorBase() {
        return generatorBase;
    }

    public int getSize() {
        return size;
    }


    GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        // A zero coefficient returns the shared zero polynomial whatever the degree; otherwise the
        // coefficient sits at index 0 of an array of length degree + 1.
        if (coefficient == 0) {
            return zeroPoly;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);
    }


    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // In field16, 2 has log 1, so its inverse is expTable[14].
        return expTable[size - logTable[a] - 1];
    }


    int exp(int a) {
        return expTable[a];
    }


    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }


    static int addOrSubtract(int a, int b) {
        return a ^ b;
    }


    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }

        // Example in field16: 8 has log 3, so 8 * 8 maps to expTable[6] = 12.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    @Override
    public String toString() {
        return "GF(0x"
                + Integer.toHexString(primitivePoly)
                + ',' + size + ')';
    }


    GaloisPolynomial getZero() {
        return zeroPoly;
    }

}
