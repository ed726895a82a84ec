import com.dassault_systemes.i3dx.log.I3DXAuditLog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.MDC;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MassiveDeleteAllTags_mxJPO {

	private static final String PAGE_NAME = "MassiveTagDeletePage";
	/**
	 * A run counts as still active while its lastUpdate is younger than this. The stamp is
	 * refreshed after every committed batch, so one batch should finish within this time or a
	 * second run could start alongside it.
	 */
	private static final Duration LAST_UPDATE_TIMEOUT = Duration.ofMinutes(20);
	private static int BATCH_DELETE;
	private static final String RDFPREDICATE_REL_TYPE = "RDFPredicate";
	private static final String RDFRESOURCE_TYPE = "RDFResource";
	private static final String RDFLITERAL_TYPE = "RDFLiteral";
	private static final String ID_SELECT = "id";
	private static final String VAULT_6WTAG = "SIXW";

	private final static XLogger LOGGER;

	static {
	// CHECKSTYLE:OFF
	String batchSize = System.getenv("6WTAG_MASSIVE_DELETE_BATCH_SIZE");
	// CHECKSTYLE:ON
		if (batchSize != null) {
			// Read once when the class loads; a non-numeric value makes class initialisation fail.
			// Without the variable, 10000 is used.
			BATCH_DELETE = Integer.parseInt(batchSize);
		} else {
			BATCH_DELETE = 10000;
		}

		LOGGER = XLoggerFactory.getXLogger("MassiveDeleteAllTags");
	}

	/**
	 * Main method for the JPO massive deletion
	 * 
	 * @param context
	 *        User context
	 * @param args
	 *        No needed arguments
	 * @return Status code, 0 if success, 1 if failed
	 * @throws MatrixException
	 *         If any unhandled error happens
	 */
	public static int mxMain(Context context, String[] args) throws MatrixException {
		MDC.put("tenant", context.getTenant());
		MDC.put("user_name", context.getUser());

		// This check returns before the try block, so a refused run never reaches clearPage and
		// leaves the running process's page in place.
		if (!initializeProcess(context)) {
			LOGGER.error("Cannot start Massive Delete Process, because another one is already running");
			return 1;
		}

		try {
			LOGGER.info("Starting Massive Delete Operation, process will delete all existing tags");
			Instant now = Instant.now();

			int rdfPredicateCnt, rdfResourceCnt, rdfLiteralCnt;
			rdfPredicateCnt = rdfResourceCnt = rdfLiteralCnt = 0;
			boolean success = false;
			// The results are logged and audited even on failure. success stays false, and a stage
			// that threw reports 0 even if some of its batches were already committed.
			try {
				// Stages run in order. If one throws, the later stages do not run and their counts
				// stay 0.
				rdfPredicateCnt = deleteAllRDFPredicates(context);
				rdfResourceCnt = deleteAllObjectsOfType(context, RDFRESOURCE_TYPE);
				rdfLiteralCnt = deleteAllObjectsOfType(context, RDFLITERAL_TYPE);
				success = true;
			} finally {
				Duration time = Duration.between(now, Instant.now());
				LOGGER.info("***************************************** Final Results *****************************************");
				LOGGER.info("Total RDFPredicate connections removed : {}", rdfPredicateCnt);
				LOGGER.info("Total RDFResource objects removed : {}", rdfResourceCnt);
				LOGGER.info("Total RDFLiteral objects removed : {}", rdfLiteralCnt);
				LOGGER.info("Total time elapsed : {}", time);

				I3DXAuditLog.logEvent("delete_6wtags_global",
						Map.of("b_success", success,
								"i_RDFPredicates_removed", rdfPredicateCnt,
								"i_RDFResources_removed", rdfResourceCnt,
								"i_RDFLiterals_removed", rdfLiteralCnt)
						);
			}
		} catch (Exception e) {
			LOGGER.error("Error in mxMain", e);
			return 1;
		} finally {
			// Removing the page on both success and failure lets the next run start without
			// waiting out the timeout.
			clearPage(context);
		}

		return 0;
	}

	/**
	 * Delete all existing RDFPredicate object and returns the number of deleted object. It will delete them
	 * in {@link #BATCH_DELETE} chunks.
	 * 
	 * @param context
	 *        User context
	 * @return Number of deleted objects
	 * @throws MatrixException
	 *         If applied db change fails
	 */
	private static int deleteAllRDFPredicates(final Context context) throws MatrixException {

LOGGER.debug("***************************************** Start process for RDFPredicate *****************************************");

		Instant now = Instant.now();
		// All ids are collected, and the iterator closed, before any deletion starts.
		List<String> entitiesToDelete = new ArrayList<>();
		StringList selectList = StringList.create(ID_SELECT);

		RelationshipQueryParams queryParams = RelationshipQueryParams.getParams()
		       .setTypePattern(RDFPREDICATE_REL_TYPE)
		       .setVaultPattern(VAULT_6WTAG)
		       .setSelectStatements(selectList);

LOGGER.debug("****************************** Query Start ******************************");
		Instant startTime = Instant.now();
		try (RelationshipQueryIterator objects = queryParams.exec(context)) {
			while (objects.hasNext()) {
				RelationshipWithSelect relWS = objects.next();
				// The prefix marks the id as a relationship ('R') or a business object ('B') for
				// the shared removal call.
				entitiesToDelete.add('R' + relWS.getSelectData(ID_SELECT));
			}
		}

		Duration time = Duration.between(startTime, Instant.now());
LOGGER.debug("Time elapsed : {}", time);
LOGGER.debug("******************************** Delete Start ********************************");
		startTime = Instant.now();

		deleteInBatch(context, entitiesToDelete);

		time = Duration.between(startTime, Instant.now());
LOGGER.debug("Time elapsed : {}", time);
		Duration total = Duration.between(now, Instant.now());
LOGGER.debug("Process time elapsed for all RDFPredicate: {}", total);

		// This is the number of ids found. It is only reached when every batch has committed.
		return entitiesToDelete.size();
	}

	/**
	 * Delete objects of a specific type. It will delete them in {@link #BATCH_DELETE} chunks.
	 * 
	 * @param context
	 *        User context
	 * @param typePattern
	 *        Type of objects to delete
	 * @return Number of deleted objects
	 * @throws MatrixException
	 *         If applied db change fails
	 */
	private static int deleteAllObjectsOfType(final Context context, final String typePattern)
			throws MatrixException {

LOGGER.debug("***************************************** Start process for type {} *****************************************", typePattern);

		Instant now = Instant.now();
		List<String> entitiesToDelete = new ArrayList<>();
		StringList selectList = StringList.create(ID_SELECT);

		QueryParams queryParams = QueryParams.getParams()
		       .setTypePattern(typePattern)
		       .setVaultPattern(VAULT_6WTAG)
		       .setSelectStatements(selectList);

LOGGER.debug("****************************** Query Start ******************************");
		Instant startTime = Instant.now();
		try (QueryIterator objects = queryParams.exec(context)) {
			while (objects.hasNext()) {
				BusinessObjectWithSelect busWS = objects.next();
				entitiesToDelete.add('B' + busWS.getSelectData(ID_SELECT));
			}
		}

		Duration time = Duration.between(startTime, Instant.now());
LOGGER.debug("Time elapsed : {}", time);
LOGGER.debug("******************************** Delete Start ********************************");
		startTime = Instant.now();

		deleteInBatch(context, entitiesToDelete);

		time = Duration.between(startTime, Instant.now());
LOGGER.debug("Time elapsed : {}", time);
		Duration total = Duration.between(now, Instant.now());
LOGGER.debug("Process time elapsed for all {}: {}", typePattern, total);

		return entitiesToDelete.size();
	}

	/**
	 * Method to delete objects in chunks, committing each chunk in its own transaction
	 * 
	 * @param context
	 *        User context
	 * @param entitiesToDelete
	 *        Entities to delete
	 * @throws MatrixException
	 *         If applied db change fails
	 */
	private static void deleteInBatch(final Context context, final List<String> entitiesToDelete)
			throws MatrixException {
		int current = 0;
		int step = 1;

		while (current < entitiesToDelete.size()) {
			// subList is a view over the id list. For example, 25000 ids with a batch size of
			// 10000 give batches of 10000, 10000 and 5000.
			List<String> elementsToRemove = entitiesToDelete.subList(current,
			              Math.min(current + BATCH_DELETE, entitiesToDelete.size()));

			// Each batch has its own transaction, so a failure in a later batch leaves earlier
			// batches deleted.
			context.start(true);

LOGGER.debug("****************************** Delete Step {} ******************************", step);
LOGGER.debug("{} elements will be removed", elementsToRemove.size());

			Instant startTime = Instant.now();
			try {
				BusinessObject.remove(context, elementsToRemove.toArray(new String[elementsToRemove.size()]));
				Duration time = Duration.between(startTime, Instant.now());
LOGGER.debug("Time elapsed : {}", time);

				context.commit();
			} catch (MatrixException e) {
				// The failed batch is rolled back, so the page deletion that follows runs outside it.
				context.abort();
				throw e;
			}

			// This refreshes the heartbeat so that other runs still see this one as active.
			updatePage(context);

			current += BATCH_DELETE;
			step++;
		}

	}

	/**
	 * This method will try to create a page entry in case it doesn't exist already. Perform a check to see if there
	 * is already a process ongoing.<br/>
	 * This avoids starting this method by mistake 2 times.
	 * 
	 * @param context
	 *        User context
	 * @return boolean to indicate is process can start
	 * @throws MatrixException
	 *         If getting last update values fails
	 */
	private static boolean initializeProcess(Context context) throws MatrixException {
		boolean canStart = true;

		// With "dump" only the value is printed. Empty output means no page exists, so no run is
		// recorded.
		String lastUpdate = MQLCommand.exec(context, "list page $1 select $2 $3", Arrays.asList(
				PAGE_NAME, "property[lastUpdate].value", "dump")).trim();

		if (lastUpdate.isEmpty()) {
			MQLCommand.exec(context, "add page $1 property $2 value $3",
					Arrays.asList(PAGE_NAME, "lastUpdate", Instant.now().toString()));
		} else {
			// This expects the ISO-8601 form written by Instant.toString. Any other value throws a
			// DateTimeParseException.
			Instant lastUpdateInstant = Instant.parse(lastUpdate);
			Instant timeout = lastUpdateInstant.plus(LAST_UPDATE_TIMEOUT);

			// For example, with a lastUpdate of 10:00, new runs are refused until 10:20.
			if (Instant.now().isBefore(timeout)) {
				LOGGER.warn("A process for this JPO might still be running, lastUpdate value is {}", lastUpdateInstant);
				canStart = false;
			} else {
				LOGGER.warn("Previous process for this JPO seems to have ended but did not clear the lastUpdate. Its "
						+ "value is {}", lastUpdateInstant);
				// The stale page is taken over by refreshing its stamp rather than recreating it.
				updatePage(context);
			}
		}

		return canStart;
	}

	/**
	 * Update the {@link #PAGE_NAME} updating its last update field
	 * 
	 * @param context
	 *        User context
	 * @throws MatrixException
	 *         If update fails
	 */
	private static void updatePage(Context context) throws MatrixException {
		// The "mod page" command needs the page to exist. It is only called after
		// initializeProcess has found or created it.
		MQLCommand.exec(context, "mod page $1 property $2 value $3",
				Arrays.asList(PAGE_NAME, "lastUpdate", Instant.now().toString()));
	}

	/**
	 * Deletes the page regardless of the function result
	 * 
	 * @param context
	 *        User context
	 * @throws MatrixException
	 *         If delete fails
	 */
	private static void clearPage(Context context) throws MatrixException {
		MQLCommand.exec(context, "del page $1", Arrays.asList(PAGE_NAME));
	}
}
