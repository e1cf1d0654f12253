/*
 * Fetches character search results, character details, alternate advancement trees and server
 * status as JSON from a remote web service, and builds item icon URLs. Each fetch fills a
 * placeholder in a static URL template and runs a blocking HTTP GET with the shared timeout. It
 * then joins the body lines into one string, shuts down the client and parses the text with
 * org.json. Request and parse errors reach the caller, apart from the guarded headshot lookup in
 * SearchCharacters. The Context passed in is only handed to ContextWrapper.
 */
package com.rendavex.eq2m.classes;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class EQ2API extends ContextWrapper {
	/**
	 * Shared by all instances and multiplied by 1000 for both the connect and socket timeouts, so
	 * 40 means 40000 ms each.
	 */
	public static int timeout = 40; // seconds
	/**
	 * The placeholder words char_name, char_id, item_id, item_type and aa_id are swapped out with
	 * String.replace by the methods below; the fields are public and mutable, so a change affects
	 * every later call.
	 */
	public static String url_charactersearch = "http://data.soe.com/json/get/eq2/character/?char_name&c:limit=15&c:attachments=all";
	public static String url_characterinfo = "http://data.soe.com/json/get/eq2/character/char_id?c:attachments=all&c:resolve=factions(name),spells(name,description,tier_name,typeid,tier,level,icon.id),equipmentslots(displayname,typeinfo,leveltouse,tier,modifiers,iconid)";
	public static String url_serverstatus = "http://data.soe.com/json/status/eq2";
	public static String url_itemicon = "http://data.soe.com/img/eq2/icons/item_id/item_type";
	public static String url_aatree = "http://data.soe.com/json/get/eq2/alternateadvancement/?id=aa_id";
	
	public EQ2API(Context base) {
		super(base);
	}
	
	/* Return a list of character summaries (ID,name,headshotURL)
	 * Throws on request or parse errors; a missing headshot leaves the URL null.
	 */
	public ArrayList<String[]> SearchCharacters(String searchString) throws Exception {
		// The search text goes in URL encoded, e.g. "Bob" yields ...?name.first=Bob&c:limit=15...
		// and "Bob Smith" yields ...?name.first=Bob+Smith&c:limit=15...
		String moddedURI = url_charactersearch.replace("char_name", "name.first=" + URLEncoder.encode(searchString, "UTF-8"));
		ArrayList<String[]> results = new ArrayList<String[]>();
		HttpGet httpGet = new HttpGet(moddedURI);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// The connect timeout bounds only connecting; the socket timeout bounds each wait for
		// data, so a slow but steady response can take longer than 40 s in total.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);	    
	    HttpResponse response = httpClient.execute(httpGet);
		// readLine drops line breaks, which the JSON parser does not need.
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closes the response stream and its connection, also when reading fails.
			httpClient.getConnectionManager().shutdown();
		}
		JSONObject jsonResults = new JSONObject(sb.toString());
		// getJSONArray throws JSONException when character_list is absent or not an array, and
		// that failure reaches the caller.
		JSONArray dataArray = jsonResults.getJSONArray("character_list");
		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++){
				String[] character = new String[3];
				JSONObject jsonEntry = dataArray.getJSONObject(i);
				// Only the headshot lookup is guarded; a missing id or displayname throws and
				// aborts the whole search.
				character[0] = jsonEntry.getString("id");
				character[1] = jsonEntry.getString("displayname");
				try {
					JSONObject attachments = jsonEntry.getJSONObject("attachments");
					JSONObject headshot = attachments.getJSONObject("headshot");
					JSONObject headshot_default = headshot.getJSONObject("headshot_default");
					character[2] = headshot_default.getString("url");
				} catch (Exception err) {
				}
				results.add(character);
			}
		}
		return results;
	}


	/* Return full character details
	 * Throws on any error. 
	 * ie: JSONObject jsonEntry = getCharacterInfo(characterID);
	 */
	public JSONObject getCharacterInfo(String id) throws Exception {
		// The id is inserted without URL encoding, so it is used exactly as given.
		String moddedURI = url_characterinfo.replace("char_id", id);
		HttpGet httpGet = new HttpGet(moddedURI);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);	    
	    HttpResponse response = httpClient.execute(httpGet);
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closes the response stream and its connection, also when reading fails.
			httpClient.getConnectionManager().shutdown();
		}
		JSONObject jsonResults = new JSONObject(sb.toString());
		JSONObject jsonEntry = null;
		JSONArray dataArray = jsonResults.getJSONArray("character_list");
		if (dataArray != null) {
			// Only the first entry is returned; an empty list makes getJSONObject(0) throw, so an
			// unknown id reaches the caller as a JSONException rather than null.
			jsonEntry = dataArray.getJSONObject(0);
		}
		return jsonEntry;
	}

	public JSONArray getAATree(String id) throws Exception {
		// As in getCharacterInfo, the id goes into the URL unencoded.
		String moddedURI = url_aatree.replace("aa_id", id);
		HttpGet httpGet = new HttpGet(moddedURI);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);	    
	    HttpResponse response = httpClient.execute(httpGet);
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closes the response stream and its connection, also when reading fails.
			httpClient.getConnectionManager().shutdown();
		}
		JSONObject jsonResults = new JSONObject(sb.toString());
		JSONObject jsonEntry = null;
		JSONArray jsonOutput = null;
		JSONArray dataArray = jsonResults.getJSONArray("alternateadvancement_list");
		if (dataArray != null) {
			// Takes the first tree in the list and returns its node array; an empty list or a
			// missing alternateadvancementnode_list throws JSONException.
			jsonEntry = dataArray.getJSONObject(0);
			jsonOutput = jsonEntry.getJSONArray("alternateadvancementnode_list");
		}
		return jsonOutput;
	}
	
	/* Return the server status
	 * Throws on any error. 
	 * ie: JSONObject jsonEntry = getServerStatus();
	 */
	public JSONObject getServerStatus() throws Exception {
		HttpGet httpGet = new HttpGet(url_serverstatus);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout * 1000);	    
	    HttpResponse response = httpClient.execute(httpGet);
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closes the response stream and its connection, also when reading fails.
			httpClient.getConnectionManager().shutdown();
		}
		// Unlike the other fetches, the whole response object is returned with no field extracted.
		return new JSONObject(sb.toString());
	}
	
	/**
	 * Makes no request: e.g. itemid "123" and type "item" turn the template's
	 * icons/item_id/item_type into icons/123/item.
	 */
	public String getIconURL(String itemid, String type) {
		return url_itemicon.replace("item_id", itemid).replace("item_type", type);
	}
	
}
