/*
 * Formats a message for Logcat. A message that starts with "{" or "[" and parses as a JSON object
 * or array is re-indented with four spaces. Any other text, including JSON that fails to parse, is
 * printed unchanged. The headString and each resulting line go out as separate debug lines, and
 * the LogBlock.setBlock calls before and after bracket them.
 */
package com.valtelin.sdk.log;

import android.util.Log;

import com.valtelin.sdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以缩进格式打印json日志，不是json的内容原样输出
 */

public class JsonPrinter {

	private static final int INDENT_SPACES = 4;

	public static void printJson(String tag, String msg, String headString) {

		String message;

		try {
			if (msg.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(msg);
				message = jsonObject.toString(INDENT_SPACES);
			} else if (msg.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(msg);
				message = jsonArray.toString(INDENT_SPACES);
			} else {
				message = msg;
			}
		} catch (JSONException e) {
			message = msg;
		}

		LogBlock.setBlock(tag, true);

		// Joining the header and the body before splitting gives the header its own prefixed line
		// ahead of the body lines.
		String[] lines = (headString + LogHelper.LINE_SEPARATOR + message).split(LogHelper.LINE_SEPARATOR);
		for (String line : lines) {
			Log.d(tag, "\u2551 " + line);
		}
		LogBlock.setBlock(tag, false);
	}

}
