/*
 * Tests parsing and building through KqlQuery with a finder that records its calls and builders
 * that echo what they are given. Each builder appends " NAME[ids]raw", so the built text shows
 * which builder handled each statement, which ids it got and in what order. The cases cover
 * statement order, a malformed query, where custom field ids come from, how a custom field's type
 * is chosen, and transformers that replace statements or gather failures.
 */
package com.zaldaria.atm.kqlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class KqlQueryTest {

    /**
     * Calls are recorded in order, so a test can check that the project filter is set before any
     * name is looked up.
     */
    private final List<String> finderCalls = new ArrayList<>();

    private final KqlCustomFieldFinder finder = new KqlCustomFieldFinder() {
        @Override
        public void setProjectKeyFilter(String projectKeyFilter) {
            finderCalls.add("project " + projectKeyFilter);
        }

        @Override
        public List<Integer> findCustomFieldIds(String customFieldName) {
            finderCalls.add(customFieldName);
            // Only "Priority" resolves, to two ids, so a name-based field visibly gets ids from
            // the finder.
            return "Priority".equals(customFieldName) ? Arrays.asList(7, 8) : Collections.emptyList();
        }
    };

    private final List<KqlFieldQueryBuilder<String>> builders = new ArrayList<>();

    public KqlQueryTest() {
        // Builders exist for the three plain fields and for every custom field type, so any
        // statement the parser keeps has a builder.
        List<String> names = new ArrayList<>(Arrays.asList("PROJECT_KEY", "COMPONENT_NAME", "TEST_TYPE"));
        for (KqlCustomFields type : KqlCustomFields.values()) {
            names.add(type.name());
        }
        for (String name : names) {
            builders.add(new KqlFieldQueryBuilder<>(name, (query, statement) -> query + " " + name + "["
                    + statement.getCustomFieldIdsAsString() + "]" + statement.getRawValue()));
        }
    }

    private String build(String query, KqlStatementTransformer... transformers) {
        // Uses the constructor that takes builders before the finder and adds a list of
        // transformers.
        return new KqlQuery<>(query, builders, finder, Arrays.asList(transformers)).parse().build("root");
    }

    @Test
    public void parseAndBuildPlainFieldsKeepsOrder() {
        KqlQuery<String> query = new KqlQuery<>(
                "projectKey = \"ABC\" AND componentName IN (Android, iOS) AND testType = Manual", finder, builders);
        query.parse();
        // parse runs a second time here, yet each statement appears once, so parsing again does
        // not duplicate statements.
        assertEquals("root PROJECT_KEY[]\"ABC\" COMPONENT_NAME[](Android, iOS) TEST_TYPE[]Manual",
                query.parse().build("root"));
        // An empty query adds nothing to the starting text.
        assertEquals("root", build(""));
    }

    @Test
    public void malformedQueryIsRejected() {
        try {
            // The last statement has a field name but no operator or value.
            build("projectKey = \"ABC\" AND componentName");
            fail();
        } catch (InvalidQueryException e) {
            // The double space comes from the leftover statement text keeping its leading space.
            assertEquals("The query statement is not valid:  componentName", e.getMessage());
            assertFalse(e.hasNestedExceptions());
        }
    }

    @Test
    public void customFieldIdsComeFromNameOrFinderWithinProject() {
        // CF_10 takes id 10 from its own name, while Priority gets 7 and 8 from the finder; values
        // 12 and 3.5 both select the number type.
        assertEquals("root CUSTOM_FIELD_NUMBER_AND_DECIMAL[10]12 PROJECT_KEY[]\"ABC\" CUSTOM_FIELD_NUMBER_AND_DECIMAL[7, 8]3.5",
                build("CF_10 = 12 AND projectKey = \"ABC\" AND Priority = 3.5"));
        // The project filter is set to ABC before any name is looked up, although projectKey is
        // the second statement, and every field name, CF_10 included, goes to the finder.
        assertEquals(Arrays.asList("project ABC", "CF_10", "projectKey", "Priority"), finderCalls);
    }

    @Test
    public void customFieldTypeFollowsOperatorAndValue() {
        // IN with a list selects LIST, a number selects NUMBER_AND_DECIMAL, true selects CHECKBOX,
        // ~ with text selects SINGLE_LINE_TEXT, and a date string selects DATE.
        assertEquals("root CUSTOM_FIELD_LIST[1](a, b) CUSTOM_FIELD_NUMBER_AND_DECIMAL[15]5"
                        + " CUSTOM_FIELD_CHECKBOX[11]true CUSTOM_FIELD_SINGLE_LINE_TEXT[2]\"x y\""
                        + " CUSTOM_FIELD_DATE[3]\"2020-01-31T00:00:00.000Z\" CUSTOM_FIELD_NUMBER_AND_DECIMAL[4]9",
                build("CF_1 IN (a, b) AND CF_15 = 5 AND CF_11 = true AND CF_2 ~ \"x y\""
                        + " AND CF_3 >= \"2020-01-31T00:00:00.000Z\" AND CF_4 <= 9"));
        // A strict < or > against a number is rejected with IllegalArgumentException, not
        // InvalidQueryException.
        for (String operator : Arrays.asList("<", ">")) {
            try {
                build("CF_1 " + operator + " 5");
                fail(operator);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void transformersReplaceStatementsAndGatherFailures() {
        // The replacement statement is routed by its own field, so it reaches the TEST_TYPE
        // builder and not COMPONENT_NAME.
        KqlStatementTransformer component = new KqlStatementTransformer("COMPONENT_NAME",
                statement -> new KqlStatement("testType", "=", Collections.emptyList(), "Auto"));
        assertEquals("root TEST_TYPE[]Auto", build("componentName = x", component));

        // The key "CUSTOM_FIELD" makes this transformer apply to both CF_1 and CF_2.
        KqlStatementTransformer failing = new KqlStatementTransformer("CUSTOM_FIELD", statement -> {
            throw new QueryValueNotFoundException("no " + statement.getFieldName());
        });
        KqlQuery<String> query = new KqlQuery<>("CF_1 = 1 AND componentName = \"x\" AND CF_2 = 2", builders, finder,
                Arrays.asList(component, failing));
        try {
            query.parse();
            fail();
        } catch (InvalidQueryException e) {
            // Both failures are gathered and their messages joined with "; " in statement order.
            assertEquals("no CF_1; no CF_2", e.getMessage());
            assertEquals(2, e.getNestedExceptions().size());
        }
        // After a failed parse nothing is built, not even the successfully transformed component
        // statement.
        assertEquals("root", query.build("root"));
    }
}
