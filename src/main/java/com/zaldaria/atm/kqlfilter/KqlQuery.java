/*
 * Turns KQL text into a target query of type T in two calls. parse validates the text, extracts
 * each field, operator and value with one pattern, attaches custom field ids from the finder and
 * runs any transformers. build then folds the stored statements into a caller-supplied root query
 * through the builder matching each statement. The statements list carries the state between the
 * two calls: parse refills it each time, and while it is empty build returns its argument
 * unchanged.
 */
package com.zaldaria.atm.kqlfilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * A generic utility class to help parse JQL-like queries
 *
 * @param <T> The target type of the parsed query.
 */
public class KqlQuery<T> {

    /**
     * The regular expression used to match a statement in the KQL query (e.g: componentName IN (Android, iOS))
     */
    private static final Pattern fieldValueExpression = Pattern.compile("(CF_(\\d+)|\\w+|\"[^\"]+\")\\s(IN|=|<|>|<=|>=|~)\\s((\\((([^(),]+,?\\s?)+)\\))|\"[^\"]+\"|[^\\s]+)");

    /**
     * The regular expression used to split the statements in a KQL query
     */
    static final String KQL_REGEX = "((?<=[\"\\)\\d])\\s+AND|(?<=true)\\s+AND|(?<=false)\\s+AND)";

    /**
     * The submitted query
     */
    private final String rawQuery;

    /**
     * The parsed statements
     */
    private final ArrayList<KqlStatement> statements = new ArrayList<>();

    /**
     * Used to find custom fields ids used in the query
     */
    private KqlCustomFieldFinder kqlCustomFieldFinder;

    /**
     * Keyed by field name in transformStatements; an empty list skips transformation.
     */
    private List<KqlStatementTransformer> kqlStatementTransformers;

    private List<KqlFieldQueryBuilder<T>> kqlFieldQueryBuilders;

    public KqlQuery(@Nonnull String rawQuery,
                    @Nonnull List<KqlFieldQueryBuilder<T>> kqlFieldQueryBuilders,
                    @Nonnull KqlCustomFieldFinder kqlCustomFieldFinder,
                    @Nonnull List<KqlStatementTransformer> kqlStatementTransformers) {

        this.rawQuery = rawQuery;
        this.kqlCustomFieldFinder = kqlCustomFieldFinder;
        this.kqlStatementTransformers = kqlStatementTransformers;
        this.kqlFieldQueryBuilders = kqlFieldQueryBuilders;

    }

    public KqlQuery(@Nonnull String rawQuery,
                    @Nonnull KqlCustomFieldFinder kqlCustomFieldFinder,
                    @Nonnull List<KqlFieldQueryBuilder<T>> kqlFieldQueryBuilders) {

        this(rawQuery, kqlFieldQueryBuilders, kqlCustomFieldFinder, new ArrayList<>());

    }

    /**
     * Parses the raw query and returns this instance to be used on build.
     *
     * @return This instance
     */
    public KqlQuery<T> parse() throws InvalidQueryException {
        // Each AND-separated piece is checked as a whole match first, because the find loop below
        // would silently skip text that fits no statement, as in a = 1 AND junk AND b = 2.
        validateQuery();

        statements.clear();
        // Groups 1 to 4 hold the field name, the digits of a CF_ name (null otherwise), the
        // operator and the value.
        Matcher matcher = fieldValueExpression.matcher(rawQuery);
        while (matcher.find()) {
            statements.add(new KqlStatement(
                    getFieldName(matcher),
                    getOperator(matcher),
                    getCustomFieldId(matcher),
                    getValue(matcher)));
        }

        // Ids must be set before transforming, because getTransformedName returns CUSTOM_FIELD for
        // any statement that has ids.
        setMissingCustomFieldIds();
        transformStatements();

        return this;
    }

    private void setMissingCustomFieldIds() {
        // The first projectKey statement narrows the finder before any lookup. A quoted or
        // parenthesised value loses its outer characters, so "KEY" and (KEY) both give KEY.
        statements.stream()
                .filter(statement -> "projectKey".equals(statement.getFieldName()))
                .findFirst()
                .ifPresent(statement -> kqlCustomFieldFinder.setProjectKeyFilter(
                        statement.valueIsQuoted() || statement.getRawValue().startsWith("(")
                                ? statement.getValueAsString() : statement.getRawValue()));

        // Every statement's name is looked up, including ordinary fields. A non-empty result
        // replaces any id parsed from a CF_ name, and the finder's list itself is stored.
        for (KqlStatement statement : statements) {
            List<Integer> customFieldIds = kqlCustomFieldFinder.findCustomFieldIds(statement.getFieldName());
            if (!customFieldIds.isEmpty()) {
                statement.setCustomFieldIds(customFieldIds);
            }
        }
    }

    private String getCustomFieldId(Matcher matcher) {
        return matcher.group(2);
    }

    private String getValue(Matcher matcher) {
        return matcher.group(4);
    }

