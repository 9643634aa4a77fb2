package com.zaldaria.atm.kqlfilter;

/**
 * The set of custom field types
 */
public enum KqlCustomFields {
    /**
     * Builder keys for custom field statements, chosen from the operator and value shape.
     */
    CUSTOM_FIELD_LIST,
    CUSTOM_FIELD_NUMBER_AND_DECIMAL,
    CUSTOM_FIELD_CHECKBOX,
    CUSTOM_FIELD_SINGLE_LINE_TEXT,
    CUSTOM_FIELD_DATE;
}
