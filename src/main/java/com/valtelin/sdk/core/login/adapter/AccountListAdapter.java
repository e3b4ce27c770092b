/*
 * Shows saved accounts as a list of usernames, each row with a delete icon. getView inflates the
 * row layout by resource name through ResourceUtils the first time and reuses it through a
 * ViewHolder tag afterwards. Pressing delete removes the account from the list passed to the
 * constructor and refreshes the rows. It then tells the callback which account went and, if none
 * remain, that the list is empty.
 */
package com.valtelin.sdk.core.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.login.model.UserInfo;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy, so deletions here change it too.
     */
    private ArrayList<UserInfo> accountList;
    private Callback2 callback;

    public AccountListAdapter(Context context, ArrayList<UserInfo> accountList, Callback2 callback) {
        this.context = context;
        this.accountList = accountList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list"), null);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            viewHolder.deleteView = convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String username = accountList.get(position).getUsername();
        viewHolder.textView.setText(username);
        // A new listener is set on every bind so it captures this row's position;
        // notifyDataSetChanged rebinds the rows, which keeps the captured positions current.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                RiverDataMonitor.getInstance().trackViewClick(this, paramView);
                // Removed before notifying so the refreshed list no longer shows the account.
                UserInfo userInfo = accountList.remove(position);
                notifyDataSetChanged();
                if (callback != null) {
                    callback.delete(userInfo);
                }
                // empty is called after delete, and only when this deletion left no accounts.
                if (callback != null && accountList.isEmpty()) {
                    callback.empty();
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        ImageView deleteView;
    }

    public interface Callback2 {
        void empty();

        void delete(UserInfo userInfo);
    }
}
