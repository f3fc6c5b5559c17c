/*
 * Lists the navigation drawer entries; each entry is tied to a string resource and turns it into
 * its label through the given Resources.
 */
package com.sylevio.gooder.android.app.activities.executors;

import android.content.res.Resources;

import com.sylevio.gooder.android.app.R;

public enum NavigationDrawerMenuItems {
    I_CAN_HELP(R.string.navigation_drawer_item_can_help),
    PREFERENCES(R.string.navigation_drawer_item_preferences);


    private int resourceId;

    private NavigationDrawerMenuItems(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceValue(Resources resources){
        return resources.getString(getResourceId());
    }

    /**
     * Ignores the constant it is called on and returns the labels of all constants in declaration
     * order, so every constant gives the same array.
     */
    public String[] getResourceValues(Resources resources){
        NavigationDrawerMenuItems[] enumItems = NavigationDrawerMenuItems.values();
        String[] result = new String[enumItems.length];
        for (int i = 0; i<enumItems.length; i++){
            result[i] = resources.getString(enumItems[i].getResourceId());
        }

        return result;
    }
}
