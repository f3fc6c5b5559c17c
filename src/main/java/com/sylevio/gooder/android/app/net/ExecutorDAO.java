package com.sylevio.gooder.android.app.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class ExecutorDAO {
    /**
     * Заглушка: заказы по локации пока не запрашиваются, всегда возвращается пустой список
     * @param longitude
     * @param latitude
     * @return
     * @throws IOException
     */
    public static ArrayList<Long> requestOrdersByLocation(Context context, double longitude, double latitude) throws IOException {
        // A new list is returned on every call, so callers may modify it.
        return new ArrayList<>();
    }

    public static void sendLocation(Context context, double longitude, double latitude) throws IOException {

    }
}
