/*
 * Dialog fragment that lists game roles in a grid and offers a back button and a login button.
 * onCreateView inflates its layout by resource name through ResourceUtils. It wires both buttons
 * to listener objects that receive this dialog, and it attaches RoleAdapter, which reads the roles
 * list directly on every call. roles, optionListener and itemData have no setter here, so
 * same-package code assigns them. roles must be non-null before the grid asks for its count.
 */
package android.support.v4;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.game.interf.OnOptionListener;

import java.util.List;

/**
 * 角色列表
 *
 */
public final class RoleListDialog extends BaseDialogFragment {

    OnOptionListener optionListener;
    /**
     * Read live by the adapter; after changing the list, call notifyDataSetChanged on adapter to
     * refresh the grid.
     */
    List<RoleInfo> roles;
    Bundle itemData;

    private GridView roleGrid;
    private RoleAdapter adapter;
    private Button loginButton;
    private ImageView backButton;
    private Activity activity;

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cached because the adapter also needs it to inflate row views.
        activity = getActivity();
        // The layout and every view id are looked up by name, so a renamed resource fails only at
        // runtime.
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_details_layout"), container, false);

        backButton = (ImageView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_fragment_details_back"));
        roleGrid = (GridView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_fragment_details_list"));
        loginButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_fragment_details_login"));
        // Both click handlers are given this dialog instance rather than a plain callback.
        backButton.setOnClickListener(new RoleListBackListener(this));

        adapter = new RoleAdapter();
        roleGrid.setAdapter(adapter);
        // A transparent selector hides the grid's default touch highlight.
        roleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        loginButton.setOnClickListener(new RoleListLoginListener(this));

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * 角色信息 适配器
     *
     */
    final class RoleAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Throws when roles is null, so the list must be assigned before the grid is laid out.
            return roles.size();
        }

        @Override
        public final Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list order changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the grid has none to recycle; its two text views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout params of the row's root element are
                // not applied.
                convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_list_details"), null);

                holder.roleNameView = (TextView) convertView.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_roleName"));
                holder.zoneNameView = (TextView) convertView.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_zoneName"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RoleInfo role = roles.get(position);
            // Numbering is one-based: the role at position 0 is labelled 1, and the one at
            // position 2 is labelled 3.
            holder.roleNameView.setText("角色" + (position + 1) + "：" + role.roleName);
            holder.zoneNameView.setText("区服：" + role.zoneName);

            return convertView;
        }

        final class ViewHolder {
            TextView roleNameView;

            TextView zoneNameView;
        }
    }
}
