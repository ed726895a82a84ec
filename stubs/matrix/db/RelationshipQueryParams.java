/*
 * Stand-in for the host platform's matrix.db.RelationshipQueryParams, which the platform serves and no registry does.
 */
package matrix.db;

import matrix.util.StringList;

/**
 * A query for the relationships of one type in one vault.
 */
public class RelationshipQueryParams {

	private String typePattern;
	private String vaultPattern;
	private StringList selects = new StringList();

	public static RelationshipQueryParams getParams() {
		return new RelationshipQueryParams();
	}

	public RelationshipQueryParams setTypePattern(String typePattern) {
		this.typePattern = typePattern;
		return this;
	}

	public RelationshipQueryParams setVaultPattern(String vaultPattern) {
		this.vaultPattern = vaultPattern;
		return this;
	}

	public RelationshipQueryParams setSelectStatements(StringList selects) {
		this.selects = selects;
		return this;
	}

	public RelationshipQueryIterator exec(Context context) {
		return new RelationshipQueryIterator(context.select('R', typePattern, vaultPattern, selects));
	}
}
