/*
 * Runs a sound board of animal sounds with two modes: a child-facing grid and horizontal strip
 * that open a full-screen player with an HTML theme page, and a list-based mode with play/pause,
 * seek, repeat and a menu to set a sound as alarm, ringtone or notification or to share it. A
 * tapped item's 1-based index is checked by resolveItemIndex against an unlock limit built from
 * stored flags and ad availability before anything plays. A keypad dialog with a random two-digit
 * answer and a countdown stands between the child mode and the list mode. Back presses close the
 * open player first, then go through a double-press exit that may offer a review prompt or an exit
 * interstitial. Preference keys and values pass through ConfigUtils.encode when written and
 * ConfigUtils.decode when read, so each read must use the same encoded key as its write.
 */
package com.bririlix.animalringtone;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.MobileAds;
import com.bririlix.animalringtone.common.ConfigUtils;
import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;
import com.bririlix.animalringtone.view.AutoResizeTextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the shared click listener for the ten keypad buttons of the lock dialog and as the audio
 * focus listener registered in onCreate.
 */
public class MainActivity extends Activity implements OnClickListener, OnAudioFocusChangeListener {

	/**
	 * Created in onCreate and used by most methods for toasts, click sounds, store access and
	 * dialogs.
	 */
	AppHelper helper;
	Typeface font;

	/**
	 * Holds the current sound player; playSound replaces it and releasePlayer sets it to null, so
	 * it is null between a release and the next play.
	 */
	MediaPlayer mediaPlayer;

	private Preferences prefStore;
	private AudioManager audioManager;

	RelativeLayout babyFirstPage;
	LinearLayout babyPlayerBox, userPage, userPlayerBox, adBox;
	SeekBar progressBar;
	ImageView repeatButton;
	FrameLayout settingsButton;
	ImageView buyButton, userPlayPauseButton, userSettingButton, babyLockButton;

	WebView babyPlayerWebView;

	private GridView gridView;
	private HorizontalListView horizontalListView;
	private ListView ringListView;

	/**
	 * Reloaded from helper in restoreUiState on every resume; resolveItemIndex adds them into the
	 * unlock limit, and the second counts only while ads can be shown.
	 */
	int baseItemCount, extraItemCount;

	/**
	 * Built anew in each onResume, posted on mainHandler with a 1500 ms delay, and removed in
	 * onDestroy.
	 */
	private Runnable startAdsRunnable;
	/**
	 * Set by the first back press at the top level and cleared 2 seconds later, so only a second
	 * press inside that window starts the exit path.
	 */
	private boolean exitPressed = false;
	Dialog babyLockDialog;
	CountDownTimer countDownTimer;

	/**
	 * Expected keypad answer, drawn from AppHelper.randomInRange(10, 99) each time the lock dialog
	 * opens.
	 */
	int babyLockAnswer = 0;
	String babyLockInput = "";

	/**
	 * Both are 1-based positions in RingtoneConfig.ringtoneTable; every lookup subtracts 1.
	 * currentIndex is the item being played and selectedItem the item the set-as menu acts on.
	 */
	int currentIndex = 1, selectedItem = 0;
	Activity self = this;

	// View.GONE: hidden, View.VISIBLE: animating
	int buyButtonState = View.GONE;

	/**
	 * Mirrors the stored "RepeatSound" value; a missing value counts as on, because its default is
	 * "1".
	 */
	boolean repeatEnabled = false;

	/**
	 * Bound to the looper of the thread that constructs the activity, and drives progressUpdater.
	 */
	Handler progressHandler = new Handler();

	/**
	 * Set when onCreate shows the policy dialog; it then holds back the storage permission request
	 * and both update dialog paths in that launch.
	 */
	boolean policyShown = false;

	AdsManager adManager;

	/**
	 * Moves the seek bar to the playback percentage and reposts itself every 100 ms until
	 * stopProgressUpdates removes it; it keeps reposting while mediaPlayer is null and only skips
	 * the update.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				final long total = mediaPlayer.getDuration();
				final long current = mediaPlayer.getCurrentPosition();
				// Example: 1500 ms played of a 6000 ms sound gives 25, matching the seek bar
				// maximum of 100 set in playSound.
				final int percent = computeProgressPercent(current, total);
				progressBar.setProgress(percent);
			}
			progressHandler.postDelayed(this, 100);
		}

	};

	/**
	 * Narrows both values to int and divides in double arithmetic, so 1500 of 6000 gives 0.25 *
	 * 100 = 25. If total is 0 the quotient is NaN or infinity, and intValue turns NaN into 0 and
	 * positive infinity into Integer.MAX_VALUE.
	 */
	public int computeProgressPercent(long current, long total) {
		final int totalMillis = (int) total;
		final int currentMillis = (int) current;
		return Double.valueOf((double) currentMillis / totalMillis * 100).intValue();
	}

	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Built once in showSetAsMenu; onClickItemSet shows it anchored to the tapped row.
	 */
	QuickAction actionMenu;

