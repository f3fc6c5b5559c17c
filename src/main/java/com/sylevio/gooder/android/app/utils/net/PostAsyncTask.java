/*
 * Runs PostAsync.sendRequest in the background, passing it the first execute argument, or null
 * when execute is given none. An IOException yields null and cancels the task, so onCancelled runs
 * in place of onPostExecute. isList chooses List decoding of resultClass.
 */
package com.sylevio.gooder.android.app.utils.net;

import android.os.AsyncTask;

import java.io.IOException;

@Deprecated
public class PostAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private String url;
    private final Class<?> resultClass;
    private boolean isList;

    public PostAsyncTask(Class<Result> resultClass, String url) {
        this(false, resultClass, url);
    }

    public PostAsyncTask(boolean isList, Class<?> resultClass, String url) {
        this.isList = isList;
        this.resultClass = resultClass;
        this.url = url;
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;

        try {
            result = PostAsync.sendRequest(isList, resultClass, url, params.length == 0 ? null : params[0]);
        } catch (IOException e) {
            cancel(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
    }

}
