/*
 * Checks that ClientInfo protobuf messages survive encoding and parsing. The first test builds a
 * message with a nested EventBatch, serializes it, parses it back through the default instance's
 * parser and compares the fields and the re-encoded bytes. The second compares the exact bytes of
 * a two-field message.
 */
package app.etl.params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ClientInfoWireTest {

    @Test
    public void uploadBodyParsesBackToTheSameMessage() throws Exception {
        // Built the way EtlParamsUtils.logRequest builds the ad_event body.
        Metric metric = Metric.newBuilder().setKey("load").setWeight(1.5).setScale(0.5f)
                .setMinNanos(3L).setSampleCount(7L).build();
        EventBatch.Builder batch = EventBatch.newBuilder();
        batch.setSource("tag-1");
        batch.setName("placement-1");
        batch.setMessage("0");
        batch.addAllItems(Arrays.asList(metric, metric));
        ClientInfo.Builder info = ClientInfo.newBuilder();
        info.setUrl("request_summary");
        info.setDurationMillis(1700000000000L);
        // A negative int32 exercises the sign-extended varint path on the round trip.
        info.setRetryCount(-18000000);
        info.setExtras(batch);
        info.setHash("h");

        byte[] body = info.build().toByteArray();
        // Parsing through getParserForType shows the default instance's parser can read what the
        // builder wrote.
        ClientInfo parsed = ClientInfo.getDefaultInstance().getParserForType().parseFrom(body);

        assertEquals("request_summary", parsed.getUrl());
        assertEquals(1700000000000L, parsed.durationMillis);
        assertEquals(-18000000, parsed.retryCount);
        assertEquals("placement-1", parsed.getExtras().getName());
        assertEquals("h", parsed.getHash());
        // Identical re-encoded bytes show the round trip dropped or changed nothing, including the
        // nested batch and its two repeated items.
        assertArrayEquals(body, parsed.toByteArray());
    }

    @Test
    public void fieldsUseTheirWireNumbersAndTypes() {
        // url is field 3 (length-delimited); retryCount is int32 field 5, a negative value taking
        // ten varint bytes.
        byte[] body = ClientInfo.newBuilder().setUrl("u").setRetryCount(-1).build().toByteArray();
        // Traced: 26 = (3<<3)|2 is the tag, then length 1 and 'u'; 40 = (5<<3)|0 is the varint
        // tag; -1 widened to 64 bits gives nine 0xFF bytes (-1 as a Java byte) and a final 1.
        assertArrayEquals(new byte[]{26, 1, 'u', 40, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1}, body);
    }
}