    private String getOperator(Matcher matcher) {
        return matcher.group(3);
    }

    private String getFieldName(Matcher matcher) {
        return matcher.group(1);
    }

    /**
     * Generate the target query
     *
     * @param query the pre-created query to be used as the root of the generated query
     */
    public T build(T query) {

        // This branch is also reached before parse or after a failed transform.
        if (statements.isEmpty()) {
            return query;
        }

        // Two builders with the same name make toMap throw IllegalStateException.
        Map<String, KqlFieldQueryBuilder<T>> builderIndex = kqlFieldQueryBuilders.stream().collect(
                Collectors.toMap(KqlFieldQueryBuilder::getFieldName, t -> t));

        T builtQuery = query;

        // Each builder receives the previous result, so statements apply in query order. A custom
        // field is matched by its KqlCustomFields name, and other fields by names such as
        // COMPONENT_NAME.
        for (KqlStatement statement : statements) {
            String fieldFinalName = getFieldFinalName(statement);
            KqlFieldQueryBuilder<T> kqlFieldQueryBuilder = builderIndex.get(fieldFinalName);
            builtQuery = kqlFieldQueryBuilder.buildQuery(builtQuery, statement);
        }

        return builtQuery;
    }

    /**
     * Performs the statements transformations. Accumulates all QueryValueNotFoundException and throws a
     * single InvalidQueryException with all of them. It also clears the statements list when it throws.
     */
    private void transformStatements() {

        if (kqlStatementTransformers.isEmpty()) {
            return;
        }


        Map<String, KqlStatementTransformer> transformerIndex = kqlStatementTransformers.stream().collect(
                Collectors.toMap(KqlStatementTransformer::getFieldName, t -> t));

        Iterator<KqlStatement> iterator = statements.iterator();
        ArrayList<QueryValueNotFoundException> exceptions = new ArrayList<>();
        while (iterator.hasNext()) {
            KqlStatement statement = iterator.next();
            // Statements with no transformer for their transformed name stay as parsed.
            KqlStatementTransformer transformer = transformerIndex.get(statement.getTransformedName());
            if (transformer == null) {
                continue;
            }

            try {
                // set replaces the element without changing the list size, so the iterator stays
                // valid. indexOf finds this same object because KqlStatement does not override
                // equals.
                statements.set(statements.indexOf(statement), transformer.transformStatement(statement));
            } catch (QueryValueNotFoundException e) {
                exceptions.add(e);
            }
        }

        // The list is emptied so a later build returns its root query instead of using partly
        // transformed statements.
        if (!exceptions.isEmpty()) {
            statements.clear();
            throw new InvalidQueryException(exceptions);
        }
    }

    private String getFieldFinalName(KqlStatement statement) {
        if (statement.isCustomField()) {
            return getCustomFieldType(statement).name();
        } else {
            return statement.getTransformedName();
        }
    }

    private void validateQuery() throws InvalidQueryException {
        // The split happens only at AND after a quote, a closing parenthesis, a digit, true or
        // false, so "A AND B" inside quotes stays one piece.
        String[] queryStatements = rawQuery.split(KQL_REGEX);
        for (String queryStatement : queryStatements) {
            String trimmedQueryStatement = queryStatement.trim();
            // Blank pieces are skipped, so an empty query is valid and yields no statements.
            if (trimmedQueryStatement.isEmpty()) {
                continue;
            }
            Matcher matcher = fieldValueExpression.matcher(trimmedQueryStatement);
            if (!matcher.matches()) {
                throw new InvalidQueryException("The query statement is not valid: " + queryStatement);
            }
        }
    }

    /**
     * The builder key comes from the operator and the value's shape. IN is a list, = 5 is a
     * number, = true is a checkbox, and ~ is single-line text. >= or <= is a date when the value
     * is quoted and a number otherwise.
     */
    private static KqlCustomFields getCustomFieldType(KqlStatement statement) {
        if ("IN".equals(statement.getOperator())) {
            return KqlCustomFields.CUSTOM_FIELD_LIST;
        }

        if ("=".equals(statement.getOperator())) {
            if (KqlUtils.isNumberValue(statement.getRawValue())) {
                return KqlCustomFields.CUSTOM_FIELD_NUMBER_AND_DECIMAL;
            }
            return KqlCustomFields.CUSTOM_FIELD_CHECKBOX;
        }

        if ("~".equals(statement.getOperator())) {
            return KqlCustomFields.CUSTOM_FIELD_SINGLE_LINE_TEXT;
        }

        if (">=".equals(statement.getOperator()) || "<=".equals(statement.getOperator())) {
            if (statement.valueIsQuoted()) {
                return KqlCustomFields.CUSTOM_FIELD_DATE;
            }
            return KqlCustomFields.CUSTOM_FIELD_NUMBER_AND_DECIMAL;
        }

        // Plain < and > end up here for custom fields.
        throw new IllegalArgumentException(
                "Custom field " + statement.getFieldName() + " not supported with operator: " + statement.getOperator());
    }
}
