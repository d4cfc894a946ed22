/*
 * Shows the five games for the selected category as MenueButtonView buttons over a category
 * background, with points per game and a category total in the navigation bar. onResume builds the
 * layout once and then refreshes points. onStop tears the layout down when this is no longer the
 * running activity. While built, the activity is registered as a SettingsManager delegate, so a
 * settings change calls updateGui again. Picking a button starts that game's activity if a vocable
 * is available. Otherwise it resets the used vocables and retries when the category allows it, or
 * shows a per-game alert.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.base.ActivityManager;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.NavigationBar;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.buzzer.BuzzerActivity;
import de.welbevex.iqvokabeltrainer.core.masterbrain.MasterBrainActivity;
import de.welbevex.iqvokabeltrainer.core.matchIt.activity.MatchItActivity;
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;
import de.welbevex.iqvokabeltrainer.core.puzzle.PuzzleActivity;

import java.util.HashMap;
import java.util.Map;

public class GameSelectionActivity extends BaseActivity implements MenueButtonView.MenueButtonDelegate, SettingsManager.SettingsManagerDelegate{
	/**
	 * The three arrays run in parallel and are indexed by button position, which also serves as
	 * the view id reported back in menueButtonViewDidSelect. Index 0 is the word list and has no
	 * game type.
	 */
	private final SettingsManager.GameType gameTypeForButtons[] = { null,
													SettingsManager.GameType.matchit, 
													SettingsManager.GameType.buzzer, 
													SettingsManager.GameType.masterbrain,
													SettingsManager.GameType.puzzle,
													};
	private final String imageFileNames[] = {"game_wortliste",
											 "game_matchit",
											 "game_buzzer",
											 "game_braintrainer",
											 "game_letterpuzzle",
											};
	private final String buttonCaptions[] = {Constants.wordlist,
											 Constants.matchit,
											 Constants.buzzer, 
											 Constants.masterbrain,
											 Constants.letterpuzzle,
											};
	/**
	 * Starts true so the first onResume builds the layout. It makes createLayout and destroyLayout
	 * alternate, so neither runs twice in a row.
	 */
	private boolean layoutDestroyed = true;
	private boolean showShareAlert = false;
	private final double relativeSize = 0.35;
	private final double paddingPointSizeBetweenGameButtons = 1.0;
	private MenueButtonView wordList;
	/**
	 * Only buttons with a game type are stored here; the word list button, with its null type, is
	 * kept in wordList.
	 */
	private Map<SettingsManager.GameType, MenueButtonView> menuButtons = new HashMap<SettingsManager.GameType, MenueButtonView>();
	private ImageView backgroundImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameselection);
		BillingManager.get().InitializeIabHelper(this);

		navigationBar = (NavigationBar) findViewById(R.id.gameSelection_NavigationBar);
		navigationBar.setBackButtonVisible(true);
		backgroundImageView = (ImageView)findViewById(R.id.gameSelection_backgroundimageView);

		// The favorites category gets its own intro caption and text; every other category shares
		// the game-selection ones.
		hintCaption = CommunicationHelper.selectedCategoryIsFavorites() ? getResources().getString(R.string.introlayer_favorites_caption) : getResources().getString(R.string.introlayer_gameselection_caption);
		hintText = CommunicationHelper.selectedCategoryIsFavorites() ? getResources().getString(R.string.introlayer_favorites) : getResources().getString(R.string.introlayer_gameselection);
		
		//turn off scrollbars:
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
	}
	
	private void createLayout(){
		if (layoutDestroyed==true){
			layoutDestroyed = false;
			LinearLayout layout = (LinearLayout) findViewById(R.id.scrollViewLayout);
			
			// Button i takes imageFileNames[i] and buttonCaptions[i] and gets id i. For example,
			// i=0 gives "game_wortliste" with no top padding, and each later button gets 1pt
			// converted to pixels.
			for (int i=0;i<imageFileNames.length;i++){
				String fileName = imageFileNames[i];
				MenueButtonView menueButton = new MenueButtonView(this, i, this, fileName, relativeSize);
				menueButton.setSubcaption(buttonCaptions[i]);
				menueButton.setCaptionGone(true);
				// only Match it! and Buzzer are unlocked
				menueButton.setLockStatus(
						((i==1) || (i==2)) ? false : true
				);
				int paddingTop = (i==0) ? 0 : DisplayUtils.pixelFromPt(this, paddingPointSizeBetweenGameButtons);
				System.out.println("padding top =="+paddingTop);
				menueButton.setPadding(0, paddingTop, 0, 0);
				layout.addView(menueButton);
				if (gameTypeForButtons[i]!=null){
					menuButtons.put(gameTypeForButtons[i], menueButton);
				}
				else
					wordList = menueButton;
				// The word list gets -1 as its maximum. updateGui never sets points on it, so this
				// value stays.
				if (i==0)
					menueButton.setMaxPoints(-1);
			}
			int selectedCategory = CommunicationHelper.getSelectedCategoryIndex();
			// The background is chosen by the category's image index; for example, index 3 loads
			// the bitmap "kategorie3_gross".
			int imageIndex = Vocables.getCategorieImageIndex()[selectedCategory];
			String fileName = "kategorie"+imageIndex+"_gross";
			backgroundImageView.setImageBitmap(BitmapUtils.getBitmap(this,fileName));
			SettingsManager.delegates.add(this);
		}
	}
	
	/**
	 * Destroys every button, recycles the background bitmap and unregisters the delegate. wordList
	 * becomes null, so updateGui must not run again until createLayout has rebuilt the layout.
	 */
	private void destroyLayout(){
		if (layoutDestroyed==false){
			layoutDestroyed=true;
			for (MenueButtonView menuButton : menuButtons.values()){
				menuButton.destroy();
			}
			menuButtons.clear();
			wordList.destroy();
			wordList = null;
			ImageViewUtils.recycle(backgroundImageView);
			SettingsManager.delegates.remove(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Skipping teardown while this is still the running activity keeps the buttons for the
		// next onResume, where createLayout does nothing because the layout still exists.
		if (!isCurrentRunningActivity()){
			destroyLayout();
		}

	}

	/**
	 * Shows the category's summed points against its maximum in the navigation bar. For each game
	 * type it then looks up the matching button and sets that game's maximum and current points
	 * for the category. menuButtons and wordList must be filled, which createLayout ensures.
	 */
	public void updateGui() {
		String category = CommunicationHelper.getSelectedCategory();
		navigationBar.setCaption(category);
		int currentPoints = SettingsManager.getCategoryPointsForAllGameTypes(category);
		int maxPoints = SettingsManager.getMaxPossibleCategoryPointsOfAllGames(category);
		navigationBar.setPoints(currentPoints, maxPoints);
		for (SettingsManager.GameType gameType : gameTypeForButtons){
			if (gameType !=null){
				MenueButtonView menueButtonView = menuButtons.get(gameType);
				int currentCatPoints = SettingsManager.getCategoryPoints(category,gameType);
				int maxCatPoints = SettingsManager.getMaxPossibleCategoryPoints(category,gameType);
				menueButtonView.setMaxPoints(maxCatPoints);
				menueButtonView.setCurrentPoints(currentCatPoints);
				menueButtonView.setLockStatus(
						((menueButtonView.getID()==1) || (menueButtonView.getID()==2)) ? false : true
				);
			}
		}
		// The word list has id 0, so this always locks it.
		wordList.setLockStatus(
				((wordList.getID()==1) || (wordList.getID()==2)) ? false : true
		);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// createLayout must come first because updateGui reads the buttons it creates.
		createLayout();
		updateGui();
	}

	@Override
	public void menueButtonViewDidSelect(MenueButtonView sender, int viewId) {
		// For the word list this asks for a vocable with a null game type.
		Vocable vocable = Vocables.getRandomVocable(gameTypeForButtons[viewId]);
		if (vocable == null){
			SettingsManager.GameType gameType = gameTypeForButtons[viewId];
			// A null game type never allows a reset, so the word list goes straight to its alert
			// when no vocable is found.
			boolean canReset = (gameType != null && Vocables.canReset(CommunicationHelper.getSelectedCategory())) ? true : false;
			if (canReset){
				Vocables.resetUnusedVocableIndices(gameType, true, false);
				// After the reset the selection is retried so that it can now find a vocable and
				// start the game.
				menueButtonViewDidSelect(sender,viewId);
			}
			else{
				if (viewId==0)
					AlertDialogUtils.show(this,getResources().getString(R.string.noVocablesFoundStringTextWordlist), getResources().getString(R.string.noVocablesFoundStringCaption),null);
				else if (viewId==1)
					AlertDialogUtils.show(this,getResources().getString(R.string.noVocablesFoundStringTextMatchIt), getResources().getString(R.string.noVocablesFoundStringCaption),null);
				else if (viewId==2)
					AlertDialogUtils.show(this,getResources().getString(R.string.noVocablesFoundStringTextBuzzer), getResources().getString(R.string.noVocablesFoundStringCaption) ,null);
				else if (viewId==3) 
					AlertDialogUtils.show(this,getResources().getString(R.string.noVocablesFoundStringTextMasterBrain), getResources().getString(R.string.noVocablesFoundStringCaption),null);
				else if (viewId==4) 
					AlertDialogUtils.show(this,getResources().getString(R.string.noVocablesFoundStringTextLetterPuzzle), getResources().getString(R.string.noVocablesFoundStringCaption),null);
			}
		}
		else{
			// The view id is the button position, so each case matches one entry of the parallel
			// arrays.
			switch (viewId) {
			case 0:
				ActivityManager.startActivity(this, WordListActivity.class);
				break;
			case 1:
				ActivityManager.startActivity(this, MatchItActivity.class);
				break;
			case 2:
				ActivityManager.startActivity(this, BuzzerActivity.class);
				break;
			case 3:
				ActivityManager.startActivity(this, MasterBrainActivity.class);
				break;
			case 4:
				ActivityManager.startActivity(this, PuzzleActivity.class);
				break;	
			default:
				break;
			}
		}
	}

	public void setWaitScreen(boolean show){
		findViewById(R.id.selection_screen_wait).setVisibility(show?View.VISIBLE:View.GONE);
	}

	@Override
	protected void onStopBecauseBackButtonPressed(){
		super.onStopBecauseBackButtonPressed();
	}

	@Override
	protected Vocable getCurrentVocable() {
		// No single vocable belongs to this screen, so there is none to report.
		return null;
	}

	@Override
	public void onSettingsManagerDidChangeValues() {
		// Any change in SettingsManager values redraws points and lock states.
		updateGui();
	}

	/**
	 * Left empty; this screen does nothing here.
	 */
	@Override
	public void startBaseActivity() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return MenuManager.get().handleOnOptionsItemSelected(this, item);
	}
	
}
