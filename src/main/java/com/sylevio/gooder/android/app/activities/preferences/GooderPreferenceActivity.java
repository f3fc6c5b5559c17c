/*
 * Shows the app's settings screen by hosting one PreferenceFragment, which loads the preference
 * XML and wires listeners onto its entries. The fragment keeps each entry's summary matched to its
 * value and refuses an empty dial number or name with an alert. It also offers a confirmed reset
 * that clears both values and restarts MainActivity in a fresh task. The activity registers itself
 * as a listener on the default shared preferences and reports the screen to analytics.
 */
package com.sylevio.gooder.android.app.activities.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;
import com.sylevio.gooder.android.app.utils.analitics.AnaliticsHelper;

/**
 * The Class GooderPreferenceActivity.
 */
public class GooderPreferenceActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Screen and event name passed to the analytics helper in onCreate.
     */
    public static final String ACTIVITY_NAME = "Preferences";

    /**
     * The preference fragment.
     */
    private GooderPreferenceFragment preferenceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceFragment = new GooderPreferenceFragment();
        // The fragment replaces the activity's content view, so the activity inflates no layout of
        // its own.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content , preferenceFragment)
                .commit();
        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        AnaliticsHelper.sendScreen(this, ACTIVITY_NAME);
        AnaliticsHelper.send(this, ACTIVITY_NAME, null);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity calls this for fragment names supplied from outside, such as those in
        // a launch intent; only the nested fragment class is accepted, and any other name returns
        // false and is refused.
        return GooderPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    /**
     * The Class GooderPreferenceFragment.
     */
    public static class GooderPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML has to be loaded first, because each helper below looks its entries up by
            // key in the resulting screen and calls methods on what it finds.
            addPreferencesFromResource(R.xml.gooder_preference);
            // A Preference holds one change listener, and addDialNumberValidation later sets a
            // validating listener on NAME, so from this call only the initial summary stays in
            // effect.
            addTextEditSummaryListener(PreferencesConstants.NAME);
            addDialNumberValidation();
            addListSummaryListener(PreferencesConstants.SEX);
            addResetProfileListener();
        }

        /**
         * En el botón de borrar el perfil del user.
         * Elimina el dialNumber y el name y vuelve a MainActivity.
         */
        private void addResetProfileListener() {
            // The reset entry acts as a button: it handles clicks and stores no value of its own.
            Preference button = getPreferenceScreen().findPreference(PreferencesConstants.RESET_PROFILE);
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GooderPreferenceFragment.this.getActivity());
                    builder.setTitle(R.string.alert_reset_profile_title);
                    builder.setMessage(R.string.alert_reset_profile_message);
                    builder.setPositiveButton(R.string.alert_reset_profile_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the confirmation dialog before the preferences are cleared
                            // and the new activity starts.
                            dialog.cancel();
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GooderPreferenceFragment.this.getActivity());
                            SharedPreferences.Editor editor = sp.edit();
                            // Putting null is equivalent to removing the key, so both entries read
                            // as absent afterwards.
                            editor.putString(PreferencesConstants.DIAL_NUMBER, null);
                            editor.putString(PreferencesConstants.NAME, null);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the MainActivity started next already sees the
                            // cleared values.
                            editor.apply();
                            Intent intent = new Intent(GooderPreferenceFragment.this.getActivity(), MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK ends the existing task, including
                            // this settings screen, so MainActivity starts as the only activity
                            // and Back does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                    });
                    // With a null listener the negative button only dismisses the dialog and
                    // nothing is changed.
                    builder.setNegativeButton(R.string.alert_reset_profile_no, null);
                    builder.show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        /**
         * Adds a listener that sets the summary to be the current selected
         * value.
         *
         * @param preferenceName The preference to add the listener to
         */
        private void addListSummaryListener(String preferenceName) {

            ListPreference preference = (ListPreference) getPreferenceScreen()
                    .findPreference(preferenceName);

            // Set summary to the currently selected value
            preference.setSummary(preference.getValue());

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the value about to be stored; returning true lets it be saved,
                    // and the summary follows every change.
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
        }

        /**
         * Adds a listener that sets the summary to be the current value of the
         * the preference.
         *
         * @param preferenceName The preference to add the listener to
         */
        private void addTextEditSummaryListener(String preferenceName) {

            EditTextPreference preference = (EditTextPreference) getPreferenceScreen()
                    .findPreference(preferenceName);

            // Set summary to the current text
            preference.setSummary(preference.getText());

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
        }

        /**
         * Validates that the dial number and the name are not empty.
         */
        private void addDialNumberValidation() {

            EditTextPreference preference = (EditTextPreference) getPreferenceScreen()
                    .findPreference(PreferencesConstants.DIAL_NUMBER);

            // Set summary to the current text
            preference.setSummary(preference.getText());

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean rtnval = true;
                    // A null or zero-length value is rejected, and returning false keeps the old
                    // stored value and summary. Text is not trimmed, so a single space passes and
                    // becomes the summary.
                    if (newValue == null || "".equals(newValue.toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GooderPreferenceFragment.this.getActivity());
                        builder.setTitle(R.string.alert_phone_error_title);
                        builder.setMessage(R.string.alert_phone_error_message);
                        builder.setPositiveButton(R.string.alert_phone_error_ok, null);
                        builder.show();
                        rtnval = false;
                    } else {
                        // The summary is updated only on the accepted branch, so a rejected edit
                        // leaves the old summary showing.
                        preference.setSummary(newValue.toString());
                    }
                    return rtnval;
                }
            });
            // The name gets the same empty-value rule with its own alert texts; this listener
            // replaces the one set on NAME earlier in onCreate.
            EditTextPreference namePreference = (EditTextPreference) getPreferenceScreen()
                    .findPreference(PreferencesConstants.NAME);
            namePreference.setSummary(namePreference.getText());
            namePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean rtnval = true;
                    if (newValue == null || "".equals(newValue.toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GooderPreferenceFragment.this.getActivity());
                        builder.setTitle(R.string.alert_name_error_title);
                        builder.setMessage(R.string.alert_name_error_message);
                        builder.setPositiveButton(R.string.alert_name_error_ok, null);
                        builder.show();
                        rtnval = false;
                    } else {
                        preference.setSummary(newValue.toString());
                    }
                    // Returning false here stops the preference from persisting the empty value
                    // after the alert is shown.
                    return rtnval;
                }
            });
        }
    }
}
