/*
 * Stand-in for the host platform's matrix.util.StringList, which the platform serves and no registry does.
 */
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of strings, such as select statements.
 */
public class StringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	public static StringList create(String... items) {
		StringList list = new StringList();
		list.addAll(Arrays.asList(items));
		return list;
	}
}
