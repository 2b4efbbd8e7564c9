/*
 * Checked base type for math failures declared by parse and evaluate.
 */
package math.expr.error;

public class MathException extends Exception {

    public MathException(String message){
        super(message);
    }
}
