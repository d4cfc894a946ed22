/*
 * Settings page pushed onto the dashboard's view flipper. It wires rows that push further pages or
 * restore the in-app purchase, and it binds two toggles to SettingsManager. The toggles are loaded
 * only in updateGUI, which runs each time the flipper reports that the page will appear, so they
 * show changes made elsewhere.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;
import com.jalsalia.vending.billing.BillingManager;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;

public class DashboardSettings extends LinearLayout implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

	MWViewFlipper viewFlipper;
	ToggleButton muteToggleButton;
	ToggleButton vibrateToggleButton;

	/**
	 * Creates the settings view for the specified view flipper.
	 *
	 * @param root the view flipper the settings view is pushed onto
	 */
	public DashboardSettings(MWViewFlipper root) {
		super(root.getContext());
		inflate(root.getContext(), R.layout.dashboard_settings, this);
		this.viewFlipper = root;
		findViewById(R.id.settings_microphoneDetails).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						viewFlipper.push(new SettingsMicrophone(getContext()));
					}
				});

		// The points row is hidden but still gets a click listener below.
		findViewById(R.id.settings_myPointsLinearLayout).setVisibility(
				View.GONE);
		findViewById(R.id.settings_myPointsLinearLayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						viewFlipper.push(new MyPointsListView(getContext()));
					}
				});

		findViewById(R.id.settings_reset_inapp_purchase).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks the billing manager to restore the purchase of the in-app product
						// id from resources.
						BillingManager.get().restoreTransaction(
								MWActivity.getCurrentRunningActivity().getString(
										R.string.in_app_product_id));
					}
				});

		muteToggleButton = (ToggleButton) findViewById(R.id.settings_audioToggleButton);
		vibrateToggleButton = (ToggleButton) findViewById(R.id.settings_vibrationToggleButton);
		muteToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The audio toggle is inverted: checked means sound on, so mute is its negation;
				// updateGUI applies the same inversion when loading.
				SettingsManager.setMute( !muteToggleButton.isChecked() );
			}
		});

		vibrateToggleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SettingsManager.setVibrate(vibrateToggleButton.isChecked());
			}
		});
	}

	/**
	 * Besides loading both toggles, it sets the settings caption each time the page appears.
	 */
	private void updateGUI() {
		muteToggleButton.setChecked( ! SettingsManager.isMute() );
		vibrateToggleButton.setChecked(SettingsManager.isVibrateEnabled());
		BaseActivity.setDashboardCaption(R.string.dashboard_settings_caption);
	}

	@Override
	public void viewWillApearFromViewFlipper(MWViewFlipper mwViewFlipper) {
		updateGUI();
	}

}
