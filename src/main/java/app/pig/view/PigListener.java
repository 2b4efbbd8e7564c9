/*
 * Declares no methods, so implementing it adds no behavior.
 */
package app.pig.view;

public interface PigListener {
}
