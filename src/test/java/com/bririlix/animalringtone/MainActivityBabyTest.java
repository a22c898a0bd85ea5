/*
 * Robolectric tests of MainActivity's baby mode: the start screen, the privacy policy and
 * permission flow, the animal grid and player, locked animals, the number gate, the exit review
 * prompt and the update prompt. Most tests first mark the policy accepted and grant storage so
 * that no dialog is already open, then drive views by clicks and move the looper clock to let
 * delayed steps run. Settings are written and read in encoded form through AppRun, and several
 * tests start the activity again in the same test to check what was stored.
 */
package com.bririlix.animalringtone;

import static com.bririlix.animalringtone.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bririlix.animalringtone.common.DeviceUtils;
import com.bririlix.animalringtone.utils.Preferences;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBabyTest {
	static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	Application app() { return RuntimeEnvironment.getApplication(); }
	Preferences prefs() { return Preferences.getInstance(app()); }

	/**
	 * Marks the policy accepted and grants storage before starting, so the activity opens with no
	 * policy or permission dialog.
	 */
	MainActivity ready() {
		prefs().putInt("ShowPolicy", 1);
		shadowOf(app()).grantPermissions(STORAGE);
		return start(new Intent()).get();
	}

	/**
	 * Grid children exist only for visible positions, offset by the first visible one; for a
	 * position off screen the adapter is asked for a fresh view, so clicks on positions such as 14
	 * or 19 still carry a view.
	 */
	static View cell(AdapterView<?> g, int pos) {
		View v = g.getChildAt(pos - g.getFirstVisiblePosition());
		return v != null ? v : g.getAdapter().getView(pos, null, g);
	}

	static void tap(MainActivity a, int listId, int pos) {
		AdapterView<?> g = a.findViewById(listId);
		g.performItemClick(cell(g, pos), pos, pos);
	}

	static String url(MainActivity a) { return shadowOf(a.babyPlayerWebView).getLastLoadedUrl(); }

	static Button find(Dialog d, String text) {
		return find(d.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search for the first Button whose text equals text exactly; null when none
	 * matches.
	 */
	static Button find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	/**
	 * Each digit clicks the keypad view whose id name is "key" followed by that digit, looked up
	 * by name in the lock dialog.
	 */
	static void type(MainActivity a, String digits) {
		for (char c : digits.toCharArray())
			a.babyLockDialog.findViewById(a.getResources().getIdentifier("key" + c, "id", a.getPackageName())).performClick();
	}

	/**
	 * Opens the number gate with the given button and waits 600 ms, failing if the lock dialog is
	 * not showing.
	 */
	static Dialog gate(MainActivity a, int buttonId) {
		a.findViewById(buttonId).performClick();
		idle(600);
		assertTrue(a.babyLockDialog.isShowing());
		return a.babyLockDialog;
	}

	/** Job 1 and 13. */
	@Test
	public void startsInSavedModeWithGridAdsServiceAndClickSounds() {
		MainActivity a = start(new Intent()).get();
		assertTrue(a.babyFirstPage.isShown());
		assertFalse(a.userPage.isShown());
		assertEquals(20, ((GridView) a.findViewById(R.id.myGridView)).getAdapter().getCount());
		assertFalse(a.babyPlayerBox.isShown());
		// The ads manager's views are set only after this 1.6 s delay.
		idle(1600);
		assertNotNull(a.adManager.bannerContainer);
		assertNotNull(a.adManager.adsLayout);
		Intent s = shadowOf(app()).getNextStartedService();
		assertEquals(MainService.class.getName(), s.getComponent().getClassName());
		assertTrue(s.getBooleanExtra("force_fetch_setting", false));

		// SoundStat 0 means a click plays no sound and creates no sound player; with 1 the same
		// click creates it.
		prefs().putInt("SoundStat", 0);
		a.findViewById(R.id.btn_menu_setting).performClick();
		assertNull(App.getInstance().getSoundPlayer());
		prefs().putInt("SoundStat", 1);
		a.findViewById(R.id.btn_menu_setting).performClick();
		assertNotNull(App.getInstance().getSoundPlayer());

		// A stored BabyMode of "user" makes the next start open on the user page with the player
		// bar closed.
		setting("BabyMode", "user");
		a = start(new Intent()).get();
		assertTrue(a.userPage.isShown());
		assertFalse(a.babyFirstPage.isShown() || a.userPlayerBox.isShown());
	}

	/** Job 2. */
	@Test
	public void privacyPolicyCloseFinishesAcceptStoresAndAsksPermission() {
		MainActivity a = start(new Intent()).get();
		assertTrue(a.policyShown);
		// Closing the policy dialog finishes the activity; the next start shows the policy again
		// because nothing was stored.
		openDialog().findViewById(R.id.btn_close).performClick();
		assertTrue(a.isFinishing());

		a = start(new Intent()).get();
		openDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, prefs().getInt("ShowPolicy", 0));
		// After accepting, the permission explanation dialog appears, and its positive button
		// starts Dexter's activity.
		AlertDialog perm = (AlertDialog) openDialog();
		assertEquals("خب", perm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		perm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent dexter = shadowOf(app()).getNextStartedActivity();
		assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
		Robolectric.buildActivity(DexterActivity.class, dexter).setup().get()
				.onRequestPermissionsResult(42, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		idle(0);

		// With the policy stored as 1 and storage granted, the next start shows neither dialog.
		shadowOf(app()).grantPermissions(STORAGE);
		a = start(new Intent()).get();
		assertFalse(a.policyShown);
		assertNull(openDialog());
	}

	/** Job 3. */
	@Test
	public void babyPlayerPlaysSwitchesAndCloses() {
		MainActivity a = ready();
		tap(a, R.id.myGridView, 2);
		idle(600);
		assertTrue(a.babyPlayerBox.isShown());
		// The player's web view loads the asset named in column 3 of the tapped animal's theme
		// row, and the horizontal strip switches to another animal while playback continues.
		assertTrue(url(a).endsWith(RingtoneConfig.themeTable[2][3]));
		assertTrue(a.mediaPlayer.isPlaying());
		tap(a, R.id.myGridView_Horizontal, 5);
		idle(600);
		assertTrue(url(a).endsWith(RingtoneConfig.themeTable[5][3]));
		assertTrue(a.mediaPlayer.isPlaying());
		// Back closes the player and releases its MediaPlayer, leaving the field null.
		a.onBackPressed();
		assertFalse(a.babyPlayerBox.isShown());
		assertNull(a.mediaPlayer);
	}

	/** Job 4 and 5 (buy button, number over 99). */
	@Test
	public void lockedAnimalShakesWarnsAndPulsesBuyButtonWhichOpensTheGate() {
		MainActivity a = ready();
		tap(a, R.id.myGridView, 14);
		// Tapping a locked animal starts an animation on the settings button, and the player never
		// opens.
		assertNotNull(a.settingsButton.getAnimation());
		idle(600);
		assertFalse(a.babyPlayerBox.isShown());
		assertFalse(url(a).endsWith(RingtoneConfig.themeTable[14][3]));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("نسخه کامل"));
		assertTrue(a.buyButton.isShown());
		Dialog d = gate(a, R.id.btn_buy);
		// Enters a wrong three-digit answer, 990, or 880 when the answer is 99, so the typed
		// digits never start with the answer; the gate then closes without setting BabyMode.
		type(a, a.babyLockAnswer == 99 ? "880" : "990");
		assertFalse(d.isShowing());
		assertNull(setting("BabyMode"));
	}

	/**
	 * Opens an animal, reports whether its player appeared, and closes it again so the next call
	 * starts from the grid.
	 */
	boolean opens(MainActivity a, int pos) {
		tap(a, R.id.myGridView, pos);
		idle(600);
		boolean open = a.babyPlayerBox.isShown();
		if (open) a.onBackPressed();
		return open;
	}

	/** Job 4: the unlocked count's rule. */
	@Test
	public void unlockedCountGrowsWithAdsReviewAndPurchase() {
		// With 3 free items position 2 opens and 4 doesn't; allowing ads adds the 2
		// FreeItemsForAds, so 4 opens and 5 doesn't; a market review instead of ads gives the same
		// 5; a purchase opens even the last of the 20 animals.
		setting("FreeItems", "3");
		setting("FreeItemsForAds", "2");
		setting("UserShowAds", "0");
		MainActivity a = ready();
		assertTrue(opens(a, 2));
		assertFalse(opens(a, 4));
		setting("UserShowAds", "1");
		assertTrue(opens(a, 4));
		assertFalse(opens(a, 5));
		setting("UserShowAds", "0");
		setting("CommentInMarket", "1");
		assertTrue(opens(a, 4));
		assertFalse(opens(a, 5));
		setting("BuyApp", "Purchase done");
		assertTrue(opens(a, 19));
	}

	/** Job 5. */
	@Test
	public void numberGateTimesOutShowsDeviceCodeAndSwitchesToUserMode() {
		MainActivity a = ready();
		Dialog d = gate(a, R.id.btn_menu_setting);
		assertTrue(((TextView) d.findViewById(R.id.tv_question_code)).getText().toString().contains("" + a.babyLockAnswer));
		// The gate closes by itself within 7.2 s when nothing is typed.
		idle(7200);
		assertFalse(d.isShowing());

		d = gate(a, R.id.btn_menu_setting);
		type(a, "000");
		// A wrong answer shows a code built from the device id's digits, up to the first five of
		// them.
		String digits = DeviceUtils.getDeviceId(a).replaceAll("\\D+", "");
		assertTrue(((TextView) d.findViewById(R.id.tv_answer)).getText().toString().contains(digits.substring(0, Math.min(5, digits.length()))));
		// The shown code is not an answer here: typing 123 does not mark the app as bought.
		type(a, "123");
		assertNull(setting("BuyApp"));
		d.cancel();

		d = gate(a, R.id.btn_menu_setting);
		// The right answer closes the gate, stores BabyMode "user" and shows the user page.
		type(a, "" + a.babyLockAnswer);
		assertFalse(d.isShowing());
		assertEquals("user", setting("BabyMode"));
		assertTrue(a.userPage.isShown());
	}

	static Dialog backTwice(MainActivity a) {
		a.onBackPressed();
		a.onBackPressed();
		return openDialog();
	}

	/** Job 10. */
	@Test
	public void exitAsksForReviewRatingUnlocksAfterThreeSecondsAndExitFinishes() {
		MainActivity a = ready();
		// With no review pending, the second Back's dialog has an exit button, and pressing it
		// finishes the activity.
		find(backTwice(a), "خروج").performClick();
		idle(0);
		assertTrue(a.isFinishing());

		ActivityController<MainActivity> c = start(new Intent());
		a = c.get();
		Dialog d = backTwice(a);
		assertTrue(texts(d.getWindow().getDecorView()).contains("نظرتون چیه؟"));
		find(d, "ثبت نظر").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		// Resuming right after the rating request stores nothing, because less than 3 s have
		// passed.
		c.pause().resume();
		assertNull(setting("CommentInMarket"));

		find(backTwice(a), "ثبت نظر").performClick();
		// Moves the request time 3 s into the past, so the next resume counts the review as done,
		// stores CommentInMarket and shows a toast.
		a.commentRequestTime -= 3000;
		c.pause().resume();
		assertEquals("1", setting("CommentInMarket"));
		assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString().contains("چند صدای دیگه"));
	}

	/**
	 * Stores a market version and zeroes the last popup time, so the prompt is not suppressed as
	 * recently shown.
	 */
	void updateStart(String version) {
		setting("VerMarket9", version);
		app().getSharedPreferences("UserInfo", 0).edit().putLong("UpdatePopupLastTime", 0).commit();
		ready();
	}

	/** Job 11. */
	@Test
	public void updatePromptWhenNewerAndNotRecentOrFromNotification() {
		updateStart("3.5");
		Dialog d = openDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("بروزرسانی"));
		find(d, "دریافت").performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
		assertNull(openDialog());
		// Right after the prompt was shown, a new start shows no prompt for the same version.
		ready();
		assertNull(openDialog());
		// A market version of 3.1 brings no prompt, while a start from the update notification
		// shows it after 1.2 s.
		updateStart("3.1");
		assertNull(openDialog());
		start(new Intent().putExtra("fromUpdateNotify", true));
		idle(1200);
		assertTrue(texts(openDialog().getWindow().getDecorView()).contains("بروزرسانی"));
	}
}
