/*
 * Stand-in for the host platform's matrix.db.MQLCommand, which the platform serves and no registry does.
 * It runs the page commands of MQL on the stand-in's database.
 */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand {

	private static final Pattern PROPERTY_VALUE = Pattern.compile("property\\[(.+)\\]\\.value");

	/**
	 * Runs one of: "list page NAME select property[PROPERTY].value dump", "add page NAME property PROPERTY value
	 * VALUE", "mod page NAME property PROPERTY value VALUE", "del page NAME".
	 * 
	 * @param command
	 *        The command, where $1..$n stand for the arguments
	 * @return The printed output: the listed value, or "" when there is no such page
	 * @throws MatrixException
	 *         For any other command, or a "mod" of a page that does not exist
	 */
	public static String exec(Context context, String command, List<String> args) throws MatrixException {
		String[] words = command.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) {
				words[i] = args.get(Integer.parseInt(words[i].substring(1)) - 1);
			}
		}
		Map<String, Map<String, String>> pages = context.pages;
		String verb = words.length > 2 && words[1].equals("page") ? words[0] : "";
		if (verb.equals("list") && words.length == 6 && words[3].equals("select") && words[5].equals("dump")) {
			Matcher property = PROPERTY_VALUE.matcher(words[4]);
			if (property.matches()) {
				return pages.getOrDefault(words[2], Map.of()).getOrDefault(property.group(1), "");
			}
		} else if (verb.equals("del") && words.length == 3) {
			pages.remove(words[2]);
			return "";
		} else if (words.length == 7 && words[3].equals("property") && words[5].equals("value")) {
			if (verb.equals("add")) {
				pages.computeIfAbsent(words[2], name -> new LinkedHashMap<>()).put(words[4], words[6]);
				return "";
			}
			if (verb.equals("mod")) {
				if (!pages.containsKey(words[2])) {
					throw new MatrixException("Page " + words[2] + " does not exist");
				}
				pages.get(words[2]).put(words[4], words[6]);
				return "";
			}
		}
		throw new MatrixException("MQL command not run by the stand-in: " + command);
	}
}
