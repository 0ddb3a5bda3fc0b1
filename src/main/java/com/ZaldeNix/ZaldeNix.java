/*
 * Shows one calendar month as a table of up to 31 day rows, each with a date cell and a note cell,
 * and keeps per-month notes in text files under the app's external files directory. vis_maaned
 * drives each redraw: it moves the shared rightNow calendar to the 1st of the target month,
 * reloads the year-dependent data (Easter, events, misc dates) when needed, and loads that month's
 * notes through hent_aktuel_maaned. It then merges holidays, events, misc dates and notes into
 * each row. Notes change through the NoteEdit result or a standard-text context menu item, and
 * each change is saved with gem_aktuel_maaned before the redraw. A month without a notes file can
 * be prefilled from a hash-checked 42-day cycle file. onCreate must run first to bind the row
 * views; onStart then reads preferences and draws.
 */
package com.ZaldeNix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ZaldeNix extends Activity 
{

	/**
	 * Shared month cursor: vis_maaned resets its day to 1, but editNote, the context menu and the
	 * week-number step later set DAY_OF_MONTH, so its day field is only meaningful right after
	 * those calls.
	 */
	public Calendar rightNow;
	
	public TextView mDateDisplay;
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int ACTIVITY_EDIT_NOTE           = 1;
	private static final int ACTIVITY_EDIT_BEGIVENHEDER   = 2;
	private static final int ACTIVITY_EDIT_DIVERSE_DATOER = 3;
	private static final int ACTIVITY_VAELG_MAANED        = 4;
	
	/**
	 * Filled from preferences in getPrefs on every onStart; the text sizes stay 0 when the
	 * preference is empty or not a number, and setup_text_size_and_color then uses 14.
	 */
	boolean Pref_benyt_gsensor;
	public boolean vishelligdage = true;
	public boolean visugenummer  = true;
	public int min_row_height = 0;
	public int text_size_date_column = 0;
	public int text_size_note_column = 0;
	public int idagDOY;
	public int idagYEAR;
	/**
	 * Indexed by day of month 1..31 and bound in onCreate from the layout tags "Dag"/"DagText"
	 * plus a two-digit day; index 0 stays null.
	 */
	public minTextView[] TextViewDagArray     = new minTextView[32];
	public TextView[]    TextViewDagTextArray = new TextView[32];
  /**
   * Note text per day 1..31 for the displayed month; index 0 only collects lines that come before
   * the first day tag in a month file.
   */
  public String[] DagTekster = new String[32];
  /**
   * Day of month whose note cell opened the context menu, read back in onContextItemSelected.
   */
  public int SelectedContextMenuViewtagID;
  public static final String KEY_TAGID = "_id";
	/**
	 * Day of year of Easter Sunday for the year last passed to SetPaaskeDag; all movable holidays
	 * are offsets from it.
	 */
	public int PaaskeDagDOY;
  /**
   * The six lines of vbinfo.txt, in file order: hash, 42-character cycle pattern, start date as
   * dd?mm?yyyy, then the texts used for D, N and U/H days.
   */
  public String vbinfo_md5  = "";
  public String vbinfo_vstr = "";
  public String vbinfo_dato = "";
  public String vbinfo_dstr = "";
  public String vbinfo_nstr = "";
  public String vbinfo_ustr = "";

  TableLayout tl;

  /**
   * Indexed [month 1..12][day 1..31]; index 0 of either dimension is never filled. Several entries
   * for one date are joined with <br>.
   */
  String[][] Begivenheder      = new String [13][32];
  String[][] Diverse_datoer    = new String [13][32];
  
  private SensorManager mSensorManager;
  /**
   * Two-letter weekday names indexed by Calendar weekday numbers 1 (Sunday) to 7; index 0 unused.
   */
  String[] UgeDageStr = new String[8];

  /**
   * Intent extra keys shared with the editor, picker and backup activities.
   */
  public static final String KEY_EDIT_FILNAVN = "1";
  public static final String KEY_EDIT_OVERSKRIFT = "2";
  public static final String KEY_DATO_STR = "dato";
  public static final String KEY_DATO_MONTH = "month";
  public static final String KEY_DATO_YEAR = "year";
  public static final String KEY_BODY = "body";

  /**
   * The listeners and view lookups here must come before setup_diverse and onStart, which
   * dereference the day view arrays.
   */
  @Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
 		tl = (TableLayout) findViewById(R.id.TableLayout01);

		// Previous/next buttons step one month and jump back to the top of the list.
		View forrigeKnap = findViewById(R.id.forrige);
		forrigeKnap.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				vis_maaned(-1);
				final ScrollView sv = (ScrollView) ZaldeNix.this.findViewById(R.id.ScrollView);
				sv.scrollTo(0,0);
			}
		});

		View naesteKnap = findViewById(R.id.naeste);
		naesteKnap.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				vis_maaned(1);
				final ScrollView sv = (ScrollView) ZaldeNix.this.findViewById(R.id.ScrollView);
				sv.scrollTo(0,0);
			}
		});

		// capture our View elements
		mDateDisplay = (TextView) findViewById(R.id.aktueldato);

		mDateDisplay.setOnClickListener(new View.OnClickListener()
      {public void onClick(View v){vaelg_maaned();}});

    // Only requests a permission when it is currently denied; the result is not handled here.
    checkPermission("android.permission.INTERNET", 0);
    checkPermission("android.permission.ACCESS_NETWORK_STATE", 0);
		// Shows a blocking dialog that ends the process when external storage is not mounted.
		test_storage();

    for (int i = 1; i <= 31; i++)
		{
			TextViewDagArray[i]     = (minTextView) tl.findViewWithTag("Dag"     + nf(i));
			TextViewDagTextArray[i] = (TextView)    tl.findViewWithTag("DagText" + nf(i));
		}

		rightNow = Calendar.getInstance();	
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

  	setup_diverse();
		// Row heights are 0 until the layout has been measured, so the scroll to today is posted
		// 200 ms later instead of running now.
		final Handler h = new Handler();
	
		final Runnable r = new Runnable()
		{
		  public void run() 
		  {
	  		Scroll_til_aktuel_dag();
		  } 
		};

		h.postDelayed(r, 200);
	}

  /**
   * Asks for the permission only when checkSelfPermission reports it denied; granted permissions
   * cause no prompt.
   */
  public void checkPermission(String permission, int requestCode)
  {
    if (ContextCompat.checkSelfPermission(ZaldeNix.this,permission ) == PackageManager.PERMISSION_DENIED)
    {
      ActivityCompat.requestPermissions(ZaldeNix.this, new String[] {permission}, requestCode);
    }
  }

	/**
	 * Reads preferences into fields; onStart calls this before setup_text_size_and_color and
	 * vis_maaned, which use the values.
	 */
	private void getPrefs()
	{
 		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
 		Pref_benyt_gsensor       = prefs.getBoolean("prefkey_checkbox_g_sensor", false);

    // First-time defaults are written once: holidays are shown only when the device language is
    // Danish ("da"), and week numbers are always shown.
    if (!prefs.contains(getString(R.string.prefkey_checkbox_vis_hd)))
    {
      String currentLanguage = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
      SharedPreferences.Editor editor = prefs.edit(); // Set up a shareprences editor to edit the values that you wish to change
      editor.putBoolean(getString(R.string.prefkey_checkbox_vis_hd),      currentLanguage.equalsIgnoreCase("da") );
      editor.putBoolean(getString(R.string.prefkey_checkbox_vis_uge_nr),  true  );
      editor.apply();    // apply changes
    }

    vishelligdage      = prefs.getBoolean(getString(R.string.prefkey_checkbox_vis_hd),     false  );
 		visugenummer       = prefs.getBoolean(getString(R.string.prefkey_checkbox_vis_uge_nr), true  );

		// These preferences are stored as strings; an empty or non-numeric value becomes 0 through
		// StrToIntDef.
		min_row_height = StrToIntDef(prefs.getString(getString(R.string.prefkey_min_row_height), ""),0);
		text_size_date_column = StrToIntDef(prefs.getString(getString(R.string.prefkey_textsize_date_column), ""),0);
		text_size_note_column = StrToIntDef(prefs.getString(getString(R.string.prefkey_textsize_note_column), ""),0);

    // The info dialog appears only until the "first_run" key exists; its stored value is never
    // read.
    if (!prefs.contains("first_run")) // only run on first visit
    {
      ShowMessage("*** IMPORTANT INFO ***","If you are updating from an earlier version, you must manually copy your data " +
              "from the old folder /Android/data/ZaldeNix/ to the new folder /Android/data/com.ZaldeNix/files/" +
              "\n\nALSO! if you uninstall ZaldeNix, Android will automatically delete your data, so remember to take a backup.") ;

      SharedPreferences.Editor editor = prefs.edit(); // Set up a shareprences editor to edit the values that you wish to change
      editor.putBoolean("first_run", false);
      editor.apply(); // apply changes
    }

	}

	/**
	 * Preferences are reread on every start so that settings changed in Opsaetning take effect
	 * when returning to this screen.
	 */
	protected void onStart() 
	{
		super.onStart();
		getPrefs();
		setup_text_size_and_color();
		vis_maaned(0);
		// The listener is registered only when the preference is on, and a failed registration
		// just shows a toast.
		if (Pref_benyt_gsensor)
		  if (!mSensorManager.registerListener(oriListener, mSensorManager.
		          getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST))
			  Show_Toast(getString(R.string.nosensorreg));
	}

	/**
	 * Unregisters under the same preference check used in onStart.
	 */
	protected void onStop() 
	{
		if (Pref_benyt_gsensor)
			mSensorManager.unregisterListener(oriListener);
		super.onStop();
	}

	/**
	 * Time of the latest reading with roll under 10 degrees, and the sign (+1/-1) of the last roll
	 * over 30 degrees (0 when no tilt is pending).
	 */
	long fliptid10 = 0;   
	int fliptype30 = 0;   
	
	  /**
	   * Detects a quick tilt-and-return: when roll passes 30 degrees its sign is remembered, and
	   * when roll comes back under 10 within 650 ms of the last flat reading the month moves by
	   * minus that sign. Example: a roll to +35 and back within 0.5 s calls vis_maaned(-1).
	   */
	  private SensorEventListener oriListener = 
	    new SensorEventListener()  {
	    public void onSensorChanged(SensorEvent event) 
	    {
	    	// roll
	    	if (Math.abs(event.values[2]) < 10)
	    		if (fliptype30 != 0)
	    		{
		    		// fliptid10 still holds the last flat time from before the tilt, because it is
		    		// only updated after this check.
		    		if (System.currentTimeMillis() - fliptid10 <= 650)
		    		  vis_maaned(-fliptype30);
		    		fliptype30 = 0;
	    		}
	    	if (Math.abs(event.values[2]) < 10)
	    		fliptid10 = System.currentTimeMillis();
	    	if (Math.abs(event.values[2]) > 30)
	    		fliptype30 = Math.round(Math.signum(event.values[2]));
	    }

	    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	  };
	  
  /**
   * Scrolls so today sits about three rows below the top: it sums the heights (plus 1 px each) of
   * rows 1..today-4 and adds half of row today-3. Example: on the 10th, rows 1-6 plus half of row
   * 7. Only today's day of month is used, not the displayed month.
   */
  public void Scroll_til_aktuel_dag()
  {
	  int idag = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    int scroll_y = 0;
    for (int i = 1; i < idag - 3; i++)
    	scroll_y += TextViewDagArray[i].getHeight() + 1;
    if (idag > 3) 
    	scroll_y += TextViewDagArray[idag-3].getHeight()/2;
	  final ScrollView sv = (ScrollView) ZaldeNix.this.findViewById(R.id.ScrollView);
    sv.scrollTo(0,scroll_y);
  }
	 
	/**
	 * When storage is not mounted, the dialog cannot be cancelled and its OK button ends the
	 * process with System.exit.
	 */
	public void test_storage()
	{
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.nosdcardreg)).setCancelable(false).setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface  dialog, int id) 
			{
				System.exit(0); 
				}
			});
		builder.create().show();  
		}
	}

	/**
	 * Computes Gregorian Easter with integer arithmetic into Month/Day and stores its day of year.
	 * Trace for 2024: Tal1=10, Tal2=20, D=4, E=5, M=0, Range=123, so Month=3 and Day=31 (31
	 * March), and PaaskeDagDOY=91.
	 */
	public void SetPaaskeDag(int aar)
	{
		int Range,Tal1,Tal2,A,B,C,D,E,M,Month,Day;

		Tal1 = aar % 19;
		Tal2 = aar / 100;

		A = aar % 100;
		B = Tal2  / 4;
		C = Tal2  % 4;
		D = (19 * Tal1 + Tal2 - B - (Tal2 - (Tal2 + 8) / 25 + 1) / 3 + 15) % 30;
		E = (32 + 2 * C + 2 * (A / 4) - D - (A % 4)) % 7;

		Range = Tal1 + 11 * D + 22 * E;
		M     = Range / 451;

		Range = D + E - 7 * M + 114;
		Month = Range / 31;
		Day   = (Range % 31) + 1;
		
		Calendar thisYear = Calendar.getInstance(); 
		thisYear.set(aar,Month-1,Day);
		PaaskeDagDOY = thisYear.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Dag is the day of year, Dagmd the day of month and Maaned the month 1..12; it returns a
	 * Danish holiday name or "" when there is none. Movable feasts compare against PaaskeDagDOY,
	 * so SetPaaskeDag must already have run for the same year.
	 */
	public String TestHelligDag(int Dag,int Dagmd,int Maaned)
	{
		String Paaske = "";
		if (Dag == 1)
			Paaske = "Nytårsdag";
		else if ((Dagmd == 25) && (Maaned == 12))
			Paaske = "Juledag";
		else if ((Dagmd == 26) && (Maaned == 12))
			Paaske = "2. Juledag";
		else if (PaaskeDagDOY-7 == Dag)
			Paaske = "Palmesøndag";
		else if (PaaskeDagDOY-3 == Dag)
			Paaske = "Skærtorsdag";
		else if (PaaskeDagDOY-2 == Dag)
			Paaske = "Langfredag";
		else if (PaaskeDagDOY == Dag)
			Paaske = "Påskedag";
		else if (PaaskeDagDOY+1 == Dag)
			Paaske = "2. Påskedag";		
		else if (PaaskeDagDOY+26 == Dag)
			Paaske = "Store bededag";
		else if (PaaskeDagDOY+39 == Dag)
			Paaske = "Kr. himmelfartsdag";	
		else if (PaaskeDagDOY+49 == Dag)
			Paaske = "Pinsedag";
		else if (PaaskeDagDOY+50 == Dag)
			Paaske = "2. Pinsedag";
		return Paaske;
	}

	/**
	 * A stored size of 0 (unset or invalid) becomes 14 dip; a minimum row height of 0 leaves rows
	 * at their natural height.
	 */
	public void setup_text_size_and_color()
	{
		if (text_size_date_column == 0) text_size_date_column = 14;
		if (text_size_note_column == 0) text_size_note_column = 14;

		for (int i = 1; i <= 31; i++)
		{
			TextViewDagArray[i].setMinHeight(min_row_height);
			TextViewDagArray[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size_date_column );
			TextViewDagTextArray[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size_note_column);
		}
	}
	
	/**
	 * Called once from onCreate; clicks on and context menus for note cells are wired here.
	 */
	public void setup_diverse()
	{
		for (int i = 1; i <= 7; i++)
			UgeDageStr[i] = DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_LONG).substring(0, 2);  
		//Weekday = 1 er søndag, sidste dag er nu lørdag
		for (int i = 1; i <= 31; i++)
		{
			TextViewDagTextArray[i].setOnClickListener(TextOnClick);
			registerForContextMenu(TextViewDagTextArray[i]);
			TextViewDagTextArray[i].setTextColor(Color.parseColor("#000000"));
			TextViewDagArray[i].setTextColor(Color.parseColor("#000000"));
		}
	}

	  /**
	   * Passes the displayed month and year to the month picker; its answer arrives in
	   * onActivityResult under ACTIVITY_VAELG_MAANED.
	   */
	  private void vaelg_maaned() 
	  {
	    Intent i = new Intent(this, VaelgMaaned.class);
	    i.putExtra(KEY_DATO_MONTH,rightNow.get(Calendar.MONTH));
	    i.putExtra(KEY_DATO_YEAR, rightNow.get(Calendar.YEAR));
	    startActivityForResult(i, ACTIVITY_VAELG_MAANED);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	  }
	
  /**
   * The day number is read from the view tag "DagText" plus two digits, with characters 7-8 as the
   * day (e.g. "DagText05" gives 5). rightNow's day is set so the date title can be formatted, and
   * vis_maaned resets it to 1 later.
   */
  private void editNote(View v) 
  {
	    Intent i = new Intent(this, NoteEdit.class);
	    String selveDag = v.getTag().toString();
	    int dagnr = Integer.valueOf(selveDag.substring(7, 9));
	    i.putExtra(KEY_BODY, DagTekster[dagnr]);
	    i.putExtra(KEY_TAGID, dagnr);
	    rightNow.set(Calendar.DAY_OF_MONTH,dagnr);
	    i.putExtra(KEY_DATO_STR, DateFormat.format("EEEE',' d. MMMM yyyy", rightNow).toString());
	    i.putExtra(KEY_DATO_MONTH,rightNow.get(Calendar.MONTH));
	    i.putExtra(KEY_DATO_YEAR, rightNow.get(Calendar.YEAR));
	    startActivityForResult(i, ACTIVITY_EDIT_NOTE);
	}

  /**
   * Only RESULT_OK answers are handled; the bundle is read for the note and month-picker cases.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK)
    {
		Bundle bundle = null;
		if (data != null) 
	  	  bundle = data.getExtras();
	    switch(requestCode) 
	    {
	    	case ACTIVITY_EDIT_NOTE:
	      int id = bundle.getInt(KEY_TAGID);
	      String body = bundle.getString(KEY_BODY);
	      int nyn_maaned = bundle.getInt(KEY_DATO_MONTH);
	      int nyn_aar    = bundle.getInt(KEY_DATO_YEAR);
	      // When the editor returns another month, rightNow moves there and that month's notes are
	      // loaded before the body is stored, so gem_aktuel_maaned writes the file for the edited
	      // month.
	      if ((nyn_maaned != rightNow.get(Calendar.MONTH)) || (nyn_aar != rightNow.get(Calendar.YEAR)))
	      {
   	        rightNow.set(Calendar.MONTH, nyn_maaned);
		    rightNow.set(Calendar.YEAR, nyn_aar);
	        vis_maaned(0);
	      }
	      DagTekster[id] = body;
	      gem_aktuel_maaned();
	      vis_maaned(0);
	      break;
	    	// Both file editors only need a redraw, because vis_maaned(0) reloads the events and
	    	// misc-date files.
	    	case ACTIVITY_EDIT_BEGIVENHEDER:
	      vis_maaned(0);
	      break;
	    	case ACTIVITY_EDIT_DIVERSE_DATOER:
	      vis_maaned(0);
	      break;
	    	case ACTIVITY_VAELG_MAANED:
	      int ny_maaned = bundle.getInt(KEY_DATO_MONTH);
	      int ny_aar    = bundle.getInt(KEY_DATO_YEAR);
	      // A month value of -1 from the picker means jump to the current month.
	      if (ny_maaned == -1) // Sæt aktuel dato
	      {
	    	  Calendar aktuel_dato = Calendar.getInstance(); 
	    	  rightNow.set(Calendar.MONTH,aktuel_dato.get(Calendar.MONTH));
	    	  rightNow.set(Calendar.YEAR,aktuel_dato.get(Calendar.YEAR));
	    	  vis_maaned(0);
	  		  final ScrollView sv = (ScrollView) ZaldeNix.this.findViewById(R.id.ScrollView);
	  		  sv.scrollTo(0,0);
	      }
	      else
	      {
   	        rightNow.set(Calendar.MONTH,ny_maaned);
		    rightNow.set(Calendar.YEAR,ny_aar);
	        vis_maaned(0);
	  		  final ScrollView sv = (ScrollView) ZaldeNix.this.findViewById(R.id.ScrollView);
	  		  sv.scrollTo(0,0);
	      }
	      break;
	    }
    }
  }


	  /**
	   * Zero-pads to at least two digits, e.g. 5 gives "05" and 31 gives "31"; used for view tags
	   * and day tags in month files.
	   */
	  public String nf(int Tal)
	  {
		  return new DecimalFormat("##00").format(Tal);
	  }

	  /**
	   * Puts txt1 above txt2 with an HTML line break; when txt2 is the empty literal only txt1 is
	   * returned, trimmed.
	   */
	  public String insert_text(String txt1,String txt2)
	  {
	    if (txt2 == "") return txt1.trim(); else
	        return (txt1 + "<br>" + txt2).trim();
	  }	  
	  
		/**
		 * hop is the number of months to move (0 redraws the current month). Setting the day to 1
		 * first makes the add step land on the 1st of the target month, so DAY_OF_YEAR and
		 * DAY_OF_WEEK below describe day 1.
		 */
		public void vis_maaned(int hop)
		{
	    rightNow.set(Calendar.DAY_OF_MONTH,1); // sæt til 1. i måned (HUSK DETTE ER VIGTIGT)
	    int aar_denne_gang = rightNow.get(Calendar.YEAR);
	    rightNow.add(Calendar.MONTH, hop);
	    int AntalDage = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);

	    // Easter, events (whose age text depends on the year) and weekday-based misc dates only
	    // change with the year, so they are reloaded on a plain redraw or when the move crossed a
	    // year boundary.
	    if ((hop == 0) || (rightNow.get(Calendar.YEAR) != aar_denne_gang))
	    {
	      aar_denne_gang = rightNow.get(Calendar.YEAR);
	      SetPaaskeDag(rightNow.get(Calendar.YEAR));
        Hent_begivenheder();
        Hent_diverse_datoer();
	    }

	    String strDate = DateUtils.getMonthString(rightNow.get(Calendar.MONTH), DateUtils.LENGTH_LONG);
	    mDateDisplay.setText(strDate + " " + rightNow.get(Calendar.YEAR)); 

	    // Rows above the month length are hidden, and rows 29..length are shown again after a
	    // shorter month.
	    for (int rr = 31; rr > AntalDage; rr--)
	      tl.findViewWithTag("Row"+nf(rr)).setVisibility(View.GONE);

	    for (int rr = 29; rr <= AntalDage; rr++)
	      tl.findViewWithTag("Row"+nf(rr)).setVisibility(View.VISIBLE);

	    idagDOY = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
          idagYEAR = Calendar.getInstance().get(Calendar.YEAR);
          int aktuel_rang = rightNow.get(Calendar.MONTH) + 1;
	    // Day of year and weekday of the 1st; Weekday is then advanced per row and wraps from 8
	    // back to 1.
	    int Dag_Start     = rightNow.get(Calendar.DAY_OF_YEAR); /* Normal 1 og op */
	    int Weekday       = rightNow.get(Calendar.DAY_OF_WEEK); /* Normal 1 og op */   			

	    hent_aktuel_maaned();
	    
	    String TestDag;

	    String nt;
	    boolean hastext;
	    String da;
	    int datonr;
	    int farve;
	    for (int Dagmd = 1; Dagmd <= AntalDage; Dagmd++)
	    {
		  nt = "";
	      datonr = Dagmd;
	      hastext = false;
	      da = Dagmd + " " + UgeDageStr[Weekday];
		  // The week number is read by moving rightNow to this Monday, which leaves rightNow's day
		  // changed after the loop.
		  if ((Weekday == Calendar.MONDAY) && visugenummer)
		  {
			rightNow.set(Calendar.DAY_OF_MONTH,datonr);
		    int UgeNr = rightNow.get(Calendar.WEEK_OF_YEAR);
			da +=  "\n" + getString(R.string.uge) + " " + UgeNr;
		  }
		    
		  // Marks today's date cell by matching day of year and year.
		  TextViewDagArray[Dagmd].doThedraw = (idagDOY == Dag_Start + Dagmd - 1) && (idagYEAR == aar_denne_gang); 
		  
	      TextViewDagArray[Dagmd].setText(da);
	      
	      if (vishelligdage)
	         nt = TestHelligDag(Dag_Start + Dagmd - 1, Dagmd, aktuel_rang);

	      // Text is stacked by prepending, so the final order from top is holiday, events, misc
	      // dates, then the note.
	      TestDag = DagTekster[datonr];
	      if (Diverse_datoer[aktuel_rang][datonr] != "") 
	      {
	        TestDag = insert_text("<font color='#c6c6c6'>" + Diverse_datoer[aktuel_rang][datonr] + "</font>",TestDag);
	        hastext = true;
	      }
	      if (Begivenheder[aktuel_rang][datonr] != "") 
	      {
	        TestDag = insert_text("<b><font color='red'>"   + Begivenheder[aktuel_rang][datonr]   + "</font></b>",TestDag);
	        hastext = true;
	      }
	      if (nt.length() > 0)
	      {
	        TestDag = insert_text("<font color='#c6c6c6'>" + nt + "</font>",TestDag);
	        // A holiday gets the Sunday colours whatever its weekday.
	        farve = Calendar.SUNDAY; // helligdag farves som søndag
	        hastext = true;
	      }
	      else
	        farve = Weekday;
	        
	      // HTML is parsed only when extra text was added; then newlines in the note are turned
	      // into <br> first, and otherwise the note is shown as plain text.
	      if (hastext)
	        TextViewDagTextArray[datonr].setText(Html.fromHtml(TestDag.replace("\n","<br>")));
	      else
	        TextViewDagTextArray[datonr].setText(TestDag);


	      // Sunday: both cells gray; Saturday: gray date with white note; other days: both white.
	      switch (farve)
	      {
	            case Calendar.SUNDAY:
	            {
		            TextViewDagArray[datonr].setBackgroundColor(Color.parseColor("#A5A5A5"));
		            TextViewDagTextArray[datonr].setBackgroundColor(Color.parseColor("#A5A5A5"));
	                break;
	            }
	            case Calendar.SATURDAY:
	            {
		            TextViewDagArray[datonr].setBackgroundColor(Color.parseColor("#A5A5A5"));
		            TextViewDagTextArray[datonr].setBackgroundColor(Color.parseColor("#FFFFFF"));
	                break;
	            }
	            case 10:
	            {
	              if ((Weekday == Calendar.SUNDAY) || (Weekday == Calendar.SATURDAY)) 
		            TextViewDagArray[datonr].setBackgroundColor(Color.parseColor("#A5A5A5"));
	              else
		            TextViewDagArray[datonr].setBackgroundColor(Color.parseColor("#FFFFFF"));
		          TextViewDagTextArray[datonr].setBackgroundColor(Color.parseColor("#df2828"));
	              break;
	            }
	            default:
	            {
		            TextViewDagArray[datonr].setBackgroundColor(Color.parseColor("#FFFFFF"));
		            TextViewDagTextArray[datonr].setBackgroundColor(Color.parseColor("#FFFFFF"));
	                break;
	            }
	      }
	      Weekday ++;
	      if (Weekday == 8) Weekday = 1;
	    }
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
	 MenuInflater inflater = getMenuInflater();
	 inflater.inflate(R.menu.hoved_menu, menu);
	 return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    Intent ix;
    switch (item.getItemId()) 
    {
    case R.id.setup:
    	ix = new Intent(this, Opsaetning.class);
        startActivity(ix);
        return true;
    // FTP backup starts only when both host and user preferences are non-empty after trimming;
    // otherwise an error dialog is shown.
    case R.id.data_backup:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String host = prefs.getString( getString(R.string.prefkey_ftp_backup_host), ""              ).trim();
        String user = prefs.getString( getString(R.string.prefkey_ftp_backup_user), ""              ).trim();
  	    if ( user.isEmpty() || host.isEmpty() ) ShowMessage(getString(R.string.messagetitleerror),getString(R.string.errorftpsetup)); else
  	    {
          ix = new Intent(this, FTPBackup.class);
          ix.putExtra(KEY_EDIT_OVERSKRIFT,getString(R.string.data_backup));
          startActivity(ix);
  	    }
      return true;
    case R.id.om:
    		startActivity(new Intent(this, About.class));
        return true;
    case R.id.standardtekster:
    	ix = new Intent(this, StdTextEdit.class);
        ix.putExtra(KEY_EDIT_FILNAVN,getString(R.string.filename_standardtekster));
        ix.putExtra(KEY_EDIT_OVERSKRIFT,getString(R.string.standardtekster));
        startActivity(ix);
        return true;
    // The event and misc-date editors are started for a result so that the calendar redraws with
    // the edited files on return.
    case R.id.begivenheder:
      ix = new Intent(this, StdTextEdit.class);
      ix.putExtra(KEY_EDIT_FILNAVN,getString(R.string.filename_begivenheder));
      ix.putExtra(KEY_EDIT_OVERSKRIFT,getString(R.string.begivenheder) + " " + getString(R.string.begivenhederExtra));
      startActivityForResult(ix, ACTIVITY_EDIT_BEGIVENHEDER);
      return true;
    case R.id.diversedatoer:
      ix = new Intent(this, StdTextEdit.class);
      ix.putExtra(KEY_EDIT_FILNAVN,getString(R.string.filename_diversedatoer));
      ix.putExtra(KEY_EDIT_OVERSKRIFT,getString(R.string.diversedatoer) + " " + getString(R.string.diversedatoerExtra));
      startActivityForResult(ix, ACTIVITY_EDIT_DIVERSE_DATOER);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public void Show_Toast(CharSequence txt) 
  {
     Toast toast = Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_SHORT );
     toast.show();
  }
  public void Show_Toast_Pos(CharSequence txt,int x,int y) 
  {
     Toast toast = Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_SHORT );
     toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT,x,y);
	 toast.show();
  }
  public void Show_Debug_Info(CharSequence txt) 
  {
     Toast toast = Toast.makeText(getApplicationContext(),txt,Toast.LENGTH_LONG );
     toast.show();
  }
  
  /**
   * Reads six lines from vbinfo.txt and accepts them only when the MD5 hex of pattern + "vbinfo" +
   * date equals the first line, ignoring case. A missing file returns false silently; a mismatch
   * or a read error shows a dialog and returns false.
   */
  public boolean Hent_vbinfo()
  {
    File root = getExternalFilesDir(null);
    File infoFile = new File(root, "vbinfo.txt");
	try
	{
      if (infoFile.exists()) 
    	{
      BufferedReader br = new BufferedReader(new FileReader(infoFile));
      vbinfo_md5  = br.readLine();
      vbinfo_vstr = br.readLine();
      vbinfo_dato = br.readLine();
      vbinfo_dstr = br.readLine();
      vbinfo_nstr = br.readLine();
      vbinfo_ustr = br.readLine();
      br.close();
      String md5t = getMD5HEX(vbinfo_vstr + "vbinfo" + vbinfo_dato);
    	if (md5t.compareToIgnoreCase(vbinfo_md5) == 0) 
    		return true;
    	else
    		ShowMessage(getString(R.string.messagetitleerror),"Fejl i vbinfo fil");
      }
	}
    catch (Exception e) 
    {
    	ShowMessage(getString(R.string.messagetitleerror),"Fejl i vbinfo fil: " + e.getMessage());
    }  
    return false;
  }
  
  /**
   * Prefills DagTekster for a month that has no notes file from the 42-day cycle pattern. Nothing
   * is written to disk here; the month file is only created when a note is later saved.
   */
  public void opret_vbinfo_maaned()
  {
	String er_vaegorm;
    if (!Hent_vbinfo()) return;
    
	// Both dates are built in GMT at midnight, so the millisecond difference is an exact multiple
	// of a day with no daylight-saving hour to cut the division short.
	Calendar startDato = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	startDato.clear();
	startDato.set(Integer.valueOf(this.vbinfo_dato.substring(6, 10)), // yyyy = år
			      Integer.valueOf(this.vbinfo_dato.substring(3, 5)) -1, // mm = måned (mm - 1 <- korrekt i Calendar)
			      Integer.valueOf(this.vbinfo_dato.substring(0, 2)), // dd = dag
	        0,0,0);

	Calendar aktuelDato = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	aktuelDato.clear();
	aktuelDato.set(rightNow.get(Calendar.YEAR),
			       rightNow.get(Calendar.MONTH),
			       1,
	        0,0,0);
	int AntalDage = aktuelDato.getActualMaximum(Calendar.DAY_OF_MONTH);

	int days = (int)(( aktuelDato.getTimeInMillis() - startDato.getTimeInMillis() ) / DateUtils.DAY_IN_MILLIS);
	// Rotates the pattern so index 0 falls on the 1st of the displayed month. Java's % keeps the
	// sign, so days lies in -41..41. Example days=-3: the last 3 characters are put in front, so
	// pattern[0] lands on the 4th, which is the start date. Example days=45 becomes 3, so the
	// pattern starts at its 4th character.
	days = days % 42;
	if (days < 0) 
		er_vaegorm = vbinfo_vstr.substring(42+days,42) + vbinfo_vstr; 
	else
		er_vaegorm = vbinfo_vstr.substring(days,42) + vbinfo_vstr.substring(0,days); 
    
	int Dag_Start     = rightNow.get(Calendar.DAY_OF_YEAR); /* Normal 1 og op */
    int aktuel_rang = rightNow.get(Calendar.MONTH) + 1;
                
	for (int datonr = 0; datonr < AntalDage; datonr++)
	{
		String TestDag = TestHelligDag(Dag_Start + datonr, datonr + 1, aktuel_rang);
		boolean HelligDag = !TestDag.equals("");
		String txt = "";
		
		     // D and N codes always fill the day; U and H use the same text and only on
		     // non-holidays. Other codes leave the day unchanged.
		     if (er_vaegorm.substring(datonr, datonr + 1).equals("D"))   txt = vbinfo_dstr;
		else if (er_vaegorm.substring(datonr, datonr + 1).equals("N"))   txt = vbinfo_nstr;
		else if (er_vaegorm.substring(datonr, datonr + 1).equals("U") && !HelligDag) txt = vbinfo_ustr;
		else if (er_vaegorm.substring(datonr, datonr + 1).equals("H") && !HelligDag) txt = vbinfo_ustr;
		
		if (txt.length() > 0 ) DagTekster[datonr + 1] = txt;
	}

  }
  
  /**
   * Non-blocking dialog whose OK button only dismisses it.
   */
  public void ShowMessage(String Titel,String msg)
  {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(Titel).setCancelable(false).setPositiveButton("OK",
		new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface  dialog, int id) 
		{
		}
		});
	    builder.create().show();
  }

  /**
   * Clears all 31 notes and then loads the month file named year-month without zero padding, e.g.
   * "2024-3.txt" for March 2024. A line "<dagNN>" selects day NN, "</dag..." lines are skipped,
   * and other lines are joined with newlines under the current day.
   */
  public void hent_aktuel_maaned()
  {
	    for (int dagnr = 1; dagnr <= 31; dagnr++)
		      DagTekster[dagnr] = "";

	    try
	    {
	      File root = getExternalFilesDir(null);
	      String filnavn = rightNow.get(Calendar.YEAR) + "-" + (rightNow.get(Calendar.MONTH)+1);
	      File AktuelMaanedFile = new File(root, filnavn + ".txt");

	      // Only a missing file triggers the cycle prefill; an existing but empty file leaves all
	      // days blank.
	      if (!AktuelMaanedFile.exists()) 
	    	opret_vbinfo_maaned(); // hvis tom, så prøv at finde vb info til maned
	      else
	      {
	        BufferedReader br = new BufferedReader(new FileReader(AktuelMaanedFile));
	      
	        String linje = "";
	        int dagnr = 0;

	        while (linje != null) 
	        {
			linje = br.readLine();

			if (linje != null)
			{
			  if ((linje.length() > 3) && (linje.substring(0, 4).compareTo("<dag") == 0))
			    dagnr = Integer.valueOf(linje.substring(4,6));
			  else if ((linje.length() > 4) && (linje.substring(0, 5).compareTo("</dag") == 0))
			    ; // skip
			  else if (DagTekster[dagnr] == "") 
		        DagTekster[dagnr]  = linje;
			  else 
			    DagTekster[dagnr] = DagTekster[dagnr] + "\n" + linje;
			}
	        }
	        br.close();
	      }
	    }
	    catch (IOException e) 
	    {
		    ShowMessage(getString(R.string.messagetitleerror),getString(R.string.errorhentmaaned) + " " + e.getMessage());
	    }  
	}

	/**
	 * Writes every non-empty day as a <dagNN> block in the format hent_aktuel_maaned parses,
	 * overwriting the whole month file. <br> from context-menu additions becomes a line break on
	 * disk, and because the file then exists the cycle prefill no longer applies to that month.
	 */
	public void gem_aktuel_maaned()
	{
		BufferedWriter out = null;
		try
		{
			File root     = getExternalFilesDir(null);
	        String filnavn= rightNow.get(Calendar.YEAR) + "-" + (rightNow.get(Calendar.MONTH)+1);
		    File AktuelMaanedFile = new File(root, filnavn + ".txt");
		    String stg;

		    FileWriter writer = new FileWriter(AktuelMaanedFile);
		    out = new BufferedWriter(writer);
		    for (int dagnr = 1; dagnr <= 31; dagnr++)
			    if (DagTekster[dagnr].length() > 0 ) 
			    {
			      stg = nf(dagnr); 
			      out.write("<dag" + stg + ">" + "\n");
			      out.write(DagTekster[dagnr].replace("<br>","\n").trim() + "\n");
			      out.write("</dag" + stg + ">" + "\n");
			    }
		    out.close();
		    Show_Toast(getString(R.string.gemmaanedok));
		}
		catch (IOException e) 
		{
		    ShowMessage(getString(R.string.messagetitleerror),getString(R.string.errorgemmaaned) + " " +  e.getMessage());
		}  
		finally
		{
		    if (out != null) try { out.close(); } catch (IOException e) {}
		}
	}
	
	/**
	 * Parses lines of the form "day-month[-year] text" into Begivenheder. When a year is given,
	 * the age in the displayed year is appended, e.g. "17-5-1990 Birthday" in 2024 gives [5][17] =
	 * "Birthday (34)". Any malformed line stops the rest of the file and shows one error dialog.
	 */
	public void Hent_begivenheder()
	{
	    for (int rang = 1; rang < 13; rang++)
	      for (int datonr = 1; datonr < 32; datonr++)
	        Begivenheder[rang][datonr] = "";

	    File root = getExternalFilesDir(null);
	    File begivenheder = new File(root, getString(R.string.filename_begivenheder));
	    BufferedReader br = null;
	    try
	    {
	      if (begivenheder.exists()) 
	      {
	        br = new BufferedReader(new FileReader(begivenheder));
	        String linje = "";
	        int datonr,rang,pos1,pos2,pos3;
	        int nyn_aar;
	        String tekst_efter_rang;
	        String aar_tekst;

	        while (linje != null) 
	        {
			linje = br.readLine();
			if ((linje != null) && (linje.length() > 0))
			{
			  // pos1 is the first '-' and pos2 the first space, so the date part must not contain
			  // spaces and the text starts after the first space.
			  pos1 = linje.indexOf("-");
			  pos2 = linje.indexOf(" ");
			  datonr = Integer.valueOf(linje.substring(0,pos1));
			  tekst_efter_rang = linje.substring(pos1+1,pos2);
			  pos3 = tekst_efter_rang.indexOf("-");
			  if (pos3 > -1)
			  {
			    nyn_aar = Integer.valueOf(tekst_efter_rang.substring(pos3+1,tekst_efter_rang.length()));
			    tekst_efter_rang = tekst_efter_rang.substring(0,pos3);
			    aar_tekst = " (" + (rightNow.get(Calendar.YEAR) - nyn_aar) + ")";
			  }	
			  else
			    aar_tekst = "";
			  rang = Integer.valueOf(tekst_efter_rang);
			  if (Begivenheder[rang][datonr] != "") 
			    Begivenheder[rang][datonr] += "<br>" + linje.substring(pos2+1,linje.length()) + aar_tekst;
			  else
			    Begivenheder[rang][datonr] =     linje.substring(pos2+1,linje.length()) + aar_tekst;
			}
	        }
	        br.close();
	      }
	    }
	    catch (Exception e) 
	    {
	    	ShowMessage(getString(R.string.messagetitleerror),getString(R.string.errorhentbegivenheder) + " " +  e.getMessage());
	    }  
	    finally
	    {
	    	if (br != null) try { br.close(); } catch (IOException e) {}
	    }
	}

	/**
	 * Resolves "n.w" to the day of month of the n-th weekday w (Calendar numbering, 1 = Sunday) in
	 * month rang of rightNow's year. Example "2.1" for May 2024: May 1 is a Wednesday (4), and
	 * since 1 < 4 the result is 7-4+1+1+7 = 12, the second Sunday.
	 */
	public int get_special_dato(String dato_streng,int rang)
	{
      int pos = dato_streng.indexOf(".");
      int datonr = Integer.valueOf(dato_streng.substring(0, pos));
      int weekday = Integer.valueOf(dato_streng.substring(pos + 1, dato_streng.length()));
      Calendar kaldr = Calendar.getInstance(); 
      kaldr.set(rightNow.get(Calendar.YEAR), rang - 1, 1);
      int Derstartes = kaldr.get(Calendar.DAY_OF_WEEK);
      if (weekday >= Derstartes)
        return 1 + weekday-Derstartes + (datonr-1) * 7;
      return 7 - Derstartes + weekday + 1 + (datonr - 1) * 7;
	}
	
	/**
	 * Parses "day-month text" or "n.w-month text" lines into Diverse_datoer, joining several
	 * entries for one date with <br>; like the event loader, one bad line ends parsing with a
	 * dialog.
	 */
	public void Hent_diverse_datoer()
	{
		int rang,datonr,pos1,pos2;
		for (rang = 1; rang < 13; rang++)
		      for (datonr = 1; datonr < 32; datonr++)
		        Diverse_datoer[rang][datonr] = "";

		File root = getExternalFilesDir(null);
		File diverse_datoer = new File(root,  getString(R.string.filename_diversedatoer));
		BufferedReader br = null;
		try
		{
		   if (diverse_datoer.exists()) 
		   {
		      br = new BufferedReader(new FileReader(diverse_datoer));
			  String linje = "";
			  String dato_streng;
		
			  while (linje != null) 
			  {
			    linje = br.readLine();
			    if ((linje != null) && (linje.length() > 0))
			    {
				  pos1 = linje.indexOf("-");
				  pos2 = linje.indexOf(" ");
				  rang = Integer.valueOf(linje.substring(pos1 + 1, pos2));
				  dato_streng = linje.substring(0, pos1);
				  if (dato_streng.indexOf(".") > -1) //der findes punktum
				    datonr = get_special_dato(dato_streng, rang);
          else
            datonr = Integer.valueOf(dato_streng);

				  if (Diverse_datoer[rang][datonr] != "") 
				    Diverse_datoer[rang][datonr] += "<br>" + linje.substring(pos2+1,linje.length());
				  else
				    Diverse_datoer[rang][datonr] =     linje.substring(pos2+1,linje.length());
				}
			  }
  		   br.close();
		    }	
		  }
		  catch (Exception e) 
		  {
			  ShowMessage(getString(R.string.messagetitleerror),getString(R.string.errorhentdiversedatoer) + " " +  e.getMessage());
		  }  
		  finally
		  {
			  if (br != null) try { br.close(); } catch (IOException e) {}
		  }
	  }
	 
	  /**
	   * Returns the MD5 of the UTF-8 bytes as lowercase hex, each byte padded to two digits (32
	   * characters), or null if hashing throws.
	   */
	  public static final String getMD5HEX(String anything) 
	  {
	    try 
	    {
	        MessageDigest MD = MessageDigest.getInstance("MD5");
		    MD.update(anything.getBytes("UTF-8"));

	        byte[] md5 = MD.digest();

	        StringBuffer HexString = new StringBuffer();
	        for (int i = 0; i<md5.length; i++) 
	        {
	            String h = Integer.toHexString(0xFF & md5[i]);
	            if (h.length()==1)
	                HexString.append("0").append(h);
	            else
	                HexString.append(h);
	        }
	        return HexString.toString();
	    }
	    catch (Exception e) {}
	    return null;
	  }

	  /**
	   * Returns the standard-texts file with each line followed by a newline, or an empty string
	   * when the file is missing or cannot be read.
	   */
	  public String hent_standard_tekster()
	  {
		  String msg ="";
		  String rl = "";
		  try 
		  {
		    File root = getExternalFilesDir(null);
		    File StdTekster = new File(root, getString(R.string.filename_standardtekster));
		    if (StdTekster.exists()) 
		    {
		      BufferedReader br = new BufferedReader(new FileReader(StdTekster));
		      while (msg != null) 
		      {
		    	msg = br.readLine();
		    	if (msg != null) rl = rl + msg + "\n";
		      }
		    br.close();
		    }	
		  }
		  catch (IOException e) { }
		  return rl;
	  }

    /**
     * Each standard-text line becomes an item with id 1, under the clicked day's date as the
     * header. With no texts, splitting "" yields one empty item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
    {
	 super.onCreateContextMenu(menu, v, menuInfo);
	 String s=hent_standard_tekster();
	 String[] arr = s.split("\n");
	 SelectedContextMenuViewtagID = Integer.valueOf(v.getTag().toString().substring(7, 9));
	 rightNow.set(Calendar.DAY_OF_MONTH,SelectedContextMenuViewtagID);
	 menu.setHeaderTitle(DateFormat.format("EEEE',' d. MMMM yyyy", rightNow).toString());
	 for (int i = 0; i < arr.length; i++) 
         menu.add(0, 1, 0,arr[i]);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
     // Appends the chosen text to the selected day's note, separated by <br>, then saves and
     // redraws.
     if (item.getItemId()==1) 
     {
       if (DagTekster[SelectedContextMenuViewtagID] != "") 
    	       DagTekster[SelectedContextMenuViewtagID] = DagTekster[SelectedContextMenuViewtagID] + "<br>" + item.getTitle();
       else
         DagTekster[SelectedContextMenuViewtagID] = item.getTitle().toString();
       gem_aktuel_maaned();
       vis_maaned(0);
     }
     return true;
    }

    private View.OnClickListener TextOnClick = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			editNote(v);
		}
    };

	/**
	 * Returns defaultInt for null, empty or non-numeric input, since any exception from parsing
	 * falls back to it.
	 */
	public static int StrToIntDef(String s, int defaultInt)
	{
	    try
	    {
	        return Integer.valueOf(s);

	    }
	    catch (Exception e)
	    {
	        return defaultInt;
	    }
	}
	
}
