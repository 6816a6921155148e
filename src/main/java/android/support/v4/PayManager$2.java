package android.support.v4;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGResult;

/**
 * Success needs a non-empty "isOk"; it is then passed on in the bundle with code 1000. Every other
 * outcome gives -990000 without a bundle. result must not be null.
 */
final class PayManager$2 extends SGHttpRequestDelegate {
  final PayManager payManager;

  final SGCommonResult result;

  PayManager$2(PayManager payManager, SGCommonResult result) {
    this.payManager = payManager;
    this.result = result;
  }

  @Override
  public final void onComplete(final ResponseWrapper response) {
    ResponseParser parser = new ResponseParser().parse(response.getBodyText());
    if (parser.isSuccess()) {
      String isOk = parser.getString("isOk");
      if (TextUtils.isEmpty(isOk)) {
        result.onComplete(SGResult.withCode(-990000));
      } else {
        Bundle b = new Bundle();
        b.putString("isOk", isOk);
        result.onComplete(SGResult.withCode(1000), b);
      }
    } else {
      result.onComplete(SGResult.withCode(-990000));
    }
  }
}
