/*
 * Stand-in for the host platform's matrix.db.Context, which the platform serves and no registry does.
 * It holds the stand-in's in-memory database.
 */
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * A user's connection to the database.
 */
public class Context {

	/**
	 * Business objects and relationships by id, prefixed 'B' or 'R' as for {@link BusinessObject#remove}: their
	 * type and vault.
	 */
	public final Map<String, String[]> entities = new LinkedHashMap<>();
	/** Pages by name: their properties by name. */
	public final Map<String, Map<String, String>> pages = new LinkedHashMap<>();
	private final String user;
	private final String tenant;
	private int lastId;
	/** What the database held when the open transaction started, or null when none is open. */
	private Map<String, String[]> savedEntities;
	private Map<String, Map<String, String>> savedPages;

	public Context(String user, String tenant) {
		this.user = user;
		this.tenant = tenant;
	}

	public String getUser() {
		return user;
	}

	public String getTenant() {
		return tenant;
	}

	/**
	 * Adds a business object ('B') or a relationship ('R') to the database.
	 */
	public void add(char kind, String type, String vault) {
		entities.put(kind + String.valueOf(++lastId), new String[] { type, vault });
	}

	/**
	 * Starts a transaction: its changes stand until {@link #commit}, or {@link #abort} undoes them.
	 */
	public void start(boolean update) throws MatrixException {
		savedEntities = new LinkedHashMap<>(entities);
		savedPages = new LinkedHashMap<>();
		pages.forEach((name, properties) -> savedPages.put(name, new LinkedHashMap<>(properties)));
	}

	public void commit() throws MatrixException {
		savedEntities = null;
	}

	/**
	 * Ends the open transaction, if there is one, undoing its changes.
	 */
	public void abort() throws MatrixException {
		if (savedEntities != null) {
			entities.clear();
			entities.putAll(savedEntities);
			pages.clear();
			pages.putAll(savedPages);
			savedEntities = null;
		}
	}

	/**
	 * @return For each business object ('B') or relationship ('R') of that type in that vault, the selected fields
	 *         among id, type and vault
	 */
	List<Map<String, String>> select(char kind, String type, String vault, List<String> selects) {
		List<Map<String, String>> rows = new ArrayList<>();
		entities.forEach((id, typeAndVault) -> {
			if (id.charAt(0) == kind && typeAndVault[0].equals(type) && typeAndVault[1].equals(vault)) {
				Map<String, String> row = new LinkedHashMap<>(
						Map.of("id", id.substring(1), "type", type, "vault", vault));
				row.keySet().retainAll(selects);
				rows.add(row);
			}
		});
		return rows;
	}
}
