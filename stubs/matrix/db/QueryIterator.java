/*
 * Stand-in for the host platform's matrix.db.QueryIterator, which the platform serves and no registry does.
 */
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The business objects that a query found.
 */
public class QueryIterator implements AutoCloseable {

	private final Iterator<Map<String, String>> rows;

	QueryIterator(List<Map<String, String>> rows) {
		this.rows = rows.iterator();
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public BusinessObjectWithSelect next() {
		return new BusinessObjectWithSelect(rows.next());
	}

	@Override
	public void close() {
	}
}
