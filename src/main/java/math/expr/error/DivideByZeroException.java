/*
 * Signals a zero divisor; applyOperator raises it when dividing by exactly zero.
 */
package math.expr.error;

public class DivideByZeroException extends MathException {

    public DivideByZeroException(){
        super("Divide 0 or power(0, negative)");
    }
}
