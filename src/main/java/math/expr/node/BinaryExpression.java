/*
 * Tree node that joins two subexpressions with an arithmetic operator and combines their values
 * through NumberExpression.applyOperator.
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.MathException;

public class BinaryExpression extends Expression {

    public final Expression left;
    public final Operator operator;
    public final Expression right;

    public BinaryExpression(Expression left, Operator operator, Expression right){
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws MathException {
        // Both sides get the same map, and the left side is evaluated first, so its error is the
        // one reported when both fail.
        return NumberExpression.applyOperator(left.evaluate(variableValueMap), operator , right.evaluate(variableValueMap));
    }

}
