/*
 * Runs GetAsync.sendRequest on an AsyncTask worker thread, with the task's execute arguments as
 * key/value query pairs. An IOException yields null and marks the task cancelled, so onCancelled
 * runs in place of onPostExecute.
 */
package com.sylevio.gooder.android.app.utils.net;

import android.os.AsyncTask;

import java.io.IOException;

public class GetAsyncTask<Result> extends AsyncTask<String, Void, Result> {

    private String url;
    private final Class<?> resultClass;
    private boolean isList;

    public GetAsyncTask(Class<Result> resultClass, String url) {
        this(false, resultClass, url);
    }

    /**
     * When isList is true, the reply is decoded as a List of resultClass elements, so Result must
     * then be a List type.
     */
    public GetAsyncTask(boolean isList, Class<?> resultClass, String url) {
        this.isList = isList;
        this.resultClass = resultClass;
        this.url = url;
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = null;

        try {
            result = GetAsync.sendRequest(isList, resultClass, url, params);
        } catch (IOException e) {
            cancel(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
    }
}
