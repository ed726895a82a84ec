/*
 * The start: does the host platform's part for the JPO, on the stand-in's database, and no more.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;

import matrix.db.Context;

/**
 * Reads a database file, runs {@link MassiveDeleteAllTags_mxJPO#mxMain} on it for the user running this, then prints
 * the return code and what the database holds afterwards, in the file's format.<br/>
 * Usage: RunProgram DATABASE_FILE [JPO arguments...]. Each line of the file is "bus TYPE VAULT", "rel TYPE VAULT" or
 * "page NAME PROPERTY VALUE".
 */
public class RunProgram {

	public static void main(String[] args) throws Exception {
		Context context = new Context(System.getProperty("user.name"), "local");
		for (String line : Files.readAllLines(Path.of(args[0]))) {
			String[] words = line.trim().split("\\s+", 4);
			switch (words[0]) {
			case "bus":
				context.add('B', words[1], words[2]);
				break;
			case "rel":
				context.add('R', words[1], words[2]);
				break;
			case "page":
				context.pages.computeIfAbsent(words[1], name -> new LinkedHashMap<>()).put(words[2], words[3]);
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("Not a database line: " + line);
			}
		}

		int code = MassiveDeleteAllTags_mxJPO.mxMain(context, Arrays.copyOfRange(args, 1, args.length));
		// As the host does when the JPO returns, what it left uncommitted is undone.
		context.abort();

		System.out.println("Return code: " + code);
		context.entities.forEach((id, typeAndVault) -> System.out.println(
				(id.charAt(0) == 'B' ? "bus " : "rel ") + typeAndVault[0] + " " + typeAndVault[1]));
		context.pages.forEach((name, properties) -> properties.forEach(
				(property, value) -> System.out.println("page " + name + " " + property + " " + value)));
	}
}
