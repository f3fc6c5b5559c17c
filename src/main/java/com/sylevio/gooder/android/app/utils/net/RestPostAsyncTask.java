/*
 * Posts a fixed parameter object to a server path with Spring's RestTemplate on a background
 * thread and returns the reply converted to resultClass.
 */
package com.sylevio.gooder.android.app.utils.net;

import android.content.Context;
import android.os.AsyncTask;

import com.sylevio.gooder.android.app.BasePathSingleton;

import org.springframework.web.client.RestTemplate;

@Deprecated
public class RestPostAsyncTask<Param, Result> extends AsyncTask<Param, Void, Result> {

    private final String url;
    private final Class<Result> resultClass;
    private final Param param;

    public RestPostAsyncTask(Context context, String restPath, Param param, Class<Result> resultClass) {
        this.param = param;
        // The URL is fixed at construction by joining the context's base server path and restPath
        // directly, so any slash between them must come from one of the two strings.
        this.url = BasePathSingleton.getBaseServerPath(context) + restPath;
        this.resultClass = resultClass;
    }

    /**
     * The execute arguments are ignored; the request body is always the param given to the
     * constructor.
     */
    @Override
    protected Result doInBackground(Param... params) {
        Result result;
        try {
            // The Spring RestTemplate is thread-safe. Once created, all you need to do for subsequent use is retrieve it from the RestTemplateFactory.
            RestTemplate restTemplate = RestTemplateFactory.get();

            result = restTemplate.postForObject(url, param, resultClass);
        } catch (Exception e) {
            result = null;
            cancel(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
    }
}
