/*
 * Sends HTTP GET and form-encoded POST requests and parses each response body as one JSON object,
 * carrying a session token across calls. getInstance creates one shared client on first use, with
 * a thread-safe connection manager for http on port 80 and https on 443, and restores the last
 * token from the app's private preferences. Requests send the current token as a header when it is
 * not null, and parseResponse replaces it in memory and in preferences when a response carries a
 * different token. Failures are logged and yield null.
 */
package net.brasalia.course.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JsonHttpClient {
	/**
	 * getInstance keeps the Context passed on the first call; contexts passed later are ignored.
	 */
	private static JsonHttpClient instance = null;
	private HttpClient httpClient;
	private Context context;
	private String logTag = "HttpClient";
	private String token = null;
	SharedPreferences preferences;
	


	/**
	 * Configures HTTP/1.1, ISO-8859-1 as default content charset and Expect: 100-continue.
	 */
	private JsonHttpClient(Context context) {

		// sets up parameters
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, true);

		// registers schemes for both http and https
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		httpClient = new DefaultHttpClient(conMgr, params);
		this.context = context;
		
		preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		token = preferences.getString("token", "");
		
		// Connect timeout of 2000 ms; only connection setup is bounded here, no socket read
		// timeout is set.
		httpClient.getParams().setParameter("http.connection.timeout", 2000);
		
	}
	
	

	public static JsonHttpClient getInstance(Context context) {
		if (instance == null)
			instance = new JsonHttpClient(context);
		return instance;
	}

	/**
	 * Returns null for a null response, and also when reading or parsing fails.
	 */
	private JSONObject parseResponse(HttpResponse httpResponse) {
		if (httpResponse == null)
			return null;
		JSONObject jObject = null;
		try {
			
			InputStream is = httpResponse.getEntity().getContent();

			StringBuffer builder = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			// readLine drops line breaks, so lines are joined directly; JSON needs no line breaks,
			// so parsing is unaffected.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			// The token is masked in the log, as on the request side.
			Log.v("JsonHttpClient", builder.toString().replaceAll("(\"token\"\\s*:\\s*\")[^\"]*", "$1***"));
			jObject = new JSONObject(builder.toString());
			if (jObject.has("token")) {
				
				String newToken = jObject.getString("token");
				if (newToken != null) {
					// Preferences are written only on a change; commit stores the token
					// synchronously so it survives a restart.
					if (!newToken.equals(token)) {
						token = newToken;
						// save new token to preferences
						SharedPreferences prefs = context.getSharedPreferences(
								context.getPackageName(),
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("token", token);
						editor.commit();
					}
				}
			}

		} catch (Exception e) {
			Log.d("JsonHttpClient.response2json", e.toString(),e);
		}
		return jObject;
	}

	/**
	 * The HTTP status code is not checked, so any response whose body parses as JSON is returned.
	 */
	public JSONObject get(String url) {
		JSONObject jObject = null;
		try {
			Log.d("JsonHttpClient.get", url);

			HttpGet httpGet = new HttpGet(url);
			if (token != null){
				httpGet.addHeader("token", token);
				Log.d("JsonHttpClient","token=***");
			}
			HttpResponse response = httpClient.execute(httpGet);
			jObject = parseResponse(response);
		} catch (Exception e) {
			Log.d("JsonHttpClient.get", e.toString(),e);
		}
		return jObject;
	}

	/**
	 * Each map value is cast to String, so a non-String value makes the call log and return null,
	 * as does a null map at toString. Values are form-encoded as UTF-8.
	 */
	public JSONObject post(String url, Map param) {

		try {
			Log.d("JsonHttpClient.post", url);
			Log.d("JsonHttpClient.post", "param=" + param.toString());
			HttpPost httpPost = new HttpPost(url);
			if (token != null)
				httpPost.addHeader("token", token);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Set<String> keys = param.keySet();
			for (String currentKey : keys) {
				nameValuePairs.add(new BasicNameValuePair(currentKey, (String) param.get(currentKey)));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, org.apache.http.protocol.HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);

			return parseResponse(response);
		} catch (Exception e) {
			Log.d("JsonHttpClient.post", e.toString(),e);
		}
		return null;
	}
}
