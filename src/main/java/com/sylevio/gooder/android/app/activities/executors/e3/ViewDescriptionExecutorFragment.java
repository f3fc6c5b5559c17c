/*
 * Builds a fragment from a caller-supplied argument bundle and, when asked, sets a true flag under
 * the new-message-from-description key in the app's private preferences.
 */
package com.sylevio.gooder.android.app.activities.executors.e3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.activities.executors.BaseViewDescriptionExecutorFragment;

public class ViewDescriptionExecutorFragment extends BaseViewDescriptionExecutorFragment {

  public static ViewDescriptionExecutorFragment newInstance(Bundle bundle) {
    // Arguments pass through setArguments so Android restores them when it recreates the fragment.
    ViewDescriptionExecutorFragment fragment = new ViewDescriptionExecutorFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public void addNewMessages() {
    // getActivity() is null while the fragment is detached, so call this only while attached.
    SharedPreferences sharedPreferences =
        getActivity().getSharedPreferences(PreferencesConstants.PRIVATE_PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(PreferencesConstants.PRIVATE_PREF_NEW_MESSAGE_FROM_DESCRIPTION, true);
    // apply() updates memory at once and writes to disk in the background, without reporting
    // failure.
    editor.apply();
  }
}
