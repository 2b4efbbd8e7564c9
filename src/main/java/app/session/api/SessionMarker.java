/*
 * Empty interface with no methods; it only marks implementing types.
 */
package app.session.api;

public interface SessionMarker {

}
