/*
 * Leaf holding a constant, plus the static applyOperator that does all binary arithmetic for both
 * tree evaluation and the parser's constant folding.
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.DivideByZeroException;
import math.expr.error.MathException;

public class NumberExpression extends Expression {

    public double value;

    public NumberExpression(double value){
        this.value = value;
    }

    public static double applyOperator(double leftValue, Operator operator, double rightValue) throws MathException {
        switch (operator){
            case PLUS:
                return leftValue + rightValue;
            case MINUS:
                return leftValue - rightValue;
            case MULTIPLY:
                return leftValue * rightValue;
            case DIVIDE:
                // Only an exact zero divisor is rejected; 0.0 and -0.0 both compare equal to 0,
                // while a tiny nonzero divisor still divides.
                if(rightValue == 0){
                    throw new DivideByZeroException();
                }
                return leftValue / rightValue;
            // Reached only if an Operator constant exists without a case here.
            default:
                throw new AssertionError("Unexpected math binary operator : " + operator);
        }
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) {
        return value;
    }
}
