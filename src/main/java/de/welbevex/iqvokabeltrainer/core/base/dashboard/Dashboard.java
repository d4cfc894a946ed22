/*
 * Builds the slide-in dashboard: a grid of image cells whose clicks push detail pages onto a view
 * flipper or open purchase and external-link dialogs. The constructor fills the grid once and
 * gives each cell an integer tag that clickedOnCell switches on; when the branding hides options,
 * filler views pad the grid. show and hide present and dismiss the whole view modally, consult and
 * notify the optional delegate, and keep isShown in step. The class is also a back-stack task, so
 * a back press hides it. currentlyVisibleDashboardOption tracks which page is on top and is reset
 * when the flipper returns to the grid.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.ApplicationUtils;
import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.InputMethodManagerUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.animations.MWAnimation;
import com.jalsalia.mUtils.animations.MWHideOrShowAnimation;
import com.jalsalia.mUtils.animations.MWSlideAnimation;
import com.jalsalia.mUtils.backButtonHelper.BackStackTask;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MGridView;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;
import com.jalsalia.utils.BrandingConfig;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.Constants;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.server.ServerUnlock;
import de.welbevex.iqvokabeltrainer.utils.FullVersionUtils;

public class Dashboard extends LinearLayout implements BackStackTask {
    /**
     * Pages reachable through showDashboardOption; the unlock cell (tag 7) and the learning
     * manager cell (tag 8) have no entry here.
     */
    public enum DashboardOption {None, Settings, Instructions, Scores, About,
        MyWords, News, Imprint}

    /**
     * Stays null until a cell click sets it or the back stack listener resets it to None, so
     * getCurrentlyVisibleDashboardOption can return null right after construction.
     */
    private DashboardOption currentlyVisibleDashboardOption;
    private final int gridSize = 3;
    /**
     * Image names in cell order. A cell's tag is its index plus one, so entry 0 is tag 1 and entry
     * 4 is tag 5, the cell that can be locked; clickedOnCell and updateGUI both rely on this
     * order.
     */
    private final String[] gridImageFileNames = new String[]{"einstellungen",
            "spielanleitung", "meine_punkte", "ueberiq",
            "meinewoerter_gelb", "welbevex", "freischalten", "lernmanager", "impressum"};

    /**
     * Set only by show and hide; each returns early when the value already matches, so repeated
     * calls do nothing.
     */
    public boolean isShown;

    /**
     * Optional; when null, show always proceeds and no callbacks are made.
     */
    public DashboardDelegate delegate = null;

    private TextView captionTextView;
    DashboardGrid dashBoardRootgridView;
    MWViewFlipper viewFlipper;

    private static final int animationDuration = 750;

    /**
     * Static, so every Dashboard shares the same two animation objects; hide waits
     * animationDuration before its follow-up work so that work lines up with the end of the
     * dismiss animation.
     */
    private static MWAnimation presentAnimation = new MWSlideAnimation(MWHideOrShowAnimation.MWHideOrShowAnimationMode.show, MWSlideAnimation.MWSlideDirection.top, animationDuration);
    private static MWAnimation dismissAnimation = new MWSlideAnimation(MWHideOrShowAnimation.MWHideOrShowAnimationMode.hide, MWSlideAnimation.MWSlideDirection.top, animationDuration);

    public Dashboard(final Context context) {
        super(context);
        // Inflation must come first, because every findViewById below looks into the inflated
        // layout.
        inflate(context, R.layout.dashboard, this);

        dashBoardRootgridView = new DashboardGrid(context);
        dashBoardRootgridView.setBackgroundColor(Color.WHITE);
        dashBoardRootgridView.setCellBackgroundColor(Color.WHITE);
        dashBoardRootgridView.setMakeSquare(true);

        captionTextView = (TextView) findViewById(R.id.dashboard_caption);

        // all created views inside the grid are managed by the view flipper. so when something is pushed on the view flipper
        // the grid is not shown anymore.
        viewFlipper = (MWViewFlipper) findViewById(R.id.dashboard_viewFilpper);
        // add a delegate to the view flipper, because we need to remove the backbutton when the grid
        // becomes visible. If we dont do this there would be a backbutton on the grid because
        // backbuttons are shown when something gets pushed onto the viewflipper

        viewFlipper.setOnBackStackListener(new MWViewFlipper.OnBackStackListener() {

            @Override
            public void onBackStackChanged(int size) {
                // Following the comment above, a size of 2 is treated as the grid being on top
                // again: the back button is hidden and no option counts as visible.
                if (size == 2) {
                    findViewById(R.id.dashBoard_backButton_layout).setVisibility(GONE);
                    currentlyVisibleDashboardOption = DashboardOption.None;
                }
            }

        });

        // add the grid view
        pushView(viewFlipper, dashBoardRootgridView, false);


        // Tapping the caption behaves like the back button. Both go through the running activity's
        // back handling rather than popping the flipper directly.
        findViewById(R.id.dashboard_caption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWActivity.getCurrentRunningActivity().onBackPressed();
            }
        });

        // different 'backbutton' function - object must be associated with backbutton stack
        findViewById(R.id.dashBoard_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWActivity.getCurrentRunningActivity().onBackPressed();
            }
        });

        // The grid size of 3 is set before any cells are added.
        dashBoardRootgridView.setSize(gridSize);
        int amountOfViewsToAppend = 0;
        // Example: if the branding does not support unlocking, tags 7 and 8 are skipped and
        // amountOfViewsToAppend ends at 2. Two filler views then follow the tag 9 cell, keeping
        // nine children; the cell after the gap moves forward.
        for (int i = 0; i < gridImageFileNames.length; i++) {
            final int dashboardOptionTag = i + 1;
            if (doesSupportDashboardOptionWithTag(dashboardOptionTag)) {
                ImageView imageView;
                // Only the image is chosen here. The lock check for tag 5 is repeated at click
                // time, so an unlock made later lets the click through even before updateGUI swaps
                // the image.
                if (i == 4 && !FullVersionUtils.isFullVersionUnlocked()) {
                    imageView = ImageViewUtils.createImageView(context, "meinewoerter_gelb_locked");
                } else {
                    imageView = ImageViewUtils.createImageView(context, gridImageFileNames[i]);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setTag(dashboardOptionTag);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag set above decides the action: a locked tag 5 opens the purchase
                        // dialog, and every other click goes to clickedOnCell.
                        if (((Integer) v.getTag()) == 5 && !FullVersionUtils.isFullVersionUnlocked()) {
                            showPurchaseFullVersionAlert();
                        } else {
                            clickedOnCell((Integer) v.getTag());
                        }
                    }
                });
                dashBoardRootgridView.addView(imageView);
                ViewUtils.matchParent(imageView);
            } else {
                amountOfViewsToAppend++;
            }
        }

        /*In some BR some dashboard options are not supported.
        * In order to have the same look on each BR we do add the same amount of view
        * onto the dashboard grid, so each BR shows the same amount of options. */
        for (int i = 0; i < amountOfViewsToAppend; i++) {
            // Filler cells are plain black views with no click listener.
            View v = new View(getContext());
            v.setBackgroundColor(getContext().getResources().getColor(R.color.black));
            dashBoardRootgridView.addView(v);
            ViewUtils.matchParent(v);
        }

        findViewById(R.id.dashboard_dismissImageView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Dashboard.this.hide();
            }
        });
        // Any touch on the grabber hides the dashboard, and returning true consumes it; the later
        // events of the same gesture call hide again but do nothing, since isShown is already
        // false.
        findViewById(R.id.dashboard_grabberLayout).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Dashboard.this.hide();
                return true;
            }
        });
        // Runs after the grid is filled, so the image views added above already exist when the
        // scaling is applied to this view.
        ImageViewUtils.scaleImageViewBitmaps(this, Constants.sizeScaleFactorForGuiImageViewBitmaps, Constants.minSizeToScaleImage);
    }

    /**
     * GONE rather than INVISIBLE, so the wait overlay takes no layout space while hidden.
     */
    public void setWaitScreen(boolean wait) {
        findViewById(R.id.dashboard_screen_wait).setVisibility(wait ? VISIBLE : GONE);
    }

    /**
     * When the branding supports unlocking in addition to purchase, every tag is supported;
     * otherwise tags 7 and 8 are dropped.
     */
    private boolean doesSupportDashboardOptionWithTag(int tag) {
        return BrandingConfig.shouldSupportUnlockInAdditionToPurchase(getContext()) ||
                (!isTagOfUnlockDashboardOption(tag) && !isTagOfLearningManagerDashboardOption(tag));
    }

    private boolean isTagOfUnlockDashboardOption(int tag) {
        return tag == 7;
    }

    private boolean isTagOfLearningManagerDashboardOption(int tag) {
        return tag == 8;
    }

    private void showPurchaseFullVersionAlert() {
        // Read once so that the message and the optional neutral button always agree.
        final boolean shouldSupportUnlock = BrandingConfig.shouldSupportUnlockInAdditionToPurchase(getContext());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity())
                .setTitle(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert_title));
        if (shouldSupportUnlock) {
            alertBuilder.setMessage(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert));
        } else {
            alertBuilder.setMessage(MWActivity.getCurrentRunningActivity().getString(R.string.inapp_alert_purchase_only));
        }

        alertBuilder
                .setPositiveButton("Kaufen", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the purchase of the product id from resources; the dialog closes
                        // without waiting for the result.
                        BillingManager.get().buyItem(MWActivity.getCurrentRunningActivity().getString(R.string.in_app_product_id));
                        dialog.dismiss();
                    }
                });

        if (shouldSupportUnlock) {
            alertBuilder.setNeutralButton("Freischalten", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the unlock page as if its grid cell had been tapped.
                    clickedOnCell(7);
                    dialog.dismiss();
                }
            });
        }

        alertBuilder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create()
                .show();
    }

    /**
     * Updates the gui in the dashboard.
     * Depending on whether or not the full version is unlocked a different icon is shown.
     */
    public void updateGUI() {
        // Finds the cell by tag 5. The constructor always adds that cell, since only tags 7 and 8
        // can be skipped.
        ImageView imageView = (ImageView) dashBoardRootgridView.findViewWithTag(5);
        // The lock state here comes from the is_activated preference of the running activity,
        // which defaults to false when absent, while the constructor and the click handler ask
        // FullVersionUtils.
        if (!SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated", false)) {
            imageView.setImageBitmap(BitmapUtils.getBitmap(imageView.getContext(), "meinewoerter_gelb_locked"));
        } else {
            // Tag 5 minus one selects index 4, the unlocked image.
            imageView.setImageBitmap(BitmapUtils.getBitmap(imageView.getContext(),
                    gridImageFileNames[(Integer) imageView.getTag() - 1]));
        }
    }

    public TextView getCaptionTextView() {
        return captionTextView;
    }

    /**
     * Cases 1 to 7 and 9 show the back button and push a newly created page, so every click builds
     * fresh views. Tags 7 and 8 leave currentlyVisibleDashboardOption unchanged, and tag 8 pushes
     * nothing but shows a dialog. Values outside 1 to 9 do nothing.
     */
    public void clickedOnCell(int cell) {
        LOG.v(Dashboard.class, "clicked on cell " + cell);
        switch (cell) {
            case 1: // einstellungen
                this.currentlyVisibleDashboardOption = DashboardOption.Settings;
                // No caption is set here; DashboardSettings sets its own caption when it appears.
                DashboardSettings settings = new DashboardSettings(viewFlipper);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                pushView(viewFlipper, settings);
                break;
            case 2: // spielanleitung
                this.currentlyVisibleDashboardOption = DashboardOption.Instructions;
                BaseActivity.setDashboardCaption(R.string.dashboard_caption_gamedescription);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                TextScreen instructions = new TextScreen(getContext());
                pushView(viewFlipper, instructions.setText(R.string.dashbarod_game_description));
                break;
            case 3: // punkte
                this.currentlyVisibleDashboardOption = DashboardOption.Scores;
                BaseActivity.setDashboardCaption(R.string.dashboard_caption_mypoints);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                MyPointsListView points = new MyPointsListView(getContext());
                pushView(viewFlipper, points);
                break;
            case 4: // iq
                this.currentlyVisibleDashboardOption = DashboardOption.About;
                BaseActivity.setDashboardCaption(R.string.dashboard_caption_about);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                String text = getContext().getString(R.string.about_text);
                // The button starts an ACTION_VIEW intent from the running activity for the
                // homepage URL stored in resources.
                TextScreen about = new TextScreen(getContext()).setText(text).setButton("Zur Welbevex IQ Website", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MWActivity.getCurrentRunningActivity()
                                .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.CONST_welbevexHomepageUrl))));
                    }
                });
                pushView(viewFlipper, about);
                break;
            case 5: // meine woerter
                this.currentlyVisibleDashboardOption = DashboardOption.MyWords;
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                pushView(viewFlipper, new MyWords(getContext(), viewFlipper));
                break;
            case 6: // news
                this.currentlyVisibleDashboardOption = DashboardOption.News;
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                pushView(viewFlipper, new NewsView(getContext()));
                break;
            case 7: // unlock
                ServerUnlock serverUnlock = new ServerUnlock(viewFlipper);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                pushView(viewFlipper, serverUnlock);
                break;
            case 8: // lernmanager
                // The dialog is not cancelable, so it closes only through one of its two buttons;
                // the positive one opens Constants.learnManagerUrl with an ACTION_VIEW intent.
                AlertDialog.Builder alert = new AlertDialog.Builder(MWActivity.getCurrentRunningActivity());
                alert.setTitle(
                        MWActivity.getCurrentRunningActivity().getResources().getString(R.string.lernmanager_alert_title))
                        .setMessage(
                                MWActivity
                                        .getCurrentRunningActivity()
                                        .getResources()
                                        .getString(R.string.lernmanager_alert_message))
                        .setCancelable(false)
                        .setNegativeButton(
                                MWActivity.getCurrentRunningActivity().getResources()
                                        .getString(R.string.lernmanager_alert_button_negative),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                MWActivity.getCurrentRunningActivity().getResources()
                                        .getString(R.string.lernmanager_alert_button_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MWActivity
                                                .getCurrentRunningActivity()
                                                .startActivity(new Intent(Intent.ACTION_VIEW, Constants.learnManagerUrl));
                                        dialog.dismiss();
                                    }
                                }).create().show();

                break;
            case 9: // impressum
                this.currentlyVisibleDashboardOption = DashboardOption.Imprint;
                BaseActivity.setDashboardCaption(R.string.dashboard_caption_impressum);
                findViewById(R.id.dashBoard_backButton_layout).setVisibility(VISIBLE);
                String impressumText = getContext().getString(R.string.impressum);
                // The three imprint strings are joined and two newlines are appended. Then every
                // ___version___ placeholder is replaced with the app's current version string.
                impressumText += getContext().getString(R.string.impressum2);
                impressumText += getContext().getString(R.string.impressum3);
                impressumText += "\n\n";
                impressumText = impressumText.replace("___version___", ApplicationUtils.getCurrentVersionString(
                        MWActivity.getCurrentRunningActivity()));
                pushView(viewFlipper, new TextScreen(getContext()).setText(impressumText));
                break;

            default:
                break;
        }
    }

    /**
     * Overload that passes true for animate.
     */
    private void pushView(MWViewFlipper viewFlipper, View v) {
        pushView(viewFlipper, v, true);
    }

    private void pushView(MWViewFlipper viewFlipper, View v, boolean animate) {
        viewFlipper.push(v);
    }

    public void show() {
        // The caption is reset and the back button hidden before the delegate is asked, so both
        // happen even when the delegate vetoes.
        if (!isShown) {
            BaseActivity.setDashboardCaption(R.string.dashboard_caption);
            findViewById(R.id.dashBoard_backButton_layout).setVisibility(GONE);
            // A null delegate cannot veto; otherwise dashboardShouldAppear decides.
            // dashboardWillAppear is called before isShown changes and before the view is
            // presented.
            if (delegate == null || delegate.dashboardShouldAppear(this)) {
                if (delegate != null) {
                    delegate.dashboardWillAppear(this);
                }
                isShown = true;
                ViewUtils.presentViewModally(this, getContext(), presentAnimation);
                ViewUtils.matchParent(this);
                // make sure we don't show a page from last time
                viewFlipper.reset();
            }
        }
    }

    public void hide() {
        if (isShown) {
            // Cleared first, so a nested call through runBackStackTask or further grabber touches
            // returns at once.
            isShown = false;
            // Removes the back stack tasks the flipper created for pushed pages, then pops back to
            // the grid.
            viewFlipper.removeAllCreatedBackStackTasks();
            // The shown page leaves through its disappear callback (the microphone page stops listening).
            viewFlipper.popToView(dashBoardRootgridView);
            // Hides any soft keyboard that a page opened before the view slides away.
            InputMethodManagerUtils.hideHeyboard(this);
            ViewUtils.dismissModalView(getContext(), dismissAnimation);
            // The delegate is told about the disappearance, and the back button is hidden, when
            // the dismiss animation ends.
            HandlerUtils.postDelayed(animationDuration, new Runnable() {

                @Override
                public void run() {
                    if (Dashboard.this.delegate != null) {
                        Dashboard.this.delegate.dashboardDidDisappear(Dashboard.this);
                    }
                    findViewById(R.id.dashBoard_backButton_layout).setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Chooses between hide and show from isShown.
     */
    public void toggleShowHide() {
        if (isShown) {
            hide();
        } else {
            show();
        }
    }

    public DashboardOption getCurrentlyVisibleDashboardOption() {
        return currentlyVisibleDashboardOption;
    }

    public void showDashboardOption(DashboardOption option) {
        // Pops to the grid first, so the chosen page is pushed directly above the grid and not
        // above whatever was open; None only pops.
        viewFlipper.popToView(dashBoardRootgridView);

        switch (option) {
            case Imprint:
                clickedOnCell(9);
                break;
            case News:
                clickedOnCell(6);
                break;
            case MyWords:
                clickedOnCell(5);
                break;
            case About:
                clickedOnCell(4);
                break;
            case Scores:
                clickedOnCell(3);
                break;
            case Instructions:
                clickedOnCell(2);
                break;
            case Settings:
                clickedOnCell(1);
                break;
            case None:
                break;
            default:
                break;
        }
    }

    /**
     * dashboardShouldAppear can veto show, and dashboardWillAppear runs just before the view is
     * presented. dashboardDidDisappear runs animationDuration milliseconds after hide starts.
     */
    public interface DashboardDelegate {
        void dashboardWillAppear(Dashboard dashboard);

        boolean dashboardShouldAppear(Dashboard dashboard);

        void dashboardDidDisappear(Dashboard dashboard);
    }

    @Override
    public boolean runBackStackTask() {
        System.out.println("runBackStackTask");
        // Returns true when the dashboard was visible and is now being hidden; the name treats
        // this as cancelling the next back stack task. When the dashboard is already hidden it
        // returns false, and hide does nothing.
        boolean cancelNextTask = isShown;
        hide();
        return cancelNextTask;
    }

    /**
     * A grid implementation that uses the viewWillApear callback to reset the title.
     *
     */
    private static class DashboardGrid extends MGridView implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

        public DashboardGrid(Context context) {
            super(context);
        }

        @Override
        public void viewWillApearFromViewFlipper(MWViewFlipper viewFlipper) {
            BaseActivity.setDashboardCaption(R.string.dashboard_caption);
        }
    }

}
