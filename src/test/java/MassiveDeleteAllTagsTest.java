import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

/**
 * Runs the JPO through mxMain on the stand-in's database, as the host platform does.
 */
class MassiveDeleteAllTagsTest {

	private static final String PAGE = "MassiveTagDeletePage";

	/** Tags of each kind in SIXW, and what must stay: a tag in another vault, an object of another type. */
	private static Context database(Context context) {
		// Ids follow insertion order (R1, B2, B3, B4, B5), and the failure test relies on R1 being
		// the first tag found.
		context.add('R', "RDFPredicate", "SIXW");
		context.add('B', "RDFResource", "SIXW");
		context.add('B', "RDFLiteral", "SIXW");
		context.add('B', "RDFResource", "vplm");
		context.add('B', "Document", "SIXW");
		return context;
	}

	private static List<String> types(Context context) {
		List<String> types = new ArrayList<>();
		// entities is a LinkedHashMap, so the list keeps insertion order and can be compared with
		// ordered lists.
		context.entities.values().forEach(typeAndVault -> types.add(typeAndVault[0] + " " + typeAndVault[1]));
		return types;
	}

	private static void addPage(Context context, Instant lastUpdate) {
		// Map.of is immutable, so it is wrapped in a LinkedHashMap that the JPO's page commands
		// can put into.
		context.pages.put(PAGE, new LinkedHashMap<>(Map.of("lastUpdate", lastUpdate.toString())));
	}

	@Test
	void deletesEveryTagOfTheVaultAndClearsThePage() throws MatrixException {
		Context context = database(new Context("creator", "tenant"));

		assertEquals(0, MassiveDeleteAllTags_mxJPO.mxMain(context, new String[0]));
		assertEquals(List.of("RDFResource vplm", "Document SIXW"), types(context));
		assertEquals(Map.of(), context.pages);
	}

	@Test
	void refusesWhileAnotherRunIsActiveAndTakesOverAStaleOne() throws MatrixException {
		Context context = database(new Context("creator", "tenant"));
		addPage(context, Instant.now().minus(Duration.ofMinutes(19)));
		// A copy, to show that the refused run leaves the page as it was.
		Map<String, Map<String, String>> pages = new HashMap<>(context.pages);

		// Nineteen minutes counts as an active run, and the twenty-one-minute page set next is
		// stale.
		assertEquals(1, MassiveDeleteAllTags_mxJPO.mxMain(context, new String[0]));
		assertEquals(5, context.entities.size());
		assertEquals(pages, context.pages);

		addPage(context, Instant.now().minus(Duration.ofMinutes(21)));
		assertEquals(0, MassiveDeleteAllTags_mxJPO.mxMain(context, new String[0]));
		assertEquals(2, context.entities.size());
		assertEquals(Map.of(), context.pages);
	}

	@Test
	void deletesInBatchesOfTenThousandEachInItsOwnTransaction() throws MatrixException {
		int[] commits = { 0 };
		Context context = new Context("creator", "tenant") {
			@Override
			public void commit() throws MatrixException {
				commits[0]++;
				super.commit();
			}
		};
		// With 10001 tags there is one full batch of 10000 and then a batch of 1, hence two
		// commits.
		for (int i = 0; i < 10001; i++) {
			context.add('B', "RDFLiteral", "SIXW");
		}

		assertEquals(0, MassiveDeleteAllTags_mxJPO.mxMain(context, new String[0]));
		assertEquals(2, commits[0]);
		assertEquals(0, context.entities.size());
	}

	@Test
	void aFailedRemovalStopsTheRunReturnsOneAndClearsThePage() throws MatrixException {
		Context context = database(new Context("creator", "tenant") {
			@Override
			public void start(boolean update) throws MatrixException {
				// Another session has already deleted the first tag found.
				entities.remove("R1");
				super.start(update);
			}
		});

		assertEquals(1, MassiveDeleteAllTags_mxJPO.mxMain(context, new String[0]));
		// The override removes R1 before super.start takes its snapshot, so abort restores the
		// failed batch but R1 stays gone.
		context.abort();
		assertEquals(List.of("RDFResource SIXW", "RDFLiteral SIXW", "RDFResource vplm", "Document SIXW"),
				types(context));
		assertEquals(Map.of(), context.pages);
	}
}
