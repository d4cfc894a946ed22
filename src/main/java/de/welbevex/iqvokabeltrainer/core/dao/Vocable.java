/*
 * Data holder for one vocabulary entry, which is one row of the VOCABLE table: an optional Long id
 * and nine text fields, each null until set. VocableDao fills it from a cursor, either through the
 * full constructor or through the setters, and writes it back through the getters. The column
 * order that ties each field to a column is defined in the DAO, not here.
 */
package de.welbevex.iqvokabeltrainer.core.dao;

/**
 * Entity mapped to table VOCABLE.
 */
public class Vocable
{
    /**
     * Long rather than long so that null can mean the entry is not stored yet. In that case the
     * DAO leaves the id unbound, SQLite assigns one, and setId receives it after the insert.
     */
    private Long id;
    private String article;
    private String originalText;
    private String articleTranslated;
    private String translatedText;
    private String exampleSentence;
    private String exampleSentenceTranslated;
    private String category;
    private String imageFileName;
    private String soundFile;

    /**
     * Leaves every field null, including the id.
     */
    public Vocable()
    {
    }

    /**
     * Sets only the key and leaves all text fields null.
     */
    public Vocable(Long id)
    {
        this.id = id;
    }

    /**
     * The parameter order matches column offsets 0 to 9 as read by VocableDao.readEntity, so
     * adding a field means changing both in step.
     */
    public Vocable(Long id, String article, String originalText, String articleTranslated, String translatedText, String exampleSentence, String exampleSentenceTranslated, String category, String imageFileName, String soundFile)
    {
        this.id = id;
        this.article = article;
        this.originalText = originalText;
        this.articleTranslated = articleTranslated;
        this.translatedText = translatedText;
        this.exampleSentence = exampleSentence;
        this.exampleSentenceTranslated = exampleSentenceTranslated;
        this.category = category;
        this.imageFileName = imageFileName;
        this.soundFile = soundFile;
    }

    public Long getId()
    {
        return id;
    }

    /**
     * Also called by the DAO after an insert to store the row id that the database assigned.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    public String getArticle()
    {
        return article;
    }

    public void setArticle(String article)
    {
        this.article = article;
    }

    public String getOriginalText()
    {
        return originalText;
    }

    public void setOriginalText(String originalText)
    {
        this.originalText = originalText;
    }

    public String getArticleTranslated()
    {
        return articleTranslated;
    }

    public void setArticleTranslated(String articleTranslated)
    {
        this.articleTranslated = articleTranslated;
    }

    public String getTranslatedText()
    {
        return translatedText;
    }

    public void setTranslatedText(String translatedText)
    {
        this.translatedText = translatedText;
    }

    public String getExampleSentence()
    {
        return exampleSentence;
    }

    public void setExampleSentence(String exampleSentence)
    {
        this.exampleSentence = exampleSentence;
    }

    public String getExampleSentenceTranslated()
    {
        return exampleSentenceTranslated;
    }

    public void setExampleSentenceTranslated(String exampleSentenceTranslated)
    {
        this.exampleSentenceTranslated = exampleSentenceTranslated;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getImageFileName()
    {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName)
    {
        this.imageFileName = imageFileName;
    }

    public String getSoundFile()
    {
        return soundFile;
    }

    public void setSoundFile(String soundFile)
    {
        this.soundFile = soundFile;
    }
}
