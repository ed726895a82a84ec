/*
 * Stand-in for the host platform's matrix.db.RelationshipWithSelect, which the platform serves and no registry does.
 */
package matrix.db;

import java.util.Map;

/**
 * A relationship found by a query, with its selected fields.
 */
public class RelationshipWithSelect {

	private final Map<String, String> selectData;

	RelationshipWithSelect(Map<String, String> selectData) {
		this.selectData = selectData;
	}

	public String getSelectData(String select) {
		return selectData.get(select);
	}
}
