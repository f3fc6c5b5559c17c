/*
 * Asks for the user's name and phone number before the main screen can be used. onDoneButtonClick
 * checks the name first and then the phone, marking only the first empty field with an error. When
 * both are filled, it stores them in the default SharedPreferences, opens MainActivity and
 * finishes this screen. Back is ignored, so the done button is the way forward, and the agreement
 * and policy screens open on top with START_MAIN_ACTIVITY set to false.
 */
package com.sylevio.gooder.android.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.legal.EulaActivity;
import com.sylevio.gooder.android.app.legal.PrivacyPolicyActivity;
import com.sylevio.gooder.android.app.utils.activities.ActionBarHelper;

public class RequiredPreferencesActivity extends AppCompatActivity {

    private EditText phoneNumberTextView;
    private EditText nameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_required_preferences);
        bindView();
        initToolbar();

    }

    private void initToolbar() {
        ActionBarHelper.addActionBar(this, R.id.createOrderToolbar, R.layout.toolbar_layout, true, false, false);
    }


    private void bindView() {
        phoneNumberTextView = findViewById(R.id.activityRequiredPreferences_phoneNumber);
        nameTextView = findViewById(R.id.activityRequiredPreferences_name);
    }

    /**
     * Only empty text is rejected; text made only of spaces passes. apply() writes to disk in the
     * background but updates the in-memory preferences at once, so the values are readable when
     * MainActivity starts.
     */
    public void onDoneButtonClick(View view) {
        String name = nameTextView.getText().toString();
        if ("".equals(name)) {
            nameTextView.setError(getString(R.string.RequiredPreferencesActivity_name_error));
        } else {
            String phoneNumber = phoneNumberTextView.getText().toString();
            if ("".equals(phoneNumber)) {
                phoneNumberTextView.setError(getString(R.string.RequiredPreferencesActivity_phone_error));
            } else {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(PreferencesConstants.DIAL_NUMBER, phoneNumber);
                editor.putString(PreferencesConstants.NAME, name);
                editor.apply();

                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                // Finishing removes this screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }
    }

    public void onBackPressed() {
        // Кнопка "назад" на этом экране игнорируется
    }

    public void onEULAClick(View view) {
        Intent intent = new Intent(this, EulaActivity.class);
        intent.putExtra(EulaActivity.START_MAIN_ACTIVITY, false);
        startActivity(intent);
    }

    /**
     * Reuses EulaActivity's key for the privacy screen's extra.
     */
    public void onPolicyClick(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra(EulaActivity.START_MAIN_ACTIVITY, false);
        startActivity(intent);
    }

}
