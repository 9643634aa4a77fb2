package com.zaldaria.atm.kqlfilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KqlUtils {

    /**
     * Names containing whitespace are quoted so they match the quoted-name form of the statement
     * pattern.
     */
    public static String normalizeFieldName(String fieldName) {
        String normalizedFieldName = fieldName.trim();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(normalizedFieldName);
        if (matcher.find()) {
            return "\"" + normalizedFieldName + "\"";
        }
        return normalizedFieldName;
    }

    public static boolean isDateValue(String value) {
        // find allows extra text around the date, e.g. x2020-1-1 passes.
        Pattern pattern = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");
        Matcher matcher = pattern.matcher(value);
        return matcher.find();
    }

    public static boolean isNumberValue(String value) {
        // A whole number or a decimal with one dot: 5, 12 and 1.5 pass, while 1..5 fails.
        Pattern pattern = Pattern.compile("\\d+\\.?\\d*");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static String convertDateToBeginningOfDay(String dateString) {
        // Gives a start of day bound, e.g. 2020-01-31 becomes 2020-01-31T00:00:00.000Z.
        return dateString + "T00:00:00.000Z";
    }

    public static String convertDateToEndOfDay(String dateString) {
        // Gives an end of day bound at the last millisecond, e.g. 2020-01-31 becomes 2020-01-31T23:59:59.999Z.
        return dateString + "T23:59:59.999Z";
    }
}
