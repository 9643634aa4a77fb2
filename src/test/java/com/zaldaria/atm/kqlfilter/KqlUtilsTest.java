/*
 * Checks the KqlUtils helpers for quoting field names, telling dates and numbers apart, and
 * turning a day into its first and last instants in UTC.
 */
package com.zaldaria.atm.kqlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KqlUtilsTest {

    @Test
    public void fieldNamesWithSpacesAreQuoted() {
        // Surrounding spaces are trimmed, and a name that still contains a space is wrapped in
        // quotes.
        assertEquals("\"Test Type\"", KqlUtils.normalizeFieldName(" Test Type "));
        assertEquals("testType", KqlUtils.normalizeFieldName("testType "));
    }

    @Test
    public void valuesAreToldApart() {
        // A one-digit month passes, but a two-digit year fails.
        assertTrue(KqlUtils.isDateValue("2020-1-31"));
        assertFalse(KqlUtils.isDateValue("20-01-31"));
        assertTrue(KqlUtils.isNumberValue("5"));
        assertTrue(KqlUtils.isNumberValue("3.5"));
        // Two dots in a row make the value not a number.
        assertFalse(KqlUtils.isNumberValue("1..5"));
        assertFalse(KqlUtils.isNumberValue("true"));
    }

    @Test
    public void dayBoundsCoverTheWholeDay() {
        // The day's bounds run from midnight to its last millisecond, both marked UTC.
        assertEquals("2020-01-31T00:00:00.000Z", KqlUtils.convertDateToBeginningOfDay("2020-01-31"));
        assertEquals("2020-01-31T23:59:59.999Z", KqlUtils.convertDateToEndOfDay("2020-01-31"));
    }
}
