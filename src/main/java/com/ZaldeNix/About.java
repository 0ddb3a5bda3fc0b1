/*
 * Shows the app name and its build version name, separated by a space, as the only view of the
 * screen.
 */
package com.ZaldeNix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
        setContentView(tv);
    }
}
