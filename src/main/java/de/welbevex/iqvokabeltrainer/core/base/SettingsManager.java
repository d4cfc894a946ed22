/*
 * Keeps the trainer's mute and vibrate settings and its score table. Mute and vibrate go straight
 * to preference storage, and each change is reported on the main thread to the delegate that is
 * the current running activity. Scores live in one static CategoriesPoints object, read from a
 * file on first use of the class. It holds, per category, one GamePoints slot per game type with
 * current points and a lock flag, and it is written back only when save is called. The sums add
 * these slots up, or compare them with maxima derived from each category's vocable count.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;

import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.RunnableUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWSettingsManager;

import de.welbevex.iqvokabeltrainer.core.Constants;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SettingsManager {
	public static Set<SettingsManagerDelegate> delegates = new HashSet<SettingsManagerDelegate>();
	private final static String settings_vibrateKey = "vibrate";
	private final static String settings_audioKey = "audio";
	private final static String categoryPointsFileName = "categoryPoints.txt";
	public static enum GameType { matchit, buzzer, masterbrain, puzzle };
	/**
	 * Loaded during class initialisation, using whatever activity is running at that moment as the
	 * context for reading the file.
	 */
	private static CategoriesPoints categoriesPoints = CategoriesPoints.load();
	
	public static interface SettingsManagerDelegate {
		public void onSettingsManagerDidChangeValues();
	}
	
	/**
	 * Requires the category to have an entry, which init creates for every non-favourite category
	 * name. The favourites category and a null game type are ignored. The lock stays in memory
	 * until save, and no delegate is notified.
	 */
	public static void setLockGamePointsForCategory(String category, GameType gameType, boolean lock){		
		if(category != null && !category.equals("Meine Favoriten") && gameType != null) 
			categoriesPoints.get(category).get(gameType).locked = lock;		
	}
	
	/**
	 * Favourites and null arguments count as unlocked.
	 */
	public static boolean getLockGamePointsForCategory(String category, GameType gameType) {
		if(category == null || category.equals("Meine Favoriten") || gameType == null)
			return false;				
		
		return categoriesPoints.get(category).get(gameType).locked;
	}
	
	/**
	 * The value is stored before updateMuteSettings reads it back, so the audio helper and the
	 * notified delegate both see the new state.
	 */
	public static void setMute(boolean isMute){
		MWSettingsManager.setValue(settings_audioKey, isMute);
		
		updateMuteSettings();
		handleValuesChanged();
	}
	
	public static void setVibrate(boolean vibrate){
		SharedPreferencesUtils.putBoolean(MWActivity.getCurrentRunningActivity(), settings_vibrateKey, vibrate);
		
		handleValuesChanged();
	}
	
	public static boolean isVibrateEnabled(){
		// Defaults to on when the key was never written.
		return SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), settings_vibrateKey, true);		
	}	
	
	public static void updateMuteSettings(){
		AudioUtils.setMuteSounds(isMute());
	}
	
	public static boolean isMute(){
		return MWSettingsManager.getBool(settings_audioKey);
	}
	
	/**
	 * Writes only the score table, because mute and vibrate are stored when set. A failed write is
	 * logged, and the in-memory scores are kept.
	 */
	public static void save(){
		boolean success = FileUtils.serialize(categoriesPoints, categoryPointsFileName, MWActivity.getCurrentRunningActivity());
		
		if(!success)
			LOG.e(SettingsManager.class, "save did fail.");
	}
	
	// notifies only the delegate that is the currently running activity
	private static void handleValuesChanged(){
		// Posting to the main thread lets callers on any thread trigger it, since a matching
		// delegate is an activity.
		RunnableUtils.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				for(SettingsManagerDelegate delegate : delegates){
					if(delegate == MWActivity.getCurrentRunningActivity())
						delegate.onSettingsManagerDidChangeValues();				
				}
			}
		});
	}	
	
	/**
	 * cat is an index into Vocables.getCategories(). Out-of-range indexes and the favourites
	 * category change nothing. The value replaces the stored points rather than adding to them,
	 * and delegates are notified only when something was written.
	 */
	public static void setPointsForCategory(int cat, int points, GameType gameType) {
		if(cat >= 0 && cat < Vocables.getCategories().length){
			String category = Vocables.getCategories()[cat];
			
			if(!category.equals("Meine Favoriten")){
				categoriesPoints.get(category).get(gameType).currentPoints = points;
				
				handleValuesChanged();
			}
		}		
	}	

	/**
	 * Walks the stored entries directly, so it also counts categories that are in the saved file
	 * but no longer in the category list. getAllPointsForAllGameTypesAndCategories instead asks
	 * per current category name.
	 */
	public static int getSumOfAllCategoryPointsForAllGameTypes() {
		int sum = 0;
		
		for(PointsForCategory pointsForCategory : categoriesPoints.points)
			for(GamePoints gamePoints : pointsForCategory.gamePoints)
				sum += gamePoints.currentPoints;
		
		return sum;
	}
	
	/**
	 * Adds the maxima of every game type for each non-favourite category.
	 * getAllPossiblePointsForAllGameTypesAndCategories computes the same sum.
	 */
	public static int getSumOfAllPossibleCategoryPoints() {
		int sum = 0;
				
		for(String category : Vocables.getCategorieNamesWithoutFavorites())
			sum += getMaxPossibleCategoryPointsOfAllGames(category);
		
		return sum;
	}
	
	public static int getAllPossiblePointsForAllGameTypesAndCategories() {
		int sum = 0;
				
		for(String category : Vocables.getCategorieNamesWithoutFavorites())
			sum += getMaxPossibleCategoryPointsOfAllGames(category);
		
		return sum;
	}
	
	public static int getAllPointsForAllGameTypesAndCategories() {
		int sum = 0;
		
		for(String category : Vocables.getCategorieNamesWithoutFavorites())
			sum += getCategoryPointsForAllGameTypes(category);
		
		return sum;
	}
	
	/**
	 * Sums getCategoryPoints over the four game types, so a category without an entry yields 4 ×
	 * -1 = -4.
	 */
	public static int getCategoryPointsForAllGameTypes(String category) {
		int sum = 0;
		
		for(GameType game : GameType.values())
			sum += getCategoryPoints(category, game);
		
		return sum;
	}
	
	/**
	 * Returns -1 for a null game type, an unknown category or a missing slot, which keeps "no
	 * entry" apart from zero points.
	 */
	public static int getCategoryPoints(String category, GameType gameType) {
		if(gameType == null)
			return -1;
		
		PointsForCategory categoryPoints = SettingsManager.categoriesPoints.get(category);
		
		if(categoryPoints == null)
			return -1;
		
		GamePoints gamePoints = categoryPoints.get(gameType);
		
		if(gamePoints == null)
			return -1;
		
		return gamePoints.currentPoints;
	}
	
	public static int getMaxPossibleCategoryPointsOfAllGames(String category) {
		int sum = 0;
		
		for(GameType game : GameType.values())
			sum += getMaxPossibleCategoryPoints(category, game);
		
		return sum;
	}
	
	public static int getMaxPossibleCategoryPoints(String category, GameType gameType) {
		if(gameType == null || category.equals("Meine Favoriten"))
			return -1;
		
		// Example: 20 vocables for a game give 20 × Constants.pointsPerVocable.
		return Vocables.getSize(category, gameType) * Constants.pointsPerVocable;
	}
	
	public static class GamePoints implements Serializable {
		private static final long serialVersionUID = -4028309583880308500L;
		public int currentPoints;
		public boolean locked;
		public GameType gameType;
	}
	
	public static class PointsForCategory implements Serializable{
		private static final long serialVersionUID = 2530387738943148325L;
		
		public String category;
		public List<GamePoints> gamePoints = new LinkedList<GamePoints>();
		
		/**
		 * Linear search comparing the enum by identity; null when there is no slot for that game
		 * type.
		 */
		public GamePoints get(GameType gameType){
			for(GamePoints gamePoints : gamePoints){
				if(gamePoints.gameType == gameType)
					return gamePoints;
			}
			
			return null;
		}
	}
	
	public static void markAsUsed(Vocable vocable, GameType gameType, boolean isCorrect, boolean inFavorites) {
		Vocables.changeUsedState(vocable, isCorrect ? Vocable.UsedState.correct : Vocable.UsedState.wrong, gameType, inFavorites);
	}	
	
	/**
	 * Always records the answer in the vocable's used state for the game. Points grow only when
	 * the answer is correct and the selected category's slot is unlocked. Example: with 30 points
	 * stored, 30 + pointsPerVocable is written by category index, and the navigation bar is
	 * refreshed.
	 */
	public static void increasePoints(BaseActivity baseActivity, Vocable vocable, boolean isCorrect) {
		GameType gameType = baseActivity.getGameType();
		
		boolean locked = getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType);
		boolean inFavorites = CommunicationHelper.selectedCategoryIsFavorites();
		
		SettingsManager.markAsUsed(vocable, gameType, isCorrect, inFavorites);
		
		if(isCorrect) {
			if(!locked) {
				int points = SettingsManager.getCategoryPoints(CommunicationHelper.getSelectedCategory(), gameType);			
				points += Constants.pointsPerVocable;
				SettingsManager.setPointsForCategory(CommunicationHelper.getSelectedCategoryIndex(), points, gameType);
				
				baseActivity.updateNavigationBar();
			}
		}
		
		// Notifies for wrong or locked answers too, since the used state changed in every case.
		SettingsManager.handleValuesChanged();
	}	
	
	public static class CategoriesPoints implements Serializable{
		private static final long serialVersionUID = -3123549553050833447L;
		
		private List<PointsForCategory> points = new LinkedList<PointsForCategory>();
		
		public CategoriesPoints(){
			init();
		}
		
		public PointsForCategory get(String category){
			for(PointsForCategory pointsForCategory : points){
				if(pointsForCategory.category.equals(category))
					return pointsForCategory;
			}
			
			return null;
		}
		
		/**
		 * Builds one entry per non-favourite category that has none yet, each with one zeroed,
		 * unlocked slot per game type. Deserialization does not run this constructor, so load runs
		 * it on the saved object to give categories added after the file was saved their entry.
		 */
		public void init(){
			for(String category : Vocables.getCategorieNamesWithoutFavorites()){
				if(get(category) != null)
					continue;
				
				PointsForCategory pointsForCategory = new PointsForCategory();
				pointsForCategory.category = category;
				
				for(GameType gameType : GameType.values()){
					GamePoints gamePoints = new GamePoints();
					gamePoints.currentPoints = 0;
					gamePoints.locked = false;
					gamePoints.gameType = gameType;
					
					pointsForCategory.gamePoints.add(gamePoints);
				}
				
				points.add(pointsForCategory);
			}
		}
		
		/**
		 * Returns the saved object, completed with entries for categories it lacks, when one was
		 * read, otherwise a newly initialised one.
		 */
		public static CategoriesPoints load(){					
			Context context = MWActivity.getCurrentRunningActivity();
			CategoriesPoints loaded = (CategoriesPoints) FileUtils.deSerialize(categoryPointsFileName, context);
			
			if(loaded == null)
				loaded = new CategoriesPoints();
			else
				loaded.init();					

			return loaded;
		}
	}
}
