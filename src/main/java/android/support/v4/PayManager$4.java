package android.support.v4;

import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.interf.SGUpdateCallBackInf;
import com.pelritec.game.model.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A body that is not JSON, or that lacks any of the four fields, leaves toUpdate false; fields
 * read before the failing one keep their values. callback may be null.
 */
final class PayManager$4 extends SGHttpRequestDelegate {
  final PayManager payManager;

  final SGUpdateCallBackInf callback;

  PayManager$4(PayManager payManager, SGUpdateCallBackInf callback) {
    this.payManager = payManager;
    this.callback = callback;
  }

  @Override
  public final void onComplete(final ResponseWrapper response) {
    UpdateInfo info = new UpdateInfo();
    try {
      JSONObject data =
          new JSONObject(response.getBodyText()).getJSONObject("data");
      info.setUpdate(data.getBoolean("toUpdate"));
      info.setCode(data.getString("versionCode"));
      info.setUrl(data.getString("downloadUrl"));
      info.setAt(data.getString("at"));
    } catch (JSONException e) {
      info.setUpdate(false);
      e.printStackTrace();
    }
    if (callback != null) {
      callback.onResult(info);
    }
  }
}
