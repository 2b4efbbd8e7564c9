/*
 * Signals unparseable input, quoting the whole text and the stream's current index.
 */
package math.expr.error;

import math.expr.parser.CharStream;

public class BadFormatException extends MathException {

    public BadFormatException(CharStream stream){
        super("Bad math expression format : " + stream.describe());
    }

}
