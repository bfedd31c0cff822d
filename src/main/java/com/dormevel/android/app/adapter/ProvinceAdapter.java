/*
 * Feeds a list view with province strings, each split at its first dash into a code and a
 * description shown in two text views of an inflated row. setData replaces the contents of the
 * held list in place and tells the list view to redraw.
 */
package com.dormevel.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevel.android.app.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private List<String> itemList;
    private Context context;
    private LayoutInflater inflater;

    public ProvinceAdapter(List<String> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null argument leaves the list empty rather than null, so getCount then returns 0.
     */
    public void setData(List<String> data) {
        if (this.itemList != null) {
            this.itemList.clear();
        } else {
            this.itemList = new ArrayList<String>();
        }
        if (data != null)
            this.itemList.addAll(data);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return itemList !=null ? itemList.size() : 0;
    }

    @Override
    public String getItem(int i) {
        return itemList != null ? itemList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Equal strings give equal ids, since the id is the string's hash code.
        return itemList != null ? itemList.get(i).hashCode() : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        String mData = getItem(i);
        String[] provVal;
        if (view == null) { // if it's not recycled, initialize some attributes
            // Rows are inflated only when no recycled view is passed; a recycled row is reused and
            // only its two texts are rewritten.
            view = inflater.inflate(R.layout.item_province_list, null);
        }
        TextView denomText = (TextView) view.findViewById(R.id.textProvDesc);
        TextView provCode = (TextView) view.findViewById(R.id.textProvCod);

        // Entries without a "-" give a single-element array, so provVal[1] fails. Only the first
        // "-" splits, so a description that holds a dash stays whole.
        provVal = mData.split("-", 2);

        // For "AB-Some Name" the code view gets "AB" and the description view gets "Some Name".
        denomText.setText(provVal[1]);
        provCode.setText(provVal[0]);
        return view;
    }


    public List<String> getItemList(){
        return itemList;
    }


}
