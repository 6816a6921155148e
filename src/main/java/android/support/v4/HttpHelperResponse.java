/*
 * Holds the status, headers and body of one HTTP result; the constructor puts in an empty
 * Hashtable for null headers, so headers is never null after construction.
 */
package android.support.v4;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpHelperResponse {

	public Map<String, List<String>> headers;
	public int status;
	public byte[] body;

	protected HttpHelperResponse(int status, Map<String, List<String>> headers,
			byte[] body) {
		try {
			this.status = status;
		} catch (Exception e) {
			this.status = -990005;
		}
		this.headers = headers;
		this.body = body;

		if(this.headers == null) {
			this.headers = new Hashtable<String, List<String>>();
		}

	}

	public final String getBodyText() {
		String str = "null";
		try {
			// A null body makes the String constructor throw NullPointerException, which is
			// caught, so the literal "null" is returned.
			str = new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			str = "";
		} catch (NullPointerException e) {
			// body 为空时返回 "null"
		}
		return str;
	}
}
