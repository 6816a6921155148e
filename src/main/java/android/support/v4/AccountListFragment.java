/*
 * A dialog fragment shows the stored accounts in a grid, with a login button below it. The static
 * account list and option listener are shared with the click listeners and RoleListCallback. They
 * must be assigned before the view is created, because the adapter and listeners read them
 * directly. Tapping an account leads to a role lookup through AccountItemClickListener. The login
 * button calls the option listener's account action.
 */
package android.support.v4;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pelritec.game.interf.OnOptionListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AccountListFragment extends BaseDialogFragment {
    /**
     * Each pair's key is the account uid and its value is a creation timestamp in seconds; the
     * adapter, the item listener and the display all read this one list.
     */
    static List<StringPair> accountList;
    /**
     * May be null; LoginClickListener checks it before use, and RoleListCallback passes it on to
     * the role dialog.
     */
    static OnOptionListener optionListener;
    Activity activity;
    private GridView accountGrid;
    private Button loginButton;
    private AccountAdapter accountAdapter;

    /**
     * Always returns the same fragment, created when the holder class is first loaded on the first
     * call.
     */
    public static AccountListFragment getInstance() {
        return AccountListHolder.instance;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    public final @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        View rootView = inflater.inflate(ResourceUtils.getIdentifier(activity, "layout", "cx_fragment_account_layout"), container, false);
        accountGrid = (GridView) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_list"));
        loginButton = (Button) rootView.findViewById(ResourceUtils.getIdentifier(activity, "id", "cx_account_login"));
        // A single-thread scheduler runs FastJoinDismissRunnable once, 200 ms after the view is
        // built.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.schedule(new FastJoinDismissRunnable(this), 200L, TimeUnit.MILLISECONDS);
        executor.shutdown(); // the scheduled run still happens; then the thread ends
        accountAdapter = new AccountAdapter();
        loginButton.setOnClickListener(new LoginClickListener(this));
        accountGrid.setOnItemClickListener(new AccountItemClickListener(this));
        accountGrid.setAdapter(accountAdapter);
        // Swallows the back key by returning true for it, so back cannot close this dialog; every
        // other key returns false and is handled normally.
        getDialog()
                .setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        });
        return rootView;
    }

    public final void onStart() {
        super.onStart();
    }

    static final class AccountListHolder {
        private static final AccountListFragment instance = new AccountListFragment();
    }

    final class AccountAdapter extends BaseAdapter {
        public final int getCount() {
            return accountList.size();
        }

        public final Object getItem(int position) {
            return accountList.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder holder = null;
            View view = null;

            // Only a fresh row is inflated and has its two text views looked up; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new AccountViewHolder();
                view = LayoutInflater.from(activity).inflate(ResourceUtils.getIdentifier(activity, "layout", "ly_list_item"), null);
                holder.accountText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_account"));
                holder.contentText = (TextView) view.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_content"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AccountViewHolder) view.getTag();
            }

            final StringPair pair = accountList.get(position);
            // Numbering is one-based for display, so position 0 reads as account 1.
            holder.accountText.setText("账号" + (position + 1) + "：" + pair.key);
            // The stored timestamp is in seconds; append "000" to get milliseconds
            holder.contentText.setText("创建时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(pair.value + "000")));
            return view;
        }

        final class AccountViewHolder {
            TextView accountText;
            TextView contentText;
        }
    }
}
