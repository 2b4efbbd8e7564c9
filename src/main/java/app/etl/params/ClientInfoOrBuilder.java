package app.etl.params;

/**
 * Interface with no members of its own, extending MessageLiteOrBuilder.
 */
public interface ClientInfoOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
