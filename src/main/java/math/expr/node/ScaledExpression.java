/*
 * Node multiplying a subexpression by a fixed factor; UnaryParser uses it to apply leading signs,
 * such as -1 for -x, to non-constant operands.
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.MathException;

public class ScaledExpression extends Expression {

    public final double coefficient;
    public final Expression expression;

    public ScaledExpression(double coefficient, Expression expression){
        this.coefficient = coefficient;
        this.expression = expression;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws MathException {
        // When built by UnaryParser the coefficient is 1 or -1, so this only keeps or flips the
        // sign.
        return coefficient * expression.evaluate(variableValueMap);
    }
}
