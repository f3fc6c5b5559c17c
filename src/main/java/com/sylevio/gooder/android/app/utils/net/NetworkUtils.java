/*
 * Turns an HttpURLConnection reply into objects. For a 200 status, the body is read as text and
 * Jackson maps it into one resultClass instance or a List of them; any other status throws
 * IOException. The caller owns the connection, and this code closes only the reader.
 */
package com.sylevio.gooder.android.app.utils.net;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

public class NetworkUtils {

    public static <Result> Result processResult(boolean isList, Class<?> resultClass, HttpURLConnection con) throws IOException {
        int responseCode = con.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {

            BufferedReader in = null;
            Result result = null;
            try {
                in=new BufferedReader(new InputStreamReader(con.getInputStream()));

                String jsonString = readJSON(in);
                // An empty body returns null instead of reaching Jackson and raising a parse
                // error.
                if (jsonString == null || "".equals(jsonString)){
                    return null;
                }

                //Convert json to object
                ObjectMapper objectMapper = new ObjectMapper();
                if (isList){
                    // List mode builds the type List<resultClass>, so "[{...},{...}]" with
                    // Item.class gives a List of two Item objects.
                    JavaType javaType = objectMapper.getTypeFactory().constructCollectionType(List.class, resultClass);
                    result = objectMapper.readValue(jsonString, javaType);
                }else {
                    JavaType type = objectMapper.getTypeFactory().constructSimpleType(resultClass, new JavaType[0]);
                    result = objectMapper.readValue(jsonString, type);
                }

                return result;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } else {
            // Non-200 replies, including other 2xx codes such as 204, are reported as IOException,
            // which the async tasks turn into a cancelled task.
            throw new IOException("Received wrong responseCode: " + responseCode + ". ResponseMessage: " + con.getResponseMessage());
        }
    }

    private static String readJSON(BufferedReader in) throws IOException {
        String inputLine;
        StringBuffer response = new StringBuffer();
        // readLine strips line terminators, so the lines are joined without them; JSON needs no
        // whitespace between tokens.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }

        return response.toString();
    }
}
