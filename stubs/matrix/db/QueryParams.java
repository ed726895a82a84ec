/*
 * Stand-in for the host platform's matrix.db.QueryParams, which the platform serves and no registry does.
 */
package matrix.db;

import matrix.util.StringList;

/**
 * A query for the business objects of one type in one vault.
 */
public class QueryParams {

	private String typePattern;
	private String vaultPattern;
	private StringList selects = new StringList();

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryParams setTypePattern(String typePattern) {
		this.typePattern = typePattern;
		return this;
	}

	public QueryParams setVaultPattern(String vaultPattern) {
		this.vaultPattern = vaultPattern;
		return this;
	}

	public QueryParams setSelectStatements(StringList selects) {
		this.selects = selects;
		return this;
	}

	public QueryIterator exec(Context context) {
		return new QueryIterator(context.select('B', typePattern, vaultPattern, selects));
	}
}
