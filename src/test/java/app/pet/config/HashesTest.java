package app.pet.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class HashesTest {

    @Test
    public void md5IsLowerCaseHexWithLeadingZerosForStringStreamAndFile() throws Exception {
        // The md5 of "jk8ssl" starts with a zero byte.
        assertEquals("0000000018e6137ac2caab16074784a6", Hashes.md5("jk8ssl"));
        assertEquals(Hashes.md5("jk8ssl"), Hashes.md5(new ByteArrayInputStream("jk8ssl".getBytes("UTF-8"))));

        File file = File.createTempFile("hashes", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("jk8ssl".getBytes("UTF-8"));
        out.close();
        assertEquals(Hashes.md5("jk8ssl"), Hashes.md5File(file.getAbsolutePath()));
        assertEquals("", Hashes.md5File(new File(file.getParent(), "missing-" + file.getName()).getAbsolutePath()));
        file.delete();
    }
}
