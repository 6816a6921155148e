package android.support.v4;

import android.os.Environment;
import android.text.TextUtils;

import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGVar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * After a successful response carrying a pid, keeps a file of encoded "pid_partner" records,
 * adding each record once. It uses external storage when mounted, otherwise the app cache
 * directory, which needs SdkConfig.context to be set.
 */
final class PayManager$1 extends SGHttpRequestDelegate {
  final PayManager payManager;

  PayManager$1(PayManager payManager) {
    this.payManager = payManager;
  }

  @Override
  public final void onComplete(ResponseWrapper response) {
    ResponseParser parser = new ResponseParser().parse(response.getBodyText());
    if (parser.isSuccess()) {
      String pid = parser.getString("pid");
      if (!TextUtils.isEmpty(pid)) {
        try {
          String str2 =
              Environment.getExternalStorageState()
                  .equals(Environment.MEDIA_MOUNTED)
                  ? Environment.getExternalStorageDirectory().toString()
                  : SdkConfig.getInstance().context.getCacheDir().toString();
          File d = new File(str2 + "/" + "pelritec");
          if (!d.exists()) {
            d.mkdirs();
          }
          List<String> lines = new ArrayList<String>();
          File f = new File(d, AppInfo.encode("cid") + ".txt");
          if (f.exists()) {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String line;
            // Reading stops at the first empty line as well as at end of file, so records after a
            // blank line are not seen by the duplicate check.
            while (!TextUtils.isEmpty((line = br.readLine()))) {
              lines.add(line);
            }
            br.close();
            fr.close();
          } else {
            f.createNewFile();
          }
          String record =
              AppInfo.encode(
                  pid
                      + "_"
                      + ("mengbao".equals(SGVar.channel)
                          ? SGVar.partner
                          : SGVar.channel.toLowerCase(Locale.ENGLISH)));
          if (!lines.contains(record)) {
            FileWriter fw = new FileWriter(f, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(record);
            bw.newLine();
            bw.close();
            fw.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
