/*
 * Declares a lookup that returns question text for an integer question id.
 */
package app.content.source;

public interface QuestionSource {
    String getQuestion(int questionId);

}
