/*
 * Node that rounds its operand's value down; the parser builds it for calls written as floor(...).
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.MathException;

public class FloorExpression extends Expression {

    public final Expression operand;

    public FloorExpression(Expression operand){
        this.operand = operand;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws MathException, AssertionError {
        // Rounds toward negative infinity, e.g. -2.5 gives -3.0; NaN and infinities pass through
        // unchanged.
        return Math.floor(operand.evaluate(variableValueMap));
    }
}
