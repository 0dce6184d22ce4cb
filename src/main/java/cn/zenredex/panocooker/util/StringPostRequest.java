/*
 * Sends a Volley POST whose form parameters come from a map filled through putParams; Volley pulls
 * that map through getParams when it encodes the request body.
 */
package cn.zenredex.panocooker.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 自定义StringPostRequest类，实现了volley中StringRequest类的传参数功能
 */
public class StringPostRequest extends StringRequest {

	public StringPostRequest(String url, Response.Listener<String> listener,Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	private Map<String, String> myData = new HashMap<String, String>();

	/**
	 * A repeated key overwrites its earlier value.
	 */
	public void putParams(String key, String value) {
		myData.put(key, value);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return myData;
	}
}
