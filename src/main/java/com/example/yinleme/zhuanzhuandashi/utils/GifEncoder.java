/*
 * Writes a GIF89a stream. The constructor writes the header, the screen descriptor and, unless the
 * animation plays once, the loop block. Each addFrame maps the pixels to palette indices in the
 * shared indices buffer, either by exact lookup or by median cut. It then writes a control
 * extension, an image descriptor with a local colour table, and the LZW data. Calls must go
 * constructor, addFrame any number of times, then finish, which writes the trailer. The LZW fields
 * are reset at the start of every frame.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Animated GIF writer. Each frame gets its own colour table: the exact colours when the frame has
 * no more than the table holds, otherwise a median cut of its 5-bit-per-channel histogram. Pixels
 * with alpha under 128 become the transparent index. Image data is LZW-compressed.
 */
public class GifEncoder {
    /**
     * 4096 is the largest dictionary that 12-bit GIF codes can address.
     */
    private static final int MAX_CODES = 4096;
    /**
     * The hash table has about twice as many slots as there are dictionary entries, so linear
     * probing always finds an empty slot.
     */
    private static final int HASH_SIZE = 8191;

    private final OutputStream out;
    private final int width;
    private final int height;
    /**
     * One palette index per pixel, reused for every frame and read by writeLzw.
     */
    private final byte[] indices;

    /**
     * @param loop 0 plays forever, 1 plays once, n plays n times
     */
    public GifEncoder(OutputStream out, int width, int height, int loop) throws IOException {
        this.out = out;
        this.width = width;
        this.height = height;
        this.indices = new byte[width * height];
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        out.write(0x70); // no global colour table, 8-bit colour resolution
        // Background colour index 0, then a pixel aspect ratio byte of 0, meaning none given.
        out.write(0);
        out.write(0);
        // A loop of 1 omits the Netscape block, and decoders then play the animation once.
        // Example: a loop of 3 writes a repeat count of 2.
        if (loop != 1) {
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            out.write(new byte[]{'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0'});
            // Sub-block of 3 bytes: id 1, then the 16-bit repeat count.
            out.write(3);
            out.write(1);
            // The block counts repeats after the first play; 0 means forever.
            writeShort(loop <= 0 ? 0 : loop - 1);
            // Ends the application extension.
            out.write(0);
        }
    }

    /**
     * Adds one frame of width * height ARGB pixels, shown for delayMs.
     */
    public void addFrame(int[] argb, int delayMs) throws IOException {
        int n = width * height;
        boolean transparent = false;
        for (int i = 0; i < n; i++) {
            if ((argb[i] >>> 24) < 128) {
                transparent = true;
                break;
            }
        }
        // A frame with any transparent pixel keeps one index free for transparency, so it gets at
        // most 255 colours.
        int limit = transparent ? 255 : 256;
        int[] palette = exactPalette(argb, n, limit);
        if (palette != null) {
            // Caches the last colour and its index, so runs of one colour skip the binary search.
            // The lastIndex < 0 test makes the first pixel always searched, even if it is black
            // (0).
            int last = 0;
            int lastIndex = -1;
            for (int i = 0; i < n; i++) {
                int c = argb[i];
                if ((c >>> 24) < 128) {
                    // The transparent index is the slot right after the palette colours.
                    indices[i] = (byte) palette.length;
                    continue;
                }
                c &= 0xFFFFFF;
                if (lastIndex < 0 || c != last) {
                    last = c;
                    lastIndex = Arrays.binarySearch(palette, c);
                }
                indices[i] = (byte) lastIndex;
            }
        } else {
            palette = medianCut(argb, n, limit);
        }
        // bits is the smallest power of two covering the colours, at least 1. Example: 200 colours
        // plus transparency is 201, which gives 8 bits; 3 colours give 2 bits.
        int colors = palette.length + (transparent ? 1 : 0);
        int bits = 1;
        while ((1 << bits) < colors) {
            bits++;
        }

        // Graphic control extension: restore to background, so transparent pixels never show the
        // frame before.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // Disposal method 2 goes in bits 2-4, and the transparent-colour flag in bit 0.
        out.write((2 << 2) | (transparent ? 1 : 0));
        // The delay is counted in hundredths of a second: 45 ms rounds to 5, which is 50 ms.
        writeShort(Math.round(delayMs / 10f));
        out.write(transparent ? palette.length : 0);
        // Ends the control extension.
        out.write(0);

        // Image descriptor with a local colour table.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Sets the local-table flag; the size field bits-1 declares 2^bits entries.
        out.write(0x80 | (bits - 1));
        // The table is padded with zeros to the full 2^bits entries of 3 bytes each.
        byte[] table = new byte[3 << bits];
        for (int i = 0; i < palette.length; i++) {
            table[i * 3] = (byte) (palette[i] >> 16);
            table[i * 3 + 1] = (byte) (palette[i] >> 8);
            table[i * 3 + 2] = (byte) palette[i];
        }
        out.write(table);
        // GIF requires a minimum code size of at least 2, so a 1-bit table still uses 2.
        writeLzw(Math.max(2, bits), n);
    }

