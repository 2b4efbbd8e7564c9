package math.expr.parser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.HashMap;

import math.expr.error.BadFormatException;
import math.expr.error.MathException;
import math.expr.node.BinaryExpression;
import math.expr.node.Expression;
import math.expr.node.NumberExpression;
import math.expr.node.Operator;

public class ExpressionParser {

    // Returns 2 when the next operator must be bound before the previous one, otherwise 1.
    public static int comparePrecedence(Operator previousOperator, Operator nextOperator){
        // No next operator means the current operand must be closed off with the previous
        // operator.
        if(nextOperator == null){
            return 1;
        }
        // At the start of an expression any operator opens a new level, so parsing continues.
        if(previousOperator == null){
            return 2;
        }
        // Equal precedence recurses only for right associativity; e.g. previous MINUS and next
        // MINUS return 1, so '8 - 2 - 1' groups as (8 - 2) - 1.
        if(nextOperator.getPrecedence() > previousOperator.getPrecedence() || (previousOperator.getPrecedence() == nextOperator.getPrecedence() && previousOperator.getAssociativity() == 2)){
            return 2;
        }
        return 1;
    }

    @NonNull
    public static Pair<Expression, Operator> parseBinary(Expression previousExpression, Operator previousOperator, CharStream stream) throws MathException {
        // Reads one operand, then the operator after it; a missing operand (empty text, '2 +') is
        // a format error.
        Expression currentExpression = UnaryParser.parse(stream);
        if (currentExpression == null) {
            throw new BadFormatException(stream);
        }
        Operator currentOperator = OperatorParser.parse(stream);

        // Trace for '1 + 2 * 3': the top call sees PLUS and recurses with 1; that call sees
        // MULTIPLY after 2 and recurses with 2, which reads 3 and no operator, returning (6,
        // null); the middle call then joins 1 + 6 and returns (7, null).
        while (comparePrecedence(previousOperator, currentOperator) == 2){
            Pair<Expression, Operator> result =  parseBinary(currentExpression, currentOperator, stream);
            currentExpression = result.first;
            currentOperator = result.second;
        }
        // Returns the joined tree plus the operator the caller has not yet consumed, which is null
        // at end of input.
        return new Pair<>(joinExpressions(previousExpression, previousOperator, currentExpression), currentOperator);
    }

    @NonNull
    public static Expression joinExpressions(@Nullable Expression leftExpression, @Nullable Operator operator, @NonNull Expression rightExpression) throws MathException {
        if (operator == null) {
            if (leftExpression != null) {
                throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
            }
            return rightExpression;
        }
        if (leftExpression == null) {
            throw new AssertionError("When call joinBinaryExpression, leftExpression and operator should be both null or neither null");
        }
        // Two constants are folded at parse time, so '1 / 0' throws DivideByZeroException from
        // parse, not from evaluate.
        if (leftExpression instanceof NumberExpression && rightExpression instanceof NumberExpression) {
            return new NumberExpression(NumberExpression.applyOperator(((NumberExpression) leftExpression).evaluate(new HashMap<String, Double>()), operator, ((NumberExpression) rightExpression).evaluate(new HashMap<String, Double>())));
        }
        return new BinaryExpression(leftExpression, operator, rightExpression);
    }

    @NonNull
    public static Expression parse(CharStream stream) throws MathException {
        Pair<Expression, Operator> result = parseBinary(null, null, stream);
        // The top call, with previousOperator null, keeps looping while any operator follows, so
        // it can only return null here.
        if(result.second != null){
            throw new AssertionError("When parse finish, the return binaryOperator should be null");
        }
        // OperatorParser leaves unknown characters unconsumed, so trailing text such as '2 3' or
        // '2 )' is caught here.
        if(stream.hasMore()){
            throw new BadFormatException(stream);
        }
        return result.first;
    }
}
