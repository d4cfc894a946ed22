/*
 * Shows the selected category's vocables, sorted by translated text, in two views kept in step: a
 * list and a pager of square images. Every change of selection goes through syncPosition. It
 * stores selectedVocableIndex, moves the pager and the list to that index, can play the vocable's
 * sound after a delay, and refreshes the caption and the favorites button. The tab bar records the
 * word and replays the recording, opens the example sentence bubble, and toggles or removes
 * favorites. Removing the last favorite ends the activity. The pager adapter's finishUpdate is how
 * swipes reach syncPosition. userInteractionAllowed gates the tab bar while a recording plays.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.ListViewUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;
import com.jalsalia.mUtils.guiComponents.mwTabBar.TabBarButton;

import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.NavigationBar;
import de.welbevex.iqvokabeltrainer.core.base.RecorderBubble;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class WordListActivity extends BaseActivity implements MWTabBar.MWTabBarDelegate, SettingsManager.SettingsManagerDelegate, RecorderBubble.RecorderBubbleDelegate, Dashboard.DashboardDelegate
{
	// Layout
	private FrameLayout bubbleFrameLayout;
	private TextView exampleSentenceTextView;
	private ListView listView;
	private TextView currentVocableTextView;
	private RecorderBubble recorderBubble;
	private ViewPager viewPager;
	/**
	 * Shown over the list while recording so list taps cannot change the vocable mid-recording.
	 */
	private View lockLayout;
	
	/**
	 * Sound delay for selections made by swiping, by tapping a page edge or by removing a
	 * favorite.
	 */
	private final int delayDefaultBeforeAudioPlay = 700;
	/**
	 * Shorter delay for list taps, where the user has already picked the word.
	 */
	private final int delayBeforeAudioPlayOnClick = 100;
	/**
	 * Passed to recorderBubble.start for every recording.
	 */
	private final int recordDuration = 3000;
	
	/**
	 * Both adapters index into this list, so any removal must be followed by notifying both of
	 * them.
	 */
	private List<Vocable> vocables;
	/**
	 * Cleared while the recorded file plays and set again in the completion listener.
	 * tabBarButtonShouldBeClicked returns it, so no tab button reacts in between.
	 */
	private boolean userInteractionAllowed = true;
	/**
	 * Drives the row highlight, getCurrentVocable and edge-tap navigation. getCurrentVocable
	 * returns null for -1.
	 */
	private int selectedVocableIndex = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.wordlist);
		// Copied into a new list so entries can be removed in the favorites category without
		// touching the list Vocables returned.
		vocables = new LinkedList<Vocable>(Vocables.getVocablesForAllGameTypes(CommunicationHelper.getSelectedCategory()));
		Collections.sort(vocables, new Comparator<Vocable> ()
		{
            @Override
            public int compare(Vocable v1, Vocable v2) 
            {
            	// Collator.getInstance follows the default locale, so words sort by language rules
            	// rather than by char codes.
            	return Collator.getInstance().compare(v1.getTranslatedText(), v2.getTranslatedText()); 
            }
        });
	
		// Layout
		listView = (ListView) findViewById(R.id.wordList_listView);
		exampleSentenceTextView = (TextView) findViewById(R.id.wordlist_exampleSentenceTextView);
		bubbleFrameLayout = (FrameLayout) findViewById(R.id.wordlist_bubbleFrameLayout);
		lockLayout = findViewById(R.id.wordlist_lockview);
		lockLayout.setClickable(true); // so the bottom list view does not get events
		
		// Introhelper
		hintCaption = getResources().getString(R.string.introlayer_wordlist_caption);
		hintText = getResources().getString(R.string.introlayer_wordlist);
		
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listView.setAdapter(new ArrayAdapter<Vocable>(this, R.layout.wordlist_element, R.id.mywordselement_textView, vocables)
		{
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            View cellView = super.getView(position, convertView, parent);
	            
	            Vocable vocable = vocables.get(position);
	            // The star is hidden inside the favorites category, where every row would carry
	            // it.
	            int visibility = (vocable.isFavorite() && ! CommunicationHelper.selectedCategoryIsFavorites()) ? View.VISIBLE : View.INVISIBLE;
	            cellView.findViewById(R.id.myWordselement_favoritesImageView).setVisibility(visibility);
	            
	            // highlight the selected row
				int selectedColor = getResources().getColor(R.color.listViewSelectionColor);
				// Rows are recycled, so each one sets its colour explicitly. The
				// notifyDataSetChanged call in syncPosition repaints them after the index moves.
				cellView.setBackgroundColor(position == selectedVocableIndex ? selectedColor : Color.WHITE);
				
				return cellView;
			}
		});
		
		currentVocableTextView = (TextView) findViewById(R.id.wordlist_currentWordTextView);
        // tabBar, navigationBar, hintCaption and favoritesButton are not declared here; they come
        // from BaseActivity.
        tabBar = (MWTabBar) findViewById(R.id.wordlist_TabBar);

        tabBar.delegate = this;
        navigationBar = (NavigationBar) findViewById(R.id.wordlist_navigationBar);
        navigationBar.getDashboard().delegate = this;
        navigationBar.setBackButtonVisible(true);
        recorderBubble = (RecorderBubble) findViewById(R.id.wordlist_recorderBubble);
        recorderBubble.setVisibility(View.INVISIBLE);
        recorderBubble.delegate = this;
        // Registers for settings changes so that toggling mute re-runs updateGUI.
        SettingsManager.delegates.add(this);
    	navigationBar.setCaption("Wortliste");
        
        //configure TabBarButtons
    	int screenSectionWidth = (1 * DisplayUtils.getScreenDimensions(this, 4).x);

        // The trailing 0 to 3 match the cases in tabBarButtonClicked and the indices passed to
        // getButton elsewhere.
        tabBar.addTabBarButton(new TabBarButton(tabBar, "aufnahme", null, screenSectionWidth, 0, 0));
        tabBar.addTabBarButton(new TabBarButton(tabBar, "abspielen", null, screenSectionWidth, 1, 1));
        tabBar.addTabBarButton(new TabBarButton(tabBar, "beispiel", null, screenSectionWidth, 2, 2));
        // In the favorites category button 3 only removes the word. Elsewhere it is a toggle whose
        // image changes between the add and remove states.
        if (CommunicationHelper.selectedCategoryIsFavorites())
        {
	        favoritesButton = new TabBarButton(tabBar, "f_loeschen", null, screenSectionWidth, 3, 3);
        }
        else
        {
	        favoritesButton = new TabBarButton(tabBar, "favoriten_160", null, screenSectionWidth, 3, 3);
	        favoritesButton.addFileName("favoriten_haken_160", TabBarButton.ButtonState.normalToSelected);
	        favoritesButton.addFileName("favoriten_kreuz_160", TabBarButton.ButtonState.selectedToNormal);
        }
        tabBar.addTabBarButton(favoritesButton);
        
        // add listeners and delegates
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				syncPosition(position, delayBeforeAudioPlayOnClick);
			}
		});
        
        viewPager = (ViewPager) findViewById(R.id.wordlist_viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position) 
			{
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				// Starting a drag cancels audio tasks, so the previous word's sound does not play
				// over the new page.
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					AudioUtils.cancelAllAudioTasks();
				}
			}
		});

        currentVocableTextView.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v)
			{
				// Tapping the caption re-runs syncPosition on the same index, replaying the word
				// with no delay.
				syncPosition(selectedVocableIndex, 0);
			}
		});
        
        bubbleFrameLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideExampleSentenceBubble();
			}
		});
        
        // Starts with the bubble hidden and button 2 unselected.
        hideExampleSentenceBubble();
    }
    
    /**
     * Runs only from onStop, just before finish. It detaches the tab bar, recycles the pager's
     * image children and removes them.
     */
    private void destroyLayout()
    {
    	tabBar.delegate = null;
    	tabBar.destroyAllButtons();
    	navigationBar.destroy();
    	ImageViewUtils.recycleAllChildren(viewPager);
        viewPager.removeAllViews();
    }
    
    @Override
	protected void onStop()
	{
		super.onStop();
		
		// When another activity has taken over, the recording is deleted and this instance is torn
		// down, so coming back needs a new one.
		if ( ! isCurrentRunningActivity())
		{
			recorderBubble.deleteRecordedFile();
			destroyLayout();
			finish();
		}
	}
    
    @Override
	public void startBaseActivity()
    {
    	updateGUI();
    	// Selects the first entry without playing its sound.
    	syncPosition(0, 0, false);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// The mute setting or the recorded file may have changed while away, so button enablement
    	// is recomputed.
    	updateGUI();
    }
	
	private void hideExampleSentenceBubble()
	{
		bubbleFrameLayout.setVisibility(View.INVISIBLE);
		tabBar.getButton(2).setSelected(false);
	}
	
	@Override
	protected void onActivityWillAppear()
	{
		super.onActivityWillAppear();
		// With no vocables the pager gets no adapter; a later syncPosition would then go back
		// instead.
		if (! vocables.isEmpty())
		{
			viewPager.setAdapter(new ViewPagerAdapter());
			// Example: an 800x480 pager gets a margin of -320, so each page starts 480 pixels
			// after the previous one. The centred square images of neighbouring pages then sit
			// side by side. An offscreen limit of 2 keeps those neighbours built.
			int margin = viewPager.getWidth() - viewPager.getHeight();
			viewPager.setPageMargin(-margin);
			viewPager.setOffscreenPageLimit(2);
			syncPosition(0, 0, false);
		}
	}
	
	private void syncPosition(int position)
	{
		syncPosition(position, delayDefaultBeforeAudioPlay);
	}

	private void syncPosition(int position, int delay)
	{
		syncPosition(position, delay, true);
	}
	
	/**
	 * Requires position to be within 0 to size-1 unless the list is empty. An empty list, such as
	 * after the last favorite is removed, leaves the activity through onBackPressed.
	 */
	private void syncPosition(int position, int delay, boolean playSound)
	{
		if (vocables.isEmpty())
		{
			onBackPressed();
		}
		else
		{
			((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
			// This must be set before the pager moves. setCurrentItem ends in finishUpdate, which
			// would otherwise see a mismatch and sync back to the old page.
			this.selectedVocableIndex = position;
			
			if (viewPager.getCurrentItem() != position)
			{
				viewPager.setCurrentItem(position, true);
			}
			
			listView.setSelection(position);
			ListViewUtils.smoothScrollToPosition(listView, position);
			
			// Sound is skipped while a modal view is presented and whenever playSound is false.
			if (!ViewUtils.isPresentingModalView(this) && playSound)
			{
				AudioUtils.play(this, getCurrentVocable().getSoundId(this), delay, 0L, null);
			}
			
			currentVocableTextView.setText(getCurrentVocable().getArticleAndText());
			if (! CommunicationHelper.selectedCategoryIsFavorites()) updateFavoritesBarButtonSelectedState();
		}
	}

	@Override
    public boolean tabBarButtonShouldBeClicked(MWTabBar tabBar, TabBarButton button)
    {
    	return userInteractionAllowed;
    }
    
    public void showExampleSentence()
    {
    	bubbleFrameLayout.setVisibility(View.VISIBLE);
    	
    	// The colour resource is read as "#AARRGGBB". For example "#ffcc0000" becomes "#cc0000".
    	String highlightColor = getResources().getString(R.color.BackgroundColorOfWordListWordThatIsHighlighted);
    	// drop the "#" and the alpha value
    	highlightColor = "#" + highlightColor.substring(3);
    	String colorBeginTag = "<font color=\"" + highlightColor + "\">";
    	String colorEndTag = "</font>";
    	String exampleSentenceStartHighlightMarker = "[";
    	String exampleSentenceEndHighlightMarker = "]";
    	// The sentence and its translation are both run through Html.fromHtml, so any markup in
    	// them is interpreted too.
    	String text = getCurrentVocable().getExampleSentence() + "<br><br>" + getCurrentVocable().getExampleSentenceTranslated();
    	
    	// walk through the example sentence and mark KeyWords in another color
    	text = text.replace(exampleSentenceStartHighlightMarker, colorBeginTag);
    	text = text.replace(exampleSentenceEndHighlightMarker, colorEndTag);
    	exampleSentenceTextView.setText(Html.fromHtml(text));
    }

    @Override
    public void tabBarButtonClicked(MWTabBar tabBar, final TabBarButton button)
    {
    	switch (button.getId())
    	{
	    	case 0:
	    		startRecording();
	    		break;
			
	    	case 1:
	    		// Without a recorded file this button does nothing.
	    		if ( recorderBubble.canPlayRecordedFile() )
	    		{
	    			// Blocks every tab button until the completion listener resets the flag and
	    			// the button's selection.
	    			userInteractionAllowed = false;
	    			button.setSelected(true);
	    			recorderBubble.playRecordedFile(new MediaPlayer.OnCompletionListener()
	    			{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
			                button.setSelected(false);
			                userInteractionAllowed = true;
						}
					});
	    		}
	    		break;
	    	
	    	case 2:
				showExampleSentence();
				break;
							
			case 3:
			{
				// In the favorites category this always passes false. Elsewhere it passes the
				// button's current selected state.
				if (CommunicationHelper.selectedCategoryIsFavorites())
				{
					handleCurrentVocableToFavorites(false);
				}
				else
				{
					handleCurrentVocableToFavorites(button.isSelected());
				}
				
				if (CommunicationHelper.selectedCategoryIsFavorites()) button.setSelected(false);
				
		    	if (CommunicationHelper.selectedCategoryIsFavorites())
		    	{
		    		vocables.remove(getCurrentVocable());
		    		viewPager.getAdapter().notifyDataSetChanged();
		    		// notifyDataSetChanged alone keeps the existing pages, because PagerAdapter
		    		// reports positions as unchanged by default. Setting the adapter again
		    		// rebuilds every page from the shortened list. That puts the pager back on page 0
		    		// (finishUpdate syncs to it), so the removed one's index is kept to show its successor.
		    		int removedIndex = selectedVocableIndex;
		    		viewPager.setAdapter(viewPager.getAdapter());
		    		// Clamps the index when the last entry was removed. Removing index 4 of 5
		    		// leaves 4 entries and selects index 3. Removing the only entry gives -1, and
		    		// syncPosition then sees the empty list and goes back before it uses the
		    		// index.
		    		if (removedIndex >= vocables.size()) removedIndex = vocables.size() - 1;
		    		syncPosition(removedIndex);
		    	}
		    	
		    	((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
				break;
			}
		}
    }
    
	private void updateGUI()
	{
		// Recording needs sound on. Replay needs sound on and an existing recorded file.
		boolean playAudio = SettingsManager.isMute() ? false : true;
		tabBar.getButton(0).setEnabled(playAudio);
		boolean canPlayRecorded = playAudio && (recorderBubble != null && recorderBubble.canPlayRecordedFile());
		tabBar.getButton(1).setEnabled(canPlayRecorded);
	}
	
	@Override
	protected Vocable getCurrentVocable()
	{
		return selectedVocableIndex == -1 ? null : vocables.get(selectedVocableIndex);
	}
	
	@Override
	public void onSettingsManagerDidChangeValues()
	{
		updateGUI();
	}
	
	private void setLockView(boolean lock)
	{
		// The lock view is clickable, so while VISIBLE it swallows the touches meant for the list
		// below.
		lockLayout.setVisibility(lock ? View.VISIBLE : View.GONE);
	}
	
	private void startRecording()
	{
		// Locks the list first, so the vocable passed to start stays the current one for the whole
		// recording.
		setLockView(true);
    	recorderBubble.show();
		recorderBubble.start(this, getCurrentVocable(), recordDuration);
	}
	
	/**
	 * Called when a recording finishes and before the dashboard opens. updateGUI at the end
	 * enables replay once a file exists.
	 */
	public void stopRecording()
	{
		recorderBubble.stop();
		recorderBubble.dismiss();
		setLockView(false);
        tabBar.getButton(0).setSelected(false);
        tabBar.getButton(1).setSelected(false);
        updateGUI();
	}

	@Override
	public void recorderBubbleDidFinishRecording(RecorderBubble bubble, Vocable vocable)
	{
		stopRecording();
	}
	
	@Override
	public boolean dashboardShouldAppear(Dashboard dashboard)
	{
		return true;
	}
	
	@Override
	public void dashboardWillAppear(Dashboard dashboard)
	{
		// Opening the dashboard ends any recording so it does not keep running behind it.
		stopRecording();
	}
	
	@Override
	public void dashboardDidDisappear(Dashboard dashboard)
	{
	}
	
	// Menü
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		return MenuManager.get().handleOnOptionsItemSelected(this, menuItem);
	}
	
	/**
	 * The item count follows vocables, so every removal needs a notify and, as in case 3, the
	 * adapter set again. saveState returns null, so the pager keeps no saved page state.
	 */
	private class ViewPagerAdapter extends PagerAdapter
    {
		@Override
		public int getCount()
		{
			return vocables.size();
		}

		@Override
		public Object instantiateItem(View collection, int position)
		{
			ViewPager pager = (ViewPager) collection;
			
			int w = collection.getWidth();
			int h = collection.getHeight();
			int size = Math.min(w, h);
			
			ViewPagerItem viewPagerItem = new ViewPagerItem(WordListActivity.this, position, size);
			// Each page is its own view, which is why isViewFromObject can compare by identity.
			pager.addView(viewPagerItem, 0);

			return viewPagerItem;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			ViewPagerItem item = (ViewPagerItem) view;
			((ViewPager) collection).removeView(item);
			item.destroy();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void finishUpdate(View container)
		{
			// Runs after every pager update, including swipes. onPageSelected is empty, so this is
			// the only place a swipe changes the selection and plays the sound with the default
			// delay.
			if (selectedVocableIndex != viewPager.getCurrentItem())
			{
				syncPosition(viewPager.getCurrentItem());
			}
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
    }
	
	/**
	 * A page showing one vocable's bitmap, squared. Taps on its left or right quarter step through
	 * the list.
	 */
	private class ViewPagerItem extends ImageView
	{
		private int position;

		public ViewPagerItem(Context context, int pos, int size)
		{
			super(context);
			position = pos;
			Bitmap bitmap = vocables.get(position).getBitmap(WordListActivity.this);
			
			if (bitmap != null)
			{
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Non-square bitmaps are scaled, not cropped, to a square of the shorter side. For
				// example, 400x300 becomes 300x300, squeezed horizontally. Square ones are kept.
				if (width > height)
				{
					setImageBitmap(Bitmap.createScaledBitmap(bitmap, height, height, true));
				}
				else if (height > width)
				{
					setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, width, true));
				}
				else
				{
					setImageBitmap(bitmap);
				}
				
				// The original is recycled only when a scaled copy replaced it; a square original
				// is itself on screen.
				if (width != height) bitmap.recycle();
			}
			
			setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// tapping the left or right quarter moves to the previous or next vocable
						double relativePosition = (double) event.getRawX() / viewPager.getWidth();
						// The screen x is divided by the pager width. With an 800-wide pager, a
						// tap at 150 gives 0.19 and steps back, and a tap at 700 gives 0.88 and
						// steps forward. A middle tap gives 0 and replays the current word.
						int direction = relativePosition <= 0.25 ? -1 : relativePosition >= 0.75 ? 1 : 0;
						int newIndex = selectedVocableIndex + direction;
						// The bounds check keeps edge taps on the first and last entries from
						// leaving the list.
						if (newIndex >= 0 && newIndex < vocables.size())
						{
							syncPosition(newIndex);
						}
					}
					
					return true;
				}
			});
		}
		
		public void destroy()
		{
			// Drops the bitmap reference when the pager destroys this page.
			setImageBitmap(null);
			setOnClickListener(null);
		}
	}
}
