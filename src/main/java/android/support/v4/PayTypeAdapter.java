/*
 * Backs a list of payment types: each row shows the key of one TradeInfo. Rows are obtained
 * through ViewHolder, which either reuses the recycled view or inflates the pay item layout.
 */
package android.support.v4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class PayTypeAdapter extends BaseAdapter {
    private Context context;
    private List<TradeInfo> payTypes;

    public PayTypeAdapter(Context context, List<TradeInfo> payTypes) {
        this.context = context;
        this.payTypes = payTypes;
    }

    public final int getCount() {
        return payTypes.size();
    }

    public final Object getItem(int position) {
        return payTypes.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The layout id is looked up by name at run time, so the pay item layout must exist under
        // that name in the host app's resources.
        ViewHolder holder = ViewHolder.obtain(this.context, convertView, parent, ResourceUtils.getIdentifier(this.context, "layout", "ly_pay_list_item"));
        ((TextView) holder.findView(ResourceUtils.getIdentifier(this.context, "id", "ly_pay_type"))).setText(this.payTypes.get(position).key);
        return holder.rootView;
    }
}
