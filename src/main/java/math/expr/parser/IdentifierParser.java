/*
 * Reads a name made of letters, digits and underscores, then decides between a floor call and a
 * plain variable.
 */
package math.expr.parser;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import math.expr.error.MathException;
import math.expr.node.Expression;
import math.expr.node.FloorExpression;
import math.expr.node.VariableExpression;

public class IdentifierParser {

    @Nullable
    public static Expression parse(CharStream stream) throws MathException {
        StringBuilder stringBuilder = new StringBuilder();

        stream.skipWhitespace();
        Character nextCharacter = stream.peek();
        boolean isFront = true;
        // The first character must be a letter or underscore and later ones may also be digits, so
        // 'x1y' is a single name.
        while (nextCharacter != null && (isFront ? isIdentifierStart(nextCharacter): isIdentifierPart(nextCharacter))) {
            stringBuilder.append(nextCharacter);
            isFront = false;
            stream.advance();
            nextCharacter = stream.peek();
        }
        if (stringBuilder.length() == 0) {
            return null;
        }
        String identifier = stringBuilder.toString();
        // A parenthesised group right after the name, even after whitespace, makes it a function
        // call.
        Expression exp = ParenthesisParser.parse(stream);
        if(exp != null){
            if(TextUtils.equals(identifier,"floor")){
                return new FloorExpression(exp);
            }
            // Any other function name returns null after the group is already consumed, and the
            // caller then reports a bad format.
            return null;
        }
        // Without parentheses any name, including floor, becomes a variable.
        return new VariableExpression(identifier);
    }

    public static boolean isIdentifierPart(char ch){
        return  isIdentifierStart(ch) || (ch >= '0' && ch <= '9');
    }

    public static boolean isIdentifierStart(char ch){
        return '_' == ch || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
