/*
 * Maps Vocable objects to the VOCABLE SQLite table through the greenDAO AbstractDao base class,
 * which calls the hooks below. Columns have fixed positions 0 to 9, and Properties, the CREATE
 * TABLE statement, bindValues with its 1-based statement indexes, and both readEntity methods with
 * cursor offset plus 0 to 9 must all agree on that order. A null id on insert lets SQLite pick the
 * row id, which updateKeyAfterInsert then copies into the entity.
 */
package de.welbevex.iqvokabeltrainer.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VOCABLE.
 */
public class VocableDao extends AbstractDao<Vocable, Long>
{
    /**
     * The name is unquoted here, while createTable wraps it in quotes.
     */
    public static final String TABLENAME = "VOCABLE";

    /**
     * Properties of entity Vocable; DaoConfig reads them by reflection.
     */
    public static class Properties
    {
        /**
         * Ordinal 0 is the primary key, stored in the _id column rather than in a column named ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Article = new Property(1, String.class, "article", false, "ARTICLE");
        public final static Property OriginalText = new Property(2, String.class, "originalText", false, "ORIGINAL_TEXT");
        public final static Property ArticleTranslated = new Property(3, String.class, "articleTranslated", false, "ARTICLE_TRANSLATED");
        public final static Property TranslatedText = new Property(4, String.class, "translatedText", false, "TRANSLATED_TEXT");
        public final static Property ExampleSentence = new Property(5, String.class, "exampleSentence", false, "EXAMPLE_SENTENCE");
        public final static Property ExampleSentenceTranslated = new Property(6, String.class, "exampleSentenceTranslated", false, "EXAMPLE_SENTENCE_TRANSLATED");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property ImageFileName = new Property(8, String.class, "imageFileName", false, "IMAGE_FILE_NAME");
        /**
         * Ordinals run 0 to 9 without gaps and match the cursor offsets used in readEntity.
         */
        public final static Property SoundFile = new Property(9, String.class, "soundFile", false, "SOUND_FILE");
    }

    public VocableDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so true turns the call into a no-op when the table already
     * exists, while false makes execSQL throw on a second call.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists)
    {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's row id, so an insert without
        // an id gets the next row id automatically. All other columns are nullable TEXT without
        // constraints.
        db.execSQL("CREATE TABLE " + constraint + "'VOCABLE' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'ARTICLE' TEXT," +
                "'ORIGINAL_TEXT' TEXT," +
                "'ARTICLE_TRANSLATED' TEXT," +
                "'TRANSLATED_TEXT' TEXT," +
                "'EXAMPLE_SENTENCE' TEXT," +
                "'EXAMPLE_SENTENCE_TRANSLATED' TEXT," +
                "'CATEGORY' TEXT," +
                "'IMAGE_FILE_NAME' TEXT," +
                "'SOUND_FILE' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Vocable entity)
    {
        // Fields are bound only when they are non-null, so clearing first is what makes a null
        // field NULL instead of a value left from an earlier binding of the same statement.
        stmt.clearBindings();
        if (entity.getId() != null)
            stmt.bindLong(1, entity.getId());
        if (entity.getArticle() != null)
            stmt.bindString(2, entity.getArticle());
        if (entity.getOriginalText() != null)
            stmt.bindString(3, entity.getOriginalText());
        if (entity.getArticleTranslated() != null)
            stmt.bindString(4, entity.getArticleTranslated());
        if (entity.getTranslatedText() != null)
            stmt.bindString(5, entity.getTranslatedText());
        if (entity.getExampleSentence() != null)
            stmt.bindString(6, entity.getExampleSentence());
        if (entity.getExampleSentenceTranslated() != null)
            stmt.bindString(7, entity.getExampleSentenceTranslated());
        if (entity.getCategory() != null)
            stmt.bindString(8, entity.getCategory());
        if (entity.getImageFileName() != null)
            stmt.bindString(9, entity.getImageFileName());
        if (entity.getSoundFile() != null)
            stmt.bindString(10, entity.getSoundFile());
    }

    /**
     * offset is the cursor index of this entity's first column, so the key is read at offset + 0.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset)
    {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Vocable readEntity(Cursor cursor, int offset)
    {
        // getLong and getString cannot report a missing value, so isNull is checked first to keep
        // NULL columns as null fields.
        return new Vocable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)
        );
    }

    /**
     * Refreshes an existing instance in place with the same column mapping as the constructor
     * version. Every field is overwritten, with null where the column is NULL.
     */
    @Override
    protected void readEntity(Cursor cursor, Vocable entity, int offset)
    {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOriginalText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArticleTranslated(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTranslatedText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExampleSentence(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExampleSentenceTranslated(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImageFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSoundFile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /**
     * rowId comes from the insert, and storing it in the entity means getKey returns it from then
     * on.
     */
    @Override
    protected Long updateKeyAfterInsert(Vocable entity, long rowId)
    {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Vocable entity)
    {
        // A null entity and an entity whose id is still null both give a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable()
    {
        return true;
    }
}
