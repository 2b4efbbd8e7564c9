package app.etl.params;

/**
 * Interface with no members of its own, extending MessageLiteOrBuilder.
 */
public interface SpanOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
