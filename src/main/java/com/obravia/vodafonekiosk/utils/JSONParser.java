/*
 * Reads a whole stream as UTF-8 text, line by line with newlines restored, and parses it as one
 * JSON object that getObject returns. The stream and reader are closed after a successful parse.
 */
package com.obravia.vodafonekiosk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	private JSONObject jsonObj;
	
	public JSONParser(InputStream inputStream) throws IOException, JSONException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		StringBuilder sb = new StringBuilder();

		String line = null;
		while((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		jsonObj = new JSONObject(sb.toString());
		
		inputStream.close();
		reader.close();
	}
	
	public JSONObject getObject() {
		return jsonObj;
	}
}
