/*
 * Copies an HttpResponse's status, headers and body. When the text is not JSON, it rebuilds the
 * body as JSON holding status -990001 from PelriTecResult, its message, and the original text
 * under _original_data_.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.sdk.model.PelriTecResult;

public final class ValidatedResponse extends HttpResponse {

    public ValidatedResponse(HttpResponse resp) {
        super(resp.statusCode, resp.headers, resp.body);
        if (!JsonUtils.isJson(getText())) {
            final Bundle bundle = new Bundle();
            PelriTecResult pelriTecError = new PelriTecResult(-990001);
            int status = pelriTecError.getCode();//非JSON -990001
            bundle.putInt("status", status);
            bundle.putString("msg",pelriTecError.getMsg());
            bundle.putString("_original_data_", resp.getText());
            body = JsonUtils.bundleToJson(bundle).getBytes();
        }

    }
}
