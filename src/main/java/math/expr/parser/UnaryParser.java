/*
 * Parses one operand: leading signs, then a parenthesised group, a number or an identifier, tried
 * in that order.
 */
package math.expr.parser;

import android.support.annotation.Nullable;

import java.util.HashMap;

import math.expr.error.MathException;
import math.expr.node.Expression;
import math.expr.node.ScaledExpression;
import math.expr.node.NumberExpression;

public class UnaryParser {

    @Nullable
    public static Expression parse(CharStream stream) throws MathException {
        stream.skipWhitespace();

        Character nextCharacter = stream.peek();
        double coefficient = 1;
        // Each '-' flips the sign and '+' is ignored, with whitespace allowed between, so '- -x'
        // gives coefficient 1.
        while(nextCharacter != null) {
            if (nextCharacter == '+') {
                stream.advance();
            } else if (nextCharacter == '-') {
                stream.advance();
                coefficient *= -1;
            } else{
                break;
            }
            stream.skipWhitespace();
            nextCharacter = stream.peek();
        }
        Expression exp = ParenthesisParser.parse(stream);
        if (exp == null) {
            exp = NumberParser.parse(stream);
        }
        if (exp == null) {
            exp = IdentifierParser.parse(stream);
        }
        // Signs with no operand after them, e.g. '-' alone, return null, which parseBinary turns
        // into BadFormatException.
        if (exp == null) {
            return null;
        }
        // Constants, including folded groups, absorb the sign, so '-3' becomes
        // NumberExpression(-3) and can fold with its neighbours; other operands always get a
        // ScaledExpression, even with coefficient 1.
        if(exp instanceof NumberExpression){
            return new NumberExpression(coefficient * exp.evaluate(new HashMap<String, Double>()));
        }
        return new ScaledExpression(coefficient, exp);
    }
}
