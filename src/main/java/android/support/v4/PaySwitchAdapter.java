/*
 * Lists payment options. Each row shows the label at its position, the icon at the same index in a
 * typed array chosen by screen orientation, and a discount badge shared by all rows.
 */
package android.support.v4;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class PaySwitchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Labels and icons are matched only by index, and getCount uses items.length alone, so the
     * icon array's order has to follow items.
     */
    private String[] items;
    private TypedArray icons;
    private int discount;

    public PaySwitchAdapter(Context context, String[] items, int discount) {
        this.context = context;
        this.items = items;
        this.discount = discount;

        // Orientation is read once here, so the adapter keeps the icon set from when it was built
        // even if the screen rotates later.
        int orientation = context.getResources().getConfiguration().orientation;
        Resources res = context.getResources();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.icons = res.obtainTypedArray(ResourceUtils.getIdentifier(context, "array", "ly_pay_switch_cp_land_icons"));
        } else {
            this.icons = res.obtainTypedArray(ResourceUtils.getIdentifier(context, "array", "ly_pay_switch_cp_port_icons"));
        }
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int i) {
        // getItem and getItemId carry no data; rows are built from the position alone.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.obtain(context, convertView, parent,
                ResourceUtils.getIdentifier(context, "layout", "ly_pay_switch_list_item"));
        TextView payListTV = (TextView) viewHolder.findView(ResourceUtils.getIdentifier(context, "id", "ly_pay_type"));
        payListTV.setText(items[position]);

        ImageView icon = (ImageView) viewHolder.findView(ResourceUtils.getIdentifier(context, "id", "ly_pay_icon"));
        icon.setImageDrawable(icons.getDrawable(position));

        // The same discount goes on every row. A discount of 8 shows "8折", and 0 or a negative
        // value hides the badge.
        if (discount > 0) {
            TextView amountView = (TextView) viewHolder.findView(ResourceUtils.getIdentifier(context, "id", "ly_pay_discount"));
            amountView.setText(discount + "折");
        } else {
            TextView amountView = (TextView) viewHolder.findView(ResourceUtils.getIdentifier(context, "id", "ly_pay_discount"));
            amountView.setVisibility(View.GONE);
        }
        return viewHolder.rootView;
    }
}
