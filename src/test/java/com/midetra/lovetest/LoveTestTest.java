package com.midetra.lovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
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

@RunWith(RobolectricTestRunner.class)
public class LoveTestTest {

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
		assertNotNull(activity.findViewById(R.id.adView).getBackground());
		
		ImageView background = activity.findViewById(R.id.background);
		assertNotNull(background.getDrawable());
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
		
		activity.showResults(2, 2, 50, "text", "Romeo", "Juliet");
		controller.pause().stop();
		Robolectric.buildActivity(TestResult.class, shadowOf(activity).getNextStartedActivity()).setup();
		controller.restart().resume();
		
		assertEquals(Color.DKGRAY, entry1.getCurrentTextColor());
		assertEquals(Color.DKGRAY, entry2.getCurrentTextColor());
		
		entry2.requestFocus();
		assertEquals("", entry2.getText().toString());
		assertEquals(Color.RED, entry2.getCurrentTextColor());
		assertEquals("Romeo", entry1.getText().toString());
		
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
		shadowOf(activity).setCurrentFocus(entry1);
		InputMethodManager inputManager = activity.getSystemService(InputMethodManager.class);
		inputManager.showSoftInput(entry1, 0);
		
		View title = activity.findViewById(R.id.title);
		tap(activity, title, 200);
		assertTrue(shadowOf(inputManager).isSoftInputVisible());
		tap(activity, entry1, 100);
		assertTrue(shadowOf(inputManager).isSoftInputVisible());
		tap(activity, title, 150);
		assertFalse(shadowOf(inputManager).isSoftInputVisible());
	}

	private void tap(LoveTest activity, View view, long millis) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
