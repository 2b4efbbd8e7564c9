/*
 * Declares a lookup that maps a chengyu string to its explanation text.
 */
package app.content.source;

public interface ExplanationSource {
    String getExplanation(String chengyu);

}
