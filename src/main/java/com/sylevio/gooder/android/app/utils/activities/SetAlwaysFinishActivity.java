/*
 * Declares an empty class that has no fields or methods.
 */
package com.sylevio.gooder.android.app.utils.activities;

public class SetAlwaysFinishActivity {
}
