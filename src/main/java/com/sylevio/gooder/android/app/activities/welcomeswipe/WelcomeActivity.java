/*
 * Shows a two-page swipeable welcome screen, then returns to MainActivity and closes itself when
 * the user taps done or presses back. onCreate attaches a pager adapter that builds one
 * WelcomeFragment per page and tells each fragment its page index through its arguments. Both
 * exits share leave().
 */
package com.sylevio.gooder.android.app.activities.welcomeswipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * getCount returns this value, so the pager asks getItem only for positions 0 and 1.
     */
    private static final int PAGES_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewPager pager = findViewById(R.id.welcomePager);
        pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
    }

    public void onDoneClick(View view) {
        leave();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    // first start: a new MainActivity; from "about": the existing one comes back
    private void leave() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing takes the welcome screen off the back stack, so pressing back in MainActivity
        // does not show it again.
        finish();
    }

    private static class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position.
            // The index stored in the arguments tells the fragment which page to show and survives
            // recreation.
            Fragment fragment = new WelcomeFragment();
            Bundle args = new Bundle();
            args.putInt(WelcomeFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }
    }
}
