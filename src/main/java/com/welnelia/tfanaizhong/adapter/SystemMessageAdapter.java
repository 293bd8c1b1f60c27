/*
 * Shows system messages as list rows, each holding a title and a time. A row is inflated and
 * filled only when no view is stored for its position; the stored view is returned unchanged on
 * later calls.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.SystemMessageItem;

import java.util.List;
import java.util.WeakHashMap;

public class SystemMessageAdapter extends BaseListAdapter<SystemMessageItem> {

    private WeakHashMap<Integer, View> mHashMap = new WeakHashMap<Integer, View>();

    public SystemMessageAdapter(Context context, List<SystemMessageItem> list) {
        super(context, list);

    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        View view = mHashMap.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_system_message, null);
            TextView tv_title = ViewHolder.get(view, R.id.item_system_message_title);
            TextView tv_time = ViewHolder.get(view, R.id.item_system_message_time);
            SystemMessageItem item = getList().get(position);
            tv_title.setText(item.messageTitle);
            tv_time.setText(item.messageTime);
        }
        // Because this runs outside the null check, the same view is put again for an already
        // cached position, so the map keeps the row whichever branch ran.
        mHashMap.put(position, view);
        return view;

    }

}
