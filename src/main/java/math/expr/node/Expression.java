/*
 * Abstract root of the expression tree: parse turns text into a tree once, and evaluate can then
 * be called repeatedly with different variable maps to get a double.
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.MathException;
import math.expr.parser.ExpressionParser;
import math.expr.parser.CharStream;

public abstract class Expression {

    @NonNull
    public static Expression parse(@NonNull String expressionText) throws MathException, AssertionError {
        return ExpressionParser.parse(new CharStream(expressionText));
    }

    public abstract double evaluate(@NonNull Map<String, Double> variableValueMap) throws MathException, AssertionError;

}
