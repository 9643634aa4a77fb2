package com.zaldaria.atm.kqlfilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KqlUtils {

    /**
     * Names containing whitespace are quoted so they match the quoted-name form of the statement
     * pattern.
     */
    public static String normalizeFieldName(String fieldName) {
        String normalizerFieldName = fieldName.trim();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(normalizerFieldName);
        if (matcher.find()) {
            return "\"" + normalizerFieldName + "\"";
        }
        return normalizerFieldName;
    }

    public static boolean isDateValue(String value) {
        // find allows extra text around the date, e.g. x2020-1-1 passes.
        Pattern pattern = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");
        Matcher matcher = pattern.matcher(value);
        return matcher.find();
    }

    public static boolean isNumberValue(String value) {
        // Needs at least two digits: 5 fails, while 12, 1.5 and 1..5 pass.
        Pattern pattern = Pattern.compile("\\d+\\.*\\d+");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String convertDateToBeginningOfDay(String dateString) {
        // Gives a start of day bound, e.g. 2020-01-31 becomes 2020-01-31T00:00:00.000Z.
        return dateString + "T00:00:00.000Z";
    }

    public static String convertDateToEndOfDay(String dateString) {
        // Milliseconds are zero, so times after 23:59:59.000 fall outside this end of day bound.
        return dateString + "T23:59:59.000Z";
    }
}
