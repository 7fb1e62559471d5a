package app.util.bits;

public class BitRange {

    int shift;
    int fieldBits;
    // (1 << totalBits) minus (fieldBits + 1) shifted left by shift
    int complementMask;
    // totalBits - fieldBits - 1
    int bitsLeft;
    int totalBits;
    // all bits below shift set
    int valueMask;

    public BitRange(int shift, int totalBits, int fieldBits) {
        this.shift = shift;
        this.totalBits = totalBits;
        this.fieldBits = fieldBits;

        this.complementMask = (1 << totalBits) - ((fieldBits + 1) << (shift));
        this.bitsLeft = totalBits - fieldBits - 1;
        this.valueMask = ((1 << shift) - 1);

    }
}
