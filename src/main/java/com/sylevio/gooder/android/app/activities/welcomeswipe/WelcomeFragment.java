/*
 * Shows one welcome page, choosing its image and text from the page index in the fragment's
 * arguments under ARG_OBJECT. Only indexes 0 and 1 map to resources; any other index throws
 * IllegalArgumentException while the view is built.
 */
package com.sylevio.gooder.android.app.activities.welcomeswipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevio.gooder.android.app.R;

public class WelcomeFragment extends Fragment
{

    public static final String ARG_OBJECT = "object";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.welcome_fragment, container, false);

        // The arguments bundle has to be set before the view is created; a missing key reads as 0,
        // so the first page is shown.
        int index = getArguments().getInt(ARG_OBJECT);

        ImageView imageView = (ImageView)rootView.findViewById(R.id.welcomeFragmentImage);
        imageView.setImageResource(getImageForPage(index));

        TextView text = (TextView) rootView.findViewById(R.id.welcomeFragmentText);
        text.setText(getText(getTextForPage(index)));

        return rootView;
    }

    /**
     * Maps page 0 to the first welcome text and page 1 to the second, and rejects any other index.
     */
    private int getTextForPage(int i)
    {
        switch (i)
        {
            case 0:
                return R.string.welcome_text1;
            case 1:
                return R.string.welcome_text2;

            default:
                throw new IllegalArgumentException("Illegal page " + i);
        }
    }

    /**
     * Uses the same page numbering as getTextForPage, so each image matches its text; index 2 or
     * -1 throws.
     */
    private int getImageForPage(int i)
    {
        switch (i)
        {
            case 0:
                return R.drawable.welcome1;
            case 1:
                return R.drawable.welcome2;

            default:
                throw new IllegalArgumentException("Illegal page " + i);
        }
    }
}
