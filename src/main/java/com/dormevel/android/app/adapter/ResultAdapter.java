/*
 * Feeds a list view with search results, each a map of strings, and styles every row by whether a
 * report is available for it. Rows are inflated once and then recycled through a ViewHolder kept
 * in the view's tag, so getView rewrites every field and style on each bind. A result counts as
 * having no report only when its data4small value is "false" and its cf value is exactly 11
 * characters; such rows are greyed, tagged in text and lose their arrow.
 */
package com.dormevel.android.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevel.android.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultAdapter extends BaseAdapter {

    private List<Map> itemList;
    private Context context;
    private LayoutInflater inflater;

    public ResultAdapter(List<Map> itemList, Context context) {
        this.itemList = itemList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null argument leaves an empty list, so the adapter then shows no rows.
     */
    public void setData(List<Map> data) {
        if (this.itemList != null) {
            this.itemList.clear();
        } else {
            this.itemList = new ArrayList<Map>();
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
    public Map getItem(int i) {
        return itemList != null ? itemList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return itemList != null ? itemList.get(i).hashCode() : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        System.out.println("getview:" + i + " " + convertView);

        View view = convertView;
        ViewHolder holder;

        // Finding the child views once per inflated row and storing them in the tag spares
        // repeated findViewById calls when the row is recycled.
        if (view == null) {
            view = inflater.inflate(R.layout.item_result_list, viewGroup, false);
            holder = new ViewHolder();
            holder.denomText = (TextView) view.findViewById(R.id.denomText);
            holder.provText = (TextView) view.findViewById(R.id.provText);
            holder.formaText = (TextView) view.findViewById(R.id.formaText);
            holder.itemArrow = (ImageView) view.findViewById(R.id.itemArrow);
            holder.imageItemIcon = (ImageView) view.findViewById(R.id.imageViewItemIcon);
            view.setTag(holder);
        }
        else {
            holder= (ViewHolder)view.getTag();
        }

        Map<String,String> mData = getItem(i);

        holder.denomText.setText(mData.get("denom"));
        // The province text is reset here on every bind, so the suffix appended in the grey branch
        // does not pile up on a recycled row.
        holder.provText.setText(mData.get("prov"));

        holder.formaText.setText(mData.get("forma").toLowerCase());

        // Missing values become empty strings so the test below never calls methods on null; an
        // empty data4small counts as a report being available.
        holder.data4small = mData.get("data4small") == null ? "" : mData.get("data4small");
        holder.cf = mData.get("cf") == null ? "" : mData.get("cf");

        Log.d("search", "data4small: position= " +i + " itemid= "+ getItemId(i) + " " + holder.data4small + " === " + holder.denomText.getText() + " === " + holder.cf);

        // Both branches set the background, arrow, text colours and icon, because a recycled row
        // would otherwise keep the other branch's styling. Example: data4small "FALSE" with an
        // 11-character cf takes the grey branch, while the same data4small with a 16-character cf
        // stays transparent.
        if(!holder.data4small.equalsIgnoreCase("false") || holder.cf.length() != 11){
            Log.d("search", i + " trasparente!!! " + holder.denomText.getText());

            view.setBackgroundColor(Color.TRANSPARENT);
            holder.itemArrow.setVisibility(View.VISIBLE);
            holder.denomText.setTextColor(view.getResources().getColor(R.color.black));
            holder.provText.setTextColor(view.getResources().getColor(R.color.marrone));
            holder.formaText.setTextColor(view.getResources().getColor(R.color.black));
            holder.imageItemIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.fagiolo_green));
        }
        else {
            Log.d("search", i + " grigio!!! " + holder.denomText.getText());
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.list_no_report_bg));
            holder.provText.setText(holder.provText.getText() + " Report non disponibile");
            holder.itemArrow.setVisibility(View.INVISIBLE);

            holder.denomText.setTextColor(view.getResources().getColor(R.color.list_text_disabled));
            holder.provText.setTextColor(view.getResources().getColor(R.color.list_text_disabled));
            holder.formaText.setTextColor(view.getResources().getColor(R.color.list_text_disabled));

            holder.imageItemIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.fagiolo_white));

        }
        return view;
    }

    public List<Map> getItemList(){
        return itemList;
    }

    /**
     * Holds the row's child views plus the two values that decided its styling for the last bound
     * position.
     */
    static class ViewHolder {
        TextView denomText;
        TextView provText;
        TextView formaText;
        ImageView imageItemIcon;
        ImageView itemArrow;
        String data4small;
        String cf;
    }

}
