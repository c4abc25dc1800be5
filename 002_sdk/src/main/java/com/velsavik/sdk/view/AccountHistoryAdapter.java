/*
 * The adapter works on the very list it is given. A delete removes the record from the stored
 * history and from that list, then refreshes the rows and passes the deleted record to the
 * listener. Rows are built in code, a fresh one on each getView.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDao;

import java.util.List;

/**
 * Rows of the saved accounts under the account field: the account, and a "Delete" that removes it
 * from the history and tells the listener.
 */
class AccountHistoryAdapter extends BaseAdapter {

    interface SelectListener {
        void onSelect(AccountHistory record);
    }

    private List<AccountHistory> records;
    private SelectListener selectListener;

    AccountHistoryAdapter(List<AccountHistory> records) {
        this.records = records;
    }

    void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public AccountHistory getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AccountHistory record = getItem(position);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setPadding(20, 20, 20, 20);
        TextView accountText = new TextView(parent.getContext());
        accountText.setText(record.getAccount());
        // Zero width with weight 1 gives the account text all the spare width, which pushes Delete
        // to the row's end.
        row.addView(accountText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView deleteText = new TextView(parent.getContext());
        deleteText.setText("Delete");
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHistoryDao.getInstance().deleteByAccount(record.getAccount());
                // remove(Object) drops the first element equal to record.
                records.remove(record);
                // The refresh comes before the listener call, so the listener sees the list
                // without the record.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelect(record);
                }
            }
        });
        row.addView(deleteText);
        return row;
    }
}
