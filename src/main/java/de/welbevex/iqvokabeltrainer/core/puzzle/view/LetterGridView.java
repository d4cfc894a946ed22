package de.welbevex.iqvokabeltrainer.core.puzzle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.jalsalia.mUtils.CollectionUtils;
import com.jalsalia.mUtils.classes.MGridView;

import java.util.LinkedList;
import java.util.List;

/**
 * Fixed grid of rows × colums letter cells (2 × 6 = 12) that passes cell clicks on to its own
 * delegate.
 */
public class LetterGridView extends MGridView implements LetterView.LetterViewDelegate {

	public interface LetterGridViewDelegate extends LetterView.LetterViewDelegate {
		
	}
	private int rows = 2;
	private int colums = 6;
	private int backgroundColor = Color.rgb(233, 229, 233);

	private List<LetterView> letterViews = new LinkedList<LetterView>();

	public LetterGridViewDelegate delegate;

	public LetterGridView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		setCellBackgroundColor(backgroundColor);
		setGridSpacingInPixels(2);
		setMakeSquare(true);

		// add view for each grid
		setSize(rows, colums);
		// One cell per grid slot, kept in the order added; lookups return the first match in this
		// order.
		for (int i = 0; i < rows * colums; i++) {
			LetterView letterView = new LetterView(context);
			letterView.delegate = this;
			letterView.setCharacter(" ");
			letterViews.add(letterView);
			addView(letterView);
		}
	}

	/**
	 * Only a cell holding the empty string counts as empty: clear() sets that, while the
	 * constructor fills cells with a space.
	 * 
	 * @return a random empty {@link LetterView} or {@code null} if there is none.
	 */
	public LetterView getRandomEmptyLetterView() {
		List<LetterView> shuffledLetterViews = CollectionUtils.shuffle(letterViews);

		while (!shuffledLetterViews.isEmpty() && !"".equals(shuffledLetterViews.get(0).getCharacter())) {
			shuffledLetterViews.remove(0);
		}
		return shuffledLetterViews.isEmpty() ? null : shuffledLetterViews.get(0);
	}

	/**
	 * Used to get the {@link LetterView} whose character matches the passed one.
	 * 
	 * @return a {@link LetterView} or {@code null} if there is none.
	 */
	public LetterView getLetterViewForCharacter(String character) {
		for (LetterView letterView : letterViews) {
			// Stored characters are upper case, so matching ignores case; a null argument never
			// matches, giving null.
			if (letterView.getCharacter().equalsIgnoreCase(character)) {
				return letterView;
			}
		}
		return null;
	}

	public void clear() {
		for (LetterView letterView : letterViews) {
			letterView.setCharacter("");
			letterView.setEnabled(true);
		}
	}
	
	// delegate
	@Override
	public void clickedOnLetterView(LetterView letterView) {
		if (delegate != null) {
			delegate.clickedOnLetterView(letterView);
		}
	}
}
