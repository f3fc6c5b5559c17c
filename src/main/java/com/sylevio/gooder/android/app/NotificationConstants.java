package com.sylevio.gooder.android.app;

/**
 * IDs are kept distinct; reusing an ID with the same tag makes Android replace that notification.
 */
public class NotificationConstants {

    //Service id
    public static final int ID_NEED_PERMISSIONS =100;
    //User push id
    public static final int ID_PUSH=1;
    //need help id
    public static final int ID_NEED_HELP=0;

    //general tag
    public static final String TAG_GENERAL = "General";
    //system tag
    public static final String TAG_SYSTEM = "System";

}
