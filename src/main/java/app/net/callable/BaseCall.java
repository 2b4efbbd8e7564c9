package app.net.callable;

// Marker interface for the call types.
public interface BaseCall {
}
