package android.support.v4;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGResult;

/**
 * A non-empty "platform" is required for code 1000; "server" is optional and added only when
 * non-empty. Anything else gives -990000.
 */
final class PayManager$3 extends SGHttpRequestDelegate {
  final PayManager payManager;

  final SGCommonResult result;

  PayManager$3(PayManager payManager, SGCommonResult result) {
    this.payManager = payManager;
    this.result = result;
  }

  @Override
  public final void onComplete(final ResponseWrapper response) {
    ResponseParser parser = new ResponseParser().parse(response.getBodyText());
    if (parser.isSuccess()) {
      String p = parser.getString("platform");
      String s = parser.getString("server");
      if (TextUtils.isEmpty(p)) {
        result.onComplete(SGResult.withCode(-990000));
      } else {
        Bundle b = new Bundle();
        b.putString("platform", p);
        if (!TextUtils.isEmpty(s)) {
          b.putString("server", s);
        }
        result.onComplete(SGResult.withCode(1000), b);
      }
    } else {
      result.onComplete(SGResult.withCode(-990000));
    }
  }
}
