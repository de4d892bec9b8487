/*
 * Binds a list of GiftBag entries to list rows, filling name, description and end-time text and
 * wiring each row's operate view to the registered OnOperateListener. Rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. The listener is read only when a click
 * happens, so it can be set before or after rows are built.
 */
package com.EldaLio.module.user.fragment.giftBag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.EldaLio.model.bean.GiftBag;
import com.EldaLio.resource.ResourceUtil;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter {

    private OnOperateListener listener;

    private List<GiftBag> giftBags;

    /**
     * Keeps the given list itself, so getCount and getView read whatever it holds at the time they
     * run.
     */
    public GiftBagAdapter(List<GiftBag> giftBags) {
        this.giftBags = giftBags;
    }

    public void setOnOperateListener(OnOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return giftBags.size();
    }

    @Override
    public Object getItem(int position) {
        return giftBags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row needs inflating and id lookups; a recycled row already carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId(parent.getContext(), "l_item_gift_bag"), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(ResourceUtil.getId(parent.getContext(), "l_item_gift_bag_name"));
            viewHolder.descriptionView = convertView.findViewById(ResourceUtil.getId(parent.getContext(), "l_item_gift_bag_description"));
            viewHolder.endTimeView = convertView.findViewById(ResourceUtil.getId(parent.getContext(), "l_item_gift_bag_endTime"));
            viewHolder.operateView = convertView.findViewById(ResourceUtil.getId(parent.getContext(), "l_item_gift_bag_operate"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GiftBag gift = giftBags.get(position);
        // A null entry skips binding, so the row keeps whatever its views held before.
        if (gift != null) {
            viewHolder.nameView.setText(gift.getName());
            viewHolder.descriptionView.setText(gift.getDescription());
            viewHolder.endTimeView.setText(gift.getEndTime());
            viewHolder.operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOperate(gift);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView endTimeView;
        TextView operateView;
    }

    public interface OnOperateListener {
        void onOperate(GiftBag gift);
    }
}
