/*
 * Wraps RestPostAsyncTask for array results, turning the array into a List on the main thread
 * before handing it to onPostListExecute, which subclasses override.
 */
package com.sylevio.gooder.android.app.utils.net;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Для выполнения действий с готовым списком сущностей во всех потоках
 */
@Deprecated
public class ListRestPostAsyncTask<Param, ResultElement> extends RestPostAsyncTask<Param, ResultElement[]> {

    public ListRestPostAsyncTask(Context context, String restPath, Param param, Class<ResultElement[]> resultClass) {
        super(context, restPath, param, resultClass);
    }

    @Override
    protected final void onPostExecute(ResultElement[] result) {
        if (result == null){
            onPostListExecute(null);
        } else {
            // Arrays.asList gives a fixed-size view backed by the array, so add and remove on it
            // throw.
            List<ResultElement> resultList = Arrays.asList(result);
            onPostListExecute(resultList);
        }
    }

    protected void onPostListExecute(List<ResultElement> result) {

    }
}
