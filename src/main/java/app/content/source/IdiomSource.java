/*
 * Declares a lookup that returns idiom text for an integer id.
 */
package app.content.source;

public interface IdiomSource {
    String getIdiom( int id);

}
