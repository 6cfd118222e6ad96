/*
 * Takes two names, turns each into a digit from 1 to 9 by summing letter values and repeatedly
 * summing decimal digits, then looks up a compatibility score and text in string resources keyed
 * by the two digits. The score is shifted by a deviation from the MD5 hashes of the names, clamped
 * to 0..100, and sent with the digits and names to TestResult. A calculate click validates the
 * names, shows a progress dialog, and posts the computation to run after demoDelay ms. A static
 * clear flag, set through setClear, makes the next resume reset both entry fields; the activity
 * also hides the keyboard on short taps outside the fields.
 */
package com.midetra.lovetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.iinmobi.adsdk.AdSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoveTest extends Activity {

	/**
	 * Key under which saveHasVotedPreference stores true in the default shared preferences.
	 */
	public static final String prefHasVoted = "HAS_VOTED";
	
	public static final String prefTestsMade = "NUMBER_OF_TESTS";
	
	/**
	 * Static, so it is shared by every instance; afterResume reads it and sets it back to false.
	 */
	static boolean clear = false;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Milliseconds between showing the progress dialog and computing the result.
	 */
	private int demoDelay = 1500;
	
	/**
	 * Set on ACTION_DOWN in dispatchTouchEvent and used on ACTION_UP to measure how long the tap
	 * lasted.
	 */
	private long touchDownTime = 0;
	
	public static void setClear(boolean boo){
		clear = boo;
	}
	
	@Override
	protected void onResume(){	
		System.gc();
		
		super.onResume();
        
        // Runs after super.onResume so the views from onCreate exist when afterResume looks them
        // up.
        afterResume();
	}

	@Override
	protected void onPause() {		
		super.onPause();				    
	    
	    System.gc();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Removes the image and background drawable from the background view so the destroyed
		// activity no longer holds them.
		ImageView bg = (ImageView) findViewById(R.id.background);
		bg.setImageDrawable(null);
		bg.setBackgroundDrawable(null);
		
		System.gc();
	}
	
	/**
	 * Does nothing unless clear is set, and resets it at the end, so each setClear(true) causes
	 * one reset.
	 */
	protected void afterResume(){
		if(clear){
			final EditText entry1 = (EditText) findViewById(R.id.entry1);
			final EditText entry2 = (EditText) findViewById(R.id.entry2);
			
			entry1.setTextColor(Color.DKGRAY);
			entry2.setTextColor(Color.DKGRAY);
			
			entry1.clearFocus();
			entry2.clearFocus();
			
			// Each listener keeps its own firstTime flag, so a field is emptied and turned red
			// only the first time it gains focus after a reset; later focus leaves typed text
			// alone.
			entry1.setOnFocusChangeListener(new OnFocusChangeListener() {
				boolean firstTime = true;				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						if(firstTime){
							EditText entry = (EditText) findViewById(R.id.entry1);
							entry.setText("");
							entry.setTextColor(Color.RED);
							firstTime = false;
						}				
					}
				}
			});
			
			entry2.setOnFocusChangeListener(new OnFocusChangeListener() {
				boolean firstTime = true;
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						if(firstTime){
							EditText entry = (EditText) findViewById(R.id.entry2);
							entry.setText("");
							entry.setTextColor(Color.RED);
							firstTime = false;
						}				
					}
				}
			});
        
			clear = false;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here; other items take the result of the superclass.
		boolean consumed = true;
		
		switch (item.getItemId()) {
		
		case R.id.about:
			// Final so the button listeners below can dismiss it.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.about_dialog);
			dialog.setTitle(getResources().getString(R.string.aboutTitle));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			
			Button marketButton = (Button) dialog.findViewById(R.id.aboutMarketButton);			
			marketButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					openAndroidMarket();
				}
			});
			
			Button okButton = (Button) dialog.findViewById(R.id.aboutCloseButton);			
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			 
			dialog.show();
			break;
		
		case R.id.exit:
			finish();
			break;
			
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AdView adView = (AdView) findViewById(R.id.adView);
	    adView.loadAd(new AdRequest());
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/LoveLetters.ttf");
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setTypeface(tf);
		
		Button calculate = (Button) findViewById(R.id.calculate);
		
		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local flag that shadows the calculate Button for the rest of the listener.
				boolean calculate = true;
			
				EditText txt1 = (EditText) findViewById(R.id.entry1);
				String name1 = txt1.getText().toString();
				
				EditText txt2 = (EditText) findViewById(R.id.entry2);
				String name2 = txt2.getText().toString();
				
				// A name gives 0 only when it has no letters A to Z (including when empty),
				// because any letter adds at least 1 and digit sums of a positive number stay
				// positive; there is no comp_0toN lookup, so an alert is shown instead.
				if(calculateNameNumber(name1) == 0 || calculateNameNumber(name2) == 0){
					showAlert();
					calculate = false;
				}
				
				if(calculate){
					// Stored in a field so dismissProgressDialog can reach it from the posted
					// Runnable.
					mProgressDialog=new ProgressDialog(LoveTest.this);
					mProgressDialog.setMessage(getString(R.string.loading));
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so the dialog stays up until the posted Runnable dismisses
					// it.
					mProgressDialog.setCancelable(false);
					
					// Created on the UI thread, so the Runnable also runs there after demoDelay ms
					// and may touch views.
					Handler handler = new Handler(); 
					mProgressDialog.show();					
					
					handler.postDelayed(new Runnable() { 
					     public void run() { 
								// Rereads both fields, so the names used are the ones present when
								// the delay ends.
								EditText txt1 = (EditText) findViewById(R.id.entry1);
								String name1 = txt1.getText().toString();
								EditText txt2 = (EditText) findViewById(R.id.entry2);
								String name2 = txt2.getText().toString();	
								
								int number1 = calculateNameNumber(name1);
								int number2 = calculateNameNumber(name2);
								
								/* Calculate the compability number of the two names */
								int resultNumber = calculateCompabilityNumber(number1, number2);
								String resultText = calculateCompabilityText(number1, number2);
								
								/* Calculate deviation with MD5 */
								int deviation = calculateDeviation(name1, name2);
								
								/* Application of the deviation to the result */
								resultNumber += deviation;
								// Keeps the score in 0..100: a base of 98 with a deviation of +5
								// gives 103, stored as 100; a base of 3 with -5 gives 0.
								if(resultNumber > 100){
									resultNumber = 100;
								}else if(resultNumber < 0){
									resultNumber = 0;
								}
								
								dismissProgressDialog();
								
								/* Shows result activity */
								showResults(number1,number2,resultNumber,resultText,name1,name2);
					     } 
					}, demoDelay);
				}
			}
		});
	}
	
	/**
	 * dismiss can throw IllegalArgumentException when the dialog is no longer attached to a
	 * window; that case is caught so the result can still be shown.
	 */
	private void dismissProgressDialog(){
		try{
			mProgressDialog.dismiss();
		}catch(IllegalArgumentException e){
			// Ignored when the dialog is no longer attached to a window
		}					
	}
	
	private void showAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.alert1Title));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(getResources().getString(R.string.alert1));
		builder.setPositiveButton("ok" ,null);
		builder.show();
	}

	/**
	 * Passes the data to TestResult as extras, adding the resource text for each name digit.
	 */
	public void showResults(int number1, int number2, int resultNumber, String resultText, String name1, String name2) {
		Intent i = new Intent(this, TestResult.class);
		i.putExtra("number1", number1);
		i.putExtra("number2", number2);
		i.putExtra("number1Text", getNumberText(number1));
		i.putExtra("number2Text", getNumberText(number2));
		i.putExtra("resultNumber", resultNumber);
		i.putExtra("resultText", resultText);
		i.putExtra("name1", name1);
		i.putExtra("name2", name2);
		startActivity(i);
	}
	
	/**
	 * Digits 1 to 9 map to the number1..number9 strings; any other value, including 0, gives
	 * "Error".
	 */
	private String getNumberText(int number){
		String string;
		
		switch (number) {
		case 1:
			string = getResources().getString(R.string.number1);
			break;
		case 2:
			string = getResources().getString(R.string.number2);
			break;
		case 3:
			string = getResources().getString(R.string.number3);
			break;
		case 4:
			string = getResources().getString(R.string.number4);
			break;
		case 5:
			string = getResources().getString(R.string.number5);
			break;
		case 6:
			string = getResources().getString(R.string.number6);
			break;
		case 7:
			string = getResources().getString(R.string.number7);
			break;
		case 8:
			string = getResources().getString(R.string.number8);
			break;
		case 9:
			string = getResources().getString(R.string.number9);
			break;
		default:
			string = "Error";
			break;
		}
		
		return string;
	}
	
	/**
	 * Calculates the sum of all the numerical values of the characters in the 
	 * parameter name and reduces the result until it is a single digit.
	 * 
	 * @param name
	 * @return Integer from 0 to 9
	 */
	private int calculateNameNumber(String name) {	
		
		// Example: "Ann" gives A=1, N=5, N=5, a sum of 11, which reduceNumber turns into 2.
		int intResult = 0;
		
		for(int i=0;i<name.length();i++){
			intResult = intResult + letterToNumber(name.charAt(i));	
		}
		
		// A single digit-sum pass may still leave two digits (for example 99 gives 18), so it
		// repeats until the value is at most 9.
		while(intResult > 9){
			intResult = reduceNumber(intResult); 
		}
		
		return intResult;
	}

	/**
	 * Adds the decimal digits of a non-negative value, for example 38 gives 11; 0 gives 0.
	 */
	private int reduceNumber(int intResult) {
		int sum = 0;
		int aux = intResult;
		
		while(aux > 0){
			sum += aux%10;	
			aux = aux/10;
		}

		return sum;
	}	

	/**
	 * Maps the first parameter into a number from 1 to 9 using the following mapping:
	 * (A=1, B=2, C=3, D=4, E=5, F=6, G=7, H=8, I=9 and its repetition),
	 * or 0 for any other character.
	 * 
	 * @param ch
	 * @return Number of the character
	 */
	private int letterToNumber(char ch) {			
		// Going through a String uppercases lowercase letters, so 'a' and 'A' get the same value.
		String aux = ""+ch;
		ch = aux.toUpperCase().charAt(0);
		
		int result = 0;
					
		// The values repeat every nine letters of the Latin alphabet; any other character gives 0
		// and adds nothing to the name sum.
		if(ch == 'A' || ch == 'J' || ch == 'S'){
			result = 1;
		}else if(ch == 'B' || ch == 'K' || ch == 'T'){
			result = 2;
		}else if(ch == 'C' || ch == 'L' || ch == 'U'){
			result = 3;
		}else if(ch == 'D' || ch == 'M' || ch == 'V'){
			result = 4;
		}else if(ch == 'E' || ch == 'N' || ch == 'W'){
			result = 5;
		}else if(ch == 'F' || ch == 'O' || ch == 'X'){
			result = 6;
		}else if(ch == 'G' || ch == 'P' || ch == 'Y'){
			result = 7;
		}else if(ch == 'H' || ch == 'Q' || ch == 'Z'){
			result = 8;
		}else if(ch == 'I' || ch == 'R' ){
			result = 9;
		}
		
		return result;
	}
	
	/**
	 * Builds a resource name such as "comp_2to7" for digits 2 and 7, and parses that string
	 * resource as an int, so the resource must hold a plain integer.
	 */
	private int calculateCompabilityNumber(int num1, int num2){
		int resourceId = getResources().getIdentifier("comp_"+num1+"to"+num2, "string", getPackageName());
		
		String compString = getResources().getString(resourceId);
		
		return Integer.parseInt(compString);
	}
	
	/**
	 * Same lookup as calculateCompabilityNumber, but returns the "text_NtoM" string as is.
	 */
	private String calculateCompabilityText(int num1, int num2){
		int resourceId = getResources().getIdentifier("text_"+num1+"to"+num2, "string", getPackageName());
		
		return getResources().getString(resourceId);
	}
	
	/**
	 * Returns a value from -5 to 5 that depends only on the two names, so the same pair always
	 * gets the same shift.
	 */
	private int calculateDeviation(String string1, String string2){
		String hexHash1 = md5(string1);
		String hexHash2 = md5(string2);
		String hexHashMax = "ffffffffffffffffffffffffffffffff";
		
		int hexLength1 = hexHash1.length();
		int hexLength2 = hexHash2.length();
		
		int numberOfChars = 4;
		
		// MD5 hex is 32 characters, so this takes the four characters just before the last one
		// (indices 27 to 30), a value from 0 to 65535.
		String hex1sub = hexHash1.substring(hexLength1-1-numberOfChars, hexLength1-1);
		String hex2sub = hexHash2.substring(hexLength2-1-numberOfChars, hexLength2-1);
		// Uses the same positions on the all-f string, giving "ffff", which is 65535, so each
		// percentage falls in 0..100.
		String hexmaxsub = hexHashMax.substring(hexLength1-1-numberOfChars, hexLength1-1);
		
		double int1 = Integer.parseInt(hex1sub,16); 
		double int2 = Integer.parseInt(hex2sub,16);	
		double intMax = Integer.parseInt(hexmaxsub,16);
		
		double perc1 = (int1/intMax)*100;
		double perc2 = (int2/intMax)*100;
		
		// Worked example: perc1 30 and perc2 80 give |−50| = 50, then 100 − 50 = 50, then (50 −
		// 50)/10 = 0; equal percentages give (100 − 50)/10 = 5.
		double result = (perc1-perc2);
		
		double modResult = Math.abs(result);
		
		modResult = 100.0-modResult;
		
		modResult = (modResult-50.0)/10.0;
		
		// The cast truncates toward zero, so -4.7 becomes -4.
		return (int)modResult;
	}
	
	private String md5(String string) {
		try {
			/* Choose MD5 algorithm */
			MessageDigest digest = MessageDigest.getInstance("MD5");
			
			// Clears any earlier input so only this string is hashed.
			digest.reset();
			
			/* MD5 the string */
			digest.update(string.getBytes());
			
			// MD5 yields 16 bytes, so the string below holds 32 hex characters.
			byte[] hashedBytes = digest.digest();
			
			/* Convert the hash to a hexadecimal string */
			int len = hashedBytes.length;
		    // Two hex characters per byte, so the capacity is twice the byte count.
		    StringBuilder sb = new StringBuilder(len << 1);
		    
		    for (int i = 0; i < len; i++) {
		        // Masking before the shift works on the int with sign bits removed, so a negative
		        // byte such as 0xA3 gives the digits 'a' and '3'.
		        sb.append(Character.forDigit((hashedBytes[i] & 0xf0) >> 4, 16));
		        sb.append(Character.forDigit(hashedBytes[i] & 0x0f, 16));
		    }
		    
		    return sb.toString();
		    
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns null only when MD5 is not available.
			return null;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {    	
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN: 
				// Recorded before any view sees the event; the event is still passed to super at
				// the end.
				touchDownTime = SystemClock.elapsedRealtime();
				break;
			case MotionEvent.ACTION_UP: 
				long clickDuration = SystemClock.elapsedRealtime() - touchDownTime;
				
	        	// Only taps of 150 ms or less count as clicks; longer presses never hide the
	        	// keyboard.
	        	if(clickDuration <= 150){
	        		
	        		boolean clickIsOutsideEditTexts = true;

					EditText entry1 = (EditText) findViewById(R.id.entry1);
					EditText entry2 = (EditText) findViewById(R.id.entry2);
					
					// Raw coordinates are screen coordinates, matching the values from
					// getLocationOnScreen in isPointInsideView.
					if(isPointInsideView(ev.getRawX(), ev.getRawY(), entry1) ||
	        			isPointInsideView(ev.getRawX(), ev.getRawY(), entry2))
					{
						clickIsOutsideEditTexts = false;
					}
	        		
	        		if(clickIsOutsideEditTexts){
	        			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	        			
	        			View view = LoveTest.this.getCurrentFocus();
	        			
	        			// With no focused view there is no window token to pass, so nothing is
	        			// hidden.
	        			if(view != null){
	        				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        			}
	        		}
	        		
	        	}
	        	break;
		}
								
	    // Every event still goes through normal dispatch, so the fields and buttons keep working.
	    return super.dispatchTouchEvent( ev );
    }
	
	private boolean isPointInsideView(float x, float y, View view){
		int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds?
        if(( x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()))){
            return true;
        }else{
            return false;
        }
	}
	
	private void openAndroidMarket(){    			
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.setData(Uri.parse("market://details?id="+getResources().getString(R.string.app_id)));

		try{
			// Saved before the market activity starts, so the preference is true even when
			// starting it fails and the exception is ignored.
			saveHasVotedPreference();
        	startActivity(intent);
		}catch(Exception e){
			// Failure to open the market is ignored
		}
	}
	
	private void saveHasVotedPreference() {
		SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getBaseContext());    		
		SharedPreferences.Editor editor = prefManager.edit();
		editor.putBoolean(prefHasVoted, true);
		// commit writes synchronously before returning.
		editor.commit();			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tells the ad SDK that this activity has started; onStop tells it the activity has
		// stopped.
		AdSdk.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AdSdk.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The ad SDK gets each touch first; if it handles the touch, the activity does not.
		if (AdSdk.getInstance().onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

}
