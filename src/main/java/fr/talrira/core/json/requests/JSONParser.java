package fr.talrira.core.json.requests;

import fr.talrira.core.NotNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the result of a request from the JSON answer.
 */
public interface JSONParser<T> {
	/**
	 * @param json the answer
	 * @param requestId the id of the request
	 */
	@NotNull
	T parse(@NotNull JSONObject json, int requestId) throws JSONException;
}
