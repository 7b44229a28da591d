package app.stream;

import java.io.OutputStream;

/**
 * OutputStream that discards everything written and keeps only a running byte count, which
 * getCount reports.
 */
final class ByteCounterStream extends OutputStream {

    private long count = 0;

    @Override
    public void write(int oneByte) {
        ++count;
    }

    @Override
    public void write(byte[] buffer) {
        count += buffer.length;
    }

    @Override
    public void write(byte[] buffer, int offset, int len) {
        // Applies the usual OutputStream bounds rules; offset + len < 0 catches int overflow.
        // Example: offset 4 and len 8 on 10 bytes gives 12, which throws.
        if ((offset < 0) || (offset > buffer.length) || (len < 0) ||
                ((offset + len) > buffer.length) || ((offset + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }

        count += len;
    }

    long getCount() {
        return count;
    }
}
