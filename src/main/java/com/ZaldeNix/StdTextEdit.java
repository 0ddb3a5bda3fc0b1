/*
 * Edits a text file in the app's external files directory, whose name and heading come from the
 * intent extras. onCreate loads the file into the body field through hent_tekster. The confirm
 * button writes the field back through gem_tekster and closes with RESULT_OK only when that save
 * succeeds.
 */
package com.ZaldeNix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StdTextEdit extends Activity {
    String filnavn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.std_text_edit);
        
        Button confirmButton = (Button) findViewById(R.id.confirm);
        
        Bundle extras = getIntent().getExtras();
       	// Extras are read without a null check, so callers must supply the file name and the
       	// header.
       	filnavn=extras.getString(ZaldeNix.KEY_EDIT_FILNAVN);

       	
       	String header = extras.getString(ZaldeNix.KEY_EDIT_OVERSKRIFT);
       	((TextView)findViewById(R.id.header)).setText(header);
       	
       	confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               	if (!gem_tekster(filnavn)) return;
                setResult(RESULT_OK, null);
                finish();
            } 
        });
        hent_tekster(filnavn);
    }
    
    
    /**
     * Each line is appended followed by "\n". A missing file leaves the field as laid out, and a
     * read error stops loading silently while keeping the lines already appended.
     */
    public void hent_tekster(String filnavn){
    	String line="";
    	File path_sd = getExternalFilesDir(null);
		File std_file = new File(path_sd,filnavn);
		EditText sttext = ((EditText)findViewById(R.id.body));
    	try {
    		if (std_file.exists()) {
	    		FileReader stdfil = new FileReader(std_file);
				BufferedReader tekstlinieBR = new BufferedReader(stdfil);
		        while (line != null) {
			       	line = tekstlinieBR.readLine();
			       	if (line!=null){
			       		sttext.append(line+"\n");
			       	}
		        }
		        tekstlinieBR.close();
		        
		    }
    	} catch(IOException e) {}
 		
    }
 
   /**
    * Overwrites the whole file with the trimmed field text, so "a\nb\n" is saved as "a\nb"; on
    * IOException the error shows in a toast and false keeps the screen open.
    */
   public boolean gem_tekster(String filnavn){
    	String alle_txtlinier="";
    	File path_sd = getExternalFilesDir(null);
		File std_file = new File(path_sd,filnavn);
		BufferedWriter bw = null;
    	try {
    		std_file.createNewFile();
    		FileWriter stdfil = new FileWriter(std_file);
	        bw = new BufferedWriter(stdfil);
	        alle_txtlinier=((EditText)findViewById(R.id.body)).getText().toString().trim();
	        bw.write(alle_txtlinier);
	        bw.close();

    	} catch(IOException e) {
    		Show_Toast(getString(R.string.errorgemtekster) + " " + e.getMessage());
    		return false;
    	} finally {
    		// Closes the writer when the try block failed before its own close; closing an
    		// already-closed writer has no effect.
    		if (bw != null) try { bw.close(); } catch (IOException e) {}
    	}
    	return true;
    }
    
   public void Show_Toast(CharSequence toast_text){
		Toast.makeText(getApplicationContext(), toast_text, Toast.LENGTH_LONG).show();

   }
}
