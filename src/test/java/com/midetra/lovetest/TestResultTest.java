/*
 * Checks that TestResult copies each extra of its intent into the matching view of the results
 * layout. It builds an explicit intent holding all eight extras the activity reads, runs the
 * activity through setup, and compares each view's text.
 */
package com.midetra.lovetest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestResultTest {

	@Test
	public void showsTheNamesNumbersAndResult() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TestResult.class);
		i.putExtra("number1", 3);
		i.putExtra("number2", 7);
		i.putExtra("number1Text", "Three");
		i.putExtra("number2Text", "Seven");
		// The distinct values 3, 7 and 64 make a mix-up between the name numbers and the
		// percentage show up as a wrong view text.
		i.putExtra("resultNumber", 64);
		i.putExtra("resultText", "A fine match.");
		i.putExtra("name1", "Romeo");
		i.putExtra("name2", "Juliet");
		Activity activity = Robolectric.buildActivity(TestResult.class, i).setup().get();
		
		assertEquals("Romeo", text(activity, R.id.name1Label));
		assertEquals("Juliet", text(activity, R.id.name2Label));
		// The integer extras appear as plain digits, and only the percentage gets a trailing "%".
		assertEquals("3", text(activity, R.id.name1Number));
		assertEquals("7", text(activity, R.id.name2Number));
		assertEquals("Three", text(activity, R.id.name1Result));
		assertEquals("Seven", text(activity, R.id.name2Result));
		assertEquals("64%", text(activity, R.id.resultNumber));
		assertEquals("A fine match.", text(activity, R.id.resultText));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
