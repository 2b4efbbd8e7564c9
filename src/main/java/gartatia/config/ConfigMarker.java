/*
 * Empty marker interface with no members to implement.
 */
package gartatia.config;

public interface ConfigMarker {
}
