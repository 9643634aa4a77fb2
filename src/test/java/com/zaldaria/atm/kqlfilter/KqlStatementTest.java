/*
 * Checks how KqlStatement converts its raw value text into strings, lists, numbers, booleans and
 * dates.
 */
package com.zaldaria.atm.kqlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class KqlStatementTest {

    private static KqlStatement statement(String value) {
        // The cast selects the constructor overload that takes a single String for the custom
        // field ids.
        return new KqlStatement("field", "=", (String) null, value);
    }

    @Test
    public void valuesAreConverted() throws Exception {
        assertEquals("ABC", statement("\"ABC\"").getValueAsString());
        // An unquoted NULL becomes null, while a quoted "NULL" stays text.
        assertEquals(Arrays.asList("a", null, "NULL"), statement("(a, NULL, \"NULL\")").getValuesAsString());
        assertEquals(Arrays.asList("one"), statement("one").getValuesAsString());
        // The whole number compares equal to a boxed Integer and 2.5 to a Double.
        assertEquals(12, statement("12").getValueAsNumber());
        assertEquals(2.5, statement("2.5").getValueAsNumber());
        assertEquals(Arrays.asList(1, null, 3), statement("(1, NULL, 3)").getValuesAsInt());
        assertTrue(statement("true").getBooleanValue());
        TimeZone defaultZone = TimeZone.getDefault();
        // A default zone other than UTC is forced so a zone-dependent result would fail; finally
        // restores the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // The Z marks UTC whatever the machine's zone: 2020-01-31T00:00:00Z.
            assertEquals(new Date(1580428800000L), statement("\"2020-01-31T00:00:00.000Z\"").getValueAsDate());
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }
}
