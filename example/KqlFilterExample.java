/*
 * Builds one query builder for the project key, one for the component name and one for each custom
 * field type. It then parses the first command-line argument with an in-memory custom field finder
 * and prints the filter text, or the parse error's message. Each builder appends its clause to the
 * text it receives, so clauses follow the order of statements in the query.
 */
import com.zaldaria.atm.kqlfilter.InvalidQueryException;
import com.zaldaria.atm.kqlfilter.KqlCustomFieldFinder;
import com.zaldaria.atm.kqlfilter.KqlCustomFields;
import com.zaldaria.atm.kqlfilter.KqlFieldQueryBuilder;
import com.zaldaria.atm.kqlfilter.KqlQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the query given as argument and builds a readable filter text from it.
 */
public class KqlFilterExample {

    /**
     * The caller's part: custom field names to ids, known for one project key only.
     */
    static class InMemoryFinder implements KqlCustomFieldFinder {
        /**
         * Maps a custom field name to its ids; only two names are known.
         */
        private final Map<String, List<Integer>> fields = new HashMap<>();
        /**
         * Stays null until setProjectKeyFilter is called, and no name resolves while it is null.
         */
        private String projectKey;

        InMemoryFinder() {
            fields.put("Priority", Collections.singletonList(7));
            fields.put("Due Date", Collections.singletonList(13));
        }

        @Override
        public void setProjectKeyFilter(String projectKeyFilter) {
            projectKey = projectKeyFilter;
        }

        @Override
        public List<Integer> findCustomFieldIds(String customFieldName) {
            // Ids come back only under project key "ABC": "Priority" gives [7], while an unknown
            // name, another key or no key at all gives an empty list.
            return "ABC".equals(projectKey) && fields.containsKey(customFieldName)
                    ? fields.get(customFieldName) : Collections.emptyList();
        }
    }

    public static void main(String[] args) {
        List<KqlFieldQueryBuilder<String>> builders = new ArrayList<>();
        builders.add(new KqlFieldQueryBuilder<>("PROJECT_KEY",
                (query, s) -> query + " AND project = '" + String.join(", ", s.getValuesAsString()) + "'"));
        builders.add(new KqlFieldQueryBuilder<>("COMPONENT_NAME",
                (query, s) -> query + " AND component IN " + s.getValuesAsString()));
        for (KqlCustomFields type : KqlCustomFields.values()) {
            // Each lambda captures its own enum constant, which it prints as the clause's field
            // label; the builder is keyed by the constant's name.
            builders.add(new KqlFieldQueryBuilder<>(type.name(), (query, s) -> query + " AND " + type
                    + "[" + s.getCustomFieldIdsAsString() + "] " + s.getOperator() + " " + s.getRawValue()));
        }
        try {
            // args[0] must be present; "SELECT tests" is the starting text onto which the builders
            // append. Only InvalidQueryException is caught below, so any other exception from
            // parse or build ends the program.
            System.out.println(new KqlQuery<>(args[0], new InMemoryFinder(), builders).parse().build("SELECT tests"));
        } catch (InvalidQueryException e) {
            System.out.println(e.getMessage());
        }
    }
}
