/*
 * Shared by Metric and Metric.Builder; it adds nothing to MessageLiteOrBuilder.
 */
package app.etl.params;

public interface MetricOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
