/*
 * Robolectric tests that start LoveTest from the package's launch intent and check its screen,
 * what happens when the user comes back from a result, keyboard hiding on taps, the progress
 * dialog and result intent of Calculate, the no-name alert, and the menu. The helpers chain into
 * each other: clickCalculate launches a fresh activity, fills both fields and clicks Calculate;
 * result then runs the main looper for 1500 ms so that the delayed step starts TestResult, and
 * reads back the intent it sent. The tap helper presses a view for a set time, so the tests can
 * check how long a press must be before it counts.
 */
package com.midetra.lovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoveTestTest {

	/**
	 * setup() runs the activity through create, start, postCreate and resume, so its views are
	 * laid out and showing when a test begins.
	 */
	private ActivityController<LoveTest> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.midetra.lovetest");
		return Robolectric.buildActivity(LoveTest.class, intent).setup();
	}

	@Test
	public void launchShowsTheScreenAndLoadsTheBanner() {
		ActivityController<LoveTest> controller = launch();
		LoveTest activity = controller.get();
		
		TextView title = activity.findViewById(R.id.title);
		assertEquals("Love Test", title.getText().toString());
		assertEquals("fonts/LoveLetters.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertTrue(activity.findViewById(R.id.entry1).isShown());
		assertTrue(activity.findViewById(R.id.entry2).isShown());
		assertEquals("Calculate", ((Button) activity.findViewById(R.id.calculate)).getText().toString());
		// The stub AdView only sets a grey background in loadAd, so a background here shows that
		// the banner was asked for an ad.
		assertNotNull(activity.findViewById(R.id.adView).getBackground());
		
		ImageView background = activity.findViewById(R.id.background);
		assertNotNull(background.getDrawable());
		// Destroying the activity must release the background drawable, which the final assertion
		// checks.
		controller.pause().stop().destroy();
		assertNull(background.getDrawable());
	}

	@Test
	public void backFromAResultGreysTheNamesAndWipesEachFieldOnItsFirstFocus() {
		ActivityController<LoveTest> controller = launch();
		LoveTest activity = controller.get();
		EditText entry1 = activity.findViewById(R.id.entry1);
		EditText entry2 = activity.findViewById(R.id.entry2);
		entry1.setText("Romeo");
		entry2.setText("Juliet");
		
		// Building TestResult from the started intent runs its onCreate, which sets LoveTest's
		// clear flag before LoveTest restarts and resumes.
		activity.showResults(2, 2, 50, "text", "Romeo", "Juliet");
		controller.pause().stop();
		Robolectric.buildActivity(TestResult.class, shadowOf(activity).getNextStartedActivity()).setup();
		controller.restart().resume();
		
		assertEquals(Color.DKGRAY, entry1.getCurrentTextColor());
		assertEquals(Color.DKGRAY, entry2.getCurrentTextColor());
		
		// On its first focus entry2 is emptied and its text turns red, while entry1 keeps its old
		// name until it gets a first focus of its own.
		entry2.requestFocus();
		assertEquals("", entry2.getText().toString());
		assertEquals(Color.RED, entry2.getCurrentTextColor());
		assertEquals("Romeo", entry1.getText().toString());
		
		// Once entry2 has been wiped, it keeps new text when it gets focus again, but entry1 is
		// still wiped on its first focus.
		entry2.setText("Juliet");
		entry1.requestFocus();
		entry2.requestFocus();
		assertEquals("", entry1.getText().toString());
		assertEquals("Juliet", entry2.getText().toString());
	}

	@Test
	public void aQuickTapOutsideTheFieldsHidesTheKeyboard() {
		LoveTest activity = launch().get();
		EditText entry1 = activity.findViewById(R.id.entry1);
		// Makes entry1 the activity's current focus, so the soft keyboard that is then shown
		// belongs to a field.
		shadowOf(activity).setCurrentFocus(entry1);
		InputMethodManager inputManager = activity.getSystemService(InputMethodManager.class);
		inputManager.showSoftInput(entry1, 0);
		
		View title = activity.findViewById(R.id.title);
		// A 200 ms press on the title leaves the keyboard up, a press on the field leaves it up
		// too, and a 150 ms press on the title hides it. Only a short press outside the fields
		// closes the keyboard.
		tap(activity, title, 200);
		assertTrue(shadowOf(inputManager).isSoftInputVisible());
		tap(activity, entry1, 100);
		assertTrue(shadowOf(inputManager).isSoftInputVisible());
		tap(activity, title, 150);
		assertFalse(shadowOf(inputManager).isSoftInputVisible());
	}

	@Test
	public void calculateShowsProgressThenStartsTheResult() {
		LoveTest activity = clickCalculate("Romeo", "Juliet");
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		assertEquals("Calculating your love…", shadowOf(progress).getMessage().toString());
		
		// 1500 ms of main-looper time lets the delayed step run, which dismisses the progress
		// dialog and starts TestResult.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(progress.isShowing());
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestResult.class.getName(), result.getComponent().getClassName());
		assertEquals(3, result.getIntExtra("number1", 0));
		assertEquals(5, result.getIntExtra("number2", 0));
		assertEquals("Three: cheerful, creative and full of words.", result.getStringExtra("number1Text"));
		assertEquals("Five: free-spirited and always after adventure.", result.getStringExtra("number2Text"));
		// comp_3to5 is 82 and the MD5 deviation of the two names is +4.
		assertEquals(86, result.getIntExtra("resultNumber", 0));
		assertEquals("Adventure and fun in abundance: a strong, lively couple.", result.getStringExtra("resultText"));
		assertEquals("Romeo", result.getStringExtra("name1"));
		assertEquals("Juliet", result.getStringExtra("name2"));
	}

	@Test
	public void aNameWithoutLettersGetsTheAlert() {
		// The two cases are an empty second name and a first name that holds only digits and a
		// space.
		for (String[] names : new String[][] {{"Romeo", ""}, {"12 34", "Juliet"}}) {
			LoveTest activity = clickCalculate(names[0], names[1]);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is the plain alert and not the progress dialog, so no calculation
			// started, and no activity starts even after the looper has idled.
			assertFalse(alert instanceof ProgressDialog);
			assertTrue(alert.isShowing());
			assertEquals("No name", shadowOf(alert).getTitle().toString());
			assertEquals("Please write both names, with at least one letter each.", shadowOf(alert).getMessage().toString());
			alert.dismiss();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void lettersScoreAlikeInEitherCaseAndOtherCharactersScoreNothing() {
		// Letter sums 30 and 23, reduced to 3 and 5 as for Romeo and Juliet.
		Intent result = result("ROMEO 42!", "jULIET");
		assertEquals(3, result.getIntExtra("number1", 0));
		assertEquals(5, result.getIntExtra("number2", 0));
	}

	@Test
	public void theResultIsClampedTo0To100() {
		// comp_3to9 is 100 with a deviation of +4; comp_7to8 is 0 with a deviation of -3.
		assertEquals(100, result("Anna", "Yara").getIntExtra("resultNumber", -1));
		assertEquals(0, result("Carl", "Julia").getIntExtra("resultNumber", -1));
	}

	@Test
	public void aboutOpensTheMarketOrCloses() {
		LoveTest activity = launch().get();
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real action bar.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("About", menu.findItem(R.id.about).getTitle().toString());
		assertEquals("Exit", menu.findItem(R.id.exit).getTitle().toString());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		shadowOf(activity).clickMenuItem(R.id.about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("About", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.aboutCloseButton).performClick();
		assertFalse(dialog.isShowing());
		// contains() is used rather than getBoolean(), so a stored false would also fail: Close
		// must not write the vote flag at all.
		assertFalse(preferences.contains(LoveTest.prefHasVoted));
		
		shadowOf(activity).clickMenuItem(R.id.about);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.aboutMarketButton).performClick();
		assertFalse(dialog.isShowing());
		// The Market button closes the dialog, opens the market details page for this package and
		// stores prefHasVoted as true.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.midetra.lovetest", market.getDataString());
		assertTrue(preferences.getBoolean(LoveTest.prefHasVoted, false));
	}

	@Test
	public void exitFinishes() {
		LoveTest activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Each call launches a new activity, so the loop in the no-name test never carries a dialog or
	 * a started intent over from one pair of names to the next.
	 */
	private LoveTest clickCalculate(String name1, String name2) {
		LoveTest activity = launch().get();
		((EditText) activity.findViewById(R.id.entry1)).setText(name1);
		((EditText) activity.findViewById(R.id.entry2)).setText(name2);
		activity.findViewById(R.id.calculate).performClick();
		return activity;
	}

	private Intent result(String name1, String name2) {
		LoveTest activity = clickCalculate(name1, name2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The down and up events share one down time. Moving the main looper forward by millis in
	 * between advances SystemClock.uptimeMillis, so the press lasts exactly millis.
	 */
	private void tap(LoveTest activity, View view, long millis) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The centre of the view in screen coordinates, which is the point the activity compares
		// with its fields' bounds.
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
