/*
 * Runs a full-screen digital and analog desk clock with an hourly beep, one-tap toggles for
 * 24-hour time, hourly beep and keep-screen-on, a brightness stepper, a skin cycler and an
 * alarm-list shortcut. onCreate measures the display, scales every view from a 1080x1920 reference
 * layout, loads saved preferences, applies a skin and starts a Timer. Every 500 ms the Timer's
 * thread runs UpdateGUI, which reads the calendar, beeps on the hour and builds the display
 * strings in fields. It then posts myRunnable, which copies those strings into the views on the UI
 * thread. The toggle buttons write their new state to default SharedPreferences, onResume reloads
 * it, and onPause and onResume stop and rebuild the beep player.
 */
package com.valratro.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.tjeannin.apprate.AppRate;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	// We need to create a variable to house the TextView object, because the value will be needed generate the text displayed.
    private TextView am;
    private TextView pm;
    /**
     * h1/h2 hold the two hour digits, m1/m2 the two minute digits and ss the seconds; each
     * orientation branch of onCreate assigns them all, so they are set before the Timer first
     * posts myRunnable.
     */
    private TextView h1, h2, m1, m2, ss, colon;
    /**
     * Date views filled by myRunnable from dayofweek, date, month and year on each tick.
     */
    private TextView tv_day, tv_date, tv_month, tv_year;
 
    /**
     * btn1 opens the system alarms, btn2 toggles 24-hour time, btn3 steps brightness, btn4 toggles
     * the hourly beep, btn5 toggles keep-screen-on and btn6 cycles the skin; setSkin swaps all six
     * backgrounds together.
     */
    private Button btn1, btn2, btn3, btn4, btn5, btn6;
    
    /**
     * Status icons: smallicon2 shows 24-hour mode, smallicon3 the brightness level, smallicon5
     * keep-screen-on and smallicon6 the hourly beep; their set* methods dereference them, so they
     * must be found before loadSavedPreferences runs.
     */
    private ImageView smallicon3, smallicon5, smallicon6, smallicon2;
    // The Handler passes the timer's updates to the UI thread.
    
	final int DESIGNWIDTH = 1080, DESIGNHEIGHT = 1920;
	/**
	 * Every hard-coded size in onCreate is a pixel value on this reference screen of 1080x1920 at
	 * density 3.0, multiplied by ScaleFactor for the real device.
	 */
	final float DESIGNDENSITY = (float) 3.0;
    
    /**
     * Built during activity construction on the main thread, so a Runnable posted from the Timer
     * thread runs on that thread; UpdateGUI is the only poster.
     */
    final Handler myHandler = new Handler();
    
    final static float TEXTSIZEFACTOR = (float) 0.05;
    
    /**
     * Replaced with a fresh Calendar on every UpdateGUI tick rather than updated in place.
     */
    Calendar c;
    
    /**
     * These strings are written on the Timer thread in UpdateGUI and read on the UI thread by
     * myRunnable; the fields are the only handoff between the two.
     */
    private String dayofweek;
    String month;
    private String h1Str, h2Str, m1Str, m2Str, ssStr;
    /**
     * Scratch string reused within one tick, first for the hour text and then for the minute text.
     */
    String tmpStr;
    
    /**
     * Filled from the Calendar each tick; hours24 drives the AM/PM choice, date and year are shown
     * as numbers, and minutes, seconds and milliseconds gate the hourly beep.
     */
    int hours, minutes, seconds, am_pm, date, year, hours24, milliseconds;
    
    /**
     * Privacy-policy text view; Text holds the HTML-derived span with the link.
     */
    TextView HyperLink;
    Spanned Text;
    
    
    
    private AdView adView;
    
    /** Called when the activity is first created. */
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_main);
        
        // Initializes the mobile ads SDK and asks for an ad in the banner view declared in the
        // layout; the AdView is a local here.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        HyperLink = (TextView) findViewById(R.id.privacy_policy);
        // Html.fromHtml turns the anchor into a URL span, and LinkMovementMethod is what makes
        // that span respond to taps inside the TextView.
        Text = Html.fromHtml("<a href='https://privacy.example/'>Privacy Policy</a>");
        HyperLink.setMovementMethod(LinkMovementMethod.getInstance());
        HyperLink.setText(Text);

        // The rating prompt waits for five launches with no minimum day count, stays off after a
        // crash and keeps its counters across app upgrades; init() evaluates those conditions now.
        AppRate appRate = new AppRate(this).setMinDaysUntilPrompt(0).setMinLaunchesUntilPrompt(5);

        appRate.setShowIfAppHasCrashed(false)
         .setResetOnAppUpgrade(false)
         .init();
        
        
        
        // At this point screen still holds its field initializer, true; the stored value is
        // applied later through loadSavedPreferences, which calls setScreen.
        if (screen) {
        	// This prevents the screen to turn off.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
               
        
        // Sets both the JVM default locale and the app resources' configuration to US English,
        // before any date text is formatted below.
        Locale locale = new Locale("en", "US");
        
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
        

        // Determine screen density in pixels and scaling factor
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the full pixel size and logical density of the default display into dm.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int pxHeight = dm.heightPixels ;
        int pxWidth  = dm.widthPixels;
        float density  = dm.density;
        
        // Swaps the values so pxWidth is always the short side and pxHeight the long side. This
        // makes ScaleFactor the same in portrait and landscape, e.g. 1920x1080 landscape is
        // treated as 1080x1920.
        if(pxHeight < pxWidth)
        {
        	pxWidth = dm.heightPixels ;
            pxHeight  = dm.widthPixels;
        }      
        
        // Picks the smaller of the two axis ratios so the whole reference layout fits. Example
        // 1080x2340: 1.0 against 1.21875, so the else-if branch gives 1.0. Example 720x1280: both
        // ratios are 0.6667; equal ratios take the first branch, so one branch always assigns.
        if((pxWidth/(double) DESIGNWIDTH) >= (pxHeight/(double) DESIGNHEIGHT))
        {
        	ScaleFactor = (pxHeight/(double) DESIGNHEIGHT); 
        }
        else if ((pxWidth/(double) DESIGNWIDTH) <= (pxHeight/(double) DESIGNHEIGHT))	
        {	
        	ScaleFactor = (pxWidth/(double) DESIGNWIDTH);
        }
        
        // Density relative to the reference, e.g. density 2.0 gives 2.0/3.0 = 0.667; the W and H
        // factors below keep each axis ratio separately.
        DensityFactor = density/DESIGNDENSITY;
        
        ScaleFactorW = (pxWidth/(double) DESIGNWIDTH); 

        ScaleFactorH = (pxHeight/(double) DESIGNHEIGHT);
        
        // Privacy link text size in pixels, e.g. 22 * 0.6667 = 14.67 px on a 720x1280 screen.
        ppSize = 22 * (float) (ScaleFactor);
        HyperLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, ppSize);
        
        // Create custom font 
        final Typeface font = Typeface.createFromAsset(getAssets(), "DS-DIGIB.ttf");
        Typeface.createFromAsset(getAssets(), "digital-7 (mono).ttf");
        // font styles the large time digits, fontDIGIT the seconds and date fields, and font_ver
        // the AM/PM labels; all are loaded from the app's assets folder.
        final Typeface font_ver = Typeface.createFromAsset(getAssets(), "Verdana.ttf");
        
        final Typeface fontDIGIT = Typeface.createFromAsset(getAssets(), "DS-DIGIT.ttf");
                
        // Icon box of 100x50 reference pixels; at ScaleFactor 0.6667 that rounds to 67x33. stdInt
        // is reassigned later for the buttons.
        stdInt = (int) Math.round(100 * ScaleFactor);
        stdInt2 = (int) Math.round(50 * ScaleFactor);
        
        // Each icon's size is written into its existing layout params, which the first layout pass
        // then uses.
        smallicon2 = (ImageView) findViewById(R.id.smallicon2);
        
        smallicon2.getLayoutParams().width =  stdInt;
        smallicon2.getLayoutParams().height = stdInt2;
        
        smallicon3 = (ImageView) findViewById(R.id.smallicon3);
        
        smallicon3.getLayoutParams().width =  stdInt;
        smallicon3.getLayoutParams().height = stdInt2;
        
        smallicon5 = (ImageView) findViewById(R.id.smallicon5);
        
        smallicon5.getLayoutParams().width =  stdInt;
        smallicon5.getLayoutParams().height = stdInt2;
        
        smallicon6 = (ImageView) findViewById(R.id.smallicon6);
        
        smallicon6.getLayoutParams().width =  stdInt;
        smallicon6.getLayoutParams().height = stdInt2;
        
        // aac_title and the six buttons must be found here, before loadSavedPreferences and
        // setSkin, because setSkin sets their images and backgrounds.
        aac_title =  (ImageView) findViewById(R.id.aac_title);
        
        btn1 =  (Button) findViewById(R.id.btn1);
        btn2 =  (Button) findViewById(R.id.btn2);
        btn3 =  (Button) findViewById(R.id.btn3);
        btn4 =  (Button) findViewById(R.id.btn4);
        btn5 =  (Button) findViewById(R.id.btn5);
        btn6 =  (Button) findViewById(R.id.btn6);
        
        // Reads screen, time24, hourly and skin and applies the first three to the icons and
        // window; skin is applied by the setSkin call inside the orientation branch.
        loadSavedPreferences();
              
        // The portrait flag must be set before setSkin, which reads it to pick the portrait or
        // landscape images; only the orientation at creation time is used.
        if((getResources().getConfiguration().orientation) == Configuration.ORIENTATION_PORTRAIT) {
        	
        	portrait = true;
        	
        	ImageView f_rl2 = (ImageView) findViewById(R.id.f_rl2);
        	
        	// Each f_rlN image and rlN layout pair below gets reference-pixel sizes times
        	// ScaleFactor; a zero size collapses the view, e.g. f_rl2 height here.
        	f_rl2.getLayoutParams().width = (int) Math.round(10 * ScaleFactor);
        	f_rl2.getLayoutParams().height = (int) Math.round(0 * ScaleFactor);
        	
        	RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2);
        	
        	// Display panel of 1080x1175 reference pixels; at ScaleFactor 0.6667 this becomes
        	// 720x783.
        	rl2.getLayoutParams().width = (int) Math.round(DESIGNWIDTH * ScaleFactor);
        	rl2.getLayoutParams().height = (int) Math.round(1175 * ScaleFactor);
        	
            // background and ivDisplay must be found before setSkin, which sets their images.
            background = findViewById(R.id.background);
        	ivDisplay = (ImageView) findViewById(R.id.screen);
        	
        	setSkin();
        	
        	ivDisplay.getLayoutParams().width = (int) Math.round(DESIGNWIDTH * ScaleFactor);
        	ivDisplay.getLayoutParams().height = (int) Math.round(1175 * ScaleFactor);
        	
        	aac_title.getLayoutParams().width = (int) Math.round(900 * ScaleFactor);
        	aac_title.getLayoutParams().height = (int) Math.round(254 * ScaleFactor);
        	    
            ImageView f_rl8 = (ImageView) findViewById(R.id.f_rl8);
            
            f_rl8.getLayoutParams().width = (int) Math.round(78 * ScaleFactor);
            f_rl8.getLayoutParams().height = (int) Math.round(200 * ScaleFactor);
            

        	RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.rl8);
        	
        	rl8.getLayoutParams().width = (int) Math.round(400 * ScaleFactor);
        	rl8.getLayoutParams().height = (int) Math.round(50 * ScaleFactor);

        	ImageView f_rl0 = (ImageView) findViewById(R.id.f_rl0);
        	
        	f_rl0.getLayoutParams().width = (int) Math.round(30 * ScaleFactor);
        	f_rl0.getLayoutParams().height = (int) Math.round(260 * ScaleFactor);
        	
        	RelativeLayout rl0 = (RelativeLayout) findViewById(R.id.rl0);
        	
        	rl0.getLayoutParams().width = (int) Math.round(926 * ScaleFactor);
        	rl0.getLayoutParams().height = (int) Math.round(358 * ScaleFactor);
        	

        	// Digit size of 270 reference pixels, e.g. 180 px at ScaleFactor 0.6667; seconds use
        	// half (90 px) and AM/PM a sixth (30 px).
        	stdTimeSize = 270 * (float) ScaleFactor;
        	
        	// timeh1 to timem2 get the same typeface and size as the live digits, but myRunnable
        	// never sets their text.
        	TextView timeh1 = (TextView) findViewById(R.id.timeh1);    	
        	timeh1.setTypeface(font, Typeface.NORMAL);	
        	timeh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	// Dropping font padding makes the view height follow the glyph size more closely, so
        	// stacked digit views line up at scaled sizes.
        	timeh1.setIncludeFontPadding(false);
        	
        	TextView timeh2 = (TextView) findViewById(R.id.timeh2);	
        	timeh2.setTypeface(font, Typeface.NORMAL);	
        	timeh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
        	timeh2.setIncludeFontPadding(false);
        	
        	TextView timecolon = (TextView) findViewById(R.id.timecolon);
        	timecolon.setTypeface(font, Typeface.NORMAL);	
        	timecolon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	timecolon.setIncludeFontPadding(false);
  
        	TextView timem1 = (TextView) findViewById(R.id.timem1);	
        	timem1.setTypeface(font, Typeface.NORMAL);	
        	timem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	timem1.setIncludeFontPadding(false);
        	
        	TextView timem2 = (TextView) findViewById(R.id.timem2);  
        	timem2.setTypeface(font, Typeface.NORMAL);	
        	timem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	timem2.setIncludeFontPadding(false);

        	// h1, h2, colon, m1 and m2 are the views myRunnable writes to, except colon, which
        	// keeps its layout text.
        	h1 = (TextView) findViewById(R.id.h1);	
        	h1.setTypeface(font, Typeface.NORMAL);	
        	h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
        	h1.setIncludeFontPadding(false);
        	
        	h2 = (TextView) findViewById(R.id.h2);	
        	h2.setTypeface(font, Typeface.NORMAL);	
        	h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	h2.setIncludeFontPadding(false);
        	
        	colon = (TextView) findViewById(R.id.colon);
        	colon.setTypeface(font, Typeface.NORMAL);	
        	colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	colon.setIncludeFontPadding(false);
  
        	m1 = (TextView) findViewById(R.id.m1);	
        	m1.setTypeface(font, Typeface.NORMAL);	
        	m1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	m1.setIncludeFontPadding(false);
        	
        	m2 = (TextView) findViewById(R.id.m2);  
        	m2.setTypeface(font, Typeface.NORMAL);	
        	m2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	m2.setIncludeFontPadding(false);
            
    		// Seconds use the DS-DIGIT face at half the digit size.
    		ss = (TextView) findViewById(R.id.ss);
    		ss.setTypeface(fontDIGIT, Typeface.NORMAL);
    		ss.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 2));
    		ss.setIncludeFontPadding(false);
    		
    		// AM and PM are separate views; myRunnable shows at most one of them.
    		am = (TextView) findViewById(R.id.am);
    		am.setTypeface(font_ver, Typeface.NORMAL);
    		am.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 6));
    		am.setIncludeFontPadding(false);
    		
    		pm = (TextView) findViewById(R.id.pm);
    		pm.setTypeface(font_ver, Typeface.NORMAL);
    		pm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 6));
    		pm.setIncludeFontPadding(false);
        	
        	
        	
        	
        	ImageView f_rl1 = (ImageView) findViewById(R.id.f_rl1);
        	
        	f_rl1.getLayoutParams().width = (int) Math.round(88 * ScaleFactor);
        	f_rl1.getLayoutParams().height = (int) Math.round(670 * ScaleFactor);
        	
        	RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1);
        	
        	rl1.getLayoutParams().width = (int) Math.round(433 * ScaleFactor);
        	rl1.getLayoutParams().height = (int) Math.round(433 * ScaleFactor);
        	        	
        	// Square analog clock of 433 reference pixels, sized to match its rl1 container.
        	AnalogClock analogClock1 = (AnalogClock) findViewById(R.id.analogClock1);
        	
        	analogClock1.getLayoutParams().width = (int) Math.round(433 * ScaleFactor);
        	analogClock1.getLayoutParams().height = (int) Math.round(433 * ScaleFactor);
        	
        	
        	// stdTimeSize is reused for the date fields: 85 reference pixels in portrait, 80 in
        	// landscape.
        	stdTimeSize = 85 * (float) ScaleFactor;
        	
        	
        	ImageView f_rl3 = (ImageView) findViewById(R.id.f_rl3);
        	
        	f_rl3.getLayoutParams().width = (int) Math.round(550 * ScaleFactor);
        	f_rl3.getLayoutParams().height = (int) Math.round(660 * ScaleFactor);
        	
        	RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl3);
        	
        	rl3.getLayoutParams().width = (int) Math.round(450 * ScaleFactor);
        	rl3.getLayoutParams().height = (int) Math.round(158 * ScaleFactor);
        	
    		tv_day = (TextView) findViewById(R.id.day);
    		tv_day.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	
        	ImageView f_rl4 = (ImageView) findViewById(R.id.f_rl4);
        	
        	f_rl4.getLayoutParams().width = (int) Math.round(775 * ScaleFactor);
        	f_rl4.getLayoutParams().height = (int) Math.round(820 * ScaleFactor);
        	
        	RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl4);
        	
        	rl4.getLayoutParams().width = (int) Math.round(225 * ScaleFactor);
        	rl4.getLayoutParams().height = (int) Math.round(147 * ScaleFactor);
        	
    		tv_month = (TextView) findViewById(R.id.month);
    		tv_month.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_month.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);

        	ImageView f_rl5 = (ImageView) findViewById(R.id.f_rl5);
        	
        	f_rl5.getLayoutParams().width = (int) Math.round(550 * ScaleFactor);
        	f_rl5.getLayoutParams().height = (int) Math.round(820 * ScaleFactor);
        	
        	RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.rl5);
        	
        	rl5.getLayoutParams().width = (int) Math.round(225 * ScaleFactor);
        	rl5.getLayoutParams().height = (int) Math.round(147 * ScaleFactor);
        	
    		tv_date = (TextView) findViewById(R.id.date);
    		tv_date.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);

        	ImageView f_rl6 = (ImageView) findViewById(R.id.f_rl6);
        	
        	f_rl6.getLayoutParams().width = (int) Math.round(550 * ScaleFactor);
        	f_rl6.getLayoutParams().height = (int) Math.round(965 * ScaleFactor);
        	
        	RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.rl6);
        	
        	rl6.getLayoutParams().width = (int) Math.round(450 * ScaleFactor);
        	rl6.getLayoutParams().height = (int) Math.round(148 * ScaleFactor);
        	
    		tv_year = (TextView) findViewById(R.id.year);
    		tv_year.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
        	        	
        	// rl7 has the same 960x160 reference size in both orientations.
        	RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.rl7);
        	
        	rl7.getLayoutParams().width = (int) Math.round(960 * ScaleFactor);
        	rl7.getLayoutParams().height = (int) Math.round(160 * ScaleFactor);

        	
        } else {
        	
        	// Landscape uses DESIGNHEIGHT as the panel width because the long side is horizontal,
        	// giving a 1920x820 reference panel.
        	portrait = false;
        	
        	ImageView f_rl2 = (ImageView) findViewById(R.id.f_rl2);
        	
        	f_rl2.getLayoutParams().width = (int) Math.round(0 * ScaleFactor);
        	f_rl2.getLayoutParams().height = (int) Math.round(0 * ScaleFactor);
        	
        	RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2);
        	
        	rl2.getLayoutParams().width = (int) Math.round(DESIGNHEIGHT * ScaleFactor);
        	rl2.getLayoutParams().height = (int) Math.round(820 * ScaleFactor);
        	
        	
            background = findViewById(R.id.background);
        	ivDisplay = (ImageView) findViewById(R.id.screen);
        	
        	// With portrait false, setSkin picks the landscape background and screen images.
        	setSkin();
        	
        	ivDisplay.getLayoutParams().width = (int) Math.round(DESIGNHEIGHT * ScaleFactor);
        	ivDisplay.getLayoutParams().height = (int) Math.round(820 * ScaleFactor);
        	
        	// The title image is drawn at about half its portrait size in landscape.
        	aac_title.getLayoutParams().width = (int) Math.round(485 * ScaleFactor);
        	aac_title.getLayoutParams().height = (int) Math.round(127 * ScaleFactor);
        	
            ImageView f_rl8 = (ImageView) findViewById(R.id.f_rl8);
            
            f_rl8.getLayoutParams().width = (int) Math.round(1000 * ScaleFactor);
            f_rl8.getLayoutParams().height = (int) Math.round(190 * ScaleFactor);
            

        	RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.rl8);
        	
        	rl8.getLayoutParams().width = (int) Math.round(400 * ScaleFactor);
        	rl8.getLayoutParams().height = (int) Math.round(50 * ScaleFactor);

        	ImageView f_rl0 = (ImageView) findViewById(R.id.f_rl0);
        	
        	f_rl0.getLayoutParams().width = (int) Math.round(680 * ScaleFactor);
        	f_rl0.getLayoutParams().height = (int) Math.round(220 * ScaleFactor);
        	
        	RelativeLayout rl0 = (RelativeLayout) findViewById(R.id.rl0);
        	
        	rl0.getLayoutParams().width = (int) Math.round(1050 * ScaleFactor);
        	rl0.getLayoutParams().height = (int) Math.round(300 * ScaleFactor);
        	

        	// Time digits keep the portrait size of 270 reference pixels.
        	stdTimeSize = 270 * (float) ScaleFactor;
        	
        	TextView timeh1 = (TextView) findViewById(R.id.timeh1);	
        	timeh1.setTypeface(font, Typeface.NORMAL);	
        	timeh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	timeh1.setIncludeFontPadding(false);
        	timeh1.setIncludeFontPadding(false);
        	
        	TextView timeh2 = (TextView) findViewById(R.id.timeh2);	
        	timeh2.setTypeface(font, Typeface.NORMAL);
        	timeh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	timeh2.setIncludeFontPadding(false);
        	
        	TextView timecolon = (TextView) findViewById(R.id.timecolon);
        	timecolon.setTypeface(font, Typeface.NORMAL);
        	timecolon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	timecolon.setIncludeFontPadding(false);
  
        	TextView timem1 = (TextView) findViewById(R.id.timem1);
        	timem1.setTypeface(font,Typeface.NORMAL);
        	timem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	timem1.setIncludeFontPadding(false);
        	
        	TextView timem2 = (TextView) findViewById(R.id.timem2);  
        	timem2.setTypeface(font, Typeface.NORMAL);
        	timem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	timem2.setIncludeFontPadding(false);
        	
        	h1 = (TextView) findViewById(R.id.h1);	
        	h1.setTypeface(font, Typeface.NORMAL);	
        	h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	h1.setIncludeFontPadding(false);
        	
        	h2 = (TextView) findViewById(R.id.h2);	
        	h2.setTypeface(font, Typeface.NORMAL);	
        	h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	h2.setIncludeFontPadding(false);
        	
        	colon = (TextView) findViewById(R.id.colon);	
        	colon.setTypeface(font, Typeface.NORMAL);	
        	colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	colon.setIncludeFontPadding(false);
  
        	m1 = (TextView) findViewById(R.id.m1);	
        	m1.setTypeface(font, Typeface.NORMAL);	
        	m1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	m1.setIncludeFontPadding(false);
        	
        	m2 = (TextView) findViewById(R.id.m2);  
        	m2.setTypeface(font, Typeface.NORMAL);	
        	m2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);	
         	m2.setIncludeFontPadding(false);

    		ss = (TextView) findViewById(R.id.ss);
    		ss.setTypeface(fontDIGIT, Typeface.NORMAL);
    		ss.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 2));
    		ss.setIncludeFontPadding(false);
    		
    		am = (TextView) findViewById(R.id.am);
    		am.setTypeface(font_ver, Typeface.NORMAL);
    		am.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 6));
    		am.setIncludeFontPadding(false);
    		
    		pm = (TextView) findViewById(R.id.pm);
    		pm.setTypeface(font_ver, Typeface.NORMAL);
    		pm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (stdTimeSize / 6));
    		pm.setIncludeFontPadding(false);
            
            
        	ImageView f_rl1 = (ImageView) findViewById(R.id.f_rl1);
        	
        	f_rl1.getLayoutParams().width = (int) Math.round(99 * ScaleFactor);
        	f_rl1.getLayoutParams().height = (int) Math.round(176 * ScaleFactor);
        	
        	RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1);
        	
        	rl1.getLayoutParams().width = (int) Math.round(540 * ScaleFactor);
        	rl1.getLayoutParams().height = (int) Math.round(540 * ScaleFactor);
        	        	
        	AnalogClock analogClock1 = (AnalogClock) findViewById(R.id.analogClock1);
        	
        	analogClock1.getLayoutParams().width = (int) Math.round(540 * ScaleFactor);
        	analogClock1.getLayoutParams().height = (int) Math.round(540 * ScaleFactor);
        	
        	
        	stdTimeSize = 80 * (float) ScaleFactor;
        	
        	
        	ImageView f_rl3 = (ImageView) findViewById(R.id.f_rl3);
        	
        	f_rl3.getLayoutParams().width = (int) Math.round(680 * ScaleFactor);
        	f_rl3.getLayoutParams().height = (int) Math.round(555 * ScaleFactor);
        	
        	RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl3);
        	
        	rl3.getLayoutParams().width = (int) Math.round(436 * ScaleFactor);
        	rl3.getLayoutParams().height = (int) Math.round(170 * ScaleFactor);
        	
    		// In this branch the date fields also drop font padding; the portrait branch leaves it
    		// on.
    		tv_day = (TextView) findViewById(R.id.day);
    		tv_day.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
    		tv_day.setIncludeFontPadding(false);
        	
        	ImageView f_rl4 = (ImageView) findViewById(R.id.f_rl4);
        	
        	f_rl4.getLayoutParams().width = (int) Math.round(1353 * ScaleFactor);
        	f_rl4.getLayoutParams().height = (int) Math.round(555 * ScaleFactor);
        	
        	RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.rl4);
        	
        	rl4.getLayoutParams().width = (int) Math.round(238 * ScaleFactor);
        	rl4.getLayoutParams().height = (int) Math.round(170 * ScaleFactor);
        	
    		tv_month = (TextView) findViewById(R.id.month);
    		tv_month.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_month.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
    		tv_month.setIncludeFontPadding(false);

        	ImageView f_rl5 = (ImageView) findViewById(R.id.f_rl5);
        	
        	f_rl5.getLayoutParams().width = (int) Math.round(1116 * ScaleFactor);
        	f_rl5.getLayoutParams().height = (int) Math.round(555 * ScaleFactor);
        	
        	RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.rl5);
        	
        	rl5.getLayoutParams().width = (int) Math.round(235 * ScaleFactor);
        	rl5.getLayoutParams().height = (int) Math.round(170 * ScaleFactor);
        	
    		tv_date = (TextView) findViewById(R.id.date);
    		tv_date.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
    		tv_date.setIncludeFontPadding(false);

        	ImageView f_rl6 = (ImageView) findViewById(R.id.f_rl6);
        	
        	f_rl6.getLayoutParams().width = (int) Math.round(1590 * ScaleFactor);
        	f_rl6.getLayoutParams().height = (int) Math.round(555 * ScaleFactor);
        	
        	RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.rl6);
        	
        	rl6.getLayoutParams().width = (int) Math.round(238 * ScaleFactor);
        	rl6.getLayoutParams().height = (int) Math.round(170 * ScaleFactor);
        	
    		tv_year = (TextView) findViewById(R.id.year);
    		tv_year.setTypeface(fontDIGIT, Typeface.NORMAL);
    		tv_year.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
    		tv_year.setIncludeFontPadding(false);
        	        	
        	RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.rl7);
        	
        	rl7.getLayoutParams().width = (int) Math.round(960 * ScaleFactor);
        	rl7.getLayoutParams().height = (int) Math.round(160 * ScaleFactor);

	    }
        
    	// Buttons are squares of 160 reference pixels, e.g. 107 px at ScaleFactor 0.6667; the
    	// icons keep the earlier stdInt because their layout params already hold it.
    	stdInt = (int) Math.round(160 * ScaleFactor);
    	btn1.getLayoutParams().width =  stdInt;
    	btn1.getLayoutParams().height = stdInt;
    	
    	
        // Plays the click sound, then opens the system alarm screen.
        btn1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	MediaPlayer mp;
            	// A new player is created for every click; the completion listener releases it
            	// once the sound ends, so no player outlives its own click.
            	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
            	mp.setOnCompletionListener(MediaPlayer::release);
                if(mp.isPlaying()){
 	               mp.stop();
 	            	  }
                // Click sound plays at 20% volume on both channels.
                mp.setVolume( (float) 0.2, (float) 0.2);
 	              mp.start();
 	              
 	              
            	Intent openNewAlarm;
            	// API 19 and newer show the list of alarms; older versions open the set-alarm
            	// screen instead.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            		openNewAlarm = new Intent(AlarmClock.ACTION_SHOW_ALARMS); 
            	} else {
            		openNewAlarm = new Intent(AlarmClock.ACTION_SET_ALARM);
            	}
            	
                startActivity(openNewAlarm);
 
            }
        });
        
        btn2.getLayoutParams().width =  stdInt;
    	btn2.getLayoutParams().height = stdInt;
        
        btn2.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
            {
        	  
        	  MediaPlayer mp;
             	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
             	mp.setOnCompletionListener(MediaPlayer::release);
                 if(mp.isPlaying()){
  	               mp.stop();
  	            	  }
                 mp.setVolume( (float) 0.2, (float) 0.2);
  	              mp.start();
  	              
  	              // Flips and persists time24, then updates the icon; the digits change on the
  	              // next Timer tick, within 500 ms.
  	              if(time24) {
        	    	  time24 = false;
        	    	  savePreferencesBoolean("time24", false);
        	          } else{
        	     	  time24 = true;
        	     	  savePreferencesBoolean("time24", true);
        	          }
              	
        	      setTime24();
        	  
            }
        });
        
        
        
        btn3.getLayoutParams().width =  stdInt;
    	btn3.getLayoutParams().height = stdInt;
        
        btn3.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
            {
        	  MediaPlayer mp;
             	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
             	mp.setOnCompletionListener(MediaPlayer::release);
                 if(mp.isPlaying()){
  	               mp.stop();
  	            	  }
                 mp.setVolume( (float) 0.2, (float) 0.2);
  	              mp.start();
  	           // Cycles 0→1→2→3→4→5→0; the initial value 6 jumps to 2 on the first click. The
  	           // level lives only in this field and is not saved to preferences.
  	           switch(brightness) {
  	            case(0):
  	            	brightness=1;
  	            	break;
  	            case(1):
  	            	brightness=2;
  	            	break;
  	            case(2):
  	            	brightness=3;
  	            	break;
  	            case(3):
  	            	brightness=4;
  	            	break;
  	            case(4):
  	            	brightness=5;
  	            	break;
  	            case(5):
  	            	brightness=0;
  	            	break;
  	            case(6):
  	            	brightness=2;
  	            	break;
  	            default:
  	                    break;
  	                    }
  	          
        	  
        	  // setBright may return before touching the settings when write permission is
        	  // missing, but the level has already advanced.
        	  setBright();
            }
        });
        
        
        
        btn4.getLayoutParams().width =  stdInt;
    	btn4.getLayoutParams().height = stdInt;

        
        btn4.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
            {
        	  MediaPlayer mp;
           	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
           	mp.setOnCompletionListener(MediaPlayer::release);
               if(mp.isPlaying()){
	               mp.stop();
	            	  }
               mp.setVolume( (float) 0.2, (float) 0.2);
	              mp.start();
	              
	              // Flips and persists hourly, then updates smallicon6; UpdateGUI reads the field
	              // on its next tick.
	              if(hourly) {
	  	    	  hourly = false;
	  	    	  savePreferencesBoolean("hourly", false);
	  	          } else{
	         	  hourly = true;
	         	  savePreferencesBoolean("hourly", true);
	              }
	              
	    	  setHourly();
            }
        });
        
        
        
        btn5.getLayoutParams().width =  stdInt;
    	btn5.getLayoutParams().height = stdInt;
        
  
        btn5.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
            {
        	  MediaPlayer mp;
           	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
           	mp.setOnCompletionListener(MediaPlayer::release);
               if(mp.isPlaying()){
	               mp.stop();
	            	  }
               mp.setVolume( (float) 0.2, (float) 0.2);
	              mp.start();
	              
	              // Flips and persists screen; setScreen both updates the icon and adds or clears
	              // the keep-screen-on window flag.
	              if(screen) {
		    	  screen = false;
		    	  savePreferencesBoolean("screen", false);
		          } else{
		     	  screen = true;
		     	  savePreferencesBoolean("screen", true);
		          }
		          
		      setScreen();
  	    	  
            }
        });
        
        
        
        btn6.getLayoutParams().width =  stdInt;
    	btn6.getLayoutParams().height = stdInt;
        
    	
        
        btn6.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
            {
        	  
        	  MediaPlayer mp;
           	mp = MediaPlayer.create(MainActivity.this, R.raw.button23);
           	mp.setOnCompletionListener(MediaPlayer::release);
               if(mp.isPlaying()){
	               mp.stop();
	            	  }
               mp.setVolume( (float) 0.2, (float) 0.2);
	              mp.start();
        	  
        	  // Skin order is 2→3→6→11→12→13→1→14→15→24→25→2; any other value stays unchanged, and
        	  // setSkin then leaves the images as they are.
        	  switch(skin) {
        	  case(2):
        		  skin = 3;
        		  break;
        	  case(3):
        		  skin = 6;
        		  break;
        	  case(6):
        		  skin = 11;
        		  break;
        	  case(11):
        		  skin = 12;
        		  break;
        	  case(12):
        		  skin = 13;
        		  break;
        	  case(13):
        		  skin = 1;
        		  break;
        	  case(1):
        		  skin = 14;
        		  break;
        	  case(14):
        		  skin = 15;
        		  break;
        	  case(15):
        		  skin = 24;
        		  break;
        	  case(24):
        		  skin = 25;
        		  break;
        	  case(25):
        		  skin = 2;
        		  break;
        	  default:
                  break;
                  }
        	  // Saved before applying, so the choice survives a restart even if setSkin changes
        	  // nothing.
        	  savePreferencesInt("skin", skin);
        	  setSkin();
            }
        });
        
        
        
    	// mp1 plays the hourly beep; onResume replaces it with a fresh player before its first
    	// use.
    	mp1 = MediaPlayer.create(this, R.raw.beepbeep);
    

        // First run is immediate and then every 500 ms on the Timer's own thread, so UpdateGUI
        // must not touch views directly.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                UpdateGUI();
                        }
        }, 0L, 500L);
             
    }
    
    int skin;
    boolean portrait;
        
    
    /**
     * Runs on the Timer thread: reads the current time, starts the hourly beep when due, builds
     * the strings the views show, and posts myRunnable to copy them onto the UI.
     */
    private void UpdateGUI() {
        // Counts ticks since creation; only incremented.
        updateGuiRuns++;
        c = Calendar.getInstance();
        hours = c.get(Calendar.HOUR);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        am_pm = c.get(Calendar.AM_PM);
        date = c.get(Calendar.DATE);
        year = c.get(Calendar.YEAR);
        hours24 = c.get(Calendar.HOUR_OF_DAY);
        // Milliseconds let the beep test below pick out the first half second of the hour.
        milliseconds = c.get(Calendar.MILLISECOND);
        
        if(hourly){
        	// The 500 ms window matches the timer period, so normally one tick in each hour's
        	// first second passes this test. The isPlaying check keeps a beep that is already
        	// sounding from being restarted, and no beep starts while paused, as mp1 is stopped.
        	if(minutes == 0 && seconds == 0 && milliseconds < 500){
        		if(!paused && !mp1.isPlaying()) {
        			mp1.start();
        		}
        	}
        	
        }

        
        
        // Full weekday name and short month name, e.g. "Monday" and "Jan".
        dayofweek = DateFormat.format("EEEE", c).toString();
        month = DateFormat.format("MMM", c).toString();
        
       
        
        // "kk" gives a two-digit 24-hour value such as "09"; "h" gives the 12-hour value without
        // padding, such as "9" or "12".
        if(time24) {
        	tmpStr = String.valueOf(DateFormat.format("kk", c));
        } else {
            tmpStr = String.valueOf(DateFormat.format("h", c));
        }
        
        // Splits the hour into tens and units: "12" gives "1" and "2", while a one-character "9"
        // leaves the tens view empty and puts "9" in the units view.
        if (tmpStr.length()>1){
           h1Str = tmpStr.substring(0, 1);
           h2Str = tmpStr.substring(1, 2);
        } else {
        	h1Str = "";
        	h2Str = tmpStr;
        }
        
    	// "mm" is always two digits, so both substrings are in range; "07" gives "0" and "7".
    	tmpStr = String.valueOf(DateFormat.format("mm", c));
    	m1Str = tmpStr.substring(0, 1);
        m2Str = tmpStr.substring(1, 2);

        
        ssStr = String.valueOf(DateFormat.format("ss", c));
        
        
        // Hands the strings to the UI thread; all view writes happen in myRunnable.
        myHandler.post(myRunnable);
}
    
    @Override
    public void onDestroy() {
            super.onDestroy();
            // Cancelling the Timer stops further UpdateGUI runs and posts after the activity is
            // gone.
            myTimer.cancel();
            mp1.stop();
            mp1.setVolume( (float) 0.0,  (float) 0.0);
    }
    
    @Override
    public void onPause() {
            super.onPause();
            // Set before stopping mp1 so the Timer thread does not start the beep on a stopped
            // player.
            paused = true;
            mp1.stop();
            mp1.setVolume( (float) 0.0,  (float) 0.0);
    }
    
    @Override
    public void onResume() {
            super.onResume();
            // Reapplies screen, time24 and hourly from storage and reloads skin into the field;
            // setSkin is not called here, so the skin images stay as they were.
            loadSavedPreferences();
            // onPause stops mp1 and mutes it, and a stopped player cannot start again without
            // being prepared. The old player is released and a new one created here at full volume
            // so the hourly beep works after a pause.
            mp1.release();
            mp1 = MediaPlayer.create(this, R.raw.beepbeep);
        	mp1.setVolume(1,  1);
        	// Cleared only after mp1 is replaced, so the Timer thread sees paused false only with
        	// a playable player.
        	paused = false;
    }
    
    @SuppressWarnings("deprecation")
	private void loadSavedPreferences() 
    {
       // Defaults when nothing is stored: keep-screen-on on, 12-hour time, hourly beep on and skin
       // 2.
       SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
       screen = sharedPreferences.getBoolean("screen", true);
       setScreen();
       time24 = sharedPreferences.getBoolean("time24", false);
       setTime24();
       hourly = sharedPreferences.getBoolean("hourly", true);
       setHourly();
       // Only stores the skin number; the caller must run setSkin to show it.
       skin = sharedPreferences.getInt("skin", 2);
     }
    
    /**
     * commit writes synchronously and returns a success flag that is not checked here.
     */
    private void savePreferencesInt(String key, int value)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
    
    /**
     * Same synchronous write as savePreferencesInt, for boolean settings such as time24, hourly
     * and screen.
     */
    private void savePreferencesBoolean(String key, boolean value)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
    
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {   
		super.onConfigurationChanged(newConfig);
	}
    
    /**
     * Shows smallicon2 only in 24-hour mode; INVISIBLE keeps its layout space so the other icons
     * do not move.
     */
    private void setTime24() {

    	
        if(time24) {
	    	  smallicon2.setVisibility(View.VISIBLE);
	          } else{
	    	  smallicon2.setVisibility(View.INVISIBLE);
	          }
    	
    }

    /**
     * Turns the brightness level into the icon image and the system brightness setting: levels 0
     * to 4 set manual mode with values 0, 64, 127, 191 and 250, and level 5 switches to automatic
     * mode.
     */
    private void setBright() {

        // Writing system settings needs the user's permission on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                // Without the write-settings grant the app is sent to the system screen where the
                // user can allow it, and the method returns with nothing changed.
                if (!Settings.System.canWrite(this))
                {
                	Toast.makeText(this, "Cannot adjust Brightness. Please enable Write settings for Awesome Alarm Clock.", Toast.LENGTH_LONG).show();
                	
                	Intent openwritesettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivity(openwritesettings);
                    
                	Toast.makeText(this, "Cannot adjust Brightness. Please enable Write settings for Awesome Alarm Clock.", Toast.LENGTH_LONG).show();
                	
            		
                return;
                }
            }
            catch(Exception e)
            {
                // If the permission check itself throws, its message is shown and the method goes
                // on to try the switch anyway.
                Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        }
    	
    	
        try {
        switch(brightness) {
	        case(0):
	        	smallicon3.setVisibility(View.INVISIBLE);
	        	// Manual mode is set first so that the fixed SCREEN_BRIGHTNESS value takes effect;
	        	// level 0 also hides the icon.
	        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
	            break;
	        case(1):
	        	smallicon3.setImageResource(R.drawable.smallicon3a);
	        	smallicon3.setVisibility(View.VISIBLE);
	        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 64);
	            break;
	        case(2):
	        	smallicon3.setImageResource(R.drawable.smallicon3b);
	        	smallicon3.setVisibility(View.VISIBLE);
	        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
	            break;
	        case(3):
	        	smallicon3.setImageResource(R.drawable.smallicon3c);
	        	smallicon3.setVisibility(View.VISIBLE);
	        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 191);
	            break;
	        case(4):
	        	smallicon3.setImageResource(R.drawable.smallicon3d);
	        	smallicon3.setVisibility(View.VISIBLE);
	        	Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 250);
	            break;
	        case(5):
	        	smallicon3.setImageResource(R.drawable.smallicon3e);
	        	smallicon3.setVisibility(View.VISIBLE);
	        	// Automatic mode has its own catch, so a failure here shows a more specific
	        	// message than the outer handler.
	        	try {
	        		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	        	} catch (Exception e) {
	        		Toast.makeText(this, "Auto-brightness not accessible on device", Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        default:
	                break;
	    }
        } catch (Exception e) {
    		// Catches any failure from the settings writes in levels 0 to 4 and reports it without
    		// changing the level.
    		Toast.makeText(this, "Brightness settings not accessible on device", Toast.LENGTH_SHORT).show();
    	}
	}
    
    /**
     * Keeps the window flag and smallicon5 in step with the screen field; the flag holds only
     * while this window is visible.
     */
    private void setScreen() {
    	if(screen) {
    		smallicon5.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		
    	} else {
    		smallicon5.setVisibility(View.INVISIBLE);
    		getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    	}
    }
    
    /**
     * Only the icon changes here; the beep itself is gated by the hourly field inside UpdateGUI.
     */
    private void setHourly() {
        if(hourly) {
	    	  smallicon6.setVisibility(View.VISIBLE);
	          } else{
	     	  smallicon6.setVisibility(View.INVISIBLE);
	          }
    	
    }
    
    /**
     * Sets the title, six button backgrounds, background and screen image for the current skin;
     * for skins 1 and 2 landscape reuses the portrait background, and unknown values leave
     * everything unchanged.
     */
    private void setSkin() {
 	switch(skin) {
        case(1):
        	aac_title.setImageResource(R.drawable.aac_title1);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn1_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn1_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn1_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn1_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn1_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn1_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg1);
        		ivDisplay.setImageResource(R.drawable.screen1);
        	} else {
        		background.setBackgroundResource(R.drawable.bg1);
        		ivDisplay.setImageResource(R.drawable.screen1a);
        	}
        	break;
        case(2):
        	aac_title.setImageResource(R.drawable.aac_title2);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn2_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn2_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn2_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn2_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn2_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn2_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg2);
        		ivDisplay.setImageResource(R.drawable.screen2);
        	} else {
        		background.setBackgroundResource(R.drawable.bg2);
        		ivDisplay.setImageResource(R.drawable.screen2a);
        	}
        	break;
        case(3):
        	aac_title.setImageResource(R.drawable.aac_title3);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn3_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn3_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn3_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn3_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn3_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn3_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg3);
        		ivDisplay.setImageResource(R.drawable.screen3);
        	} else {
        		background.setBackgroundResource(R.drawable.bg3a);
        		ivDisplay.setImageResource(R.drawable.screen3a);
        	}
        	break;
        case(6):
        	aac_title.setImageResource(R.drawable.aac_title6);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn4_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn4_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn4_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn4_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn4_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn4_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg6);
        		ivDisplay.setImageResource(R.drawable.screen6);
        	} else {
        		background.setBackgroundResource(R.drawable.bg6a);
        		ivDisplay.setImageResource(R.drawable.screen6a);
        	}
        	break;
        case(11):
        	aac_title.setImageResource(R.drawable.aac_title11);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn5_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn5_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn5_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn5_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn5_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn5_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg11);
        		ivDisplay.setImageResource(R.drawable.screen11);
        	} else {
        		background.setBackgroundResource(R.drawable.bg11a);
        		ivDisplay.setImageResource(R.drawable.screen11a);
        	}
        	break;
        case(12):
        	aac_title.setImageResource(R.drawable.aac_title12);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn6_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn6_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn6_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn6_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn6_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn6_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg12);
        		ivDisplay.setImageResource(R.drawable.screen12);
        	} else {
        		background.setBackgroundResource(R.drawable.bg12a);
        		ivDisplay.setImageResource(R.drawable.screen12a);
        	}
        	break;
        case(13):
        	aac_title.setImageResource(R.drawable.aac_title13);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn7_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn7_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn7_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn7_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn7_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn7_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg13);
        		ivDisplay.setImageResource(R.drawable.screen13);
        	} else {
        		background.setBackgroundResource(R.drawable.bg13a);
        		ivDisplay.setImageResource(R.drawable.screen13a);
        	}
        	break;
        case(14):
        	// Skins 14, 15, 24 and 25 show the same title image as skin 12.
        	aac_title.setImageResource(R.drawable.aac_title12);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn14_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn14_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn14_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn14_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn14_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn14_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg14);
        		ivDisplay.setImageResource(R.drawable.screen14);
        	} else {
        		background.setBackgroundResource(R.drawable.bg14a);
        		ivDisplay.setImageResource(R.drawable.screen14a);
        	}
        	break;
        case(15):
        	aac_title.setImageResource(R.drawable.aac_title12);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn15_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn15_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn15_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn15_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn15_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn15_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg15);
        		ivDisplay.setImageResource(R.drawable.screen15);
        	} else {
        		background.setBackgroundResource(R.drawable.bg15a);
        		ivDisplay.setImageResource(R.drawable.screen15a);
        	}
        	break;
        case(24):
        	aac_title.setImageResource(R.drawable.aac_title12);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn24_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn24_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn24_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn24_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn24_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn24_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg24);
        		ivDisplay.setImageResource(R.drawable.screen24);
        	} else {
        		background.setBackgroundResource(R.drawable.bg24a);
        		ivDisplay.setImageResource(R.drawable.screen24a);
        	}
        	break;
        case(25):
        	aac_title.setImageResource(R.drawable.aac_title12);
 	    	btn1.setBackgroundResource(R.drawable.imgbtn25_1);
 	    	btn2.setBackgroundResource(R.drawable.imgbtn25_2);
        	btn3.setBackgroundResource(R.drawable.imgbtn25_3);
        	btn4.setBackgroundResource(R.drawable.imgbtn25_4);
        	btn5.setBackgroundResource(R.drawable.imgbtn25_5);
        	btn6.setBackgroundResource(R.drawable.imgbtn25_6); 
         	if(portrait) {
        		background.setBackgroundResource(R.drawable.bg25);
        		ivDisplay.setImageResource(R.drawable.screen25);
        	} else {
        		background.setBackgroundResource(R.drawable.bg25a);
        		ivDisplay.setImageResource(R.drawable.screen25a);
        	}
        	break;
        default:
                break;
    	}
}
    
    /**
     * View lookups assigned in onCreate before setSkin first reads them.
     */
    View background;
    ImageView ivDisplay, aac_title;
    /**
     * Hourly beep player, stopped and muted in onPause and replaced in onResume.
     */
    MediaPlayer mp1;
    // True until onResume has a fresh mp1, and from onPause on; the timer thread starts no beep then.
    volatile boolean paused = true;
    Timer myTimer;
    
	/**
	 * Stay at 1.0 only until onCreate measures the display; every size in onCreate is multiplied
	 * by ScaleFactor.
	 */
	double ScaleFactor = 1.0, ScaleFactorW = 1.0, ScaleFactorH = 1.0;
	/**
	 * stdInt first holds the icon width and later the button size; stdInt2 holds the icon height.
	 */
	int stdInt, stdInt2;
	/**
	 * Reassigned during layout: first the digit size, then the date-field size of the current
	 * orientation.
	 */
	float stdTimeSize;
	float ppSize;
	
	float DensityFactor = 1.0F;
	final double BMPSCALEFACTOR = 1.1;
	
	// TEST VARIABLE
	int updateGuiRuns = 0; // HOW MANY TIMES THE UPDATE GUI RUNS.
	
    
	// Setup the runnable
	final Runnable myRunnable = new Runnable()
	{
	    // Runs on the UI thread from myHandler and copies the strings UpdateGUI last built into
	    // the views; it computes nothing itself.
	    @Override
	    public void run()
	    {
	    	// Update UI events
	    	ss.setText (ssStr);
	    	
	    	m1.setText (m1Str);
	    	m2.setText (m2Str);
	    	
	    	h1.setText (h1Str);
	    	h2.setText (h2Str);
	    	

	        // In 12-hour mode hours24 of 12 or more shows PM, e.g. 13 shows PM and 11 shows AM; in
	        // 24-hour mode both labels are hidden.
	        if(!time24) {
		    	  if(hours24 >= 12) {
		    		  am.setVisibility(View.INVISIBLE);
		  	     	  pm.setVisibility(View.VISIBLE);
		  	          } else{
		  	         am.setVisibility(View.VISIBLE);
		     	  	pm.setVisibility(View.INVISIBLE);
		  	          }
		    	  } else{
		    		  am.setVisibility(View.INVISIBLE);
			  	     	  pm.setVisibility(View.INVISIBLE);
		    	  }
	    	
	    	
	    	tv_day.setText(dayofweek);
	    	// date and year are plain numbers, so day 5 shows as "5" without padding.
	    	tv_date.setText(Integer.toString(date));
	    	tv_month.setText(month);
	    	tv_year.setText(Integer.toString(year));
	    }
	};
	
	/**
	 * Initial values hold only until loadSavedPreferences in onCreate replaces them with the
	 * stored settings, which happens before the Timer starts.
	 */
	boolean screen = true, hourly = true, time24 = true; 	
	/**
	 * Starts at 6, outside the 0 to 5 range that setBright handles, so no brightness is applied
	 * until btn3 is first pressed.
	 */
	int brightness = 6; 	// Brightness level index, stepped by btn3.
	
}
