/*
 * Leaf naming a variable whose value is looked up in the caller's map at every evaluation.
 */
package math.expr.node;

import android.support.annotation.NonNull;

import java.util.Map;

import math.expr.error.MissingVariableException;
import math.expr.error.MathException;

public class VariableExpression extends Expression {

    public String name;

    public VariableExpression(String name){
        this.name = name;
    }

    @Override
    public double evaluate(@NonNull Map<String, Double> variableValueMap) throws MathException {
        Double value = variableValueMap.get(name);
        // A missing key and a key mapped to null both end here, avoiding a NullPointerException
        // when unboxing.
        if(value == null){
            throw new MissingVariableException(name);
        }
        return value;
    }
}
