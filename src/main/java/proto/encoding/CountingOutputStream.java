/*
 * Output stream that stores nothing and only counts the bytes written, used to measure an
 * encoding's length before it is written for real.
 */
package proto.encoding;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count = 0;

    public CountingOutputStream() {}

    @Override
    public void write(int b) {
        count += 1;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The check for a negative sum catches int overflow when off and len are both large.
        if (off < 0 || off > b.length || len < 0 ||
                (off + len) > b.length || (off + len) < 0) {
            throw new IndexOutOfBoundsException();
        }

        count += len;
    }
}
