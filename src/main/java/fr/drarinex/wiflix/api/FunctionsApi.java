/*
 * Provides two calls to the app's own backend, each run as an AsyncTask on the shared thread pool.
 * wakeUp sends a bare GET and only logs whether the HTTP status was 200. ping sends the user's
 * email and the app version, then parses a JSON reply into a sequence of callbacks on an
 * IPingListener. Both requests get their URL from buildUrl, which adds the api key.
 * getRequestStatus and runRequest do the network I/O in doInBackground, and the listeners are
 * called from onPostExecute on the main thread.
 */
package fr.drarinex.wiflix.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.Config;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionsApi {
    private static String TAG = "WIFLIXWRAPPER.FUNCTIONSAPI";
    /**
     * getRequestStatus returns this in place of an HTTP code when opening the connection or
     * reading the status throws, so WakeUpTask reports it as "wakeup error -1".
     */
    public static int NETWORK_ERROR = -1;

    public interface SimpleListener {
        void success();
        void failure();
    }

    public interface IPingListener {
        void  onLicence(int status);
        void  onNewVersion(boolean isMandatory);
        void  onForceClose();
        void  onMessage(String message);
        void  onReady();
    }

    /**
     * Only a status of exactly 200 counts as success; redirects, error codes and NETWORK_ERROR all
     * go to failure with the code in the reason text.
     */
    class WakeUpTask extends AsyncTask<Void, Void, Integer> {
        WiflixApi.SimpleListener _listener;

        public WakeUpTask(WiflixApi.SimpleListener listener) {
            _listener = listener;
        }

        protected Integer doInBackground(Void... params) {
            String url = buildUrl("/wakeup/")
                    .build().toString();
            return getRequestStatus(url);
        }
        protected void onPostExecute(Integer status) {
            // Without a listener the result is dropped.
            if (_listener == null) {
                return;
            }
            if (status != 200) {
                _listener.failure("wakeup error " + status);
            } else {
                _listener.success("ok");
            }
        }
    }

    class PingTask extends AsyncTask<Void, Void, String> {
        IPingListener _listener;

        public PingTask(IPingListener listener) {
            _listener = listener;
        }

        /**
         * Uses the saved email, or "anonymous" when none is stored, plus the version name and
         * code, on top of the api key that buildUrl adds.
         */
        protected String doInBackground(Void... params) {
            String url = buildUrl("/ping/")
                    .appendQueryParameter("email", PrefUtils.get(App.getAppContext(), "email", "anonymous"))
                    .appendQueryParameter("version", Config.getVersionName())
                    .appendQueryParameter("versioncode", Config.getVersionCode().toString())
                    .build().toString();
            // the query carries the api key and the user's email, so only the path is logged
            Log.d(TAG, "ping url: "+Uri.parse(url).getPath());
            return runRequest(url);
        }

        /**
         * Expects a body shaped as {status, data: {licence, close, updateVersion, message?}}. A
         * missing required key, or a null body from a failed request, throws into one of the catch
         * blocks, so the listener hears nothing at all.
         */
        protected void onPostExecute(String response) {
            Log.d(TAG, "ping response: "+response);
            try {
                JSONObject json = new JSONObject(response);
                int status = json.getInt("status");
                JSONObject data = json.getJSONObject("data");
                int licence = data.getInt("licence");
                boolean forceClose = data.getBoolean("close");
                boolean updateVersion = data.getBoolean("updateVersion");
                // message is optional; null here later leads to onReady.
                String message = (data.has("message"))? data.getString("message"): null;
                log("status", status);
                log("licence", licence);
                log("forceClose", forceClose);
                log("updateVersion", updateVersion);
                log("message", message);
                // Only a status field of 200 inside the body reaches the listener. The licence is
                // reported first, then exactly one outcome follows: updateVersion beats close,
                // close beats message, message beats ready. For example updateVersion=true with
                // close=true gives onNewVersion(true), a mandatory update, and no onForceClose.
                if (status == 200 && _listener != null) {
                    _listener.onLicence(licence);
                    if (updateVersion) {
                        _listener.onNewVersion(forceClose);
                    } else {
                        if (forceClose) {
                            _listener.onForceClose();
                        } else {
                            // TextUtils.isEmpty treats null and "" alike, so an absent or empty
                            // message both end in onReady.
                            if (!TextUtils.isEmpty(message)) {
                                _listener.onMessage(message);
                            } else {
                                _listener.onReady();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                log("Exception", e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                log("General exception", e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * The overloads let ints, booleans and nullable strings be logged through one name.
         */
        private void log(String name, String value) {
            Log.d(TAG, name +": "+value);
        }
        private void log(String name, int value) {
            Log.d(TAG, name +": "+value);
        }
        private void log(String name, boolean value) {
            Log.d(TAG, name +": "+value);
        }
    }


    public void wakeUp() {

        Log.d(TAG, "wakeup: start");
        // The wakeup outcome is only logged; no caller learns whether it succeeded.
        WakeUpTask task = new WakeUpTask(new WiflixApi.SimpleListener() {
            @Override
            public void success(String json) {
                Log.d(TAG, "wakeup: success");
            }
            @Override
            public void failure(String reason) {
                Log.d(TAG, "wakeup: failure");
            }

            @Override
            public void success(List<String> arrayList) {
                Log.d(TAG, "wakeup: success");
            }
        });
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing behind
        // them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void ping(IPingListener listener) {
        Log.d(TAG, "ping: start");
        PingTask task = new PingTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The path is joined to the server URL as plain text, so a trailing slash on the server URL
     * gives a doubled slash. Every request carries the api key as the "code" query parameter.
     */
    private Uri.Builder buildUrl(String path) {
        return Uri.parse(Config.getServerUrl()+path).buildUpon()
                    .appendQueryParameter("code", Config.getApiKey());
    }

    /**
     * Returns the HTTP status code, or NETWORK_ERROR for a malformed URL or any I/O failure; no
     * body is read.
     */
    private int getRequestStatus(String urlString) {
        URL url;
        int status = NETWORK_ERROR;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            status = urlConnection.getResponseCode();

        } catch (Exception e) {
            status = NETWORK_ERROR;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return status;
    }

    /**
     * Returns the whole body with "\n" after each line, or null if anything throws.
     * HttpURLConnection.getInputStream throws for status codes of 400 and above, so error
     * responses also give null.
     */
    private String runRequest(String urlString) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            BufferedReader reader;
            StringBuffer response;

            // The returned code is not used. The body is read whatever the status, and errors
            // surface through getInputStream.
            urlConnection.getResponseCode();
            reader =
                    new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
            response= new StringBuffer("");
            String line = reader.readLine();
            while (line != null) {
                response.append(line);
                response.append("\n");
                line = reader.readLine();
            }
            return response.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the return value has been built, so the body is complete before the
            // connection closes.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
