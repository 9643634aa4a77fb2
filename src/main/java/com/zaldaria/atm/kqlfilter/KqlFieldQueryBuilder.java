/*
 * Pairs a field name with a function that folds one parsed statement into the query being built.
 * KqlQuery picks a builder by matching this name to a statement's final name and passes each
 * result into the next call.
 */
package com.zaldaria.atm.kqlfilter;

/**
 * Helper class used to build the query for a specific field.
 */
public class KqlFieldQueryBuilder<T> {

    private String fieldName;
    private Function<T, KqlStatement, T> builderFunction;

    public KqlFieldQueryBuilder(String fieldName, Function<T, KqlStatement, T> builderFunction) {
        this.fieldName = fieldName;
        this.builderFunction = builderFunction;
    }

    @FunctionalInterface
    public interface Function<A, B, R> {
        R apply(A query, B statement);
    }

    String getFieldName() {
        return fieldName;
    }

    T buildQuery(T query, KqlStatement kqlStatement) {
        return builderFunction.apply(query, kqlStatement);
    }
}
