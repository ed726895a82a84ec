/*
 * Stand-in for the host platform's matrix.db.BusinessObjectWithSelect, which the platform serves and no registry does.
 */
package matrix.db;

import java.util.Map;

/**
 * A business object found by a query, with its selected fields.
 */
public class BusinessObjectWithSelect {

	private final Map<String, String> selectData;

	BusinessObjectWithSelect(Map<String, String> selectData) {
		this.selectData = selectData;
	}

	public String getSelectData(String select) {
		return selectData.get(select);
	}
}
