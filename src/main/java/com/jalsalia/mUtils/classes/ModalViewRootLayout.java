/*
 * RelativeLayout whose first child is the content and whose last child, once there are at least
 * two, is treated as the modal view. Each child added after the first takes the first child's
 * padding, and modals are removed one at a time from the top.
 */
package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsalia.mUtils.ViewUtils;

public class ModalViewRootLayout extends RelativeLayout {

	public ModalViewRootLayout(Context context) {
		super(context);
	}

	public View getModalView() {
		View ret;

		// With only the content child, or none, there is no modal, so it logs an error and returns
		// null.
		if (this.getChildCount() < 2) {
			LOG.e(ModalViewRootLayout.class, "Error: ModalViewRootLayout has  child count of "
					+ getChildCount());
			ret = null;
		} else {
			ret = this.getChildAt(this.getChildCount() - 1);
		}

		return ret;
	}

	/**
	 * copies padding attributes of first child to further childviews
	 * 
	 * @see android.view.ViewGroup#addView(android.view.View)
	 */
	@Override
	public void addView(View child) {
		// Only this single-argument addView overload copies padding.
		if (this.getChildCount() > 0) {
			View oldContentView = this.getChildAt(0);
			child.setPadding(oldContentView.getPaddingLeft(), oldContentView.getPaddingTop(),
					oldContentView.getPaddingRight(), oldContentView.getPaddingBottom());
		}
		super.addView(child);
	}

	public boolean hasMultipleModalViews() {
		// More than two children means one modal is stacked on another.
		return this.getChildCount() > 2;
	}

	public boolean modalViewIsVisible() {
		View modalView = getModalView();
		return modalView != null && modalView.getVisibility() == View.VISIBLE;
	}

	public View removeModalView() {
		View modalView = getModalView();
		// When no modal exists, null is passed to removeFromSuperViewGroup and returned.
		ViewUtils.removeFromSuperViewGroup(modalView);
		return modalView;
	}
}
