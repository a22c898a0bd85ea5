/*
 * The settings screen. It shows the stored grid column count and the sound switch, and writes each
 * change to Preferences the moment it is tapped; leaving the screen saves nothing more. The
 * remaining buttons open AppHelper dialogs, the share sheet, or the store page in another app.
 */
package com.bririlix.animalringtone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingActivity extends Activity {

	/**
	 * Package-private, so the test reaches the helpers through it.
	 */
	AppHelper helper;
	private Preferences prefStore;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets ViewPump's interceptors act on the views this activity
		// inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		helper = new AppHelper(this, getApplicationContext());
		prefStore = Preferences.getInstance(getApplicationContext());

		Typeface font = AppHelper.loadTypeface(getApplicationContext(), "");
		// The loop casts without checking, so each id must be a TextView or a subclass of it in
		// activity_setting.
		int[] texts = { R.id.tv_setting_title, R.id.tv_grid_title, R.id.rb_grid_2, R.id.rb_grid_3, R.id.rb_grid_4,
				R.id.sw_sound, R.id.btn_upgrade, R.id.btn_about, R.id.btn_policy, R.id.btn_share, R.id.btn_other_apps };
		for (int id : texts)
			((TextView) findViewById(id)).setTypeface(font);

		// grid columns, read as MainActivity.restoreUiState reads it
		int columns = 2;
		try {
			// decode returns text that is not one of its own encodings unchanged, so a plainly
			// stored "3" still parses. Text that does not parse keeps 2.
			columns = Integer.parseInt(ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("GridNumColumn"), ConfigUtils.encode("2"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A button is checked only when the stored count is 2, 3 or 4; any other value leaves all
		// three unchecked.
		setupGridButton(R.id.rb_grid_2, 2, columns);
		setupGridButton(R.id.rb_grid_3, 3, columns);
		setupGridButton(R.id.rb_grid_4, 4, columns);

		final CompoundButton soundSwitch = (CompoundButton) findViewById(R.id.sw_sound);
		// SoundStat is a plain int, not encoded like GridNumColumn. A missing value means on (1).
		soundSwitch.setChecked(prefStore.getInt("SoundStat", 1) != 0);
		soundSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the switch, so isChecked is the new state.
				if (soundSwitch.isChecked()) {
					prefStore.putInt("SoundStat", 1);
				} else {
					prefStore.putInt("SoundStat", 0);
					helper.releaseSounds();
				}
				AdLogger.info("AAA", "SoundStat: " + prefStore.getInt("SoundStat", 1));
			}
		});

		findViewById(R.id.btn_upgrade).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.showBuyHelpDialog();
			}
		});

		findViewById(R.id.btn_about).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.showAboutDialog();
			}
		});

		findViewById(R.id.btn_policy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.createPolicyInfoDialog();
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.shareApp();
			}
		});

		findViewById(R.id.btn_other_apps).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The try catches a device with no app for the link, which would otherwise
					// crash on the click.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=example_dev")));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Checks the button when it stands for the current count. Its click stores that button's own
	 * count, encoded, under the encoded key, and nothing more.
	 */
	void setupGridButton(int id, final int columns, int current) {
		RadioButton rb = (RadioButton) findViewById(id);
		rb.setChecked(columns == current);
		rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefStore.putString(ConfigUtils.encode("GridNumColumn"), ConfigUtils.encode("" + columns));
				AdLogger.info("AAA", "GridNumColumn: " + columns);
			}
		});
	}
}
