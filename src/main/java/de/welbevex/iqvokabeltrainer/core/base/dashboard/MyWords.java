/*
 * Shows the user's own words as a scrollable four-column grid of square picture cells padded with
 * filler cells. An add button opens an empty MyWordsDetail. Tapping a word pushes MyWordsEdit for
 * that word's position in Vocables.getMyWords(). Each time the view is about to appear, the grid
 * is rebuilt and a hint bubble is shown.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MGridView;
import com.jalsalia.mUtils.classes.MWTimer;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.HintBubble;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

public class MyWords extends LinearLayout implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

	private Context mContext;
	MWViewFlipper viewFlipper;
	MGridView gridView;

	/**
	 * Column count of the grid and the minimum number of filler rows appended after the words.
	 */
	private final int gridColums = 4;
	private final int emptyGridRows = 4;

	public MyWords(Context context, MWViewFlipper viewFlipper) {

		super(context);

		View.inflate(context, R.layout.my_words, this);

		this.viewFlipper = viewFlipper;

		mContext = context;

		// set GridView
		gridView = (MGridView) findViewById(R.id.myWordsGridView);
		gridView.setColums(gridColums);
		gridView.setScrollable(true);
		gridView.setMakeSquare(true);
		gridView.setBackgroundColor(getContext().getResources().getColor(R.color.BackgroundColorOfWordListWordThatIsHighlighted));

		findViewById(R.id.myWordsAddImageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					
				// Passing a null vocable makes MyWordsDetail create a new one with a fresh ID.
				MyWords.this.viewFlipper.push(new MyWordsDetail(getContext(), null));
			}
		});

		updateCells();

		hintBubble = new HintBubble(context);

	}

	private void updateCells() {

		// The grid starts in the highlight colour and is turned white by a runnable posted one
		// millisecond later.
		gridView.setBackgroundColor(getContext().getResources().getColor(R.color.BackgroundColorOfWordListWordThatIsHighlighted));

		HandlerUtils.postDelayed(1, new Runnable() {

			@Override
			public void run() {
				gridView.setBackgroundColor(Color.WHITE);
			}
		});

		int myWordsCount = Vocables.getMyWords().size();

		LOG.v(this, "update " + myWordsCount + " cells");

		// Worked example: with 5 words, 4 * 4 + (4 - 5 % 4) % 4 = 19 empty cells fill the last row,
		// and (5 + 19) / 4 = 6 rows.
		int emptyCells = emptyGridRows * gridColums + (gridColums - myWordsCount % gridColums) % gridColums;
		int rows = (myWordsCount + emptyCells) / gridColums;

		gridView.setRows(rows);
		// Old cells are cleared before the word cells and then the filler cells are added, so the
		// grid holds exactly rows * 4 views.
		gridView.clearViews();

		for (Vocable vocable : Vocables.getMyWords()) {
			gridView.addView(new MyWordView(getContext(), vocable));
		}

		for (int i = 0; i < emptyCells; i++) {
			gridView.addView(ViewUtils.createFillView(getContext(), getContext().getResources().getColor(R.color.BackgroundColorOfWordListWordThatIsHighlighted)));
		}
	}

	private class MyWordView extends ImageView {

		public MyWordView(final Context context, final Vocable vocable) {

			super(context);

			setImageBitmap(vocable.getMyWordThumbnail(context, 175, 175));

			setScaleType(ImageView.ScaleType.CENTER_CROP);

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is looked up in the current list at click time, not when the cell
					// was built.
					MyWords.this.viewFlipper.push(new MyWordsEdit(context, MyWords.this.viewFlipper, Vocables.getMyWords().indexOf(vocable)));
				}
			});
		}

	}

	private HintBubble hintBubble;

	public void viewWillApearFromViewFlipper(MWViewFlipper viewFlipper) {
		// Rebuilding the cells here picks up words added or changed in views pushed onto the
		// flipper, since updateCells reads Vocables.getMyWords() again.
		BaseActivity.setDashboardCaption(R.string.dashboard_caption_mywords);

		new MWTimer(0L, false, new MWTimer.MWTimerDelegate() {

			@Override
			public void onTimerTick(MWTimer timer) {

				updateCells();

				hintBubble.show(mContext, mContext.getResources().getString(R.string.introlayer_myWords_caption), mContext.getResources().getString(R.string.introlayer_myWords));

			}
		});

	}

}
