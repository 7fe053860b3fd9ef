package com.jalnono.MaxiDress.network;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * Sends JSON GET requests on one shared queue and hands the outcome to the caller's handler:
 * what=100 with the JSONObject, or what=99 with the VolleyError.
 */
public class ParsingMain {

	/**
	 * One queue for the whole app, made on first use; synchronized so two threads can't create two
	 * queues.
	 */
	private static RequestQueue requestQueue;

	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			// start launches the queue's dispatcher threads, without which no request is ever
			// sent.
			requestQueue.start();
		}
		return requestQueue;
	}

	public void makeJsonObjectRequest(String url, final Handler handler) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
				(JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The queue delivers on the main thread, so the handler gets the message
						// there.
						handler.sendMessage(Message.obtain(handler, 100, response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(Message.obtain(handler, 99, error));
					}
				});
		// The queue keeps no cache, so each request goes to the network instead of waiting for an
		// earlier one with the same url.
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}
}
