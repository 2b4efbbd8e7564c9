/*
 * Binary operators with binding strength; multiply and divide (2) bind tighter than plus and minus
 * (1).
 */
package math.expr.node;

public enum Operator {
    PLUS(1, 1), MINUS(1, 1), MULTIPLY(2, 1), DIVIDE(2, 1);

    public final int precedence;
    /**
     * Every constant uses 1, and ExpressionParser treats only 2 as right-associative, so
     * equal-precedence operators group left to right.
     */
    public final int associativity;

    Operator(int precedence, int associativity) {
        this.precedence = precedence;
        this.associativity = associativity;
    }

    public int getAssociativity() {
        return associativity;
    }

    public int getPrecedence() {
        return precedence;
    }
}
