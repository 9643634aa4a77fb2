/*
 * Holds one parsed statement as raw text plus its custom field ids, and converts the value on
 * demand. The getters strip quotes, parentheses and NULL markers as each target type needs.
 * getTransformedName gives the key used to pick transformers.
 */
package com.zaldaria.atm.kqlfilter;

import com.google.common.base.CaseFormat;
import com.google.common.base.Joiner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to represent a KQL statement
 */
public class KqlStatement {

    private static final String NULL_LIST_VALUE = "NULL";
    private static final String CUSTOM_FIELD = "CUSTOM_FIELD";

    private final String fieldName;
    private final String operator;
    private final String values;

    /**
     * Filled at construction from a CF_ id or later by setCustomFieldIds. When the list is
     * non-empty, getTransformedName returns CUSTOM_FIELD.
     */
    private List<Integer> customFieldIds = new ArrayList<>();


    public KqlStatement(@Nonnull String fieldName, @Nonnull String operator, String customFieldId, @Nonnull String values) {
        // Quotes are removed, so a quoted name such as "Story Points" reads Story Points.
        this.fieldName = fieldName.replace("\"", "");
        this.operator = operator;
        this.values = values;
        if (StringUtils.isNotEmpty(customFieldId)) {
            this.getCustomFieldIds().add(Integer.valueOf(customFieldId));
        }
    }

    public KqlStatement(String fieldName, String operator, List<Integer> customFieldIds, String values) {
        // An empty id string skips id parsing, then the given ids are added.
        this(fieldName, operator, "", values);
        this.customFieldIds.addAll(customFieldIds);
    }

    public boolean isCustomField() {
        return !this.customFieldIds.isEmpty();
    }


    /*-- Value getters with type conversion -- */

    public String getFieldName() {
        return fieldName.trim();
    }

    public String getOperator() {
        return operator.trim();
    }

    public String getValueAsString() {
        // Drops the first and last character, which suits quoted or parenthesised values: "abc"
        // gives abc.
        return values.substring(1, values.length() - 1);
    }

    public ArrayList<String> getValuesAsString() {
        // (a, "b c", NULL) gives [a, b c, null]; a value without parentheses is split the same
        // way.
        String valuesWithoutParenthesis = values.startsWith("(") ? values.substring(1, values.length() - 1) : values;
        String[] splitValues = valuesWithoutParenthesis.split(",");
        for (int i = 0; i < splitValues.length; i++) {
            String stringValue = splitValues[i].trim();
            if (NULL_LIST_VALUE.equals(stringValue)) {
                splitValues[i] = null;
            } else if (stringValue.startsWith("\"")) {
                splitValues[i] = stringValue.substring(1, stringValue.length() - 1);
            } else {
                splitValues[i] = stringValue;
            }
        }

        return new ArrayList<>(Arrays.asList(splitValues));
    }

    public Number getValueAsNumber() {
        if (values.contains(".")) {
            // A dot picks Double, otherwise Integer: 1.5 gives a Double and 12 gives an Integer.
            return Double.valueOf(values);
        }
        return Integer.valueOf(values);
    }

    public ArrayList<Integer> getValuesAsInt() {
        // The outer characters are always stripped, so the value must be a list such as (1, NULL,
        // 3), which gives [1, null, 3].
        String[] splitValues = values.substring(1, values.length() - 1).split(",");
        Integer[] integers = new Integer[splitValues.length];
        for (int i = 0; i < splitValues.length; i++) {
            String intValue = splitValues[i].trim();
            integers[i] = NULL_LIST_VALUE.equals(intValue) ? null : Integer.parseInt(intValue);
        }
        return new ArrayList<>(Arrays.asList(integers));
    }

    public boolean getBooleanValue() {
        // Only true, in any letter case, gives true; every other value gives false.
        return Boolean.valueOf(values);
    }

    public String getCustomFieldIdsAsString() {
        return Joiner.on(", ").join(this.customFieldIds);
    }

    public List<Integer> getCustomFieldIds() {
        return this.customFieldIds;
    }

    boolean valueIsQuoted() {
        return values.startsWith("\"") && values.endsWith("\"");
    }

    public Date getValueAsDate() throws ParseException {
        // Expects the exact form yyyy-MM-ddTHH:mm:ss.SSSZ inside quotes, e.g.
        // "2020-01-31T00:00:00.000Z", read in UTC as the Z marks.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(getValueAsString());
    }

    public String getRawValue() {
        return values;
    }

    String getTransformedName() {
        // Plain names map from lower camel to upper underscore, e.g. componentName becomes
        // COMPONENT_NAME.
        return this.isCustomField() ? CUSTOM_FIELD : CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, this.getFieldName());
    }

    void setCustomFieldIds(List<Integer> customFieldIds) {
        // Stores the given list itself rather than a copy.
        this.customFieldIds = customFieldIds;
    }
}
