/*
 * Provides a drawer toggle whose home-as-up drawable is chosen from the activity and shown in
 * place of the animated drawer icon. It also holds a show-menu flag that outside code can set and
 * read.
 */
package com.sylevio.gooder.android.app.utils.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import com.sylevio.gooder.android.app.R;
import com.sylevio.gooder.android.app.activities.MainActivity;

public class MyActionBarDrawerToggle extends ActionBarDrawerToggle {
    private boolean isShowMenu = true;
    
    public MyActionBarDrawerToggle(Activity activity,
                                   DrawerLayout drawerLayout,
                                   Toolbar toolbar,
                                   int openDrawerContentDescRes,
                                   int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The indicator drawable is chosen before the drawer indicator is turned off, so the
        // custom drawable is in place when it takes over.
        updateHomeAsUpIndicator(activity);
        
        //disable standard humburger button animation
        setDrawerIndicatorEnabled(false);
    }
    
    /**
     * The result depends on MainActivity.isGreenMenu() at call time, so it must be called again
     * after that state changes. Any other activity always gets R.drawable.menu.
     */
    public void updateHomeAsUpIndicator(Activity activity) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.isGreenMenu()) {
                setHomeAsUpIndicator(R.drawable.menu_new);
            } else {
                setHomeAsUpIndicator(R.drawable.menu);
            }
        } else {
            setHomeAsUpIndicator(R.drawable.menu);
        }
    }
    
    /**
     * This class only stores the flag and never reads it.
     */
    public boolean isShowMenu() {
        return isShowMenu;
    }
    
    public void setShowMenu(boolean showMenu) {
        isShowMenu = showMenu;
    }
}
