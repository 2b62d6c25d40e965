/*
 * Sends login, registration and password-reset requests to the server over HTTP, and reports each
 * outcome to one registered IdentityProvider.IdentityListener. Each public entry method starts an
 * AsyncTask. Its background step builds the endpoint URL with buildUrl and calls getRequestStatus,
 * and its onPostExecute maps the HTTP status to a listener callback. Login and register post the
 * credentials as a URL-encoded form. Reset puts the email in the URL path and sends no body. The
 * listener is read only when a task finishes, so it must be set before results arrive, or they are
 * dropped.
 */
package fr.drarinex.wiflix.login;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import fr.drarinex.wiflix.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityProvider {
	private static String TAG= "WIFLIXWRAPPER-IDENTITY";

	String _deviceUnid;
	String _versionCode;
	String _versionName;
	String _serverBaseUrl=null;

	/**
	 * Result of one request. status holds the HTTP code or NETWORK_ERROR. data holds the body
	 * text, with a newline after each line, and stays null when the body could not be read.
	 */
	class Response {
		public int status;
		public String data;
		/**
		 * Parses data as JSON and returns its "userid" string. A body that isn't JSON, or that
		 * lacks that key, yields an empty string, and the success callbacks still receive it.
		 */
		public String getUserId() {
			JSONObject obj= null;
			try {
				obj = new JSONObject(data);
				return obj.getString("userid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
	}
	/**
	 * Reason codes passed to the listener's failure callbacks. NETWORK_ERROR is also the status
	 * preset in getRequestStatus, so -1 there means no HTTP status was obtained.
	 */
	public static int LOGIN_SUCCESS= 0;
	public static int LOGIN_FAILED= 1;
	public static int SIGNUP_FAILED= 2;
	public static int RESETPWD_FAILED= 3;
	public static int NETWORK_ERROR= -1;

	@SuppressLint("StaticFieldLeak")
	class LoginTask  extends AsyncTask<Identity, Void, Response> {
		@Override
		protected Response doInBackground(Identity... params) {
			return getRequestStatus(buildUrl("/Login/"), credentialsForm(params[0]));
		}
		/**
		 * Runs on the main thread after doInBackground. A 200 reports the userid, a 403 becomes
		 * LOGIN_FAILED, and anything else, for example 500 or -1, becomes NETWORK_ERROR.
		 */
		protected void onPostExecute(Response response) {
			if (_listener==null)
				return;
			switch (response.status) {
				case 200:
					_listener.loginSuccess(response.getUserId());
					return;
				case 403:
					_listener.loginFailled(LOGIN_FAILED);
					return;
				default:
					_listener.loginFailled(NETWORK_ERROR);
					return;
			}

		}
	}

	@SuppressLint("StaticFieldLeak")
	class RegisterTask extends AsyncTask<Identity, Void, Response> {

		@Override
		protected Response doInBackground(Identity... params) {
			return getRequestStatus(buildUrl("/Register/"), credentialsForm(params[0]));
		}

		/**
		 * Uses the same mapping as LoginTask but calls the signup callbacks; a 403 is reported
		 * with LOGIN_FAILED.
		 */
		protected void onPostExecute(Response response) {
			if (_listener==null)
				return;
			switch (response.status) {
				case 200:
					_listener.signupSuccess(response.getUserId());
					return;
				case 403:
					_listener.signupFailed(LOGIN_FAILED);
					return;
				default:
					_listener.signupFailed(NETWORK_ERROR);
					return;
			}

		}

	}

	@SuppressLint("StaticFieldLeak")
	class ResetPasswordTask extends AsyncTask<Identity, Void, Response> {

		@Override
		protected Response doInBackground(Identity... params) {
			String url= buildUrl("/ForgotPassword/" + params[0].email +"/");
			// A null body makes getRequestStatus write no form, so no request body is sent.
			return getRequestStatus(url, null);
		}

		protected void onPostExecute(Response response) {
			if (_listener==null)
				return;
			// Both 403 and 404 count as a refused reset. Every other code, including -1, is
			// reported as a network error.
			switch (response.status) {
				case 200:
					_listener.resetPasswordSuccess();
					return;
				case 403:
				case 404:
					_listener.resetPasswordFailled(RESETPWD_FAILED);
					return;
				default:
					_listener.resetPasswordFailled(NETWORK_ERROR);
					return;
			}

		}

	}

	/**
	 * Returns at once; the outcome arrives later through the listener.
	 */
	public void login(String email, String password) {
		LoginTask task= new LoginTask();
		task.execute(new Identity(email, password));

	}

	public void register(String email, String password) {
		RegisterTask task= new RegisterTask();
		task.execute(new Identity(email, password));
	}

	public void resetPassword(String email) {
		ResetPasswordTask task= new ResetPasswordTask();
		task.execute(new Identity(email, null));

	}


	public interface IdentityListener {
		void loginSuccess(String userId);
		void loginFailled(int reason);
		void signupSuccess(String userId);
		void signupFailed(int reason);
		void resetPasswordSuccess();
		void resetPasswordFailled(int reason);
	}
	/**
	 * Appends the API key from Config as the code query parameter, so "/Login/" becomes the server
	 * URL + "/Login/?code=" + key.
	 */
	private String buildUrl(String method) {
		String url= Config.getServerUrl() + method;
		url += "?code=" + Config.getApiKey();

		return url;
	}

	IdentityListener _listener= null;
	public IdentityProvider() {
	}

	public class Identity {
		public String email;
		public String password;
		public Identity(String e, String pwd) {
			email= e;
			password= pwd;
		}
	}

	public void setIdentityListener(IdentityListener listener) {
		_listener= listener;
	}
	/**
	 * Reads a response body line by line and returns it with a newline after each line, or null on
	 * any exception.
	 */
	private String runRequest(String url) {
		String results = null;
		HttpURLConnection urlConnection = null;
		try {
			URL aUrl = new URL(url);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			urlConnection.getResponseCode();

			BufferedReader in=new BufferedReader(
					new InputStreamReader(
							urlConnection.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String line="";
			while ((line = in.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}

			results = sb.toString();
		}
		catch(Exception ex){
			return null;
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return results;
	}
	private String credentialsForm(Identity identity) {
		return "email=" + URLEncoder.encode(identity.email) +
				"&password=" + URLEncoder.encode(identity.password);
	}
	// a body (the credentials) is posted as a form, out of the URL
	private Response getRequestStatus(String url, String body) {
		HttpURLConnection urlConnection = null;
		// The preset NETWORK_ERROR stays only if the URL, the connection or the write fails before
		// getResponseCode returns.
		Response response= new Response();
		response.status= NETWORK_ERROR;
		try {
			URL aUrl = new URL(url);
			urlConnection = (HttpURLConnection) aUrl.openConnection();
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST with the form as its body.
				urlConnection.setDoOutput(true);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.getOutputStream().write(body.getBytes());
			}
			// Reading the code completes the request, so the form must already be written above.
			response.status = urlConnection.getResponseCode();

			BufferedReader in=new BufferedReader(
					new InputStreamReader(
							urlConnection.getInputStream()));
			StringBuffer sb = new StringBuffer("");
			String line="";
			while ((line = in.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}

			response.data=  sb.toString();
			Log.d(TAG, "getRequestStatus: " + response.data);
		}
		catch(Exception ex){
			// an error status has no body to read: the status read stays, NETWORK_ERROR otherwise
			return response;
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return response;
	}
}
