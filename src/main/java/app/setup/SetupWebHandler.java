/*
 * Serves a small NanoHTTPD web form that reads and writes the same shared preferences as the
 * device setup screen. A GET to any path renders the form, pre-filled from the stored schedule ID,
 * base URL, orientation, scale mode, transition and heartbeat interval. A POST to /save normalises
 * the submitted values and, when a schedule ID is present, stores them and switches the owning
 * activity to the playback activity. Every other request gets a plain-text 404.
 */
package app.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import collections.CollectionUtils;
import core.Collections2;
import core.NullChecks;
import fi.iki.elonen.NanoHTTPD;
import kotlin.text.StringsKt;
import text.StringUtils;
import uk.co.calvenix.tv.NativePlaybackActivity;
import uk.co.calvenix.tv.SetupActivity;

/**
 * The LAN setup page: a phone on the same network opens http://<device ip>:PORT/ to fill in the
 * same settings as the setup screen.
 */
public final class SetupWebHandler extends NanoHTTPD {
    /**
     * Passed to the NanoHTTPD constructor as the listening port, so clients must connect on this
     * port.
     */
    public static final int PORT = 8080;
    public static final int defaultState;
    /**
     * Supplies the preferences that are read and written, and is replaced by the playback activity
     * after a successful save.
     */
    public final SetupActivity activity;

    static {
        defaultState = 0;
    }

    public SetupWebHandler(SetupActivity setupActivity) {
        super(PORT);
        this.activity = setupActivity;
    }

    /**
     * Returns the attribute text for one option tag, so that only the option equal to the stored
     * value is marked. When nothing matches, no option is marked and the browser shows the first
     * one.
     */
    public static final String selectedAttr(String opt, String current) {
        return NullChecks.areEqual(opt, current) ? "selected" : "";
    }