	/**
	 * A state of 1 fades the buy button in and then pulses it without end; any other value hides
	 * it. buyButtonState records whether an animation is under way, so repeated calls with 1 do
	 * not restart a running one.
	 */
	void animateBuyButton(int state) {
		if (state == 1) {
			if (buyButtonState != View.VISIBLE) {
				// Reset before the fade so that onAnimationStart, which fires after the 200 ms
				// start offset, is what marks the button as animating.
				buyButtonState = View.GONE;
				buyButton.clearAnimation();
				buyButton.setVisibility(View.VISIBLE);

				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(300);
				anim.setStartOffset(200);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						buyButtonState = View.VISIBLE;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// Once the 300 ms fade ends, the fade is replaced by an endless pulse that
					// scales from 1 to 0.8 about the centre and back, each half taking 900 ms.
					@Override
					public void onAnimationEnd(Animation animation) {
						ScaleAnimation anim;
						anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

						anim.setDuration(900);
						anim.setRepeatCount(Animation.INFINITE);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setFillAfter(true);
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								buyButtonState = View.VISIBLE;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

							}
						});
						buyButton.startAnimation(anim);
					}
				});

				buyButton.startAnimation(anim);

			}

		} else {
			// Only a button marked as animating is stopped and hidden; a hidden one is left alone.
			if (buyButtonState == View.VISIBLE) {
				buyButtonState = View.GONE;
				buyButton.clearAnimation();
				buyButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * commentRequested is set when the store page opens, and onResume then calls
	 * handleCommentReturn, which uses commentRequestTime to measure how long the user was away.
	 */
	boolean commentRequested = false;
	long commentRequestTime = 0;

	/**
	 * Offers to open the store page or to leave. The dismiss listener calls onBackPressed again
	 * only after the exit button, and because that button sets both exit flags, the second pass
	 * skips this prompt and goes on to the exit path.
	 */
	public void showReviewDialog(String text) {
		final cn.refactor.lib.colordialog.PromptDialog dialog = new cn.refactor.lib.colordialog.PromptDialog(this);
		dialog.setDialogType(0);
		dialog.setAnimationEnable(true);
		dialog.setTitleText("نظرتون چیه؟");
		dialog.setContentText(text);
		dialog.setIcon(R.mipmap.ic_star);
		dialog.setIconPadding(5);
		dialog.setNegativeListener("ثبت نظر", true, new cn.refactor.lib.colordialog.PromptDialog.OnNegativeListener() {
			@Override
			public void onClick(cn.refactor.lib.colordialog.PromptDialog dialog) {
				// Storing "1" stops onBackPressed from offering this prompt again;
				// handleCommentReturn sets it back to "0" when the user returns within 3 seconds.
				prefStore.putString(ConfigUtils.encode("ShowSendComment"), ConfigUtils.encode("1"));
				commentRequested = true;
				if (helper.openStorePage()) {
					commentRequestTime = System.currentTimeMillis();
					commentRequested = true;
				} else {
					commentRequested = false;
					// openStorePage returned false, so no store page opened and onResume must not
					// treat the next resume as a return from the store.
					helper.showCustomToast("مارکت نصب نمی باشد.", Toast.LENGTH_LONG);
				}

				dialog.dismiss();
			}
		});

		dialog.setPositiveListener("خروج", new cn.refactor.lib.colordialog.PromptDialog.OnPositiveListener() {

			@Override
			public void onClick(cn.refactor.lib.colordialog.PromptDialog dialog) {
				dialog.dismiss();
				// exitPressed satisfies the second-press check in onBackPressed, and exitRequested
				// makes the dismiss listener re-enter it and skip this prompt.
				exitPressed = true;
				exitRequested = true;
			}
		});

		dialog.setDismissListener(new cn.refactor.lib.colordialog.PromptDialog.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (exitRequested) {
					onBackPressed();
				}

			}
		});
		dialog.show();
		Analytics.logEvent("Comment_Popup", true);
	}

	/**
	 * Runs on the first resume after the store page opened. Whole seconds away are counted by
	 * truncation, so 2.9 s gives 2. Below 3 the visit does not count, and "ShowSendComment" goes
	 * back to "0" so the prompt can appear again.
	 */
	void handleCommentReturn() {
		commentRequested = false;
		final int second = (int) ((System.currentTimeMillis() - commentRequestTime) / 1000.0);
		if (second < 3) {
			prefStore.putString(ConfigUtils.encode("ShowSendComment"), ConfigUtils.encode("0"));
			return;
		}

		// A visit of 3 s or more counts as a review only the first time. Setting "CommentInMarket"
		// to "1" adds 2 items to the unlock limit in resolveItemIndex, and the toast and sound
		// appear only when the purchase flag is not set.
		final String nextComment = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("CommentInMarket"), ConfigUtils.encode("0")));

		if (nextComment.equals("0")) {
			prefStore.putString(ConfigUtils.encode("ShowSendComment"), ConfigUtils.encode("1"));
			prefStore.putString(ConfigUtils.encode("CommentInMarket"), ConfigUtils.encode("1"));
			final String purchase = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("BuyApp"), ConfigUtils.encode("0")));
			if (!purchase.equals("Purchase done")) {
				helper.showCustomToast("چند صدای دیگه هم براتون باز شد", Toast.LENGTH_LONG);
				helper.playSound(1, 1);
			}
		}
	}

	private boolean exitRequested = false;
	/**
	 * Becomes true once "000" is typed, switching onClick from the math answer to the device code
	 * check; showBabyLockDialog resets it.
	 */
	boolean codeEntered = false;
	/**
	 * Index played before the last list tap; onClickItemUserPlay compares it with currentIndex to
	 * tell a repeat tap on the same row.
	 */
	int previousIndex = 0;

	/**
	 * Hides the buy button while the full-screen player is shown and moves the ad box to the top
	 * of the screen.
	 */
	void showBabyPlayer() {
		babyPlayerBox.setVisibility(View.VISIBLE);
		buyButtonState = View.GONE;
		buyButton.setVisibility(View.GONE);
		Animation zoomin = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		babyPlayerBox.startAnimation(zoomin);

		setPlayerPosition("top");

	}

	/**
	 * Matches by substring, so "bot" and "bottom" both take the second branch. "top" pins the ad
	 * box to the top; "middle" pins it to the bottom and lays the user page out above it. Any
	 * other string leaves the rules as they are.
	 */
	private void setPlayerPosition(String position) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adBox.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) userPage.getLayoutParams();

		if (position.contains("top")) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp2.removeRule(RelativeLayout.ABOVE);
		} else if (position.contains("bot")) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.removeRule(RelativeLayout.ABOVE);
		} else if (position.contains("middle")) {
			lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			lp2.addRule(RelativeLayout.ABOVE, R.id.adbox1);

		}

		// The changed rules take effect only once the params are set back on the views.
		adBox.setLayoutParams(lp);
		userPage.setLayoutParams(lp2);

	}

	/**
	 * index is 1-based. The adapter stores the icon for row index - 1, then getView rebinds the
	 * on-screen child for that row. When the row is scrolled off, getChildAt gives null and
	 * getView builds a throwaway view, so notifyDataSetChanged is what still refreshes the list.
	 */
	private void refreshListItem(int index, int playIcon) {
		RingtoneListAdapter listAdapter = (RingtoneListAdapter) ringListView.getAdapter();
		listAdapter.setPlayIcon(index - 1, playIcon);
		int wantedPosition = index - 1;
		int firstPosition = ringListView.getFirstVisiblePosition();
		int wantedChild = wantedPosition - firstPosition;
		View view = ringListView.getChildAt(wantedChild);
		ringListView.getAdapter().getView(wantedPosition, view, ringListView);
		((RingtoneListAdapter) ringListView.getAdapter()).notifyDataSetChanged();

	}

	/**
	 * removeCallbacks drops every pending post of progressUpdater, which ends its reposting chain.
	 */
	public void stopProgressUpdates() {

		if ((progressHandler != null) && (progressUpdater != null)) {
			progressHandler.removeCallbacks(progressUpdater);
		}

	}

	/**
	 * Each call posts one more run of progressUpdater, and that run then reposts itself every 100
	 * ms.
	 */
	public void startProgressUpdates() {

			progressHandler.postDelayed(progressUpdater, 100);

	}

	/**
	 * The list, grid and horizontal strip all read RingtoneConfig.ringtoneTable. Taps on the grid
	 * and the strip both go to playSelectedItem; list rows are handled by onClickItemSet and
	 * onClickItemUserPlay.
	 */
	void setupAdapters() {
		RingtoneListAdapter listAdapter = new RingtoneListAdapter(MainActivity.this, RingtoneConfig.ringtoneTable, RingtoneConfig.themeTable);
		ringListView.setAdapter(listAdapter);

		RingtoneGridAdapter gridAdapter = new RingtoneGridAdapter(MainActivity.this, RingtoneConfig.ringtoneTable, R.layout.cell);
		gridView.setAdapter(gridAdapter);

		RingtoneGridAdapter horizontalAdapter = new RingtoneGridAdapter(MainActivity.this, RingtoneConfig.ringtoneTable, R.layout.cell_horizontal);
		horizontalListView.setAdapter(horizontalAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				AdLogger.debug("AAA", "" + position);

				playSelectedItem(v, position);
			}
		});
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				AdLogger.debug("AAA", "" + position);
				playSelectedItem(v, position);
			}

		});
	}

	/**
	 * Runs on every resume, so changes made in SettingActivity to mode, grid columns or repeat
	 * show up on return. A stored column count that does not parse leaves the grid at 2.
	 */
	void restoreUiState() {
		baseItemCount = helper.getFreeItemsCount();
		extraItemCount = helper.getFreeItemsForAdsCount();

		String position;
		final String babyMode = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("BabyMode"), ConfigUtils.encode("baby")));
		if (babyMode.equals("baby")) {
			userPage.setVisibility(View.GONE);
			babyFirstPage.setVisibility(View.VISIBLE);
			position = "bottom";
		} else {
			userPage.setVisibility(View.VISIBLE);
			babyFirstPage.setVisibility(View.GONE);
			position = "middle";
		}

		setPlayerPosition(position);
		int pos = 2;
		try {
			pos = Integer.parseInt(ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("GridNumColumn"), ConfigUtils.encode("2"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		gridView.setNumColumns(pos);

		// Any stored value other than "0" turns repeat on.
		repeatEnabled = !ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("RepeatSound"), ConfigUtils.encode("1"))).equals("0");
		repeatButton.setImageResource(repeatEnabled ? R.drawable.i_repeat_sound : R.drawable.i_repeat_sound_disable);
	}

	/**
	 * Builds a new full-screen lock dialog on each call, sends all ten keypad buttons to this
	 * activity's onClick, and starts a countdown that cancels the dialog when it runs out.
	 */
	public void showBabyLockDialog() {
		babyLockDialog = new Dialog(this);
		babyLockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		babyLockDialog.setContentView(R.layout.baby_lock_popup);
		ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
		babyLockDialog.getWindow().setBackgroundDrawable(back);
		babyLockDialog.setCancelable(true);
		babyLockDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

		// Copying the current window attributes keeps the dialog's other settings; only width and
		// height change to MATCH_PARENT, and the copy is applied after show().
		wmlp.copyFrom(babyLockDialog.getWindow().getAttributes());
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

		babyLockDialog.show();
		babyLockDialog.getWindow().setAttributes(wmlp);

		TextView tv = (TextView) babyLockDialog.findViewById(R.id.tv_title);
		tv.setTypeface(font);
		tv = (TextView) babyLockDialog.findViewById(R.id.tv_question_code);
		tv.setTypeface(font);
		tv = (TextView) babyLockDialog.findViewById(R.id.tv_info);
		tv.setTypeface(font);
		babyLockAnswer = AppHelper.randomInRange(10, 99);
		babyLockInput = "";

		codeEntered = false;

		tv = (TextView) babyLockDialog.findViewById(R.id.tv_question_code);
		tv.setText(AppHelper.trimTrailingNewlines(Html.fromHtml("<p>عدد <b><font color='#008000'>" + babyLockAnswer + "</font></b> را وارد کنید</p>")));

		tv = (TextView) babyLockDialog.findViewById(R.id.tv_answer);
		tv.setText("پاسخ: " + babyLockInput);

		tv = (TextView) babyLockDialog.findViewById(R.id.tv_count_down);
		final TextView countDownView = tv;

		Button key = (Button) babyLockDialog.findViewById(R.id.key0);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key1);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key2);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key3);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key4);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key5);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key6);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key7);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key8);
		key.setOnClickListener(this);

		key = (Button) babyLockDialog.findViewById(R.id.key9);
		key.setOnClickListener(this);

		// Cancelling or dismissing the dialog in any way stops the countdown, so onFinish cannot
		// act on a closed dialog.
		babyLockDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (countDownTimer != null)
					countDownTimer.cancel();

			}
		});

		babyLockDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDownTimer != null)
					countDownTimer.cancel();

			}
		});

		// Stops the timer of an earlier dialog so that it cannot cancel this one when it runs out.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 7100 ms with a 1000 ms interval makes the first tick show 7 after integer division, then
		// counting down to 1 before onFinish writes 0.
		countDownTimer = new CountDownTimer(7100, 1000) {
			@Override
			public void onFinish() {
				countDownView.setText("0");
				// Leaves the dialog alone once the activity is finishing.
				if (isFinishing())
					return;
				if ((babyLockDialog != null) && (babyLockDialog.isShowing())) {
					babyLockDialog.cancel();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (babyLockDialog != null) {
					countDownView.setText("" + (int) (millisUntilFinished / 1000));

				}
			}
		};
		countDownTimer.start();

	}

	/**
	 * Each keypad press appends its digit and then takes one of three paths: the device code check
	 * after "000", a switch into that check, or the answer check. Example with answer 42: "4"
	 * parses to 4 and matches nothing, "42" matches and switches to list mode. After a wrong "43",
	 * the next digit makes a three-digit number over 99 and closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		babyLockInput = babyLockInput + ((Button) v).getText().toString();
		((Button) babyLockDialog.findViewById(R.id.tv_answer)).setText("پاسخ: " + babyLockInput);
		// Keeps only the digits of the device id and at most the first 5 of them; this is what the
		// dialog shows in code entry mode.
		String deviceCode = DeviceUtils.getDeviceId(this).replaceAll("\\D+", "");
		if (deviceCode.length() > 5) {
			deviceCode = deviceCode.substring(0, 5);
		}
		if (codeEntered) {
			// In code entry mode, the input is compared with the digits left after encoding the
			// device code twice. A miss returns without clearing the input, so further presses
			// keep extending it. A match stores the purchase flag that resolveItemIndex and
			// handleCommentReturn read.
			if (ConfigUtils.encode(ConfigUtils.encode(deviceCode)).replaceAll("\\D+", "").equals(babyLockInput)) {
				babyLockDialog.cancel();
				if (countDownTimer != null)
					countDownTimer.cancel();
				prefStore.putString(ConfigUtils.encode("BuyApp"), ConfigUtils.encode("Purchase done"));
				helper.showCustomToast("ارتقا برنامه انجام شد.", Toast.LENGTH_LONG);
			}
			return;
		}
		// entering 000 switches the dialog to unlock code entry
		if (babyLockInput.equals("000")) {
			codeEntered = true;
			babyLockInput = "";
			((Button) babyLockDialog.findViewById(R.id.tv_answer)).setText("کد شناسایی: " + deviceCode);
			if (countDownTimer != null)
				countDownTimer.cancel();
			return;
		}
		try {
			// Without leading zeros, any input of three or more digits exceeds 99 and closes the
			// dialog. Input that overflows int goes to the catch block, and the check below still
			// runs.
			if (Integer.parseInt(babyLockInput) > 99) {
				babyLockDialog.cancel();
				if (countDownTimer != null)
					countDownTimer.cancel();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// A correct answer switches to list mode and stores it, so restoreUiState keeps that mode
		// on later resumes, then closes the player and the dialog.
		if (babyLockInput.equals("" + babyLockAnswer)) {
			prefStore.putInt("ShowHelp", 1);
			prefStore.putString(ConfigUtils.encode("BabyMode"), ConfigUtils.encode("user"));
			userPage.setVisibility(View.VISIBLE);
			babyFirstPage.setVisibility(View.GONE);
			hidePlayer(false);
			setPlayerPosition("middle");
			babyLockDialog.cancel();
			if (countDownTimer != null)
				countDownTimer.cancel();
		}
	}

	/**
	 * Index 0 or below loads the empty theme; otherwise column 3 of themeTable row index - 1 names
	 * the asset page for that sound.
	 */
	void loadThemePage(int index) {
		if (index <= 0) {
			babyPlayerWebView.loadUrl("file:///android_asset/html/" + "theme_empty.htm");
		} else {
			babyPlayerWebView.loadUrl("file:///android_asset/html/" + RingtoneConfig.themeTable[index - 1][3]);
		}
	}

	void setupWebView() {

		// 0xFAFAFA has a zero alpha byte, so the web view background is fully transparent.
		babyPlayerWebView.setBackgroundColor(0xFAFAFA);
		babyPlayerWebView.getSettings().setDatabaseEnabled(false);

		babyPlayerWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		babyPlayerWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		babyPlayerWebView.getSettings().setSupportMultipleWindows(false);
		babyPlayerWebView.getSettings().setSupportZoom(false);
		babyPlayerWebView.getSettings().setBuiltInZoomControls(false);
		babyPlayerWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		babyPlayerWebView.setVerticalScrollBarEnabled(false);
		babyPlayerWebView.setHorizontalScrollBarEnabled(false);
		babyPlayerWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Shows the web view once a page finishes loading and hides it on a load error, so a
		// failed theme leaves the space blank instead of showing an error page.
		babyPlayerWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				AdLogger.web("WEB_VIEW", "onPageFinished");
				view.setVisibility(View.VISIBLE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				AdLogger.web("WEB_VIEW", "error code:" + errorCode + "     description: " + description + "     failingUrl: " + failingUrl);
				view.setVisibility(View.INVISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// Starts on the empty theme, the same page hidePlayer loads.
		loadThemePage(0);
	}

	/**
	 * Wraps the base context so that view inflation in this activity goes through ViewPump.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads are set up before setContentView, and adManager must exist before the lifecycle
		// methods and resolveItemIndex use it.
		adManager = new AdsManager(this, getApplicationContext());
		AdsManager.prepareAds(this);
		MobileAds.initialize(this, adManager.getAdMobAppId());
		setContentView(R.layout.activity_main);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		SharedPreferences share = getSharedPreferences("UserInfo", MODE_PRIVATE);
		prefStore = Preferences.getInstance(getApplicationContext());

		// firstLaunch is static, so the service starts once per process, not on every re-creation
		// of this activity; the end of onCreate clears it.
		if (firstLaunch) {
			AdLogger.info("AAA", "isLaunch");
			int fetchSettingInStart;
			// A stored value that decodes to 1 forces a settings fetch, any other number does not,
			// and an unparsable value also forces it.
			final String fetchSetting = prefStore.getString(ConfigUtils.encode("FetchSettingInStartApp"), ConfigUtils.encode("1"));
			boolean fetch_setting = false;
			try {
				fetchSettingInStart = Integer.parseInt(ConfigUtils.decode(fetchSetting));
				fetch_setting = fetchSettingInStart == 1;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				fetch_setting = true;
			}
			// From API 26 a service started while the app is not in the foreground has to be
			// started as a foreground service.
			if (VERSION.SDK_INT >= 26)
				startForegroundService(new Intent(getApplicationContext(), MainService.class).putExtra("force_fetch_setting", fetch_setting));
			else
				startService(new Intent(getApplicationContext(), MainService.class).putExtra("force_fetch_setting", fetch_setting));
		}
		Analytics.logEvent("Main Activity", true);

		helper = new AppHelper(this, getApplicationContext());

		font = AppHelper.loadTypeface(getApplicationContext(), "");

		interstitialAds = new InterstitialAds(this, adManager, 2);
		interstitialAds.configure("In App Ads Show", "in_app_ads_show", "In App Ads Show Preload", "in_app_ads_show_preload");

		// Type 1 is the exit ad shown from onBackPressed, and any other type is the in-app ad.
		// Closing or failing the exit ad finishes the activity, with the animated exit only after
		// a close; in-app outcomes reload the next ad.
		interstitialAds.setListener(new InterstitialAds.Listener() {

			@Override
			public void onReady(int type) {
				AdLogger.info("AAA", "interstitial_ads onReady : " + interstitialAds.getAdNetwork());
			}

			@Override
			public void onOpen(int type) {
				AdLogger.info("AAA", "interstitial_ads onOpen : " + interstitialAds.getAdNetwork());

			}

			@Override
			public void onFail(int type) {
				if (type == 1) {
					AdLogger.info("AAA", "interstitial_ads_exit onFail : " + interstitialAds.getAdNetwork());
					exitApp(false);
				} else {
					AdLogger.info("AAA", "interstitial_ads onFail : " + interstitialAds.getAdNetwork());
					interstitialAds.reloadAd();
				}
			}

			@Override
			public void onClose(int type) {
				if (type == 1) {
					AdLogger.info("AAA", "interstitial_ads_exit onClose : " + interstitialAds.getAdNetwork());
					exitApp(true);
				} else {
					AdLogger.info("AAA", "interstitial_ads onClose : " + interstitialAds.getAdNetwork());
					interstitialAds.reloadAd();
				}
			}
		});

		mediaPlayer = new MediaPlayer();

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Focus is requested once, for the music stream; losses are handled in onAudioFocusChange.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		babyFirstPage = (RelativeLayout) findViewById(R.id.baby_first_page_box);
		babyPlayerBox = (LinearLayout) findViewById(R.id.baby_player_box);
		userPage = (LinearLayout) findViewById(R.id.user_page_box);
		userPlayerBox = (LinearLayout) findViewById(R.id.user_player_box);
		adBox = (LinearLayout) findViewById(R.id.adbox1);

		progressBar = (SeekBar) findViewById(R.id.songProgressBar_user);

		repeatButton = (ImageView) findViewById(R.id.btn_repeat_sound2);
		settingsButton = (FrameLayout) findViewById(R.id.btn_menu_setting);
		buyButton = (ImageView) findViewById(R.id.btn_buy);

		userPlayPauseButton = (ImageView) findViewById(R.id.btn_user_play_pause);
		userSettingButton = (ImageView) findViewById(R.id.btn_user_setting);
		babyLockButton = (ImageView) findViewById(R.id.btn_baby_lock);
		babyPlayerWebView = (WebView) findViewById(R.id.baby_player_web);
		ringListView = (ListView) findViewById(R.id.listView_ring);

		gridView = (GridView) findViewById(R.id.myGridView);

		horizontalListView = (HorizontalListView) findViewById(R.id.myGridView_Horizontal);

		AutoResizeTextView tv = (AutoResizeTextView) findViewById(R.id.tv_user_title);
		tv.setTypeface(font);

		buyButtonState = View.GONE;
		buyButton.setVisibility(View.GONE);

		babyPlayerBox.setVisibility(View.GONE);

		userPlayerBox.setVisibility(View.GONE);

		// Same mode choice as restoreUiState, which onResume runs again right after onCreate.
		String position;
		final String babyMode = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("BabyMode"), ConfigUtils.encode("baby")));
		if (babyMode.equals("baby")) {
			userPage.setVisibility(View.GONE);
			babyFirstPage.setVisibility(View.VISIBLE);
			position = "bottom";
		} else {
			userPage.setVisibility(View.VISIBLE);
			babyFirstPage.setVisibility(View.GONE);
			position = "middle";
		}

		setPlayerPosition(position);

		// The listener is attached after startAnimation; the animation only runs on later frames,
		// so onAnimationEnd still fires, about 400 ms later (200 ms shrinking, 200 ms back), and
		// opens the lock dialog.
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setRepeatCount(1);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setFillAfter(true);

				settingsButton.startAnimation(anim);
				helper.playSound(1, 1);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showBabyLockDialog();
					}
				});
			}
		});

		// Opens settings after the press animation; changes made there are applied by
		// restoreUiState on return.
		userSettingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setRepeatCount(1);

				anim.setRepeatMode(Animation.REVERSE);
				anim.setFillAfter(true);

				userSettingButton.startAnimation(anim);
				helper.playSound(1, 1);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent i = new Intent(getApplicationContext(), SettingActivity.class);
						startActivity(i);
					}
				});
			}
		});

		// Opens the same lock dialog as the settings button, where code entry can set the purchase
		// flag.
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setRepeatCount(1);

				anim.setRepeatMode(Animation.REVERSE);
				anim.setFillAfter(true);

				buyButton.startAnimation(anim);
				helper.playSound(1, 1);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showBabyLockDialog();
					}
				});
			}
		});

		// Goes back to child mode, stores it, closes any player and moves the ad box to the
		// bottom.
		babyLockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setRepeatCount(1);

				anim.setRepeatMode(Animation.REVERSE);
				anim.setFillAfter(true);

				babyLockButton.startAnimation(anim);
				helper.playSound(1, 1);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						prefStore.putString(ConfigUtils.encode("BabyMode"), ConfigUtils.encode("baby"));
						userPage.setVisibility(View.GONE);
						babyFirstPage.setVisibility(View.VISIBLE);
						hidePlayer(false);
						setPlayerPosition("bottom");
					}
				});
			}
		});

		// Order matters: the set-as menu, the screen layout, the adapters and the web view all
		// need the views found above.
		showSetAsMenu();
		applyScreenLayout();

		setupAdapters();

		setupWebView();

		// An intent from the update notification shows the update dialog after 1200 ms. Otherwise
		// the dialog is considered at most once an hour (3600000 ms), and only when the stored
		// version number is higher than the running one.
		Intent startIntent = getIntent();
		long updatePopupLastTime = share.getLong("UpdatePopupLastTime", 0);

		if (prefStore.getInt("ShowPolicy", 0) == 0) {
			helper.createPolicyDialog();
			policyShown = true;
		}
		if (!policyShown && !AppHelper.hasWriteStoragePermission(this))
			AppHelper.requestStoragePermission(this);

		if (startIntent.hasExtra("fromUpdateNotify") && startIntent.getBooleanExtra("fromUpdateNotify", false)) {
			if (!policyShown)
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						helper.showUpdateDialog(MainActivity.this);

					}
				}, 1200);

		} else if ((System.currentTimeMillis() - updatePopupLastTime) > 3600000L) {

			double currentVersion = AppHelper.getVersionNumber();
			double lastVersion = AppHelper.readStoredDouble(prefStore, currentVersion);

			if (!policyShown && currentVersion < lastVersion) {
				// The popup time is saved before the dialog is posted, so a quick relaunch within
				// the hour does not show it again.
				SharedPreferences.Editor edit = share.edit();
				edit.putLong("UpdatePopupLastTime", System.currentTimeMillis());
				edit.apply();

				babyFirstPage.post(new Runnable() {
					@Override
					public void run() {
						helper.showUpdateDialog(MainActivity.this);
					}
				});

			}

		}
		firstLaunch = false;

	}

	private static boolean firstLaunch = true;

	/**
	 * Action ids 1 to 4 stand for alarm, ringtone, notification and share. Each uses column 2 of
	 * the selected row as the raw sound resource, and share also uses column 0 as the number in
	 * the shared file name. Success toasts depend on the boolean that setAsSystemSound or
	 * shareSound returns.
	 */
	void showSetAsMenu() {
		ActionItem set_as_alarm = new ActionItem(1, "انتخاب برای آلارم", getResources().getDrawable(R.drawable.icon_alarm));
		ActionItem set_as_ringtone = new ActionItem(2, "انتخاب برای زنگ", getResources().getDrawable(R.drawable.icon_ringtone));

		ActionItem set_as_notification = new ActionItem(3, "انتخاب برای پیام و نوتیفیکیشن",
				getResources().getDrawable(R.drawable.icon_notification));

		ActionItem send_sound = new ActionItem(4, "ارسال صدا", getResources().getDrawable(R.drawable.icon_share));

		actionMenu = new QuickAction(getApplicationContext(), 1);

		actionMenu.setTypeface(font);
		actionMenu.setTextSize(16);
		actionMenu.addActionItem(set_as_alarm);
		actionMenu.addActionItem(set_as_ringtone);
		actionMenu.addActionItem(set_as_notification);
		actionMenu.addActionItem(send_sound);
		actionMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				boolean toast = false;
				if (actionId == 1) {
					toast = setAsSystemSound(RingtoneManager.TYPE_ALARM, RingtoneConfig.ringtoneTable[selectedItem - 1][2]);
					if (toast == true) {
						helper.showCustomToast("به عنوان آلارم ذخیره شد", Toast.LENGTH_LONG);
					}
				} else if (actionId == 2) {
					toast = setAsSystemSound(RingtoneManager.TYPE_RINGTONE, RingtoneConfig.ringtoneTable[selectedItem - 1][2]);
					if (toast == true) {
						helper.showCustomToast("به عنوان رینگتون ذخیره شد", Toast.LENGTH_LONG);

					}
				} else if (actionId == 3) {
					toast = setAsSystemSound(RingtoneManager.TYPE_NOTIFICATION, RingtoneConfig.ringtoneTable[selectedItem - 1][2]);
					if (toast == true) {
						helper.showCustomToast("به عنوان نوتیفیکیشن ذخیره شد", Toast.LENGTH_LONG);
					}
				} else if (actionId == 4) {
					toast = shareSound(RingtoneConfig.ringtoneTable[selectedItem - 1][2], RingtoneConfig.ringtoneTable[selectedItem - 1][0]);
					if (toast == false) {
						helper.showCustomToast("ارسال ناموفق", Toast.LENGTH_SHORT);
					}
				}
			}
		});

		actionMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * The animated exit shows a toast, blocks touches through AppHelper.disableWindowTouch and
	 * finishes after 800 ms, so no tap can act on a closing screen.
	 */
	void exitApp(boolean animation) {
		if (animation) {
			helper.showCustomToast("در حال خروج...", Toast.LENGTH_SHORT);
			AppHelper.disableWindowTouch(this);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 800);
		} else {
			finish();
		}
	}

	/**
	 * Handles one layer per press: an open full-screen player closes, else an open list player
	 * stops, else the double-press exit runs.
	 */
	@Override
	public void onBackPressed() {
		if (babyPlayerBox.getVisibility() == View.VISIBLE) {
			hidePlayer(true);
			gridView.setSelection(currentIndex - 1);
			// The in-app ad needs a loaded and enabled ad, a lastPlayTime above the fixed
			// threshold, and enough seconds since the player opened. Example: opened 45 s ago with
			// a 30 s interval gives 45.0 ≥ 30, so the ad shows.
			if (interstitialAds.isLoaded() && interstitialAds.isEnabled() && lastPlayTime > 1.3789937E12F) {
				if (((System.currentTimeMillis() - lastPlayTime) / 1000.0) >= adManager.getIntervalDisplayAdsPeriod())
					interstitialAds.show(2, "In App Ads Show", "in_app_ads_show");
			}

			setPlayerPosition("bot");
		} else if (userPlayerBox.getVisibility() == View.VISIBLE) {
			releasePlayer();
			stopProgressUpdates();
			refreshListItem(currentIndex, R.drawable.btn_play);
			userPlayerBox.setVisibility(View.GONE);
		} else {
			if (exitPressed) {

				final String commentInMarket = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("CommentInMarket"), ConfigUtils.encode("0")));
				final String showSendComment = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("ShowSendComment"), ConfigUtils.encode("0")));
				// The review prompt appears only on a plain exit and while neither the prompt flag
				// nor the review flag is set. exitPressed is cleared so that another exit has to
				// pass through the prompt's own exit button or a new double press.
				if ((!exitRequested) && (showSendComment.equals("0")) && (commentInMarket.equals("0"))) {
					final String mainExitText = "لطفا نظر خود دربار" + "ه برنامه" + " را در مارکت ثبت کنید.";
					showReviewDialog(mainExitText);
					exitPressed = false;
					return;
				}

				// Normal builds show any loaded exit ad. Builds flagged by
				// isNoGoogleExitAdsVersion show it only when it came from a network other than
				// AdMob. Showing returns at once, and the ad listener then calls exitApp.
				helper.releaseSounds();
				if (interstitialAds.isEnabled() && adManager.canShowAds()) {
					if (!adManager.isNoGoogleExitAdsVersion()) {
						if (interstitialAds.isLoaded()) {
							interstitialAds.show(1, "Exit Ads Show", "exit_ads_show");
							return;
						}
					} else if (interstitialAds.isLoaded() && interstitialAds.getAdNetwork() != RingtoneConfig.AdNetwork.AD_GoogleAdMob) {
						interstitialAds.show(1, "Exit Ads Show", "exit_ads_show");
						return;
					}
				}
				exitApp(false);

			} else {
				exitPressed = true;
				helper.showCustomToast("برای خروج دوباره کلید بازگشت را بزنید", Toast.LENGTH_SHORT);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						exitPressed = false;
					}

				}, 2000);
			}
		}

	}

	/**
	 * Stops and releases the sound, hides the player box, loads the empty theme and pins the ad
	 * box to the bottom; the zoom-out animation plays only when animation is true.
	 */
	void hidePlayer(boolean animation) {
		releasePlayer();
		if (animation == true) {
			Animation zoomout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
			babyPlayerBox.startAnimation(zoomout);
		}

		babyPlayerBox.setVisibility(View.GONE);
		loadThemePage(0);

		setPlayerPosition("bot");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Grid and strip taps start here. The tag on the cell's img_item view gives the index, and a
	 * locked item stops after the press animation. The theme page loads at once, but playback
	 * waits for the end of the animation.
	 */
	public void playSelectedItem(View view, final int select) {
		ScaleAnimation clickAnim = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clickAnim.setDuration(200);
		clickAnim.setRepeatCount(1);
		clickAnim.setRepeatMode(Animation.REVERSE);
		clickAnim.setFillAfter(true);
		view.startAnimation(clickAnim);

		final int index = resolveItemIndex(view, 1);

		if (index == -1)
			return;

		currentIndex = index;
		loadThemePage(currentIndex);

		clickAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the player is already open this only syncs the grid position; opening it
				// records lastPlayTime, which onBackPressed uses to time the in-app ad.
				if (babyPlayerBox.getVisibility() == View.VISIBLE) {
					gridView.setSelection(currentIndex - 1);

				} else {
					lastPlayTime = System.currentTimeMillis();

					showBabyPlayer();
					horizontalListView.setSelection(currentIndex - 1);
				}

				playSound(currentIndex);

			}
		});
	}

	/**
	 * List rows use the tag on the tapped view itself (type 0). A permitted row becomes
	 * selectedItem and opens the set-as menu there.
	 */
	public void onClickItemSet(View sender) {
		ScaleAnimation clickAnim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clickAnim.setDuration(200);
		clickAnim.setRepeatCount(1);
		clickAnim.setRepeatMode(Animation.REVERSE);
		clickAnim.setFillAfter(true);
		sender.startAnimation(clickAnim);

		final int indx = resolveItemIndex(sender, 0);

		if (indx == -1)
			return;

		selectedItem = indx;
		actionMenu.show(sender);
		actionMenu.setAnimStyle(4);

	}

	/**
	 * A tap on the row already playing leaves it paused, and a tap on another row switches
	 * playback to it. Either way the row icons and the shared play/pause button are updated.
	 */
	public void onClickItemUserPlay(View sender) {
		ScaleAnimation clickAnim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clickAnim.setDuration(200);
		clickAnim.setRepeatCount(1);
		clickAnim.setRepeatMode(Animation.REVERSE);
		clickAnim.setFillAfter(true);
		sender.startAnimation(clickAnim);

		final int index = resolveItemIndex(sender, 0);

		if (index == -1)
			return;

		previousIndex = currentIndex;
		currentIndex = index;

		clickAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				userPlayerBox.setVisibility(View.VISIBLE);
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						// Same row while playing: playSound restarts the sound and the pause right
						// after it leaves a new player stopped at its start, showing the play
						// icon.
						if (currentIndex == previousIndex) {
							playSound(currentIndex);
							mediaPlayer.pause();

							stopProgressUpdates();
							userPlayPauseButton.setImageResource(R.drawable.img_btn_play);
							refreshListItem(currentIndex, R.drawable.btn_play);
							return;
						} else {
							refreshListItem(previousIndex, R.drawable.btn_play);
						}
					}
				}
				playSound(currentIndex);
				refreshListItem(currentIndex, R.drawable.btn_pause);
			}
		});
	}

	/**
	 * The view tag is parsed as the 1-based index, and a tag that does not parse gives 0. The
	 * limit is the whole table once purchased; otherwise it is the free count, plus 2 after a
	 * counted review, plus the ad-unlocked count when ads can be shown. Example: 10 free,
	 * reviewed, 5 for ads gives 17, so index 18 is refused with -1.
	 */
	int resolveItemIndex(View sender, int type) {
		int index, uIndex = 0;
		int top = baseItemCount;
		String comment;
		final String tag;
		if (type == 1) {
			tag = ((ImageView) sender.findViewById(R.id.img_item)).getTag().toString();
		} else {
			tag = sender.getTag().toString();
		}
		try {
			index = Integer.parseInt(tag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			index = 0;
		}
		comment = ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("CommentInMarket"), ConfigUtils.encode("0")));

		if (ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("BuyApp"), ConfigUtils.encode("0"))).equals("Purchase done")) {
			uIndex = RingtoneConfig.ringtoneTable.length;
		} else {
			uIndex = top;
			if (comment.equals("1"))
				uIndex += 2;

			if (adManager.canShowAds())
				uIndex += extraItemCount;

		}
		if (uIndex < index) {

			// A 45 ms swing between +4 and -4 degrees, repeated 8 times with reversal, makes 9
			// runs of about 405 ms in all, shaking both settings buttons toward the upgrade path.
			Animation shake = new RotateAnimation(4f, -4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			shake.setDuration(45);
			shake.setRepeatCount(8);
			shake.setRepeatMode(Animation.REVERSE);
			shake.setFillAfter(false);

			settingsButton.startAnimation(shake);
			userSettingButton.startAnimation(shake);

			animateBuyButton(1);

			helper.showMessage("برنامه را به نسخه کامل ارتقا بده. به تنظیمات برنامه برو.", 0);
			return -1;
		} else {
			animateBuyButton(0);
			return index;
		}
	}

	/**
	 * System time in milliseconds at which the full-screen player last opened; 0 until then.
	 */
	long lastPlayTime = 0;

	/**
	 * The parameter shadows the selectedItem field, so playback never changes the set-as menu
	 * target. The previous player is released first, and a new one is built from the raw resource
	 * in column 2 of row selectedItem - 1.
	 */
	public void playSound(final int selectedItem) {

		try {
			releasePlayer();
			mediaPlayer = MediaPlayer.create(this, RingtoneConfig.ringtoneTable[selectedItem - 1][2]);
			if (repeatEnabled)
				mediaPlayer.setLooping(true);
			mediaPlayer.start();

			userPlayPauseButton.setImageResource(R.drawable.img_btn_pause);
			// Without repeat, the player is paused at completion instead of released, so the play
			// button can start it again through onClickPlayPause.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					AdLogger.info("AAA", "onCompletion   " + repeatEnabled);
					if (repeatEnabled) {
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					} else {
						mediaPlayer.setLooping(false);
						stopProgressUpdates();
						mediaPlayer.pause();
						userPlayPauseButton.setImageResource(R.drawable.img_btn_play);
					}
				}
			});
			progressBar.setProgress(0);
			progressBar.setMax(100);
			startProgressUpdates();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Dragging stops the periodic updates so they cannot move the thumb under the finger. On
		// release the percent becomes a time position, the player seeks there and the updates
		// start again.
		progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stopProgressUpdates();
				if (mediaPlayer == null)
					return;
				final int total = mediaPlayer.getDuration();
				final int currentPosition = percentToPosition(seekBar.getProgress(), total);
				mediaPlayer.seekTo(currentPosition);
				// Update timer progress again
				startProgressUpdates();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// remove message Handler from updating progress bar
				stopProgressUpdates();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


			}

		});

	}

	/**
	 * Scales a 0 to 100 percentage to milliseconds; 25 percent of 6000 ms gives 1500.
	 */
	public int percentToPosition(int percent, int total) {
		double position = ((double) percent / 100) * total;
		return (int) position;
	}

	/**
	 * Setting the field to null after release is what the null checks elsewhere depend on to skip
	 * a released player.
	 */
	void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stops the ads, the sound, the progress updates, the audio focus, the pending ad start and
	 * the interstitial, so that none of them outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adManager.stopAds();
		releasePlayer();
		stopProgressUpdates();

		audioManager.abandonAudioFocus(this);
		mainHandler.removeCallbacks(startAdsRunnable);
		interstitialAds.destroy();

	}

	/**
	 * Leaving the screen always stops sound and closes both players, so a resume starts with no
	 * player visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		adManager.onPause();
		releasePlayer();
		stopProgressUpdates();
		userPlayerBox.setVisibility(View.GONE);
		if (babyPlayerBox.getVisibility() == View.VISIBLE) {
			hidePlayer(false);
			setPlayerPosition("bot");
		}

		interstitialAds.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adManager.stopAds();
		Analytics.showInterstitial(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.showBanner(this, "YOUR_ANALYTICS_KEY");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		interstitialAds.restart();
	}

	/**
	 * The store return is handled before restoreUiState reloads counts and modes; the ad start is
	 * delayed 1500 ms through mainHandler.
	 */
	@Override
	public void onResume() {
		super.onResume();

		adManager.onResume();
		AdLogger.info("AAA", "onResume main activity");
		if (commentRequested)
			handleCommentReturn();

		restoreUiState();


		startAdsRunnable = new Runnable() {
			@Override
			public void run() {
				if (adManager != null) {
					adManager.startAds();
				}

			}
		};

		mainHandler.postDelayed(startAdsRunnable, 1500);

		interstitialAds.resume();

	}


	/**
	 * On return from the system write-settings screen with permission granted, the set-as request
	 * saved by setAsSystemSound is retried.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == writeSettingsRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (Settings.System.canWrite(this)) {
				AdLogger.info("AAA", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
				setAsSystemSound(pendingRingtoneType, pendingSoundResId);
			}
	}

	int writeSettingsRequestCode = 10113;
	/**
	 * The -100 defaults are negative, so a retry with no saved request is rejected by the first
	 * check in setAsSystemSound.
	 */
	int pendingRingtoneType = -100, pendingSoundResId = -100;

	/**
	 * The button opens the system write-settings screen for this package; its result comes back to
	 * onActivityResult under writeSettingsRequestCode.
	 */
	public void showWriteSettingsDialog(Activity activity) {
		final cn.refactor.lib.colordialog.PromptDialog dialog = new cn.refactor.lib.colordialog.PromptDialog(activity);
		dialog.setDialogType(0);
		dialog.setAnimationEnable(true);
		dialog.setIcon(R.drawable.permission);
		dialog.setIconPadding(5);
		dialog.setTitleText("نیاز به دسترسی");
		dialog.setContentText("برای اجرا صحیح برنامه، دسترسی تنظیمات مورد نیاز است.");
		dialog.setPositiveListener("باشه", new cn.refactor.lib.colordialog.PromptDialog.OnPositiveListener() {
			@Override
			public void onClick(cn.refactor.lib.colordialog.PromptDialog dialog) {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, writeSettingsRequestCode);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Copies a raw resource into a folder under external storage, creating the folders, in
	 * 1024-byte chunks. It shows an error toast and returns null when the resource cannot be
	 * opened or the copy fails.
	 */
	public File copyRawResourceToFile(String dirPath, String fileName, int resId) {
		String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + dirPath;
		new File(outputFile).mkdirs();

		File file = new File(outputFile, fileName);
		Uri uri = Uri.parse("android.resource://com.bririlix.animalringtone/" + resId);
		ContentResolver contentResolver = getContentResolver();
		AssetFileDescriptor assetFileDescriptor;
		try {
			assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			helper.showCustomToast("بروز اشکال ...!", Toast.LENGTH_LONG);
			return null;
		}
		// try-with-resources closes both streams, including when a read or write throws.
		try (FileInputStream fs = assetFileDescriptor.createInputStream();
			 FileOutputStream fo = new FileOutputStream(file)) {
			byte[] input = new byte[1024];

			int num;
			while ((num = fs.read(input)) != -1) {
				fo.write(input, 0, num);
			}

			return file;

		} catch (IOException e) {
			e.printStackTrace();
		}

		helper.showCustomToast("بروز اشکال ...!", Toast.LENGTH_LONG);
		return null;
	}

	/**
	 * Copies the sound to media/animalringtone_<num>.mp3 in external storage and offers it through
	 * a share chooser; it returns false on a missing permission, a failed copy or any exception,
	 * and the menu then shows a failure toast.
	 */
	boolean shareSound(int soundResId, int num) {
		if (!AppHelper.hasWriteStoragePermission(getApplicationContext())) {
			AppHelper.showPermissionDialog(this);
			return false;
		}
		File file = copyRawResourceToFile("/media", "animalringtone_" + num + ".mp3", soundResId);
		if (file == null)
			return false;
		Uri uriFile;
		try {
			if (VERSION.SDK_INT >= 24) {
				uriFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
			} else {
				uriFile = Uri.fromFile(file);
			}

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			shareIntent.putExtra(Intent.EXTRA_TITLE, "صداهای موزیکال شاد حیوانات");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "برنامه صداهای موزیکال و شاد حیوانات");
			if (uriFile != null) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
			}

			shareIntent.putExtra(Intent.EXTRA_TEXT, "صداهای موزیکال شاد حیوانات" + "\n" + "لینک دریافت:" + "\n"
					+ "https://play.google.com/store/apps/details?id=com.bririlix.animalringtone");
			shareIntent.setType("audio/*");
			startActivity(Intent.createChooser(shareIntent, "ارسال صدا با:"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns true only once the sound is copied, indexed in MediaStore and the default is set. A
	 * missing storage permission returns false at once. A missing write-settings permission saves
	 * the request for onActivityResult to retry.
	 */
	public boolean setAsSystemSound(int ringtoneType, int soundResId) {
		if ((ringtoneType < 0) || (soundResId < 0)) {
			return false;
		}
		String outputFile = "/media/ringtone";
		int actualRingType = 0;
		String filename = "";
		File destFile = null;
		if (!AppHelper.hasWriteStoragePermission(getApplicationContext())) {
			AppHelper.showPermissionDialog(this);
			helper.showCustomToast("نیاز به دسترسی برای اعمال تنظیمات", Toast.LENGTH_LONG);
			return false;
		}

		if (VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasWriteSettingsPermission = Settings.System.canWrite(this);
			if (!hasWriteSettingsPermission) {
				pendingSoundResId = soundResId;
				pendingRingtoneType = ringtoneType;
				showWriteSettingsDialog(this);
				return false;
			}
		}

		// Each sound type writes to its own folder and file name, so setting a new alarm replaces
		// the previous alarm file and leaves the ringtone and notification files alone.
		if (ringtoneType == RingtoneManager.TYPE_ALARM) {
			outputFile = "/media/alarm";
			filename = "animalAlarm.mp3";
			actualRingType = RingtoneManager.TYPE_ALARM;

		} else if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			outputFile = "/media/ringtone";
			filename = "animalRingtone.mp3";
			actualRingType = RingtoneManager.TYPE_RINGTONE;

		} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
			outputFile = "/media/notification";
			filename = "animalNotification.mp3";
			actualRingType = RingtoneManager.TYPE_NOTIFICATION;

		}

		try {
			destFile = copyRawResourceToFile(outputFile, filename, soundResId);

		} catch (Exception e) {
			e.printStackTrace();
			helper.showCustomToast("بروز اشکال در ذخیره فایل ...!", Toast.LENGTH_LONG);
			e.printStackTrace();
		}
		if (destFile == null)
			return false;

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, filename);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.MediaColumns.SIZE, destFile.length());
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, actualRingType == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, actualRingType == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, actualRingType == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());

		// Any existing MediaStore row for the same path is deleted before the insert, so repeated
		// sets do not leave several rows for one file.
		getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { destFile.getAbsolutePath() });
		Uri changedUri = getContentResolver().insert(uri, values);
		try {
			// The default is changed only when RingtoneManager.getValidRingtoneUri finds a usable
			// URI; any throwable ends in an error toast and a false result.
			if (RingtoneManager.getValidRingtoneUri(this) != null) {
				RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), actualRingType, changedUri);

			}
		} catch (Throwable e) {
			e.printStackTrace();
			helper.showCustomToast("بروز اشکال ...!", Toast.LENGTH_LONG);
			return false;
		}

		return true;

	}

	private InterstitialAds interstitialAds;

	/**
	 * Sizes views from screen fractions, taking index 0 as the horizontal size and index 1 as the
	 * vertical. Example on 1080 × 1920: side margins of 126, top and bottom margins of 140 and
	 * 211, a settings button of 151, a buy button of 183 and a strip 384 high.
	 */
	public void applyScreenLayout() {
		int[] screenSize = AppHelper.getScreenSize(getApplicationContext());

		LinearLayout animal = (LinearLayout) findViewById(R.id.animal_box);
		ViewGroup.MarginLayoutParams animalMargin = (ViewGroup.MarginLayoutParams) animal.getLayoutParams();
		animalMargin.setMargins((int) (screenSize[0] * 0.1171875), (int) (screenSize[1] * 0.07339449541284404),
				(int) (screenSize[0] * 0.1171875), (int) (screenSize[1] * 0.11009174311926606));
		animal.setLayoutParams(animalMargin);

		ImageView settingBgIcon = (ImageView) findViewById(R.id.btn_setting_bg);

		// Turns the settings background icon one full circle every 15 seconds at constant speed,
		// without end.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(15000);

		// Start animating the image
		settingBgIcon.startAnimation(anim);

		ViewGroup.MarginLayoutParams settingsButtonParams = (ViewGroup.MarginLayoutParams) settingsButton.getLayoutParams();
		settingsButtonParams.width = (int) (screenSize[0] * 0.14);
		settingsButtonParams.height = (int) (screenSize[0] * 0.14);
		settingsButtonParams.leftMargin = (int) (screenSize[0] * 0.02);
		settingsButtonParams.topMargin = (int) (screenSize[0] * 0.02);

		settingsButton.setLayoutParams(settingsButtonParams);

		LinearLayout horizontalList = (LinearLayout) findViewById(R.id.horizontal_list);

		ViewGroup.LayoutParams horizontalListParams = horizontalList.getLayoutParams();
		horizontalListParams.height = (int) (screenSize[1] * 0.2);
		horizontalList.setLayoutParams(horizontalListParams);

		ViewGroup.LayoutParams buyButtonParams = buyButton.getLayoutParams();
		buyButtonParams.width = (int) (screenSize[0] * 0.17);
		buyButtonParams.height = (int) (screenSize[0] * 0.17);
		buyButton.setLayoutParams(buyButtonParams);
	}

	/**
	 * The focus-loss constants are all negative, so focusChange ≤ 0 covers every loss and gains
	 * are ignored. A loss during playback pauses it, closes the full-screen player and resets the
	 * row icon.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange <= 0) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					stopProgressUpdates();
					AdLogger.info("AAA", "onAudioFocusChange");
					hidePlayer(false);
					refreshListItem(currentIndex, R.drawable.btn_play);

				}

			}

		}

	}

	/**
	 * Toggles the current player between pause and play and updates the row icon. When there is no
	 * player, because it was released, it plays currentIndex again from the start.
	 */
	public void onClickPlayPause(View v) {
		ScaleAnimation anim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);

		anim.setRepeatCount(1);

		anim.setRepeatMode(Animation.REVERSE);
		anim.setFillAfter(true);

		v.startAnimation(anim);
		int selectedIcon = 0, index = 0;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				stopProgressUpdates();
				AdLogger.info("AAA", "onClickPlayPause 1");
				userPlayPauseButton.setImageResource(R.drawable.img_btn_play);
				selectedIcon = R.drawable.btn_play;
				index = currentIndex;
			} else {
				stopProgressUpdates();
				mediaPlayer.start();
				AdLogger.info("AAA", "onClickPlayPause 2");

				userPlayPauseButton.setImageResource(R.drawable.img_btn_pause);
				selectedIcon = R.drawable.btn_pause;
				index = currentIndex;
				startProgressUpdates();
			}
			refreshListItem(index, selectedIcon);
		} else {
			playSound(currentIndex);
			AdLogger.info("AAA", "onClickPlayPause 3");

			userPlayPauseButton.setImageResource(R.drawable.img_btn_pause);
			refreshListItem(currentIndex, R.drawable.btn_pause);
		}

	}

	/**
	 * The toggle reads the stored value instead of repeatEnabled. Turning repeat on affects the
	 * next playSound. Turning it off also stops looping on the current player, and
	 * helper.onRepeatDisabled is called.
	 */
	public void onClickRepeatSound(View v) {
		ScaleAnimation clickAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		clickAnim.setDuration(200);
		clickAnim.setRepeatCount(1);
		clickAnim.setRepeatMode(Animation.REVERSE);
		clickAnim.setFillAfter(true);
		v.startAnimation(clickAnim);

		if (ConfigUtils.decode(prefStore.getString(ConfigUtils.encode("RepeatSound"), ConfigUtils.encode("1"))).equals("0")) {
			repeatEnabled = true;
			repeatButton.setImageResource(R.drawable.i_repeat_sound);
			prefStore.putString(ConfigUtils.encode("RepeatSound"), ConfigUtils.encode("1"));
			helper.showCustomToast("تکرار صدا فعال شد.", Toast.LENGTH_SHORT);
		} else {
			repeatEnabled = false;
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(false);
			}
			repeatButton.setImageResource(R.drawable.i_repeat_sound_disable);
			prefStore.putString(ConfigUtils.encode("RepeatSound"), ConfigUtils.encode("0"));
			helper.onRepeatDisabled();
			helper.showCustomToast("تکرار صدا غیرفعال شد.", Toast.LENGTH_SHORT);
		}

		helper.playSound(1, 1);
	}
}
