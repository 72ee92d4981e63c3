package com.xy.kom.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.xy.infinitewar.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON calls to the game's servers. post and put send the params as a JSON body and answer on the
 * main thread; fetchJson blocks its caller. Every address goes through ApiConfig.url.
 */
public class JsonRequests {
	private static RequestQueue queue;
	private static Network network;

	public static void init(Context context) {
		queue = Volley.newRequestQueue(context);
		network = new BasicNetwork(new HurlStack());
	}

	public static void postJson(String url, Map<String, Object> params, Map<String, String> headers,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		queue.add(new HeaderRequest(Request.Method.POST, url, params, headers, listener, errorListener));
	}

	public static void putJson(String url, Map<String, Object> params, Map<String, String> headers,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		queue.add(new HeaderRequest(Request.Method.PUT, url, params, headers, listener, errorListener));
	}

	/**
	 * A GET on the calling thread, which must not be the main one. timeoutMs bounds the connect and
	 * the read; any failure is thrown.
	 */
	public static JSONObject fetchJson(String url, Map<String, String> headers, int timeoutMs)
			throws VolleyError, JSONException, UnsupportedEncodingException {
		HeaderRequest request = new HeaderRequest(Request.Method.GET, url, null, headers, null, null);
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
		NetworkResponse response = network.performRequest(request);
		return new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
	}

	private static class HeaderRequest extends JsonObjectRequest {
		private final Map<String, String> headers;

		HeaderRequest(int method, String url, Map<String, Object> params, Map<String, String> headers,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, ApiConfig.url(url), params == null ? null : new JSONObject(params), listener, errorListener);
			this.headers = headers;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers != null ? headers : super.getHeaders();
		}
	}
}
