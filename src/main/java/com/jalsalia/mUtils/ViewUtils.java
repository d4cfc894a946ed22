package com.jalsalia.mUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.animations.MWAnimation;
import com.jalsalia.mUtils.backButtonHelper.BackStackTask;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.ModalViewRootLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewUtils {
	
	private static final String TAG = "ViewUtils";

    /**
     * get the whole root view of the activity
     */
    public static View getRootView(Activity activity){
        // the root of the content view is the window's top view, so this includes views outside
        // the content area
        return activity.findViewById(android.R.id.content).getRootView();
    }

    /**
     * only leaf views get the listener, replacing any they had; view groups never get one, and an
     * empty group gets nothing
     */
    private static void assignClickHandler(View root, OnClickListener theOnClickListener) { 
        if (root instanceof ViewGroup) {
        	ViewGroup vg = ((ViewGroup)root);
        	for(int i = 0; i < vg.getChildCount(); i++){
        		assignClickHandler(vg.getChildAt(i), theOnClickListener);
        	}
        } else {
        	root.setOnClickListener(theOnClickListener);
        }        		
    }
    
    /**
     * recursive hierarchy search:
     * assign theOnClickListener to every non-ViewGroup view below root
     * @param root starting view or viewgroup
     * @param theOnClickListener
     */
    public static void setDefaultClickHandler(View root, OnClickListener theOnClickListener){
    	assignClickHandler(root, theOnClickListener);
    }
    
    public static void setDefaultClickHandler(Activity activity, OnClickListener theOnClickListener){
    	setDefaultClickHandler(getRootView(activity), theOnClickListener);
    }
    
    /**
     * remove an view form its contained parent viewgroup, if it has one
     * @param view parent child relation target
     */
    public static void removeFromSuperViewGroup(View view){
    	// a parent may be a ViewParent that is not a ViewGroup, e.g. for a window's top view, so
    	// it is checked before the cast
    	ViewGroup superViewGroup = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
    	if(superViewGroup != null){
    		superViewGroup.removeView(view);
    		view.destroyDrawingCache();
    	}
    }

    /**
     * get all child views of a viewgroup and remove them from it
     * @param viewGroup container
     * @return list of contained views
     */
    public static List<View> removeAllChildViewsFromItsSuperViewGroup(ViewGroup viewGroup){
        // the direct children are collected first and then removed, so removals do not shift
        // indices during the walk
        List<View> views = getAllChildViews(viewGroup);
        for(View view : views){
            removeFromSuperViewGroup(view);
        }
        return views;
    }

    /**
     * get all child views of a viewgroup
     * @param view an view instance
     * @return list of contained views
     */
    public static List<View> getAllChildViews(View view){
        return getAllChildViews(view, false);
    }

    /**
     * get all child views of a viewgroup recursively, if needed
     * @param view an View instance
     * @param recursively flag which indicates if the children of nested viewgroups are collected too
     * @return list of contained views
     */
    public static List<View> getAllChildViews(View view, boolean recursively) {
        List<View> views = new LinkedList<View>();
        getAllChildViews(view, views, recursively);
        return views;
    }

    /**
     * get all child views of a viewgroup
     * @param view a view or viewgroup instance
     * @param views invoke container for all views
     * @param recursively
     */
    public static void getAllChildViews(View view, List<View> views, boolean recursively) {
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View subView = viewGroup.getChildAt(i);
                // pre-order: each group is listed before its own descendants
                views.add(subView);
                if(recursively && subView instanceof ViewGroup){
                    getAllChildViews(subView, views, recursively);
                }
            }
        }
    }

    /**
     * width and height are 0 before layout, so the padding is 0 then; width 200 with scale 0.1
     * gives 20 px, and fractions are truncated
     */
    public static void setPadding(View view, double scalePadding){
        int viewwidth = view.getWidth();
        int viewheight = view.getHeight();

        int x = (int) (viewwidth*scalePadding);
        int y = (int) (viewheight*scalePadding);

        view.setPadding(x, y, x, y);

    }

    private static ViewGroup getViewGroupParent(View view){
        return view != null && view.getParent() instanceof ViewGroup ? (ViewGroup)view.getParent() : null;
    }

    public static void switchViewsInParentLayout(View viewA, View viewB){
        ViewGroup parentA = getViewGroupParent(viewA);
        ViewGroup parentB = getViewGroupParent(viewB);
        // both views are detached before adding, because addView throws for a view that still has
        // a parent; each one is appended at the end of the other parent, not at the old index, and
        // with a shared parent the order ends as B, A
        if(parentA != null && parentB != null){
            parentA.removeView(viewA);
            parentB.removeView(viewB);
            parentA.addView(viewB);
            parentB.addView(viewA);
        } else {
            Log.println(Log.WARN, TAG, "at least one view did not have a layout parent");
        }
    }

    public static View createFillView(Context context, int color){
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // margins are set only when the params support them; otherwise the call has no effect
        ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams)layoutParams : null;
        if(marginLayoutParams != null){
            marginLayoutParams.setMargins(left, top, right, bottom);
        }
    }

    public static void setSize(View view, int newWidth, int newHeight){

        // compared against the laid-out size, which is 0 before layout, and MATCH_PARENT (-1)
        // never equals it
        boolean bWidth = view.getWidth() != newWidth; //for width only iff new width unequal to current width
        boolean bHeight = view.getHeight() != newHeight; //for height only iff new height unequal to current height

        if(bWidth || bHeight){

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            if(layoutParams != null){
                if(bWidth){
                    layoutParams.width = newWidth;
                }
                if(bHeight){
                    layoutParams.height = newHeight;
                }
                // setLayoutParams is needed so the change triggers a new layout
                view.setLayoutParams(layoutParams);
            } else {
                Log.println(Log.WARN, TAG, "layoutParams == null");
            }
        }
    }

    /**
     * passes the current height, so only the width is set
     */
    public static void setWidth(View view, int newWidth){
        setSize(view, newWidth, view.getHeight());
    }

    public static void setHeight(View view, int newHeight){
        setSize(view, view.getWidth(), newHeight);
    }

    public static View getContentView(Context context){
        // returns null for any context that is not an Activity, e.g. an application context
        Activity activity = context instanceof Activity ? (Activity)context : null;
        return activity != null ? activity.getWindow().getDecorView().findViewById(android.R.id.content) : null;
    }

    /**
     * the replacement is detached from its own parent first, because addView throws otherwise; it
     * is appended at the end of viewToReplace's parent, not at the old index; a viewToReplace
     * without a parent is left as it is
     */
    private static void exchangeViews(View viewToReplace, View replacement){
        ViewGroup viewGroup = getViewGroupParent(viewToReplace);
        if(viewGroup != null) {
            viewGroup.removeView(viewToReplace);
            removeFromSuperViewGroup(replacement);
            viewGroup.addView(replacement);
        }
    }

    /**
     * the container must take the view's place before the view is added to it, because the view
     * still has its old parent until exchangeViews removes it
     */
    public static void wrapInContainer(View view, ViewGroup container){
        exchangeViews(view, container);
        container.addView(view);
    }

    /**
     * Display given View modally on top of any otheres.
     * Multiple nesting of modal views is possible and can be unwinded by call of dismissModalView()
     * @param view modal view to show
     * @param context underlying context.
     * @param animation MWAnimation for showing the modal view.
     */
    public static void presentViewModally(View view, Context context, MWAnimation animation, boolean addToBackStack){
        // the first modal view wraps the content view in a ModalViewRootLayout; later ones reuse
        // it and stack
        ModalViewRootLayout modalViewRootLayout = getModalViewRootLayout(context);
        if(modalViewRootLayout == null){
            modalViewRootLayout = new ModalViewRootLayout(context);
            // the content view becomes child 0 of the root layout, which dismissModalView relies
            // on
            wrapInContainer(ViewUtils.getContentView(context), modalViewRootLayout);
        }
        // added after the content view, so it is drawn on top
        modalViewRootLayout.addView(view);
        if(addToBackStack) {
            addToBackStack(view);
        }
        if(animation != null){
            animation.start(view);
        }
    }

    public static void presentViewModally(View view, Context context, MWAnimation animation){
        presentViewModally(view, context, animation, true);
    }

    public static void presentViewModally(View view, Context context){
        presentViewModally(view, context, null);
    }

    public static void dismissModalView(Context context){
        dismissModalView(context, null);
    }

    private static ModalViewRootLayout getModalViewRootLayout(Context context){
        View contentView = getContentView(context);
        ViewGroup root = getViewGroupParent(contentView);
        // the content view's parent is a ModalViewRootLayout only while at least one modal view
        // has wrapped it
        return (root != null && root instanceof ModalViewRootLayout) ? (ModalViewRootLayout)root : null;
    }

    public static boolean isPresentingModalView(Context context){
        ModalViewRootLayout modalViewRootLayout = getModalViewRootLayout(context);
        return modalViewRootLayout != null && modalViewRootLayout.modalViewIsVisible();
    }

    /**
     * Dismisses the top most modal view on a given context.
     * If there are multiple modal views presented, the one on top will be removed.
     * @param context Context of a modal view.
     * @param animation MWAnimation for hiding the modal view.
     */
    public static void dismissModalView(Context context, MWAnimation animation){
        View contentView = getContentView(context);
        final ViewGroup root = getViewGroupParent(contentView);
        // does nothing when no modal view is visible
        if (isPresentingModalView(context)) {
            final ModalViewRootLayout modalViewRootLayout = (ModalViewRootLayout) root;
            final View modalView = modalViewRootLayout.getModalView();
            final View originalContentView = root.getChildAt(0);

            MWAnimation.MWAnimationEndListener listener = new MWAnimation.MWAnimationEndListener() {
                @Override
                public void onEnd(MWAnimation animation) {
                    // checked when the animation ends; only for the last modal view is the
                    // original content view put back in place of the root layout
                    if(!modalViewRootLayout.hasMultipleModalViews()){
                        exchangeViews(root, originalContentView);
                    }
                    removeFromSuperViewGroup(modalView);
                }
            };
            if(animation != null){
                animation.setListener(listener).start(modalView);
            } else {
                // without an animation the views change at once, before onModalViewDismissed is
                // called
                listener.onEnd(null);
            }
            modalView.setClickable(true);
            if(context instanceof MWActivity){
                ((MWActivity)context).onModalViewDismissed(modalView);
            }
        }
    }

    /**
     * add a BackStackTask to the backstackTask management
     * @param backStackTaskView view taking backstack task
     * @return always true
     */
    public static boolean addToBackStack(View backStackTaskView){
        // uses the currently running activity, not the view's context; views that are not a
        // BackStackTask are ignored, but true is still returned
        MWActivity mwActivity = MWActivity.getCurrentRunningActivity();
        if(backStackTaskView instanceof BackStackTask){
            mwActivity.addBackStackTask((BackStackTask) backStackTaskView);
        }
        return true;
    }

    /**
     * remove an BackStackTask from backStackTaskQueue
     * @param backStackTaskView view with BackStackTask functionality
     * @param <BackStackTaskView> view with BackStackTask functionality
     * @return true if remove task was successful
     */
    public static <BackStackTaskView extends View & BackStackTask> boolean removeToBackStack(BackStackTaskView backStackTaskView){
        boolean result;
        Context context = backStackTaskView.getContext();
        MWActivity mwActivity;
        // unlike addToBackStack, this uses the view's own context and returns false when it is not
        // an MWActivity
        if(context instanceof MWActivity) {
            mwActivity = (MWActivity) context;
            mwActivity.removeBackStackTask(backStackTaskView);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static View inflateView(int viewID, ViewGroup viewGroup){
        Context context = viewGroup.getContext();
        View.inflate(context, viewID, viewGroup);
        // the inflated layout is appended as the group's last child
        return viewGroup.getChildAt(viewGroup.getChildCount() - 1);
    }

    public static void matchParent(View view){
        if(view != null){
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // fresh params only when the view has none; existing params, e.g. margin params, are
            // kept and only their width and height change
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    public static boolean setWeight(View view, double weight){
        // the weight belongs to the view's linear layout params; other params have none
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        boolean hasWeight = layoutParams instanceof LinearLayout.LayoutParams;
        if(hasWeight){
            ((LinearLayout.LayoutParams) layoutParams).weight = (float) weight;
            view.setLayoutParams(layoutParams);
        }
        return hasWeight;
    }

}
