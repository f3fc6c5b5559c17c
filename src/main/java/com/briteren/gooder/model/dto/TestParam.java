/*
 * Simple bean holding an input string and a result string. @JsonIgnoreProperties lets Jackson skip
 * unknown JSON fields instead of failing on them.
 */
package com.briteren.gooder.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestParam implements Serializable {
    private String str;
    private String resultStr;

    public TestParam() {
    }

    public TestParam(String str, String resultStr) {
        this.str = str;
        this.resultStr = resultStr;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
