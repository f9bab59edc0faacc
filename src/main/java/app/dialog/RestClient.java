/*
 * Blocking HTTP helpers that fetch a response body as text and, for two of the three overloads,
 * parse it as JSON with Gson. Each call builds a new DefaultHttpClient, sends JSON Accept and
 * Content-type headers, and throws NoSuchElementException when the response has no entity. The
 * body is then read through getContent. The calls wait for the network, so they belong off the UI
 * thread.
 */
package app.dialog;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.NoSuchElementException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class RestClient {

	/**
	 * Reads line by line and appends "\n" after each line, so line endings become "\n" and a
	 * non-empty body always ends with one. The reader and the stream are closed even when reading
	 * fails. The whole body is logged at verbose level.
	 */
	private static String getContent(String url, InputStream input)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder builder = new StringBuilder();
		String inputLine;
		try {
			while ((inputLine = reader.readLine()) != null)
				builder.append(inputLine + "\n");
		} finally {
			reader.close();
			input.close();
		}
		String result = builder.toString();
		Log.v("Lingo Quiz", result);
		return result;
	}

	/**
	 * Returns the raw body text without parsing.
	 */
	public static String queryRestData(String url) throws Exception {
		HttpGet getRequest = new HttpGet(url);
		getRequest.setHeader("Accept", "application/json");
		getRequest.setHeader("Content-type", "application/json");
		HttpEntity entity = new DefaultHttpClient().execute(getRequest)
				.getEntity();
		if (entity == null) {
			throw new NoSuchElementException("Response is empty");
		}
		InputStream input = entity.getContent();
		return getContent(url, input);
	}

	@SuppressWarnings("unchecked")
	public static <T> T queryRestData(String url, Type type) throws Exception {
		HttpGet getRequest = new HttpGet(url);
		getRequest.setHeader("Accept", "application/json");
		getRequest.setHeader("Content-type", "application/json");
		HttpEntity entity = new DefaultHttpClient().execute(getRequest)
				.getEntity();
		if (entity == null) {
			throw new NoSuchElementException("Response is empty");
		}
		InputStream input = entity.getContent();
		String response = getContent(url, input);
		return (T) new Gson().fromJson(response, type);
	}

	@SuppressWarnings("unchecked")
	public static <T> T queryRestData(String url, String payload,
			@SuppressWarnings("rawtypes") Class clazz) throws Exception {
		HttpPost postRequest = new HttpPost(url);
		// The payload is sent as the request body.
		postRequest.setEntity(new StringEntity(payload));
		postRequest.setHeader("Accept", "application/json");
		postRequest.setHeader("Content-type", "application/json");
		HttpEntity entity = new DefaultHttpClient().execute(postRequest)
				.getEntity();
		if (entity == null) {
			throw new NoSuchElementException("Response is empty");
		}
		InputStream input = entity.getContent();
		String response = getContent(url, input);
		JsonReader reader = new JsonReader(new StringReader(response));
		// Lenient parsing also accepts loosely formed JSON, such as unquoted names or
		// single-quoted strings.
		reader.setLenient(true);
		return (T) new Gson().fromJson(reader, clazz);
	}

}
