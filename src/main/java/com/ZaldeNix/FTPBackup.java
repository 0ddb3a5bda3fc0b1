/*
 * Runs a one-way FTP upload from the app's external files directory on a background thread started
 * in onCreate, and shows progress in a text field. run reads the server settings and the
 * last-backup time from the default shared preferences. It then connects, logs in, optionally
 * changes directory, lists the remote files and uploads each local file that is absent remotely or
 * newer than its remote copy. Log lines go through update_log, which buffers text under the
 * activity lock and posts to handler, which appends the buffer on the UI thread. onStop sets stop
 * to end the upload loop early, and the completion time is saved only when the loop was not
 * stopped.
 */
package com.ZaldeNix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FTPBackup extends Activity implements Runnable{
    private EditText mBodyText;
    Button closeButton;
    private String pi_string="";
    /**
     * Written by onStop on the UI thread and read by the upload loop on the worker thread, hence
     * volatile.
     */
    private volatile boolean stop=false; 
    SharedPreferences prefs;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_backup);
        
        mBodyText=(EditText)findViewById(R.id.body);
        closeButton=(Button)findViewById(R.id.close); 
        
        closeButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    	    	finish();
    		}
    	}); 
        
        findViewById(R.id.backupall).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SharedPreferences.Editor ed = prefs.edit();
        		// Clears the stored last-backup time, so the next run logs "Last backup: ---"; run
        		// uses this value only for that log line.
        		ed.putLong("senestebackup",0);
        		ed.commit();
    	    	finish();
    		}
    	}); 
        
        Thread t=new Thread(this);
        t.start();
    }
    
    @Override
    protected void onStop() {
    	stop=true;
    	super.onStop();
    }
    
    
    /**
     * Created during construction, so it is bound to the UI thread and may touch mBodyText.
     * Several posts can be queued for one buffer: the first handled message appends everything and
     * the later ones append an empty string.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
        	synchronized (FTPBackup.this) {
        		mBodyText.append(pi_string);
        		pi_string="";
        	}
        }
    };
    
    /**
     * Synchronized on the activity, the same lock the handler takes, so text added by the worker
     * is never lost between the handler's append and its reset of pi_string.
     */
    public synchronized void update_log(String log_str){
    	if (pi_string.length()>0){
    		pi_string+=log_str+"\n";
    	}
    	else{
    		pi_string=log_str+"\n";
    	}
	    handler.sendEmptyMessage(0);
    }
    
    
    
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    /**
     * Linear, case-sensitive exact-name search; returns -1 when no remote entry matches.
     */
    public int indexOfFile(FTPFile[] lst, String filnavn) {
    	for(int i = 0; i < lst.length; i++) {
    		if (lst[i].getName().compareTo(filnavn) == 0) 
    			return i;
    	}
    	return -1;
    }
    
    public void run(){ 
    	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());  	
        long senest=prefs.getLong("senestebackup",0);
        if (senest>0){
        	CharSequence tdstr = DateFormat.format("d. MMMM yyyy kk:mm:ss", senest);
        	update_log("Last backup: "+tdstr.toString());
        }
        else{
        	update_log("Last backup: ---");
        }
        
        // Checked before the FTP settings are read; without a connected or connecting network the
        // run ends after logging.
        if (!isOnline()) {
        	update_log("Sorry, No internet connection found");
        	return;
        }
        
		String server = prefs.getString(getString(R.string.prefkey_ftp_backup_host), "").trim();
		String username = prefs.getString(getString(R.string.prefkey_ftp_backup_user), "").trim();
		String password = prefs.getString(getString(R.string.prefkey_ftp_backup_password), "").trim();
		String remotepath = prefs.getString(getString(R.string.prefkey_ftp_backup_remote_path), "").trim();
		
		update_log("Connecting to "+server);
		
		FTPClient ftp=new FTPClient();
		try{
			ftp.connect(server);
			
			update_log("Connected to "+server);
			// connect resets the data-connection mode, so passive mode is entered after it.
			ftp.enterLocalPassiveMode();
			
			if (!ftp.login(username, password)) {
				ftp.logout();
				update_log("Can't login, wrong user name or password");
				ftp.disconnect();
    			return;
			}
			update_log("Logged in");
			
			if (remotepath.length()>0){
				if (!ftp.changeWorkingDirectory(remotepath)){
					update_log("Can't change to directory: "+remotepath);
					ftp.disconnect();
	    			return;
				}
			}
			
			
			// Binary mode sends file bytes unchanged instead of translating line endings.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			
			update_log("Retrieving file list from server");
			
			FTPFile[] files = ftp.listFiles();
				
			File path_sd = getExternalFilesDir(null);
	 		File path_sd_bk = new File(path_sd, "");
			update_log("Uploading files");
			File[] filer = path_sd_bk.listFiles();
 			if (filer!=null) {
 				int i_f = 0;
	            while (i_f < filer.length && !stop) {
	            	int i_server = indexOfFile(files, filer[i_f].getName());
	            	// upload files missing on the server or newer than the server copy
	            	if (i_server==-1 || (filer[i_f].lastModified() > files[i_server].getTimestamp().getTimeInMillis())) {
		            	File bk_fil = new File(path_sd,filer[i_f].getName());
		            	CharSequence tdstr = DateFormat.format("d. MMMM yyyy kk:mm:ss", filer[i_f].lastModified());
		            	update_log("Uploading: "+filer[i_f].getName()+"\n" +
		            			"Changed: "+tdstr.toString());
		            	FileInputStream from = new FileInputStream(bk_fil);
		            	// A failed store is only logged and the loop moves on to the next file; an
		            	// exception instead jumps to the catch and ends the run.
		            	if (!ftp.storeFile(filer[i_f].getName(), from)) {
		            		update_log("ERROR IN UPLOAD: "+filer[i_f].getName());
		            	}
		            	from.close();
	            	}
	            	i_f++;
	            }
	        }
			ftp.disconnect();
			update_log("Done");
			// A stopped run keeps the previous last-backup time, since not every file was checked.
			if (!stop) {
				long timstmp = Calendar.getInstance().getTimeInMillis(); 
				SharedPreferences.Editor ed = prefs.edit();
        		ed.putLong("senestebackup",timstmp);
        		ed.commit();
			}
		}
		catch(Exception e) {
			// Any exception from connect through upload ends the run here; disconnect is still
			// attempted, its own failure is ignored, and the stored time is left as it was.
			update_log("ERROR: " + e); 
			try { ftp.disconnect(); } catch (Exception e2) {}
		}
        
    }
}
