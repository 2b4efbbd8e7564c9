/*
 * Raised during evaluation when a variable name has no value in the map.
 */
package math.expr.error;

public class MissingVariableException extends MathException {

    public MissingVariableException(String variable){
        super("Miss variable(" + variable + " in variableValueMap");
    }
}
