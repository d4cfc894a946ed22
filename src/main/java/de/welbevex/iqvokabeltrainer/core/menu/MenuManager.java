/*
 * Lazily created singleton that inflates the global options menu and handles its items for
 * whichever activity is running. The start item goes to the menu activity and the favorites item
 * opens the game selection when the full version is unlocked. The volume item opens the system
 * sound settings. The manual, settings and about items share one toggle pattern on the current
 * BaseActivity's dashboard: a hidden dashboard opens on that section, a dashboard on another
 * section switches to it, and a dashboard already on it closes.
 */
package de.welbevex.iqvokabeltrainer.core.menu;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWTimer;

import de.welbevex.iqvokabeltrainer.core.GameSelectionActivity;
import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.ActivityManager;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.utils.FullVersionUtils;

public class MenuManager {

    private static MenuManager INSTANCE = null;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static MenuManager get() {
        if (INSTANCE == null) {
            INSTANCE = new MenuManager();
        }
        return INSTANCE;
    }

    public boolean handleOnCreateOptionsMenu(Activity activity, Menu menu) {
        final MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.global_menu, menu);
        // Returning true lets Android display the inflated menu.
        return true;
    }


    public boolean handleOnOptionsItemSelected(Activity activity, MenuItem item) {
        // The dashboard comes from the running activity, not from the activity parameter, and the
        // cast requires that activity to be a BaseActivity even for items that never use the
        // dashboard.
        BaseActivity currentActivity = (BaseActivity) MWActivity.getCurrentRunningActivity();
        Dashboard dashboard = currentActivity.getNavigationBar().getDashboard();
        if (item.getItemId() == R.id.menu_start) {
            if (!(MWActivity.getCurrentRunningActivity() instanceof MenueActivity)) {
                Intent i = new Intent(activity, MenueActivity.class);
                // CLEAR_TOP brings an existing MenueActivity to the front and removes the
                // activities above it rather than stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);

                // wait until the menu activity is shown, then refresh its GUI
                new MWTimer(100, false, new MWTimer.MWTimerDelegate() {
                    @Override
                    public void onTimerTick(MWTimer timer) {
                        // The type is checked again at tick time because startActivity returns
                        // before the new activity is running.
                        if (MWActivity.getCurrentRunningActivity() instanceof MenueActivity){
                            ((MenueActivity)MWActivity.getCurrentRunningActivity()).updateGUI();
                        }
                    }
                });
            }else{
                // The user is already on the menu screen, so only the dashboard is closed.
                dashboard.hide();
            }
        } else if (item.getItemId() == (R.id.menu_manual)) {
            if (!dashboard.isShown) {
                // Any modal view is dismissed first so it does not stay open alongside the
                // dashboard.
                MWActivity.getCurrentRunningActivity().dismissModalView();
                dashboard.show();
                dashboard.showDashboardOption(Dashboard.DashboardOption.Instructions);
            }else if(dashboard.getCurrentlyVisibleDashboardOption() != Dashboard.DashboardOption.Instructions){
                dashboard.showDashboardOption(Dashboard.DashboardOption.Instructions);
            }else {
                dashboard.hide();
            }
        }  else if (item.getItemId() == R.id.menu_settings) {
            if (!dashboard.isShown) {
                MWActivity.getCurrentRunningActivity().dismissModalView();
                dashboard.show();
                dashboard.showDashboardOption(Dashboard.DashboardOption.Settings);
            }else if(dashboard.getCurrentlyVisibleDashboardOption() != Dashboard.DashboardOption.Settings){
                dashboard.showDashboardOption(Dashboard.DashboardOption.Settings);
            }else {
                dashboard.hide();
            }
        } else if (item.getItemId() == R.id.menu_favorites) {
            // Favorites need the full version; without it only the purchase alert is shown.
            if (FullVersionUtils.isFullVersionUnlocked()) {
                if (!(MWActivity.getCurrentRunningActivity() instanceof MenueActivity)) {
                    Intent i = new Intent(activity, MenueActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }else{
                    dashboard.hide();
                }
                // The category at index 8 is stored before GameSelectionActivity starts, so the
                // selection screen opens on it.
                CommunicationHelper.setSelectedCategory(Vocables.getCategories()[8]);
                // This starts after the MenueActivity intent, so the game selection lands on top
                // of the menu screen.
                ActivityManager.startActivity(activity, GameSelectionActivity.class);
            } else {
                FullVersionUtils.showPurchaseFullVersionAlert(activity);
            }
        } else if (item.getItemId() == (R.id.menu_about)) {
            if (!dashboard.isShown) {
                MWActivity.getCurrentRunningActivity().dismissModalView();
                dashboard.show();
                dashboard.showDashboardOption(Dashboard.DashboardOption.About);
            }else if(dashboard.getCurrentlyVisibleDashboardOption() != Dashboard.DashboardOption.About){
                dashboard.showDashboardOption(Dashboard.DashboardOption.About);
            }else {
                dashboard.hide();
            }
        } else if (item.getItemId() == R.id.menu_volume) {
            // Request code 0; no result from the system sound settings is handled in this class.
            activity.startActivityForResult(new Intent(Settings.ACTION_SOUND_SETTINGS), 0);
        }

        // Returns true for every item, including ids not handled above, so Android treats each
        // selection as consumed.
        return true;
    }
}
