/*
 * Unchecked error for a query that fails validation or whose statements could not be transformed.
 * The list form joins the messages of the collected QueryValueNotFoundException objects with "; "
 * into its own message and keeps the list for callers.
 */
package com.zaldaria.atm.kqlfilter;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class InvalidQueryException extends RuntimeException {

    private ArrayList<QueryValueNotFoundException> nestedExceptions;

    InvalidQueryException(String message) {
        super(message);
    }

    InvalidQueryException(ArrayList<QueryValueNotFoundException> exceptions) {
        super(Joiner.on("; ").join(
                Lists.transform(exceptions, new Function<QueryValueNotFoundException, String>() {
                    @Override
                    @Nullable
                    public String apply(@Nullable QueryValueNotFoundException input) {
                        return input.getMessage();
                    }
                })
        ));
        // Only this constructor sets the list, so hasNestedExceptions is false for exceptions
        // built from a plain message.
        nestedExceptions = exceptions;
    }

    public ArrayList<QueryValueNotFoundException> getNestedExceptions() {
        return nestedExceptions;
    }

    public boolean hasNestedExceptions() {
        return nestedExceptions != null;
    }
}
