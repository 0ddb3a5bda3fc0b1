/*
 * Lets the user pick a month and year and returns them as an activity result. Internally
 * dato_month runs 1..12 to match the radio buttons tagged "1" to "12", while the month extra
 * coming in and going out is 0-based; afslut converts back and finishes. The year changes through
 * the previous and next buttons via skift_aar. A spoken month name, optionally followed by a year,
 * can set both and finish at once. Choosing today, by button or by phrase, sets dato_month to 0,
 * so the result month is -1.
 */
package com.ZaldeNix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VaelgMaaned extends Activity {
    int dato_month;
    int dato_year;
    
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaelg_maaned);

        Bundle extras = getIntent().getExtras();
        // Example: an incoming month of 0 becomes 1 and checks the button tagged "1"; afslut later
        // sends 0 back.
        dato_month=extras.getInt("month")+1;
        dato_year=extras.getInt("year");
        
        // A hop of 0 only shows the incoming year.
        skift_aar(0);
        
        TableLayout tl = (TableLayout)findViewById(R.id.TableLayout01);
        
        ((RadioButton)tl.findViewWithTag(""+dato_month)).setChecked(true);
        // Labels come from getMonthLongName, so the buttons show month names in the default
        // locale.
        for(int i=1; i<=12; i++){
        	((RadioButton)tl.findViewWithTag(""+i)).setText(getMonthLongName(i-1));
        }

        findViewById(R.id.btn_forrigeaar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	skift_aar(-1);
            }
        });
        
        findViewById(R.id.btn_naesteaar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	skift_aar(1);
            }
        });
        
        findViewById(R.id.btn_voice).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startVoiceRecognitionActivity();
            }
        });
        
        findViewById(R.id.btn_tildagsdato).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dato_month=0;
            	afslut();
            }
        });
        
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	afslut();
            }
        });


        
    }
    
    /**
     * Takes a 0-based month and returns its full name in the default locale, or "" outside 0..11.
     */
    public static String getMonthLongName(int monthNumber) {
        String monthName = "";
        try {
            if(monthNumber < 0 || monthNumber >= 12)
                return "";

            Calendar cal = Calendar.getInstance();
            // Day 1 is set first so the month change cannot roll over: on the 31st, setting
            // February would otherwise land in March.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.MONTH, monthNumber);
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            monthName = month_date.format(cal.getTime());
        } catch (Exception ex) {
             ex.printStackTrace();
        }
        return monthName;
    }
    
    public void afslut(){
    	Bundle bundle = new Bundle();
    	
        // A dato_month of 0 from the today path is sent as -1.
        bundle.putInt("month", dato_month-1);
        bundle.putInt("year", dato_year);

        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }
    
    private void startVoiceRecognitionActivity()
    {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0)
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Google voice search not installed.")
			       .setTitle("Error")
			       .setCancelable(false)
			       .setPositiveButton("OK",
			           new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			          
			           }
       });
			AlertDialog alert = builder.create();
			alert.show();
            return;
        }
        
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.vmvoicerecextraprompt));
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    /**
     * Compares case-insensitively against the locale's month names and returns 1..12 to match
     * dato_month, or -1 when nothing matches.
     */
    public int month_match(String month){
    	int i, res_month=-1;
   	
    	for(i=0;i<12;i++){
	    	if (month.equalsIgnoreCase(getMonthLongName(i))){
	    		res_month=i+1;
	    		break;
	    	}
    	}
    	return res_month;
    
    }
 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            int month;
            String[] str_vrec;
            // Only the first candidate is used, split on single spaces: the first word must be a
            // month name, and an optional second word is taken as the year.
            str_vrec = thingsYouSaid.get(0).split(" ");
            
            month=month_match(str_vrec[0]);
            if (month>-1){
            	dato_month=month;
            	if (str_vrec.length>1){
            		int year=ZaldeNix.StrToIntDef(str_vrec[1],-1);
            		// The bounds are exclusive, so 1900 is rejected and 1901 accepted; any other
            		// value, including the -1 passed as default, leaves the year as it was.
            		if (year>1900 && year<2500)
            			dato_year=year;
            	}
            	Show_Toast(thingsYouSaid.get(0));
            	afslut();
            }
            else{
            	// Matches whole phrases only; anything else is reported as not understood and the
            	// screen stays open.
            	if (thingsYouSaid.get(0).equalsIgnoreCase("today") ||
            		thingsYouSaid.get(0).equalsIgnoreCase("current day") ||
            		thingsYouSaid.get(0).equalsIgnoreCase("current date")){
            		Show_Toast(thingsYouSaid.get(0));
            		dato_month=0;
            		afslut();
               	}
            	else{
            		Show_Toast(getString(R.string.vmvoicerecikkeforstaaet)+" "+thingsYouSaid.get(0));
            	}
            	
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void Show_Toast(CharSequence toast_text){
		Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_SHORT).show();
   }
    
    /**
     * Clears all twelve tagged buttons before checking the clicked one, so only one stays
     * selected, then stores its tag as the 1-based month.
     */
    public void RadioButtonOnClick(View view) {
		TableLayout tl = (TableLayout)findViewById(R.id.TableLayout01);
		int i;
		for(i=1; i<=12; i++)
			((RadioButton)tl.findViewWithTag(""+i)).setChecked(false);
		RadioButton rb = (RadioButton)view;
		rb.setChecked(true);
		dato_month=Integer.valueOf(rb.getTag().toString());
	}

    /**
     * Adds hop (-1, 0 or 1 from the callers here) to the year and redisplays it.
     */
    public void skift_aar(int hop){
    	dato_year=dato_year+hop;
    	((TextView)findViewById(R.id.view_aar)).setText(Integer.toString(dato_year));

    }
}
