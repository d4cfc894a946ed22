/*
 * Arranges its children into a grid of rows by colums cells that fills this view. Children are
 * added normally. On the first onDraw after init or clearViews, resizeAllViews wraps each child in
 * a centered FrameLayout over a background fill view and places the frames row by row into
 * contentTableLayout. It may shuffle them, attaches the table directly or inside a ScrollView,
 * then sizes every cell. The resized flag stops this from repeating until clearViews resets it.
 */
package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jalsalia.mUtils.CollectionUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.TableLayoutUtils;
import com.jalsalia.mUtils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class MGridView extends LinearLayout {
	
	private boolean resized = false;
	
	private int rows = 3;
	private int colums = 3;
	private boolean shuffle = false;
	private boolean makeSquare = false;
	private boolean scrollable = false;
	
	/**
	 * Kept in points; resizeAllViews converts it back to pixels.
	 */
	private double gridSpacing;
	
	private TableLayout contentTableLayout;
	private List<View> cellViews = new LinkedList<View>();
	private int cellBackgroundColor = 0;
	
	private ScrollView scrollView;

	public MGridView(Context context) {
		super(context);
		init(context);
	}
	
	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		contentTableLayout = new TableLayout(context);
		scrollView = new ScrollView(context);
		setGridSpacingInPixels(1);
		updateRows();
		setWillNotDraw(false);
	}
	
	/**
	 * Recreates empty rows, so a size change also removes any cells already placed in the table.
	 */
	private void updateRows() {
		contentTableLayout.removeAllViews();
		for (int i = 0; i < rows; i++) {
			contentTableLayout.addView(new TableRow(getContext()));
		}
	}
	
	/**
	 * Reaches only cells collected in cellViews, which stays empty until the grid is built on a
	 * draw.
	 */
	public void setCellOnClickListener(OnClickListener listener) {
		for (View cellView : cellViews) {
			cellView.setOnClickListener(listener);
		}
	}
	
	public void setMakeSquare(boolean makeSquare) {
		this.makeSquare = makeSquare;
	}
	
	public int getCellBackgroundColor() {
		return cellBackgroundColor;
	}

	public void setCellBackgroundColor(int cellBackgroundColor) {
		this.cellBackgroundColor = cellBackgroundColor;
	}

	/**
	 * Returns null once every row holds colums cells; children beyond rows times colums are then
	 * removed without being placed.
	 */
	private TableRow getFirstRowThatIsNotFull() {
		TableRow resultRow = null;
		for (TableRow tableRow : TableLayoutUtils.getTableRows(contentTableLayout)) {
			if (tableRow.getChildCount() < colums) {
				resultRow = tableRow;
				break;
			}
		}
		return resultRow;
	}
	
	public void clearViews() {
		for (View view : TableLayoutUtils.getAllViewsInRows(contentTableLayout)) {
			ViewUtils.removeFromSuperViewGroup(view);	
		}
		ViewUtils.removeFromSuperViewGroup(contentTableLayout);
		ViewUtils.removeFromSuperViewGroup(scrollView);
		// cells added since the last draw are still direct children
		removeAllViews();
		cellViews.clear();
		resized = false;
	}

	private void addAllChildsInTableRows() {
		cellViews = ViewUtils.removeAllChildViewsFromItsSuperViewGroup(this);
		for (View childView : cellViews) {
			TableRow currentRow = getFirstRowThatIsNotFull();
			if (currentRow != null) {
				FrameLayout frameLayout = new FrameLayout(getContext());
				// Each child keeps its own width and height but is centered in its frame, drawn
				// over a fill view in cellBackgroundColor.
				childView.setLayoutParams(new FrameLayout.LayoutParams(childView.getLayoutParams().width, childView.getLayoutParams().height, Gravity.CENTER));
				frameLayout.addView(ViewUtils.createFillView(getContext(), cellBackgroundColor));
				frameLayout.addView(childView);
				currentRow.addView(frameLayout);
				
			}
			removeView(childView);
		}
		if (shuffle) {
			shuffleCells();
		}
		if (!scrollable) {
			super.addView(contentTableLayout);
		}
		else {
			scrollView.addView(contentTableLayout);
			super.addView(scrollView);
		}
		
	}
	
	private void resizeAllViews() {
		addAllChildsInTableRows();
		
		int borderSizePixel = DisplayUtils.pixelFromPt(getContext(), gridSpacing);
		
		// Both branches yield this view, since the table or the ScrollView was just added to it,
		// so cells divide this view's current width and height.
		ViewGroup parent = (ViewGroup) (scrollable ? scrollView.getParent() : contentTableLayout.getParent());

		int columnGaps = Math.max(0, colums-1);
		int rowGaps = Math.max(0, rows-1);
		double spacingBetweenViewsX = (double)columnGaps * borderSizePixel;
		double spacingBetweenViewsY = (double)rowGaps * borderSizePixel;
		// Example: a width of 302 with 3 columns and 1 px spacing gives gaps of 2 and a cellWidth
		// of (302-2)/3 = 100.0; a width of 303 gives 100.33.
		double cellWidth = (parent.getWidth() - spacingBetweenViewsX) / colums;
		double cellHeight = (parent.getHeight() - spacingBetweenViewsY) / rows;
		
		// deltaX collects the fractions lost when cellWidth is cast to int and adds them back as
		// whole pixels. Example with cellWidth 100.5 and 4 columns: the widths are 100, 100, 101
		// and 100 plus spacing, since the carry reaches 1.0 before the third cell.
		double deltaX = 0.0;
		double deltaY = 0.0;
		
		// While scrolling, the height can grow, so it follows the width; otherwise the smaller
		// side is used so that the square grid fits both ways.
		if (makeSquare && scrollable) {
			cellHeight = cellWidth;
		}
		if (makeSquare && !scrollable) {
			cellWidth = Math.min(cellWidth, cellHeight);
			cellHeight = cellWidth;
		}
		
		int stepX = 0;
		int currentRow = 0;
		for (View view : TableLayoutUtils.getAllViewsInRows(contentTableLayout)) {
			boolean isLastViewInRow = stepX >= colums - 1;
			boolean lastRow = currentRow == rows - 1;
			// the last cell of a row and the cells of the last row take the spacing into their own size
			int width = (int) deltaX + (int) cellWidth + (isLastViewInRow ? borderSizePixel : 0);
			int height = (int) deltaY + (int) cellHeight + (lastRow ? borderSizePixel : 0);

			if (deltaX >= 1.0) {
				deltaX--;
			}
			if (deltaY >= 1.0) {
				deltaY--;
			}
			
			LayoutParams params = new TableRow.LayoutParams(width, height);
			if (!isLastViewInRow) {
				params.setMargins(0, 0, borderSizePixel, borderSizePixel);
			}
			else {
				params.setMargins(0, 0, 0, 0);
			}
			
			view.setLayoutParams(params);
			deltaX += cellWidth - (int)cellWidth;
			
			stepX++;
			// After colums cells, the row wraps: the column counter and the width carry reset, and
			// the row index advances.
			if (stepX == colums) {
				stepX = 0;
				currentRow++;
				deltaX = 0;
			}
			
		}
		LOG.v(MGridView.class, "setSize to "+(colums * cellWidth)+", "+(rows * cellHeight));
		if (!scrollable) {
			// Without scrolling, the view takes the exact grid size: for example, 3 by 3 cells of
			// 100 with 1 px spacing gives 302 by 302.
			ViewUtils.setSize(this, (int)(colums * cellWidth + spacingBetweenViewsX), (int)(rows * cellHeight + spacingBetweenViewsY));
		}
		resized = true;
	}
	
	public void setSize(int size) {
		setSize(size, size);
	}
	
	public void setSize(int rows, int colums) {
		this.rows = rows;
		this.colums = colums;
		updateRows();
	}
	
	public void setRows(int rows) {
		setSize(rows, getColums());
	}
	
	public void setColums(int colums) {
		setSize(getRows(), colums);
	}

	public int getRows() {
		return rows;
	}
	
	public int getColums() {
		return colums;
	}
	
	public void setGridSpacingInPixels(int pixels) {
		gridSpacing = DisplayUtils.pointsFromPixel(getContext(), pixels);
		System.out.println("spacing == "+DisplayUtils.pointsFromPixel(getContext(), pixels)+" pt == "+gridSpacing);
	}
	
	public void setGridSpacing(double gridSpacing) {
		this.gridSpacing = gridSpacing;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Building waits for drawing, when this view has its width and height; later draws skip it
		// until clearViews.
		if (!resized) {
			resizeAllViews();
		}
	}
	
	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}
	
	/**
	 * Swaps each cell frame with one picked by CollectionUtils.getRandomElement from the list read
	 * before any swap.
	 */
	private void shuffleCells() {
		List<View> tableRows = TableLayoutUtils.getAllViewsInRows(contentTableLayout);
		for (View tableRow : tableRows) {
			View randomTableRowToSwitchWith = CollectionUtils.getRandomElement(tableRows, tableRow);
			ViewUtils.switchViewsInParentLayout(tableRow, randomTableRowToSwitchWith);
		}
		
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
