/*
 * Recognises a parenthesised group: it scans to the matching ')' by counting depth, then parses
 * the inner text as a separate expression on its own CharStream.
 */
package math.expr.parser;

import android.support.annotation.Nullable;

import math.expr.error.BadFormatException;
import math.expr.error.MathException;
import math.expr.node.Expression;

public class ParenthesisParser {

    @Nullable
    public static Expression parse(CharStream stream) throws MathException {
        stream.skipWhitespace();
        Character nextCharacter = stream.peek();
        if (nextCharacter != null && nextCharacter == '(') {
            stream.advance();
            StringBuilder stringBuilder = new StringBuilder();
            // Counts unclosed '(' including the opening one; in '((a)+b)' it rises to 2 and
            // returns to 0 only at the last ')'.
            int level = 1;

            nextCharacter = stream.peek();
            while (nextCharacter != null) {
                stream.advance();
                if (nextCharacter == '(') {
                    level += 1;
                } else if (nextCharacter == ')') {
                    level -= 1;
                    if (level == 0) {
                        // The inner text excludes the outer pair; an empty '()' fails there, and
                        // error indexes refer to the inner text.
                        return ExpressionParser.parse(new CharStream(stringBuilder.toString()));
                    }
                }
                stringBuilder.append(nextCharacter);
                nextCharacter = stream.peek();
            }
            // Input ended before the depth reached zero.
            throw new BadFormatException(stream);

        }
        return null;
    }
}
