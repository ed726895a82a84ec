/*
 * Stand-in for the host platform's matrix.db.BusinessObject, which the platform serves and no registry does.
 */
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {

	/**
	 * Removes business objects and relationships: all of them, or none when one is not in the database.
	 * 
	 * @param ids
	 *        Ids prefixed 'B' for a business object, 'R' for a relationship
	 */
	public static void remove(Context context, String[] ids) throws MatrixException {
		for (String id : ids) {
			if (!context.entities.containsKey(id)) {
				throw new MatrixException("No business object or relationship " + id);
			}
		}
		for (String id : ids) {
			context.entities.remove(id);
		}
	}
}
