/*
 * Shows the settings screen from the preferences XML and keeps each text setting's summary in step
 * with its stored value. onCreate walks every entry of every top-level category and calls
 * onSharedPreferenceChanged for each text setting, so the summaries are filled at start. The
 * listener registered in onResume refreshes them after edits.
 */
package com.ZaldeNix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

public class Opsaetning extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);        
	   addPreferencesFromResource(R.xml.preferences);
		
	   for(int i = 0;i<getPreferenceScreen().getPreferenceCount();i++){
		   // Every top-level entry is cast to a category.
		   PreferenceCategory pc = (PreferenceCategory) getPreferenceScreen().getPreference(i);
		   for(int j = 0;j<pc.getPreferenceCount();j++) {
			   if( findPreference(pc.getPreference(j).getKey()) instanceof EditTextPreference) 
			   	onSharedPreferenceChanged(pc.getPreference(j).getSharedPreferences(), pc.getPreference(j).getKey());
		   }
	   }

	}   
	
	@Override
	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
 
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp,
			String key) {
		Preference connectionPref = findPreference(key);
	    if (connectionPref instanceof EditTextPreference) {
	    	int stringrid;
	    	// summary string resource named after the key without its 7-character prefix
	    	String summaryName = "summary"+key.substring(7);
	    	// Example: a key "abcdefgHost" looks up the string resource named "summaryHost" at
	    	// runtime.
	    	stringrid = getResources().getIdentifier(summaryName, "string", getPackageName());
	    	String editTxt = sp.getString(key, "");
	    	// The password is shown as one asterisk per character, so "abc" appears as "***".
	    	if(key.compareTo(getString(R.string.prefkey_ftp_backup_password))==0) {
	    		String sub_txt = "";
	    		for(int j = 0; j < editTxt.length(); j++)
	    			sub_txt += "*";
	    		editTxt = sub_txt;
	    	}
	    	
	    	// An empty summary resource shows only the value; otherwise the value follows in
	    	// parentheses, as in "Summary (value)", or is left out when empty.
	    	if (getString(stringrid).length()==0){
	    		connectionPref.setSummary(editTxt);
	    	}
	    	else{
		    	if (editTxt.length()>0){
		    		connectionPref.setSummary(getString(stringrid)+" ("+editTxt+")");
		    	}
		    	else{
		    		connectionPref.setSummary(getString(stringrid));
		    	}
	    	}
	    }
	}

}
