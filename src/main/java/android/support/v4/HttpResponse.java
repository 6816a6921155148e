/*
 * Holds one HTTP reply: status code, header map and raw body bytes. The constructor replaces a
 * null header map with an empty Hashtable, so headers is non-null after construction. getText
 * decodes the body as UTF-8, and a null body makes it return the text "null".
 */
package android.support.v4;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    protected HttpResponse(int code, Map<String, List<String>> headers, byte[] b) {
        try {
            statusCode = code;
        } catch (Exception e) {
            statusCode = -990005;
        }

        this.headers = headers;
        this.body = b;

        if (this.headers == null) {
            this.headers = new Hashtable<String, List<String>>();
        }
    }

    public Map<String, List<String>> headers;

    public byte[] body;
    public int statusCode;

    public final String getText() {
        String result = "null";
        try {
            result = new String(this.body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        } catch (NullPointerException e2) {
        }
        return result;
    }
}
