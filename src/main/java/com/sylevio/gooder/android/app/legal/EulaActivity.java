/*
 * Shows the licence agreement text and, when the caller sets the acceptRequired extra, an accept
 * button. Accepting stores a flag keyed by the agreement version in the private preferences, then
 * by default opens MainActivity, and either button closes the screen. onCreate inflates the layout
 * first, so bindView can find the views before initView fills them in.
 */
package com.sylevio.gooder.android.app.legal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class EulaActivity extends AppCompatActivity {
    /**
     * Intent extra key; when it is false, accepting just closes this screen without starting
     * MainActivity.
     */
    public static final String START_MAIN_ACTIVITY = "StartMainActivity";
    public static final String ACCEPT_REQUIRED = "acceptRequired";
    private TextView eulaActivityTextView;
    private Button accept;
    private boolean acceptRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        bindView();
        initView();
    }

    private void bindView() {
        eulaActivityTextView = (TextView)findViewById(R.id.eulaActivity_text);
        accept = (Button)findViewById(R.id.eulaActivity_accept);
    }

    private void initView() {
        eulaActivityTextView.setText(getResources().getText(R.string.eulaText));
        acceptRequired = getIntent().getBooleanExtra(ACCEPT_REQUIRED, false);
        // The button is only ever made visible here, never hidden, so without the extra it keeps
        // the layout's own visibility.
        if (acceptRequired)
            accept.setVisibility(View.VISIBLE);
    }

    public void onCloseClick(View view) {
        finish();
    }

    public void onAcceptClick(View view) {
        String version = getResources().getString(R.string.eulaVersion);
        // Appending the version means a new agreement version gets a new key, so acceptance of an
        // earlier version no longer counts.
        String key = PreferencesConstants.PRIVATE_PREF_EULA_VIEWED + version;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.apply();

        // Defaults to true, so callers that omit the extra get MainActivity started.
        boolean startActivity = getIntent().getBooleanExtra(START_MAIN_ACTIVITY, true);
        if(startActivity) {
            Intent startAppIntent = new Intent(EulaActivity.this, MainActivity.class);
            startActivity(startAppIntent);
        }
        finish();
    }
}
