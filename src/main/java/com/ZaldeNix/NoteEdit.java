/*
 * Edits the text of one note and hands it back to the caller as an activity result. onCreate reads
 * the caller's extras (body, dato, month, year, _id), and the confirm button returns the trimmed
 * body with the same _id, month and year under RESULT_OK. Text can be appended from speech
 * recognition, whose first candidate arrives in onActivityResult. It can also come from standard
 * texts, read line by line from a file in the external files directory and offered as context menu
 * items. Both paths add a space separator only when the field already holds text.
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
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteEdit extends Activity {
    EditText mBodyText;
    String dato_str;
    int dato_month;
    int dato_year;
    
    /**
     * Stays 0 when the intent has no extras, and is passed back unchanged so the caller can match
     * the result to its row.
     */
    private int mRowId;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_dialog);
        
        mBodyText = (EditText)findViewById(R.id.body);
        registerForContextMenu(findViewById(R.id.btn_stdtexts));
        
        Button confirmButton = (Button) findViewById(R.id.confirm);
        
        Bundle extras = getIntent().getExtras();
        String body = null;
        if (extras != null) {
        	body=extras.getString("body");
        	dato_str=extras.getString("dato");
        	dato_month=extras.getInt("month");
        	dato_year=extras.getInt("year");
            mRowId = extras.getInt("_id");
            	
        }
        // The date header is set only when a body extra is present; with no body the field starts
        // empty and the header keeps its layout text.
        if (body!=null){
        	mBodyText.append(body);
        	((TextView)findViewById(R.id.editdato)).setText(getString(R.string.editnotedatetitle) +" "+ dato_str);
        }
        
        findViewById(R.id.btn_voice).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startVoiceRecognitionActivity();
            }
        });
        
        // The button is registered for a context menu, so a plain click opens the standard-texts
        // menu built in onCreateContextMenu.
        findViewById(R.id.btn_stdtexts).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	v.showContextMenu();
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Bundle bundle = new Bundle();

                bundle.putString("body", mBodyText.getText().toString().trim());
                bundle.putInt("_id", mRowId);
                bundle.putInt("month", dato_month);
                bundle.putInt("year", dato_year);
                

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }

        });
        
    }
        
    private void startVoiceRecognitionActivity()
    {
        PackageManager pm = getPackageManager();
        // Asks the package manager whether any activity handles speech recognition; with none, an
        // alert is shown and nothing is launched.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0)
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Google voice search not installed.")
			       .setTitle("Error")
			       .setCancelable(false)
			       .setPositiveButton("OK",
			           new DialogInterface.OnClickListener() {
			           // Empty handler: the positive button only dismisses the dialog.
			           public void onClick(DialogInterface dialog, int id) {
			          
			           }
       });
			AlertDialog alert = builder.create();
			alert.show();
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results from other requests, and cancelled recognition, pass straight to the superclass.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Only the first recognition candidate is used.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (mBodyText.getText().length()==0){
            	mBodyText.append(thingsYouSaid.get(0));
            }
            else{
            	mBodyText.append(" "+thingsYouSaid.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Re-reads the file on every call and returns its lines, each ended by "\n"; a missing file
     * gives "", and an error while opening it also gives "".
     */
    public String hent_standard_tekster(){
    	String alle_txtlinier="";
    	String line = "";
    	try {
    		File path_sd = getExternalFilesDir(null);
    		File std_file = new File(path_sd,getString(R.string.filename_standardtekster));
    		if (std_file.exists()) {
	    		FileReader stdfil = new FileReader(std_file);
				BufferedReader tekstlinieBR = new BufferedReader(stdfil);
				// a read error keeps the lines read so far
				try {
			        while (line != null) {
				       	line = tekstlinieBR.readLine();
				       	if (line!=null){
				       		alle_txtlinier=alle_txtlinier+line+"\n";
				       	}
			        }
			        tekstlinieBR.close();
				} catch(IOException e) {}
		    }
    	} catch(IOException e) {
    		return "";
    	}
    	return alle_txtlinier;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	String [] tekster;
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// split drops trailing empty strings, so "a\nb\n" gives two items, while an empty text
    	// still yields one blank item.
    	tekster=hent_standard_tekster().split("\n");
    	// For the body field the texts go into a submenu; for any other registered view, here the
    	// standard-texts button, they are added directly with the note's date as the header.
    	if (v==mBodyText){
    		SubMenu sub_stdtxt_menu = menu.addSubMenu(R.string.standardtekster);
    		for(int i=0;i<tekster.length;i++){
    			// Every item gets id 1, which onContextItemSelected checks; the chosen text is
    			// read back from the item's title.
    			sub_stdtxt_menu.add(0, 1, 0, tekster[i]);
    		}
    	}
    	else{
    		for(int i=0;i<tekster.length;i++){
    			menu.add(0, 1, 0, tekster[i]);
    		}
			menu.setHeaderTitle(dato_str);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		// Items with any other id are still reported as handled by the return true below.
		if (item.getItemId() == 1) {
			if (mBodyText.getText().length()>0){
            	mBodyText.append(" "+item.getTitle());
            }
            else{
            	mBodyText.append(item.getTitle());
            }
		}
        return true;
    
    }
    
    public void Show_Toast(CharSequence toast_text){
		Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_SHORT).show();

    }

}
