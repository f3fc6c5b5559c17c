/*
 * Lazily creates a single shared RestTemplate with a Jackson JSON converter added to its converter
 * list.
 */
package com.sylevio.gooder.android.app.utils.net;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

    private static RestTemplate restTemplate;

    /**
     * Synchronized so that concurrent first calls cannot create two templates. Every caller gets
     * the same instance and shares its converter list.
     */
    public static synchronized RestTemplate get() {
        if (restTemplate == null) {
            restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        }
        return restTemplate;
    }
}
