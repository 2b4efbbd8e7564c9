package app.etl.params;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class FileIoUtilsTest {

    @Test
    public void readBytesReadsPastAShortRead() {
        // The first read returns only the first stream's 3 bytes, before the end
        SequenceInputStream in = new SequenceInputStream(
                new ByteArrayInputStream("abc".getBytes()), new ByteArrayInputStream("def".getBytes()));
        // A single read gives only "abc"; readBytes has to keep reading until the end of stream to
        // get all six bytes.
        assertEquals("abcdef", new String(FileIoUtils.readBytes(in)));
    }
}
