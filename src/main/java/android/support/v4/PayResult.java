/*
 * Wraps a raw payment result string together with a fixed map from status code strings to Chinese
 * messages. resultStatus is not assigned anywhere in this class.
 */
package android.support.v4;

import java.util.HashMap;
import java.util.Map;

public final class PayResult {

	public PayResult(String rawResult) {
		this.rawResult=rawResult;
		statusMessages = new HashMap<>();
		statusMessages.put("9000", "支付成功");
		statusMessages.put("4000", "系统异常");
		statusMessages.put("4001", "订单参数错误");
		statusMessages.put("6001", "用户取消支付");
		statusMessages.put("6002", "网络连接异常");
	}

	public String rawResult;

	public Map<String, String> statusMessages;

	public String resultStatus;

	/**
	 * Returns the text between the first preTag and the next occurrence of next after it. Example:
	 * extractBetween("a={9000};", "a={", "}") sets start to 0+3=3 and end to 7, giving "9000". If
	 * next is not found, substring throws, and the whole input string is returned.
	 */
	public static String extractBetween(String string, String preTag, String next) {
		int start = string.indexOf(preTag) + preTag.length();
		String result = string;
		try {
			int end = string.indexOf(next, start);
			result = string.substring(start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
