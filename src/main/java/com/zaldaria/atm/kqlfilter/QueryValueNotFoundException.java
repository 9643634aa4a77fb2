/*
 * Thrown by transformers for unresolvable values; KqlQuery gathers these into
 * InvalidQueryException.
 */
package com.zaldaria.atm.kqlfilter;

public class QueryValueNotFoundException extends RuntimeException {

    public QueryValueNotFoundException(String message) {
        super(message);
    }
}
