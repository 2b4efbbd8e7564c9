/*
 * Reads a run of digits and dots after optional whitespace and converts it to a constant node.
 */
package math.expr.parser;

import android.support.annotation.Nullable;

import math.expr.error.MathException;
import math.expr.error.NumberFormatWrapException;
import math.expr.node.NumberExpression;

public class NumberParser {

    @Nullable
    public static NumberExpression parse(CharStream stream) throws MathException {
        StringBuilder stringBuilder = new StringBuilder();

        stream.skipWhitespace();
        Character nextCharacter;
        // Greedy and sign-free: signs are handled by UnaryParser, and in '1e5' reading stops at
        // 'e', leaving it in the stream.
        while ((nextCharacter = stream.peek()) != null && isNumberChar(nextCharacter)) {
            stringBuilder.append(nextCharacter);
            stream.advance();
        }
        if (stringBuilder.length() == 0) {
            return null;
        }
        try {
            // Runs like '1.2.3' or '.' fail conversion here and become NumberFormatWrapException,
            // while '1.' and '.5' are accepted.
            double value = Double.valueOf(stringBuilder.toString());
            return new NumberExpression(value);
        } catch (NumberFormatException e) {
            throw new NumberFormatWrapException(e);
        }
    }

    public static boolean isNumberChar(char ch) {
        return ('.' == ch) || (ch >= '0' && ch <= '9');
    }
}
