/*
 * Reads one binary operator symbol after optional whitespace, returning null at end of input or on
 * any other character.
 */
package math.expr.parser;

import android.support.annotation.Nullable;

import math.expr.error.MathException;
import math.expr.node.Operator;

public class OperatorParser {

    @Nullable
    public static Operator parse(CharStream stream) throws MathException {
        stream.skipWhitespace();

        Character nextCharacter = stream.peek();
        if (nextCharacter == null) {
            return null;
        }

        Operator binaryOperator = null;
        switch (nextCharacter) {
            case '+':
                binaryOperator = Operator.PLUS;
                break;
            case '-':
                binaryOperator = Operator.MINUS;
                break;
            case '*':
                binaryOperator = Operator.MULTIPLY;
                break;
            case '/':
                binaryOperator = Operator.DIVIDE;
                break;
            default:
        }

        // Only a recognised symbol is consumed; any other character, e.g. ')' or a digit, stays in
        // the stream so ExpressionParser ends the expression and can detect leftover text.
        if (binaryOperator != null) {
            stream.advance();
        }

        return binaryOperator;
    }
}
