/*
 * Tests math.expr.Expression: parse builds an expression from text, and evaluate fills its named
 * variables from a map. Errors come as the package's own exceptions. Dividing by a literal zero
 * already fails in parse, while dividing by a variable holding zero fails only in evaluate.
 */
package math.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import math.expr.error.BadFormatException;
import math.expr.error.DivideByZeroException;
import math.expr.error.MissingVariableException;
import math.expr.node.Expression;

import org.junit.Test;

public class ExpressionTest {

    @Test
    public void evaluatesWithVariablesAndPrecedence() throws Exception {
        Map<String, Double> vars = new HashMap<>();
        vars.put("level", 3.0);
        vars.put("days", 2.0);
        // With level 3 and days 2: 3 * (2 + 1) + 2 = 11, so the parenthesis binds before * and *
        // before +.
        assertEquals(11.0, Expression.parse("level * (days + 1) + 2").evaluate(vars), 1e-9);
        // 2 - 3 = -1: subtraction keeps its operand order.
        assertEquals(-1.0, Expression.parse("days - level").evaluate(vars), 1e-9);
    }

    @Test
    public void reportsErrorsThroughItsOwnExceptions() throws Exception {
        Map<String, Double> vars = new HashMap<>();
        vars.put("zero", 0.0);
        try {
            Expression.parse("4 / zero").evaluate(vars);
            fail();
        } catch (DivideByZeroException expected) {
        }
        try {
            Expression.parse("4 / 0");
            fail();
        } catch (DivideByZeroException expected) {
        }
        try {
            Expression.parse("1 + 2 )");
            fail();
        } catch (BadFormatException expected) {
        }
        try {
            // The map holds only "zero", so "missing" has no value when evaluated.
            Expression.parse("missing + 1").evaluate(vars);
            fail();
        } catch (MissingVariableException expected) {
        }
    }
}
