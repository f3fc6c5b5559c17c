/*
 * Generic RoboSpice request that POSTs a parameter object to a server path using Spring's
 * RestTemplate. It returns the response body converted to the given result class. The full URL is
 * fixed at construction from the global base server path, and the same path also serves as the
 * cache key.
 */
package com.sylevio.gooder.android.app.utils.robospice;

import android.content.Context;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.sylevio.gooder.android.app.BasePathSingleton;

import org.springframework.web.client.HttpServerErrorException;

/**
 * Request to perform the POST task with parametrization.
 * Result is placed into a cache under the name specified by the 'restPath' parameter.
 */
public class RoboRequest<Param, Result> extends SpringAndroidSpiceRequest<Result> {
    private final String url;
    private final String restPath;
    private final Param param;

    public RoboRequest(Context context, String restPath, Param param, Class<Result> resultClass) {
        this(restPath, param, resultClass);
    }

    public RoboRequest(String restPath, Param param, Class<Result> resultClass) {
        super(resultClass);
        this.restPath = restPath;
        // The parts are joined by plain concatenation with no separator added, so restPath must
        // follow directly after the base path.
        this.url = BasePathSingleton.getBaseServerPath() + restPath;
        this.param = param;
        setRetryPolicy(new DefaultRetryPolicy(1, 2500, 1f));
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        Result result;

        // Every failure, whether an HTTP server error or any other exception, is rethrown as a
        // RuntimeException that keeps the original exception as its cause.
        try {
            result = getRestTemplate().postForObject(url, param, getResultType());
        } catch (HttpServerErrorException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Requests to the same path share this key whatever their param.
     */
    public String createCacheKey() {
        return this.restPath;
    }

}
