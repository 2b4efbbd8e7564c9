package app.etl.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AdErrorTest {

    @Test
    public void codeOnlyErrorsCarryTheCodesMessage() {
        // LoadStrategy reports a reason only for errors with a message, so code-only errors need one.
        AdError noFill = AdError.create(20);
        assertEquals(20, noFill.getCode());
        assertEquals("No fill", noFill.getMessage());
        assertEquals("Load timeout", AdError.create(19).getMessage());

        AdError vendor = AdError.create("AdcaffepandaSplash", "Get bid fail");
        assertEquals(2, vendor.getCode());
        assertEquals("AdcaffepandaSplash: Get bid fail", vendor.getMessage());
    }

    @Test
    public void reasonIsShortForKnownAndLongMessages() {
        assertEquals("Unexpected exception", AdError.reasonOf(AdError.create(9, "Unexpected exception java.lang.Error\n\tat a.b(c.java:1)")));
        StringBuilder longMessage = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            longMessage.append("connection is canceled ");
        }
        assertEquals(50, AdError.reasonOf(new AdError(-104, longMessage.toString())).length());
    }

    @Test
    public void toStringListsTheExtras() {
        // ConfigDownloader logs the error and reads meta_code from the extras.
        Map<String, Object> extras = new HashMap<>();
        extras.put("meta_code", 409);
        AdError error = new AdError(200, "{\"code\":409}", extras);
        assertEquals(409, error.getExtras().get("meta_code"));
        assertTrue(error.toString(), error.toString().startsWith("ErrorCode:[200] ErrorMessage:[{\"code\":409}]"));
        assertTrue(error.toString().contains("Key:[meta_code]--->[409]"));
    }
}
