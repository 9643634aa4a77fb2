/*
 * Resolves custom field names to ids, narrowed by a project key set first.
 */
package com.zaldaria.atm.kqlfilter;

import java.util.List;

public interface KqlCustomFieldFinder {

    public void setProjectKeyFilter(String projectKeyFilter);

    public List<Integer> findCustomFieldIds(String customFieldName);
}
