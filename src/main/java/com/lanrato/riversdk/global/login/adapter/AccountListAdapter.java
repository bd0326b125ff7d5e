/*
 * Feeds a ListView of saved accounts, each row showing a username and a delete icon. The adapter
 * works on the caller's own list, so deleting a row also removes that entry from the list the
 * caller holds. A delete click removes the item, refreshes the list, reports the removed item, and
 * reports empty when the last one is gone.
 */
package com.lanrato.riversdk.global.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so removals here change the caller's list.
     */
    private ArrayList<UserInfo> accountList;
    private OnDeleteCallback callback;

    public AccountListAdapter(Context context, ArrayList<UserInfo> accountList, OnDeleteCallback callback) {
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
        // The id is just the position, so it shifts when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CellHolder holder = null;
        // New rows are inflated and their views looked up once, with layout and view ids resolved
        // by name; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list"), null);
            holder = new CellHolder();
            holder.tvAccount = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            holder.ivDelete = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }
        String account = accountList.get(position).getUsername();
        holder.tvAccount.setText(account);
        // The listener is set again on every bind, so a recycled row deletes the item at the
        // position it now shows.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(int) returns the removed item; with three accounts, deleting row 1
                // removes the second and the third moves up to row 1.
                UserInfo item = accountList.remove(position);

                AccountListAdapter.this.notifyDataSetChanged();
                if (callback != null) {
                    callback.delete(item);
                }
                // empty fires after delete and only when this removal left the list with no items.
                if (accountList.isEmpty() && callback != null) {
                    callback.empty();
                }
            }
        });
        return convertView;
    }

    public interface OnDeleteCallback {
        void delete(UserInfo item);
        void empty();
    }

    private static class CellHolder {
        TextView tvAccount;
        ImageView ivDelete;
    }
}
