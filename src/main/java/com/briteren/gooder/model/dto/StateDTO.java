/*
 * Snapshot of service status: an order session count, the creation time with a preformatted copy,
 * an error text for the count, a build version and a test-mode flag.
 */
package com.briteren.gooder.model.dto;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateDTO implements Serializable {
    private static final long serialVersionUID = -4315373457273768286L;
    /**
     * Starts at -1, so reading -1 means either setOrderSessionCount was never called or it was
     * passed -1.
     */
    private long orderSessionCount = -1L;
    private Date created = new Date();
    /**
     * Formatted once at construction with the JVM's default locale and time zone, and this relies
     * on created being initialized on the line above. setCreated does not refresh it, so after a
     * set the two can disagree.
     */
    private String formattedCreated = SimpleDateFormat.getDateTimeInstance().format(created);
    private String orderSessionCountError;
    private String buildVersion;
    private boolean testMode;

    public long getOrderSessionCount() {
        return orderSessionCount;
    }

    public void setOrderSessionCount(long orderSessionCount) {
        this.orderSessionCount = orderSessionCount;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getOrderSessionCountError() {
        return orderSessionCountError;
    }

    public void setOrderSessionCountError(String orderSessionCountError) {
        this.orderSessionCountError = orderSessionCountError;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getFormattedCreated() {
        return formattedCreated;
    }

    public void setFormattedCreated(String formattedCreated) {
        this.formattedCreated = formattedCreated;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
