/*
 * Copies a response and, when JsonHelper.isJson rejects its body text, replaces only the body with
 * a JSON error object that keeps the raw text under _original_data_; the status stays as received.
 */
package android.support.v4;

import android.os.Bundle;

import com.pelritec.game.model.SGResult;

public final class ResponseWrapper extends HttpHelperResponse {

	public ResponseWrapper(HttpHelperResponse response) {
		super(response.status, response.headers, response.body);

		// 数据是否有效
		boolean valid = JsonHelper.isJson(getBodyText());
		if (!valid) {
			Bundle data = new Bundle();
			SGResult result = new SGResult(-990001);

			data.putInt("status", result.getCode());
			data.putString("message", result.getMsg());
			data.putString("lang", result.getMsgLocal());
			data.putString("_original_data_", response.getBodyText());

			this.body = JsonHelper.bundleToJson(data).getBytes();
		}

	}

}
