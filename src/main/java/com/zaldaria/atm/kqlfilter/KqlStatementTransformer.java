/*
 * Binds a field name to a function that rewrites a statement. KqlQuery looks it up by the
 * statement's transformed name, such as COMPONENT_NAME, and swaps the returned statement into its
 * list before building.
 */
package com.zaldaria.atm.kqlfilter;

import java.util.function.Function;

/**
 * It transforms a statement before the query is generated.
 */
public class KqlStatementTransformer {

    private String fieldName;
    private Function<KqlStatement, KqlStatement> transformFunction;

    public KqlStatementTransformer(String fieldName, Function<KqlStatement, KqlStatement> transformFunction) {
        this.fieldName = fieldName;
        this.transformFunction = transformFunction;
    }

    String getFieldName() {
        return fieldName;
    }

    KqlStatement transformStatement(KqlStatement kqlStatement) {
        return transformFunction.apply(kqlStatement);
    }
}