    public void finish() throws IOException {
        out.write(0x3B);
        out.flush();
    }

    /**
     * The sorted RGB colours of the opaque pixels, or null when there are more than limit.
     */
    private static int[] exactPalette(int[] argb, int n, int limit) {
        // seen holds the distinct RGB values in ascending order, kept sorted by inserting at the
        // binarySearch position. An all-transparent frame gives an empty array.
        int[] seen = new int[limit + 1];
        int count = 0;
        // Masked colours are never -1, so the first opaque pixel is always looked up.
        int last = -1;
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            if ((c >>> 24) < 128) {
                continue;
            }
            c &= 0xFFFFFF;
            if (c == last) {
                continue;
            }
            last = c;
            int pos = Arrays.binarySearch(seen, 0, count, c);
            if (pos >= 0) {
                continue;
            }
            // A colour beyond limit means the frame needs median cut instead.
            if (count == limit) {
                return null;
            }
            pos = -pos - 1;
            System.arraycopy(seen, pos, seen, pos + 1, count - pos);
            seen[pos] = c;
            count++;
        }
        return Arrays.copyOf(seen, count);
    }

    /**
     * Median cut over the 15-bit histogram; fills indices and returns the palette.
     */
    private int[] medianCut(int[] argb, int n, int limit) {
        // One bucket per 5-bit-per-channel colour, 2^15 in all. The full 8-bit sums are kept so
        // that palette entries are true averages.
        long[] count = new long[32768];
        long[] sumR = new long[32768];
        long[] sumG = new long[32768];
        long[] sumB = new long[32768];
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            if ((c >>> 24) < 128) {
                continue;
            }
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // Example: r=200, g=100, b=50 gives 25<<10 | 12<<5 | 6 = 25990.
            int key = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
            count[key]++;
            sumR[key] += r;
            sumG[key] += g;
            sumB[key] += b;
        }
        int used = 0;
        for (int k = 0; k < 32768; k++) {
            if (count[k] > 0) {
                used++;
            }
        }
        // keys lists the non-empty buckets in ascending order; each box owns a contiguous slice of
        // it.
        int[] keys = new int[used];
        used = 0;
        for (int k = 0; k < 32768; k++) {
            if (count[k] > 0) {
                keys[used++] = k;
            }
        }

        // Boxes are ranges [start, end) of keys.
        int[] boxStart = new int[limit];
        int[] boxEnd = new int[limit];
        int boxes = 1;
        boxStart[0] = 0;
        boxEnd[0] = used;
        int[] sortTmp = new int[used];
        // Each round splits the box with the highest score, which is its widest channel range
        // times its pixel count. Splitting stops at limit boxes, or when no box has two keys left.
        while (boxes < limit) {
            int best = -1;
            long bestScore = 0;
            int bestChannel = 0;
            for (int bi = 0; bi < boxes; bi++) {
                if (boxEnd[bi] - boxStart[bi] < 2) {
                    continue;
                }
                int[] min = {31, 31, 31};
                int[] max = {0, 0, 0};
                long pop = 0;
                for (int j = boxStart[bi]; j < boxEnd[bi]; j++) {
                    int k = keys[j];
                    for (int ch = 0; ch < 3; ch++) {
                        // ch 0 is red (bits 10-14), 1 is green (bits 5-9), 2 is blue (bits 0-4).
                        int v = (k >> (10 - ch * 5)) & 31;
                        if (v < min[ch]) min[ch] = v;
                        if (v > max[ch]) max[ch] = v;
                    }
                    pop += count[k];
                }
                int channel = 0;
                for (int ch = 1; ch < 3; ch++) {
                    // Ties go to the earlier channel: red, then green, then blue.
                    if (max[ch] - min[ch] > max[channel] - min[channel]) channel = ch;
                }
                long score = (max[channel] - min[channel]) * pop;
                if (score > bestScore) {
                    bestScore = score;
                    best = bi;
                    bestChannel = channel;
                }
            }
            if (best < 0) {
                break;
            }
            int s = boxStart[best];
            int e = boxEnd[best];
            int shift = 10 - bestChannel * 5;
            for (int j = s; j < e; j++) {
                // The chosen channel value goes above the 15-bit key, so sorting orders the slice
                // by that channel; masking with 0x7FFF recovers the key.
                sortTmp[j] = (((keys[j] >> shift) & 31) << 15) | keys[j];
            }
            Arrays.sort(sortTmp, s, e);
            long total = 0;
            for (int j = s; j < e; j++) {
                keys[j] = sortTmp[j] & 0x7FFF;
                total += count[keys[j]];
            }
            long acc = 0;
            int split = s + 1;
            // The split falls after the first key at which the running pixel count reaches half.
            // Example: counts 5,1,1,3 (total 10) split after the first key. The bounds keep at
            // least one key on each side.
            for (int j = s; j < e - 1; j++) {
                acc += count[keys[j]];
                split = j + 1;
                if (acc * 2 >= total) {
                    break;
                }
            }
            boxEnd[best] = split;
            boxStart[boxes] = split;
            boxEnd[boxes] = e;
            boxes++;
        }

        // Each palette entry is the pixel-weighted mean of the real colours in its box, and map
        // sends every bucket to its box.
        int[] palette = new int[boxes];
        short[] map = new short[32768];
        for (int bi = 0; bi < boxes; bi++) {
            long c = 0, r = 0, g = 0, b = 0;
            for (int j = boxStart[bi]; j < boxEnd[bi]; j++) {
                int k = keys[j];
                c += count[k];
                r += sumR[k];
                g += sumG[k];
                b += sumB[k];
                map[k] = (short) bi;
            }
            if (c > 0) {
                palette[bi] = (int) (r / c) << 16 | (int) (g / c) << 8 | (int) (b / c);
            }
        }
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            if ((c >>> 24) < 128) {
                // Transparent pixels take the index after the last box.
                indices[i] = (byte) boxes;
                continue;
            }
            // The same 15-bit key as above, taken straight from the packed ARGB value.
            int key = ((c >> 19) & 31) << 10 | ((c >> 11) & 31) << 5 | ((c >> 3) & 31);
            indices[i] = (byte) map[key];
        }
        return palette;
    }

    // LZW state
    private int bitBuffer;
    private int bitCount;
    private final byte[] block = new byte[255];
    private int blockLength;

    private void writeLzw(int minCodeSize, int n) throws IOException {
        out.write(minCodeSize);
        // The clear code is 2^minCodeSize, the end code follows it, and new strings start two past
        // the clear code.
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        int codeSize = minCodeSize + 1;
        int nextCode = clearCode + 2;
        // Dictionary of (prefix code, next index) to code. The key is k<<12 | prefix, which fits
        // because codes stay below 4096; -1 marks an empty slot.
        int[] hashKeys = new int[HASH_SIZE];
        int[] hashCodes = new int[HASH_SIZE];
        Arrays.fill(hashKeys, -1);
        bitBuffer = 0;
        bitCount = 0;
        blockLength = 0;

        writeCode(clearCode, codeSize);
        // Reads indices[0], so a frame needs at least one pixel.
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < n; i++) {
            int k = indices[i] & 0xFF;
            int key = (k << 12) | prefix;
            int h = (key * 31 + (key >>> 11)) % HASH_SIZE;
            if (h < 0) h += HASH_SIZE;
            boolean found = false;
            // On a hit, the current string grows by one index and no code is written yet.
            while (hashKeys[h] != -1) {
                if (hashKeys[h] == key) {
                    prefix = hashCodes[h];
                    found = true;
                    break;
                }
                h = (h + 1) % HASH_SIZE;
            }
            if (found) {
                continue;
            }
            // Writes the code of the longest string already in the dictionary.
            writeCode(prefix, codeSize);
            // The code size grows once the next code to be added no longer fits.
            if (nextCode == (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            // When the dictionary is full, a clear code is written at 12 bits, and the table and
            // code size start over instead of adding the new string.
            if (nextCode < MAX_CODES) {
                hashKeys[h] = key;
                hashCodes[h] = nextCode++;
            } else {
                writeCode(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = minCodeSize + 1;
                nextCode = clearCode + 2;
            }
            // The next string starts with the index that did not match.
            prefix = k;
        }
        writeCode(prefix, codeSize);
        // The decoder adds an entry for this last code too, and may widen before the end code.
        if (nextCode == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        writeCode(endCode, codeSize);
        // Leftover bits are padded out to one more byte.
        if (bitCount > 0) {
            addByte(bitBuffer & 0xFF);
        }
        flushBlock();
        // A zero-length block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed least significant bit first. Fewer than 8 bits stay buffered between
        // calls, so a 12-bit code still fits in the int.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            addByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void addByte(int b) throws IOException {
        // Image data goes out in sub-blocks of up to 255 bytes, each led by its length.
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    /**
     * GIF stores 16-bit values in little-endian order.
     */
    private void writeShort(int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }
}
