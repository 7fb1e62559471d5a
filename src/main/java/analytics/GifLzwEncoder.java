package analytics;

import java.io.IOException;
import java.io.OutputStream;

class GifLzwEncoder
{
    private static final int EOF = -1;
    byte[] accumBuf = new byte[256];
    int availableBits = 0;
    int bufferSize = 0;
    int codeBits;
    int clearCode;
    int codeToLZW[] = new int[HSIZE];
    int bitBuffer = 0;
    int endCode;
    int hashEntries[] = new int[HSIZE];
    int hash_size = HSIZE;
    private int imgHeight;
    private int imgWidth;
    
    int initBits;
    private int initCodeBits;
    boolean clearFlag = false;
    int maxCodeSize = 12;
    int maxCode;
    
    private int remaining;
    int masks[] = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
            0x001F, 0x003F, 0x007F, 0x00FF,
            0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    private byte pixels[];
    private int pixelOffset;
    int slot = 0;
    int tableSize = 4096;
    private static final int HSIZE = 5003; // hash table size
    GifLzwEncoder( final int width, final int height,
            final byte[] pixels, final int colorDepth) {
        this.imgWidth = width;
        this.imgHeight = height;

        this.pixels = pixels;

        initCodeBits = Math.max(2, colorDepth);
    }

    private int nextPixel() {
        if (remaining == 0)
            return EOF;

        --remaining;

        final byte pix = pixels[pixelOffset++];

        return pix & 0xff;
    }
    
    final int maxCode (int n_bits) {
        return (1 << n_bits) - 1;
    }

    /**
     * Add a character to the end of the current packet, and if it is 254
     * characters, flush the packet to the stream.
     */
    void writeBufferedByte(final byte c, final OutputStream outStream) throws IOException {
        accumBuf[bufferSize++] = c;

        if (bufferSize >= 254)
            flushPacket(outStream);
    }

    /**
     * Clear out the hash table and output a clear code.
     */
    void resetEncoder(final OutputStream outs) throws IOException {
        clearHashTable(hash_size);
        slot = clearCode + 2;
        clearFlag = true; // reset code size on next output

        outputCode(clearCode, outs);
    }

    /**
     * Reset code table.
     */
    void clearHashTable(final int hsize) {
        for (int i = 0;  i < hsize; ++i) {
            hashEntries[i] = -1;
        }
    }

    void encode(final int initBits, final OutputStream outs) throws IOException {
        int fcode;
        int i;
        int c;
        int ent;
        int hshift;

        // Set up the globals: initBits - initial number of bits
        this.initBits = initBits;
        clearFlag = false;
        
        // Set up the necessary values
        codeBits = initBits;
        maxCode = maxCode(initBits);
        clearCode = 1 << (initBits - 1);
        endCode = clearCode + 1;
        slot = clearCode + 2;
        bufferSize = 0;
        ent = nextPixel();
        hshift = 0;
        for (fcode = hash_size; fcode < 65536; fcode *= 2) {
            ++hshift;
        }
        hshift = 8 - hshift; // set hash code range
        i = hash_size;
        clearHashTable(i);
        
        outputCode(clearCode, outs);
        
        outer_loop: while ((c = nextPixel()) != EOF) {
            fcode = (c << maxCodeSize) + ent;
            int disp;
            if (hashEntries[i = (c << hshift) ^ ent] == fcode) {
                ent = codeToLZW[i];
                continue;
            } else if (hashEntries[i] >= 0) // non-empty slot
            {
                disp = hash_size - i; // secondary hash
                if (i == 0) {
                    disp = 1;
                }

                do {
                    if ((i -= disp) < 0) {
                        i += hash_size;
                    }
                    if (hashEntries[i] == fcode) {
                        ent = codeToLZW[i];
                        continue outer_loop;
                    }
                } while (hashEntries[i]>= 0);
            }
            
            outputCode(ent, outs);
            ent = c;
            if (slot < tableSize) {
                codeToLZW[i] = slot++; // code -> hashtable
                hashEntries[i] = fcode;
            } else
                resetEncoder(outs);
        }

        // Put out the final code.
        outputCode(ent, outs);
        outputCode(endCode, outs);
    }

    void encodeImage(OutputStream os) throws IOException {
        final int init_bits = this.initCodeBits;
        final int rem = init_bits + 1 ;
        
        // Write out the initial code size
        os.write(init_bits);
        
        remaining = imgWidth * imgHeight; // reset navigation variables
        pixelOffset = 0;
        
        // Go encode the data
        encode(rem, os);
        
        // Output a zero length packet to indicate end
        os.write(0);
    }

    /**
     * Flush the packet to the stream, and reset the accumulator.
     */
    void flushPacket(final OutputStream outs) throws IOException {
        if (bufferSize > 0) {
            outs.write(bufferSize);
            outs.write(accumBuf, 0, bufferSize);
            
            bufferSize = 0;
        }
    }

    void outputCode(final int code, final OutputStream outs) throws IOException {
        bitBuffer = (bitBuffer & masks[availableBits]) | (code << availableBits);
        availableBits += codeBits;

        // Write out every complete byte
        while (availableBits >= 8) {
            writeBufferedByte((byte) (bitBuffer & 0xff), outs);
            bitBuffer >>= 8;
            availableBits -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (slot > maxCode || clearFlag) {
            if (clearFlag) {

                maxCode = maxCode(codeBits = initBits);
                clearFlag = false;
            } else {
                ++codeBits;
                if (codeBits == maxCodeSize)
                    maxCode = tableSize;
                else
                    maxCode = maxCode(codeBits);
            }
        }

        if (code == endCode) {
            // At end of data, write out the remaining bits
            while (availableBits > 0) {
                writeBufferedByte((byte) (bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                availableBits -= 8;
            }
            flushPacket(outs);
        }
    }
}
