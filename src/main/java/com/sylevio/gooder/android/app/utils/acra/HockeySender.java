/*
 * ACRA report sender that turns a crash report into a short plain-text log and uploads it as a
 * form POST. send takes the upload URL from shared preferences and falls back to the built-in
 * HockeyApp crash upload URL. It builds the body with createCrashLog and writes it with a fixed
 * length. Any non-2xx status or I/O failure is rethrown as ReportSenderException.
 */
package com.sylevio.gooder.android.app.utils.acra;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sylevio.gooder.android.app.PreferencesConstants;
import com.sylevio.gooder.android.app.utils.net.NetworkConstants;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class HockeySender implements ReportSender {

    private static final String APP_ID = "777104d6dee5636e48f0d3de595f7240";
    private static final String UPLOAD_URL = "https://rink.hockeyapp.net/api/2/apps/" + APP_ID + "/crashes/upload";

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PreferencesConstants.CRASH_UPLOAD_URL, null);
        // isEmpty covers both a missing preference (null) and an empty string.
        if (TextUtils.isEmpty(url)) {
            url = UPLOAD_URL;
        }
        try {
            // The whole body is encoded up front so that its byte length is known for fixed-length
            // streaming. The crash log is URL-encoded as the value of the form field raw.
            byte[] body = ("raw=" + URLEncoder.encode(createCrashLog(report), NetworkConstants.CHARSET)).getBytes(NetworkConstants.CHARSET);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Declared outside the inner try so that the status can still be checked after the
            // connection is disconnected.
            int responseCode;
            try {
                con.setReadTimeout(NetworkConstants.READ_TIMEOUT);
                con.setConnectTimeout(NetworkConstants.CONNECTION_TIMEOUT);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + NetworkConstants.CHARSET);
                con.setDoOutput(true);
                // Sends a Content-Length of exactly body.length and streams without buffering, so
                // the bytes written must match that count exactly.
                con.setFixedLengthStreamingMode(body.length);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                // Reading the status completes the request. It runs after the stream is closed, so
                // the body has been fully sent.
                responseCode = con.getResponseCode();
            } finally {
                // The connection is released even when writing the body or reading the status
                // throws.
                con.disconnect();
            }
            // Only codes 200 to 299 count as success. For example, 201 passes, while a 302
            // redirect or a 500 fails the upload.
            if (responseCode < 200 || responseCode >= 300) {
                throw new ReportSenderException("Crash upload failed, responseCode: " + responseCode);
            }
        } catch (IOException e) {
            // This also covers an unsupported charset from the encoding steps, so callers only
            // ever see ReportSenderException.
            throw new ReportSenderException("Crash upload failed", e);
        }
    }

    /**
     * Builds the log as "Name: value" lines, followed by a blank line and then the stack trace, if
     * the report has one.
     */
    private static String createCrashLog(CrashReportData report) {
        StringBuilder log = new StringBuilder();
        appendLine(log, "Package", report.get(ReportField.PACKAGE_NAME));
        String version = report.get(ReportField.APP_VERSION_CODE);
        // The version code is preferred. The version name is used only when the code is empty.
        appendLine(log, "Version", TextUtils.isEmpty(version) ? report.get(ReportField.APP_VERSION_NAME) : version);
        appendLine(log, "Android", report.get(ReportField.ANDROID_VERSION));
        appendLine(log, "Manufacturer", report.get(ReportField.BRAND));
        appendLine(log, "Model", report.get(ReportField.PHONE_MODEL));
        // This is the time the log is built, not the time of the crash.
        appendLine(log, "Date", new Date().toString());
        log.append("\n");
        String stackTrace = report.get(ReportField.STACK_TRACE);
        if (stackTrace != null) {
            log.append(stackTrace);
        }
        return log.toString();
    }

    private static void appendLine(StringBuilder log, String name, String value) {
        // Empty or null values produce no line at all, rather than a bare "Name: " line.
        if (!TextUtils.isEmpty(value)) {
            log.append(name).append(": ").append(value).append("\n");
        }
    }
}
