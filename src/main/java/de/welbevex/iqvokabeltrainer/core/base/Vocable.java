/*
 * Models one vocabulary entry: article, word, translation, example sentences, categories,
 * supported game types and a used state per game type. A semicolon-separated line fills the fields
 * on creation. After that, most setters write the whole object to its own file "vocable_<id>.voc"
 * while the static autoSave flag is on. A separate favourites used state is kept only in memory.
 * Images come from a bundled placeholder, internal storage or the external "extension_files"
 * folder, chosen by the local-storage flag and the image name.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.StringUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager.GameType;
import de.welbevex.iqvokabeltrainer.core.puzzle.model.LetterPuzzleModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Vocable implements Serializable {
	private static final long serialVersionUID = 4510479048893392003L;
	private final static String dummyStringFileName = "meineworte_meinwort";
	/**
	 * Static, so it governs saving for every instance at once; handleValueChanged checks it on
	 * each setter call.
	 */
	public static boolean autoSave = true;
	
	public enum UsedState { 
		unused, correct, wrong 
	};
	
	private String originalText;
	private String soundFile;
	private String article;
	private String articleTranslated;
	private String translatedText;
	private String exampleSentence;
	private String exampleSentenceTranslated;
	private String fileName;
	private Set<String> supportedCategories = new TreeSet<String>();
	private Set<GameType> supportedGameTypes = new TreeSet<GameType>();
	private Map<GameType, UsedState> stateMap = new TreeMap<GameType, UsedState>();
	/**
	 * Transient, so Java serialization leaves it out; after a load it is null and
	 * getFavoritesState reports unused until it is set or reset.
	 */
	private transient Map<GameType, UsedState> favoritesUsedState;
	private String imageFileName;
	private boolean imageStoredInLocalStorage = false;
	
	public void setSupportedCategories(Set<String> supportedCategories) {
		this.supportedCategories = supportedCategories;
	}

	public Vocable(){
	}
	
	public Vocable(int id) {
		generateFileName(id);
	}
	
	public Vocable(String line, int id) {
		// Parts are matched by position: 0 article, 1 word, 3 translated article, 4 translation, 5
		// and 6 example sentences, 7 one category, 8 image name, 9 sound name. Part 2 and anything
		// past 9 are ignored, and quotes are stripped from each part.
		String[] lineComponents = line.split(";");		
		
		// suppress saving while the fields are filled
		autoSave = false;
		
		for(int i = 0; i < lineComponents.length; i++){
			String component = lineComponents[i];
			component = StringUtils.removeQuotes(component);
			
			switch(i){
			case 0: setArticle(component); break;
			case 1: setOriginalText(component); break;
			case 3: setArticleTranslated(component); break;
			case 4: setTranslatedText(component); break;
			case 5: setExampleSentence(component); break;
			case 6: setExampleSentenceTranslated(component); break;
			case 7: addSupportedCategory(component); break;
			case 8: setImageFileName(StringUtils.androidCompatibleFileName(component)); break;
			case 9: setSoundFile(StringUtils.androidCompatibleFileName(component)); break;
			}
		}
		
		generateFileName(id);
		
		autoSave = true;
		
		// Either every game type is supported or, when the letter puzzle rejects this vocable,
		// none.
		supportedGameTypes.addAll(Arrays.asList(SettingsManager.GameType.values()));
		
		if(!LetterPuzzleModel.vocableIsSupported(this))
			supportedGameTypes.clear();
		
		// With autoSave back on, this reset also performs the single save of the new vocable.
		resetUsedState(UsedState.unused);
	}
	
	private void generateFileName(int id){
		fileName = "vocable_" + id + ".voc";
	}
	
	public Set<String> getSupportedCategories() {
		return supportedCategories;
	}
	
	public boolean delete(Context context){
		return FileUtils.delete(context, fileName);
	}
	
	/**
	 * Sets both maps to defaultState for every game type, then saves once; resetFavoritesUsedState
	 * itself never saves.
	 */
	public void resetUsedState(UsedState defaultState){
		for(GameType gameType : GameType.values())
			stateMap.put(gameType, defaultState);
		
		resetFavoritesUsedState(defaultState);
		
		handleValueChanged();
	}
	
	private void resetFavoritesUsedState(UsedState defaultState) {
		if(favoritesUsedState == null)
			favoritesUsedState = new TreeMap<SettingsManager.GameType, UsedState>();
		
		for(GameType gameType : GameType.values())
			favoritesUsedState.put(gameType, defaultState);
	}

	public UsedState getState(GameType gameType){
		// Null on objects built by the other constructors, which never fill stateMap.
		return stateMap.get(gameType);
	}
	
	public UsedState getFavoritesState(GameType gameType) {
		if(favoritesUsedState == null || !favoritesUsedState.containsKey(gameType))
			return UsedState.unused;
		
		return favoritesUsedState.get(gameType);
	}
	
	public Collection<UsedState> getUsedStates(){
		return stateMap.values();
	}
	
	public void addSupportedGameType(GameType gameType){
		supportedGameTypes.add(gameType);
		
		handleValueChanged();
	}
	
	public boolean isSupportingGameType(GameType gameType){
		return !supportedGameTypes.isEmpty();
	}
	
	public void setUsedState(GameType gameType, UsedState usedState){
		stateMap.put(gameType, usedState);
		
		handleValueChanged();
	}
	
	/**
	 * Unlike setUsedState it does not save, as the transient map would not be written anyway.
	 */
	public void setFavoritesUsedState(GameType gameType, UsedState usedState) {
		if(favoritesUsedState == null)
			favoritesUsedState = new TreeMap<SettingsManager.GameType, Vocable.UsedState>();
		
		favoritesUsedState.put(gameType, usedState);
	}
	
	public boolean isFavorite(){
		return isSupportingCategory("Meine Favoriten");
	}
	
	public void setFavorite(boolean favorite){
		if(favorite)
			addSupportedCategory("Meine Favoriten");
		else{
			// removeSupportedCategory already saves. The favourites states are then reset to
			// unused, so a later re-add starts fresh.
			removeSupportedCategory("Meine Favoriten");
			resetFavoritesUsedState(UsedState.unused);
		}
	}
	
	public String getArticlePrefixString(){
		String prefix = "";
		
		// A trailing apostrophe joins without a space: "l'" + "ami" gives "l'ami", while "der" +
		// "Hund" gives "der Hund". A null or empty article gives no prefix.
		if(article != null && article.length() != 0)
			if(article.endsWith("'"))
				prefix = article;
			else
				prefix = article + " ";
		
		return prefix;
	}
	
	public String getArticleAndText(){
		return getArticlePrefixString() + originalText;
	}
	
	public String getArticleAndTextTranslated(){
		return (articleTranslated == null || articleTranslated.length() == 0 ? "" : articleTranslated + " ") + translatedText;
	}
	
	public int getSoundId(Context context){
		// Looks up raw resource "worditem" plus the sound name; Android returns 0 when no such
		// resource exists.
		return context.getResources().getIdentifier("worditem" + soundFile, "raw", context.getPackageName());
	}

	public boolean isMyWord() {
		return getSupportedCategories().contains("my_words_internal_category");
	}
	
	public boolean isImageStoredInLocalStorage() {
		return imageStoredInLocalStorage;
	}

	public void setImageStoredInLocalStorage(boolean imageStoredInLocalStorage) {
		this.imageStoredInLocalStorage = imageStoredInLocalStorage;
	}
	
	/**
	 * Gives null for no image name or a non-local image, and the bundled drawable for the
	 * placeholder name. Otherwise "cat.jpg" is read as "cat_thumb.jpg" from the internal
	 * "pictures" folder.
	 */
	public Bitmap getMyWordThumbnail(Context context, int width, int height) {
		LOG.v(Vocable.class, "loading vocable thumbnail with dimensions " + width + ", " + height);
		Bitmap bitmap;
		
		if(imageFileName == null) {
			LOG.e(Vocable.class, "imageFileName == null");
			bitmap = null;
		}else if(!imageStoredInLocalStorage)
			bitmap = null;
		else if(imageFileName.equalsIgnoreCase(dummyStringFileName))
			bitmap = BitmapUtils.getBitmap(context, R.drawable.meineworte_meinwort, width, height);
		else
			bitmap = BitmapUtils.loadBitmapFromInternalStorage(context, "pictures", imageFileName.replace(".jpg", "_thumb.jpg"));		
		
		return bitmap;
	}
	
	public Bitmap getBitmap(Context context){
		InputStream stream = null;
		
		try{
			// An image name "dog" becomes "worditemdog_a.jpg" in the current running activity's
			// external "extension_files" directory.
			String fileName = "worditem" + imageFileName + "_a.jpg";
			
			File file = new File(MWActivity.getCurrentRunningActivity().getExternalFilesDir("extension_files").getAbsolutePath()+File.separator + fileName);
			stream = new FileInputStream(file);
			stream = new BufferedInputStream(stream, 8192);

			return BitmapFactory.decodeStream(stream);
		}catch(Exception e){
			return null;
		}finally{
			try{
				if(stream != null)
					stream.close();
			}catch(Exception e){
				;				
			}			
		}		
	}
	
	public Bitmap getBitmap(Context context, int width, int height) {
		return getBitmap(context, width, height, false);
	}
	
	public Bitmap getBitmap(Context context, int width, int height, boolean square) {
		LOG.v(Vocable.class, "loading vocable with dimensions " + width + ", " + height);
		Bitmap bitmap;
		
		if(imageFileName == null) {
			LOG.e(Vocable.class, "imageFileName == null");
			bitmap = null;
		}else if(!imageStoredInLocalStorage) {
			// Non-local images are read from the external folder and scaled. Local ones come from
			// the internal "pictures" folder under their own name, without the thumbnail suffix.
			bitmap = BitmapUtils.scale(context, getBitmap(context), width, height, true);
		}else if(imageFileName.equalsIgnoreCase(dummyStringFileName))
			bitmap = BitmapUtils.getBitmap(context, R.drawable.meineworte_meinwort, width, height);
		else
			bitmap = BitmapUtils.loadBitmapFromInternalStorage(context, "pictures", imageFileName);		
		
		return bitmap;
	}
	
	public void changeImageToDummyImage(){
		imageFileName = dummyStringFileName;
		
		handleValueChanged();
	}

	public String getArticleTranslated() {
		return articleTranslated;
	}

	public void setArticleTranslated(String articleTranslated) {
		this.articleTranslated = articleTranslated;
		
		handleValueChanged();
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
		
		handleValueChanged();
	}
	
	public String getImageFileName() {
		return imageFileName;
	}

	public String getOriginalText() {
		return originalText;
	}

	/**
	 * Unlike setOriginalText it does not save, so the change stays in memory until a later save.
	 */
	public void setOriginalTextWithoutSaving(String originalText) {
		this.originalText = originalText;
	}	
	
	public boolean isSupportingCategory(String category){
		// A null category means no filter, so every vocable matches.
		if(category == null)
			return true;
		else
			return supportedCategories.contains(category);
	}
	
	public void addSupportedCategory(String category){
		// "Smalltalk" is mapped to "Small Talk" so both spellings land in one category. The
		// TreeSet ignores a repeated name, though the object is saved anyway.
		category = convertCategoryToKnownCategoryIfNecessary(category);
		
		supportedCategories.add(category);		
		
		handleValueChanged();
	}
	
	private String convertCategoryToKnownCategoryIfNecessary(String category){
		if(category.equals("Smalltalk"))
			category = "Small Talk";
		
		return category;
	}
	
	public void removeSupportedCategory(String category){
		supportedCategories.remove(category);
		
		handleValueChanged();
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
		
		handleValueChanged();
	}

	public void setSoundFile(String soundFile) {
		this.soundFile = soundFile;	
		
		handleValueChanged();
	}

	public String getTranslatedText() {
		return translatedText;
	}

	public String getExampleSentence() {
		return exampleSentence;
	}

	public void setExampleSentence(String exampleSentence) {
		this.exampleSentence = exampleSentence;
		
		handleValueChanged();
	}

	public String getExampleSentenceTranslated() {
		return exampleSentenceTranslated;
	}

	public void setExampleSentenceTranslated(String exampleSentenceTranslated) {
		this.exampleSentenceTranslated = exampleSentenceTranslated;
		
		handleValueChanged();
	}

	public void setTranslatedText(String translatedText) {
		this.translatedText = translatedText;
		
		handleValueChanged();
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
		
		handleValueChanged();
	}

	@Override
	public String toString() {
		return getArticleAndTextTranslated();
	}
	
	private void handleValueChanged() {
		// Each call rewrites the whole file, so a series of changes writes once per change unless
		// autoSave is off around them, as in the line constructor.
		if(autoSave)
			save();
	}
	
	public void save(){
		// Uses the current running activity as context, and the name from generateFileName or from
		// the loaded object.
		FileUtils.serialize(this, fileName, MWActivity.getCurrentRunningActivity());
	}
	
	public static Vocable load(String fileName){
		Context context = MWActivity.getCurrentRunningActivity();
		
		return (Vocable) FileUtils.deSerialize(fileName, context);
	}
}
