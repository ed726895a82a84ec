/*
 * Stand-in for the host platform's matrix.db.RelationshipQueryIterator, which the platform serves and no registry does.
 */
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The relationships that a query found.
 */
public class RelationshipQueryIterator implements AutoCloseable {

	private final Iterator<Map<String, String>> rows;

	RelationshipQueryIterator(List<Map<String, String>> rows) {
		this.rows = rows.iterator();
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public RelationshipWithSelect next() {
		return new RelationshipWithSelect(rows.next());
	}

	@Override
	public void close() {
	}
}
