package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.inc.MyFunction;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the OA server. A request's MainUrl (or its LessUrl when MainUrl can't be reached) and
 * ScriptPath make the URL; its other keys are the parameters. The answer goes, on the worker
 * thread, to callObject's public void callbackName(ContentValues, String) with the same request
 * and the body, or "" when no server answered.
 */
public class APIRequest {
    /**
     * Callbacks are looked up on this object by name.
     */
    private Object callObject;

    public APIRequest(Context context, Object callObject) {
        this.callObject = callObject;
    }

    /**
     * The code's server addresses stand for one server; the flyoa.server setting, when set, takes
     * the place of their base (scheme and host), so every request of the app goes there.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("flyoa.server");
        // The url stays unchanged when the setting is unset or empty, or the url has no scheme.
        if (server == null || server.length() == 0 || url == null || !url.contains("://")) {
            return url;
        }
        int pathStart = url.indexOf("/", url.indexOf("://") + 3);
        return pathStart == -1 ? server : server + url.substring(pathStart + 1);
    }

    public void get(ContentValues requestDataDic, String callbackName) {
        request("GET", requestDataDic, callbackName);
    }

    public void post(ContentValues requestDataDic, String callbackName) {
        request("POST", requestDataDic, callbackName);
    }

    private void request(final String method, final ContentValues requestDataDic, final String callbackName) {
        new Thread(new Runnable() {
            public void run() {
                String returnText = null;
                try {
                    StringBuilder parameters = new StringBuilder();
                    for (String key : requestDataDic.keySet()) {
                        // The routing keys and null values are never sent.
                        if (key.equals("MainUrl") || key.equals("LessUrl") || key.equals("ScriptPath") || requestDataDic.get(key) == null) {
                            continue;
                        }
                        // Pairs are form-encoded and joined with "&", in keySet order.
                        parameters.append(parameters.length() == 0 ? "" : "&")
                                .append(URLEncoder.encode(key, "UTF-8")).append("=")
                                .append(URLEncoder.encode(requestDataDic.getAsString(key), "UTF-8"));
                    }
                    String scriptPath = requestDataDic.getAsString("ScriptPath");
                    // ScriptPath is appended directly, so MainUrl must end with "/".
                    returnText = send(method, requestDataDic.getAsString("MainUrl") + scriptPath, parameters.toString());
                    // Only a failed send tries LessUrl; an empty 200 body does not.
                    if (returnText == null && requestDataDic.containsKey("LessUrl")) {
                        returnText = send(method, requestDataDic.getAsString("LessUrl") + scriptPath, parameters.toString());
                    }
                } catch (Exception e) {
                    System.out.println("APIRequest Exception:" + e);
                }
                // The callback always runs, even after an exception. It runs on this worker
                // thread, so the receiver must post UI work itself.
                callBack(callbackName, requestDataDic, returnText == null ? "" : returnText);
            }
        }).start();
    }

    /**
     * The body of a 200 answer, or null when the server can't be reached or refuses.
     */
    private String send(String method, String url, String parameters) {
        HttpURLConnection connection = null;
        try {
            url = serverUrl(url);
            // GET carries the parameters in the query and POST carries them in the body.
            if (method.equals("GET") && parameters.length() > 0) {
                url += "?" + parameters;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(parameters.getBytes("UTF-8"));
                outputStream.close();
            }
            // Any answer other than 200 counts the same as an unreachable server.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return MyFunction.readText(connection.getInputStream());
        } catch (Exception e) {
            System.out.println("APIRequest " + url + " Exception:" + e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is let go on every path, including after a failure.
                connection.disconnect();
            }
        }
    }

    private void callBack(String callbackName, ContentValues requestDataDic, String returnText) {
        try {
            // The callback must be public and take (ContentValues, String). A missing one is
            // ignored.
            Method method = callObject.getClass().getMethod(callbackName, ContentValues.class, String.class);
            method.invoke(callObject, requestDataDic, returnText);
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            System.out.println("APIRequest callBack " + callbackName + " Exception:" + e);
        }
    }
}