    @Override
    public final Response serve(IHTTPSession session) {
        NullChecks.checkNotNullParameter("session", session);
        String uri = session.getUri();
        Response.Status okStatus = Response.Status.OK;
        SetupActivity setupActivity = this.activity;
        // The fallback base URL when a saved form's base_url field is missing or blank; the GET
        // branch uses the same value as its own default.
        String savedBaseUrl = "https://prod1.example";
        // Method code 1 serves the setup form; code 3 handles the form's POST to /save
        if (session.getMethod() == Method.GET) {
            // Any URI reaches this branch, so the form is served at / and at every other GET path
            // alike.
            SharedPreferences sharedPreferences = setupActivity.getSharedPreferences("calvenix_tv_prefs", 0);
            String scheduleId = sharedPreferences.getString("schedule_id", "");
            // Guards against a null return; each preference read below falls back to its default
            // the same way.
            if (scheduleId == null) {
                scheduleId = "";
            }
            String storedBaseUrl = sharedPreferences.getString("base_url", "https://prod1.example");
            String baseUrl = storedBaseUrl == null ? "https://prod1.example" : storedBaseUrl;
            String storedOrientation = sharedPreferences.getString("orientation", "landscape");
            String orientation = storedOrientation == null ? "landscape" : storedOrientation;
            String storedScaleMode = sharedPreferences.getString("scale_mode", "fill");
            String scaleMode = storedScaleMode == null ? "fill" : storedScaleMode;
            String storedTransition = sharedPreferences.getString("transition_style", "random");
            String transitionStyle = storedTransition == null ? "random" : storedTransition;
            // The schedule ID and base URL are HTML-escaped because they are free text, while
            // select values are only compared and never echoed. Custom is marked when the stored
            // base URL is none of the three built-in environments, and the onload script then
            // makes the URL field editable; choosing a built-in environment copies its value into
            // the read-only field. The heartbeat is read as an int defaulting to 1800 seconds, and
            // each option compares against it.
            return newFixedLengthResponse(okStatus, "text/html", NullChecks.trimIndent("\n                    <!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style>\n                    body { font-family: -apple-system, sans-serif; background: #020205; color: white; padding: 2rem; max-width: 400px; margin: 0 auto; text-align: center; }\n                    input, select, button { width: 100%; box-sizing: border-box; margin: 10px 0; padding: 15px; border-radius: 8px; font-size: 16px; border: 1px solid #303045; background: #0a0a1a; color: white; }\n                    button { background: #bc13fe; border: none; font-weight: bold; cursor: pointer; margin-top: 20px; }\n                    label { display: block; text-align: left; margin-top: 15px; color: #888; font-size: 14px; }\n                    h2 { margin-bottom: 30px; }\n                    </style></head><body onload=\"updateEnv()\">\n                    <h2>Acme TV Setup</h2>\n                    <form method=\"POST\" action=\"/save\">\n                        <label>Schedule ID</label>\n                        <input type=\"text\" name=\"schedule_id\" value=\"" + TextUtils.htmlEncode(scheduleId) + "\" placeholder=\"e.g. acme-demo\" required>\n                        <label>Base Server Environment</label>\n                        <select id=\"env_select\" onchange=\"updateEnv()\">\n                            <option value=\"https://prod1.example\" " + selectedAttr("https://prod1.example", baseUrl) + ">P1 (prod1.example)</option>\n                            <option value=\"https://prod2.example\" " + selectedAttr("https://prod2.example", baseUrl) + ">P2 (prod2.example)</option>\n                            <option value=\"https://uat.example\" " + selectedAttr("https://uat.example", baseUrl) + ">UAT (uat.example)</option>\n                            <option value=\"custom\" " + (!Collections2.listOf(new String[]{"https://prod1.example", "https://prod2.example", "https://uat.example"}).contains(baseUrl) ? "selected" : "") + ">Custom Configuration...</option>\n                        </select>\n                        <input type=\"text\" id=\"base_url\" name=\"base_url\" value=\"" + TextUtils.htmlEncode(baseUrl) + "\" readonly style=\"margin-top:10px; background:#1c1c2e;\">\n                        <script>\n                            function updateEnv() {\n                                var s = document.getElementById('env_select');\n                                var i = document.getElementById('base_url');\n                                if(s.value === 'custom') { i.readOnly = false; i.style.background = '#0a0a1a'; }\n                                else { i.readOnly = true; i.value = s.value; i.style.background = '#1c1c2e'; }\n                            }\n                        </script>\n                        <label>Hardware Orientation</label>\n                        <select name=\"orientation\">\n                            <option value=\"landscape\" " + selectedAttr("landscape", orientation) + ">Landscape (Standard)</option>\n                            <option value=\"portrait\" " + selectedAttr("portrait", orientation) + ">Portrait</option>\n                            <option value=\"portrait_flipped\" " + selectedAttr("portrait_flipped", orientation) + ">Portrait Flipped</option>\n                            <option value=\"landscape_flipped\" " + selectedAttr("landscape_flipped", orientation) + ">Landscape Flipped</option>\n                        </select>\n                        <label>Scale Mode</label>\n                        <select name=\"scale_mode\">\n                            <option value=\"fill\" " + selectedAttr("fill", scaleMode) + ">Fill (Crop to Fit)</option>\n                            <option value=\"fit\" " + selectedAttr("fit", scaleMode) + ">Fit (Letterbox)</option>\n                            <option value=\"stretch\" " + selectedAttr("stretch", scaleMode) + ">Stretch</option>\n                        </select>\n                        <label>Transition Animation</label>\n                        <select name=\"transition_style\">\n                            <option value=\"random\" " + selectedAttr("random", transitionStyle) + ">Random</option>\n                            <option value=\"fade\" " + selectedAttr("fade", transitionStyle) + ">Fade</option>\n                            <option value=\"zoom\" " + selectedAttr("zoom", transitionStyle) + ">Zoom</option>\n                            <option value=\"flip\" " + selectedAttr("flip", transitionStyle) + ">Flip</option>\n                            <option value=\"slide_l\" " + selectedAttr("slide_l", transitionStyle) + ">Slide Left</option>\n                            <option value=\"slide_r\" " + selectedAttr("slide_r", transitionStyle) + ">Slide Right</option>\n                            <option value=\"slide_u\" " + selectedAttr("slide_u", transitionStyle) + ">Slide Up</option>\n                            <option value=\"slide_d\" " + selectedAttr("slide_d", transitionStyle) + ">Slide Down</option>\n                            <option value=\"none\" " + selectedAttr("none", transitionStyle) + ">None</option>\n                        </select>\n                        <label>Sync Frequency (Heartbeat)</label>\n                        <select name=\"heartbeat_interval\">\n                            <option value=\"30\" " + (sharedPreferences.getInt("heartbeat_interval_seconds", 1800) == 30 ? "selected" : "") + ">30 Seconds</option>\n                            <option value=\"60\" " + (sharedPreferences.getInt("heartbeat_interval_seconds", 1800) == 60 ? "selected" : "") + ">1 Minute</option>\n                            <option value=\"300\" " + (sharedPreferences.getInt("heartbeat_interval_seconds", 1800) == 300 ? "selected" : "") + ">5 Minutes</option>\n                            <option value=\"900\" " + (sharedPreferences.getInt("heartbeat_interval_seconds", 1800) == 900 ? "selected" : "") + ">15 Minutes</option>\n                            <option value=\"1800\" " + (sharedPreferences.getInt("heartbeat_interval_seconds", 1800) == 1800 ? "selected" : "") + ">30 Minutes (Default)</option>\n                        </select>\n                        <button type=\"submit\">Deploy Screen Configuration</button>\n                    </form>\n                    </body></html>\n                "));
        }
        // A POST to any path other than /save, and any other method, is rejected here before the
        // body is parsed.
        if (session.getMethod() != Method.POST || !NullChecks.areEqual(uri, "/save")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }
        try {
            // NanoHTTPD fills getParameters from a form-encoded POST body only after parseBody.
            // The map it is given receives any file content and is then discarded. Parse failures
            // throw and end in the catch below as a 500.
            session.parseBody(new HashMap<>());
            Map parameters = session.getParameters();
            List scheduleList = (List) parameters.get("schedule_id");
            // Each field takes its first submitted value; a missing field becomes null and then
            // its default.
            String scheduleId = scheduleList != null ? (String) CollectionUtils.firstOrNull(scheduleList) : null;
            if (scheduleId == null) {
                scheduleId = "";
            }
            List baseUrlList = (List) parameters.get("base_url");
            String rawBaseUrl = baseUrlList != null ? (String) CollectionUtils.firstOrNull(baseUrlList) : null;
            String trimmedBaseUrl = rawBaseUrl != null ? StringUtils.trim(rawBaseUrl).toString() : "";
            // A blank field keeps the default base URL; otherwise the trimmed text, passed through
            // removeSuffix with "/", replaces it.
            if (trimmedBaseUrl.length() != 0) {
                savedBaseUrl = StringUtils.removeSuffix("/", trimmedBaseUrl);
            }
            if (!StringUtils.startsWith(savedBaseUrl, "http://", false) && !StringUtils.startsWith(savedBaseUrl, "https://", false)) {
                savedBaseUrl = "http://" + savedBaseUrl;
            }
            List orientationList = (List) parameters.get("orientation");
            String orientation = orientationList != null ? (String) CollectionUtils.firstOrNull(orientationList) : null;
            if (orientation == null) {
                orientation = "landscape";
            }
            List scaleModeList = (List) parameters.get("scale_mode");
            String scaleMode = scaleModeList != null ? (String) CollectionUtils.firstOrNull(scaleModeList) : null;
            if (scaleMode == null) {
                scaleMode = "fill";
            }
            List transitionList = (List) parameters.get("transition_style");
            String transitionStyle = transitionList != null ? (String) CollectionUtils.firstOrNull(transitionList) : null;
            if (transitionStyle == null) {
                transitionStyle = "random";
            }
            List heartbeatList = (List) parameters.get("heartbeat_interval");
            String heartbeatValue = heartbeatList != null ? (String) CollectionUtils.firstOrNull(heartbeatList) : null;
            // A missing or non-numeric interval falls back to 1800 seconds; any integer that
            // parses is stored as is, not only the five offered.
            Integer heartbeatParsed = heartbeatValue != null ? StringsKt.toIntOrNull(heartbeatValue) : null;
            int heartbeatSeconds = heartbeatParsed != null ? heartbeatParsed.intValue() : 1800;
            // Nothing is saved when the schedule ID is empty, and the request then falls through
            // to the 404 response after the try block.
            if (scheduleId.length() > 0) {
                SharedPreferences.Editor editor = setupActivity.getSharedPreferences("calvenix_tv_prefs", 0).edit();
                editor.putString("schedule_id", scheduleId);
                editor.putString("base_url", savedBaseUrl);
                editor.putInt("heartbeat_interval_seconds", heartbeatSeconds);
                editor.putString("orientation", orientation);
                editor.putString("scale_mode", scaleMode);
                editor.putString("transition_style", transitionStyle);
                // apply returns before the write reaches disk, but the in-memory preferences
                // already hold the new values for later reads in this process.
                editor.apply();
                // Starting an activity and finishing this one must run on the main thread, not on
                // the server thread handling the request. The success page is returned while that
                // switch is still queued.
                setupActivity.runOnUiThread(() -> { setupActivity.startActivity(new Intent(setupActivity, NativePlaybackActivity.class).addFlags(268468224)); setupActivity.finish(); });
                return newFixedLengthResponse(okStatus, "text/html", "<html><body style='background:#020205;color:white;text-align:center;padding:50px;font-family:sans-serif;'><h2 style='color:#bc13fe;'>Success!</h2><p>Configuration deployed. The screen should now boot automatically.</p></body></html>");
            }
        } catch (Exception e) {
            // Body parse errors and bad casts of the parameter lists end here as a 500 with a
            // fixed message; the cause goes only to the log.
            Log.e("AcmeTV-Setup", "Save Error", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Save Error");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }
}
