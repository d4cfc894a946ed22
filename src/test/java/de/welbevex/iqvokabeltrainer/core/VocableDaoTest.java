/*
 * Checks the greenDAO Vocable table on a Robolectric SQLite database. Rows are inserted, loaded by
 * id and filtered by category. Sessions built with IdentityScopeType.Session hand back the same
 * cached object for an id until they are cleared, while another session reads the row as it is
 * stored.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.welbevex.iqvokabeltrainer.core.dao.DaoSession;
import de.welbevex.iqvokabeltrainer.core.dao.Vocable;
import de.welbevex.iqvokabeltrainer.core.dao.VocableDao;

@RunWith(RobolectricTestRunner.class)
public class VocableDaoTest {

	/**
	 * Opened through the Robolectric application's context with mode 0, the private mode; every
	 * session in this class works on this one database.
	 */
	private final SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("vocables.db", 0, null);
	private final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<>();

	/**
	 * Runs before each test. It creates the table, where false means no IF NOT EXISTS clause, and
	 * registers the config that every session in this class is built from.
	 */
	@Before
	public void createTable() {
		VocableDao.createTable(db, false);
		configs.put(VocableDao.class, new DaoConfig(db, VocableDao.class));
	}

	/**
	 * Each call builds a new session with its own identity scope over the same database and
	 * configs, so the tests can compare one session's cached objects with another session's fresh
	 * reads.
	 */
	private DaoSession session() {
		return new DaoSession(db, IdentityScopeType.Session, configs);
	}

	@Test
	public void vocablesAreInsertedLoadedAndQueried() {
		VocableDao dao = session().getVocableDao();
		dao.insert(new Vocable(null, "the", "dog", "der", "Hund", "The dog barks.", "Der Hund bellt.", "Tiere", "dog.png", "dog.wav"));
		// insert returns the new row id; the null fields are stored as NULL and come back as null.
		long bread = dao.insert(new Vocable(null, null, "bread", "das", "Brot", null, null, "Essen & Trinken", null, null));

		// Loaded through a fresh session, so the values come from the table and not from the
		// instance inserted above.
		Vocable loaded = session().getVocableDao().load(bread);
		assertEquals("das Brot", loaded.getArticleTranslated() + " " + loaded.getTranslatedText());
		assertEquals(null, loaded.getExampleSentence());
		List<Vocable> animals = dao.queryBuilder().where(VocableDao.Properties.Category.eq("Tiere")).list();
		assertEquals(1, animals.size());
		assertEquals("Der Hund bellt.", animals.get(0).getExampleSentenceTranslated());
	}

	@Test
	public void eachSessionKeepsItsOwnEntitiesUntilCleared() {
		DaoSession session = session();
		Vocable dog = new Vocable(null, "the", "dog", "der", "Hund", null, null, "Tiere", null, null);
		session.getVocableDao().insert(dog);
		// Changes only the object in memory: with no update call, the row still holds Hund.
		dog.setTranslatedText("Köter");

		// In the same session the identity scope returns the very instance inserted, together with
		// its unsaved change.
		assertSame(dog, session.getVocableDao().load(dog.getId()));
		// A second session starts with an empty scope, so it reads the stored text.
		assertEquals("Hund", session().getVocableDao().load(dog.getId()).getTranslatedText());
		// Empties this session's identity scope, so the next load builds a new object from the
		// row.
		session.clear();
		Vocable reloaded = session.getVocableDao().load(dog.getId());
		assertNotSame(dog, reloaded);
		assertEquals("Hund", reloaded.getTranslatedText());
	}
}
