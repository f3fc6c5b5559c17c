/*
 * Empty holder class that declares no constants or members.
 */
package com.sylevio.gooder.android.app;

public class GooderUIConstants {
}
