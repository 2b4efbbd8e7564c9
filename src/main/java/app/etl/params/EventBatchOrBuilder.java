/*
 * Declares no members; EventBatch and EventBatch.Builder both implement it.
 */
package app.etl.params;

public interface EventBatchOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
