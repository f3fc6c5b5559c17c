/*
 * Sets a Toolbar as an AppCompatActivity's support action bar and styles it. Every path that shows
 * a title re-sets it as a bold span. Depending on flags, they then show a logo, a home or up
 * button, or a back-arrow navigation icon. Each path ends by zeroing the content insets of the
 * Toolbar that holds any custom view. The addActionBar overloads chain down to the six-argument
 * one, filling in defaults. The fragmented-toolbar methods install a bar if one is found and then
 * restyle the title or logo. modifyFragmentedToolbar can also be called alone on a bar that is
 * already installed.
 */
package com.sylevio.gooder.android.app.utils.activities;

import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.sylevio.gooder.android.app.R;

public class ActionBarHelper {
    /**
     * Logo only: reaches the full overload with displayLogo true and both home flags false, so no
     * navigation icon is set.
     */
    public static void addActionBarLogo(AppCompatActivity activity, @IdRes int idRes) {
        addActionBar(activity, idRes, false, false);
    }
    
    /**
     * Logo with home and up enabled: sets the left-arrow navigation icon, and the bar shows both
     * the home and the up affordance.
     */
    public static void addActionBarLogoUp(final AppCompatActivity activity, @IdRes int idRes) {
        addActionBar(activity, idRes, true, true);
    }
    
    /**
     * Logo with the home flag only. The left-arrow icon is still set, because either flag triggers
     * it.
     */
    public static void addActionBarLogoHome(AppCompatActivity activity, @IdRes int idRes) {
        addActionBar(activity, idRes, true, false);
    }
    
    /**
     * Defaults displayLogo to true.
     */
    public static void addActionBar(final AppCompatActivity activity,
                                    @IdRes int idRes,
                                    boolean displayShowHomeEnabled,
                                    boolean displayHomeAsUpEnabled) {
        addActionBar(activity, idRes, true, displayShowHomeEnabled, displayHomeAsUpEnabled);
    }
    
    /**
     * Defaults the layout to R.layout.toolbar_layout_humb.
     */
    public static void addActionBar(final AppCompatActivity activity,
                                    @IdRes int idRes,
                                    boolean displayLogo,
                                    boolean displayShowHomeEnabled,
                                    boolean displayHomeAsUpEnabled) {
        addActionBar(activity, idRes, R.layout.toolbar_layout_humb, displayLogo, displayShowHomeEnabled, displayHomeAsUpEnabled);
    }
    
    public static void addActionBar(final AppCompatActivity activity,
                                    @IdRes int idRes,
                                    @LayoutRes int idLayout,
                                    boolean displayLogo,
                                    boolean displayShowHomeEnabled,
                                    boolean displayHomeAsUpEnabled) {
        // If idRes is not in the activity's current layout, findViewById returns null. Then no
        // icon is set, and the bar state depends on setSupportActionBar's handling of null.
        Toolbar myToolbar = (Toolbar) activity.findViewById(idRes);
        
        if(myToolbar != null) {
            // The back arrow is set on the Toolbar before it becomes the support bar.
            if(displayShowHomeEnabled || displayHomeAsUpEnabled) {
                myToolbar.setNavigationIcon(R.drawable.left_arrow);
            }
        }
        activity.setSupportActionBar(myToolbar);
        
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            // The existing title, for example the activity label, is wrapped in a default-bold
            // CustomTypefaceSpan over its whole length. A null title is left alone.
            CharSequence title = supportActionBar.getTitle();
            
            if (title != null) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new CustomTypefaceSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                supportActionBar.setTitle(s);
            }
            
            // These flags are only ever turned on here. Passing false leaves whatever the bar
            // already had, rather than disabling it.
            if (displayShowHomeEnabled) {
                supportActionBar.setDisplayShowHomeEnabled(true);
            }
            if (displayHomeAsUpEnabled) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            // With a logo, the text title is hidden and custom views are allowed, so the logo
            // stands in for the title.
            if (displayLogo) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayShowCustomEnabled(true);
                supportActionBar.setLogo(R.drawable.logo);
            }
          
            // Zeroing the holding Toolbar's start and end insets lets a custom view use the full
            // width instead of starting after the default inset.
            View customView = activity.getSupportActionBar().getCustomView();
            if (customView != null) {
                if (customView.getParent() instanceof Toolbar) {
                    Toolbar parent = (Toolbar) customView.getParent();
                    parent.setContentInsetsAbsolute(0, 0);
                }
            }
        }
    }
    
    /**
     * Uses the layout's R.id.appToolbar if there is one. Otherwise it restyles whatever support
     * bar the activity already has.
     */
    public static void addFragmentedToolbar(AppCompatActivity activity, CharSequence
            title) {
        Toolbar appToolBar = (Toolbar) activity.findViewById(R.id.appToolbar);
        
        if (appToolBar != null) {
            activity.setSupportActionBar(appToolBar);
        }
        
        modifyFragmentedToolbar(activity, title);
    }
    
    /**
     * A non-null title gives a bold title with the logo hidden. A null title hides the title and
     * shows R.drawable.logo instead. Either way the display flags are set explicitly, so calling
     * this again switches cleanly between the two states.
     */
    public static void modifyFragmentedToolbar(AppCompatActivity activity, CharSequence title) {
        ActionBar supportActionBar = activity.getSupportActionBar();
        
        if (supportActionBar != null) {
            if (title != null) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new CustomTypefaceSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                supportActionBar.setTitle(s);
                
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(false);
            } else {
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayUseLogoEnabled(true);
                supportActionBar.setLogo(R.drawable.logo);
            }
            
            View customView = activity.getSupportActionBar().getCustomView();
            if (customView != null) {
                if (customView.getParent() instanceof Toolbar) {
                    Toolbar parent = (Toolbar) customView.getParent();
                    parent.setContentInsetsAbsolute(0, 0);
                }
            }
        }
    }
    
    /**
     * A null toolbar keeps the current support bar. A null title keeps the bar's current title but
     * bolds it.
     */
    public static void addFragmentedToolbar(AppCompatActivity activity,
                                            Toolbar myToolbar,
                                            boolean displayLogo,
                                            CharSequence title,
                                            boolean showHumbButton,
                                            View.OnClickListener onNavigationItemSelectedListener) {
        if (myToolbar != null) {
            activity.setSupportActionBar(myToolbar);
        }
        
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            if (title == null) {
                title = supportActionBar.getTitle();
            }
            
            if (title != null) {
                SpannableString s = new SpannableString(title);
                s.setSpan(new CustomTypefaceSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                supportActionBar.setTitle(s);
            }
            
            // The hamburger option turns on both the home and up display, and never turns them
            // off.
            if (showHumbButton) {
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Only sets the logo drawable; title visibility is left unchanged.
            if (displayLogo) {
                supportActionBar.setLogo(R.drawable.logo);
            }
            
            View customView = activity.getSupportActionBar().getCustomView();
            if (customView != null) {
                if (customView.getParent() instanceof Toolbar) {
                    Toolbar parent = (Toolbar) customView.getParent();
                    parent.setContentInsetsAbsolute(0, 0);
                }
            }
        }
        // after setSupportActionBar, which sets the toolbar's own navigation listener
        if (myToolbar != null && onNavigationItemSelectedListener != null) {
            myToolbar.setNavigationOnClickListener(onNavigationItemSelectedListener);
        }
    }
    
}
