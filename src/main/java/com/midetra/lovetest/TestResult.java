/*
 * Shows a finished love-test result: it reads both names, each name's number and text, and the
 * percentage with its text from the launching intent's extras and writes each into a view of the
 * results layout.
 */
package com.midetra.lovetest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TestResult extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);
		
		Bundle extras = getIntent().getExtras();
		
		setText(R.id.name1Label, extras.getString("name1"));
		setText(R.id.name2Label, extras.getString("name2"));
		// Integer extras become text by string concatenation, and a missing one reads as 0.
		setText(R.id.name1Number, ""+extras.getInt("number1"));
		setText(R.id.name2Number, ""+extras.getInt("number2"));
		setText(R.id.name1Result, extras.getString("number1Text"));
		setText(R.id.name2Result, extras.getString("number2Text"));
		setText(R.id.resultNumber, extras.getInt("resultNumber")+"%");
		setText(R.id.resultText, extras.getString("resultText"));
		
		// Going back to LoveTest greys the old names and wipes each field on its first focus.
		LoveTest.setClear(true);
	}
	
	/**
	 * The id must name a TextView in the results layout, or the cast throws.
	 */
	private void setText(int id, String text){
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
	}
}
