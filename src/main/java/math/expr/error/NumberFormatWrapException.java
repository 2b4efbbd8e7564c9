/*
 * Rewraps a numeric conversion failure as a checked math error, keeping only its message.
 */
package math.expr.error;

public class NumberFormatWrapException extends MathException {

    public NumberFormatWrapException(Throwable t){
        super(t.getMessage());
    }
}
