/*
 * Shows the user's system messages in a pull-to-refresh list backed by the messages list, with a
 * text view shown in the list's place while the list is empty. The navigation bar's left button
 * closes the page, and its right button does nothing.
 */
package com.welnelia.tfanaizhong.act.page;

import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.SystemMessageAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.SystemMessageItem;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 *  我的系统消息
 */
public class MySystemMessagePage extends BaseActPage {

    private NavigationBarView headView;
    private PullToRefreshListView messageListView;
    private SystemMessageAdapter systemMessageAdapter;
    private List<SystemMessageItem> messages = new ArrayList<>();
    private TextView text_system_message_empty;

    @Override
    public int setLayoutResId() {
        return R.layout.act_my_messages;
    }

    @Override
    public void initView() {
        super.initView();
        headView = (NavigationBarView) findViewById(R.id.messageNavBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        messageListView = (PullToRefreshListView) findViewById(R.id.messageListView);
        text_system_message_empty = (TextView) findViewById(R.id.text_system_message_empty);

        systemMessageAdapter = new SystemMessageAdapter(mContext, messages);
        messageListView.setAdapter(systemMessageAdapter);
        // setEmptyView shows text_system_message_empty in the list's place whenever the adapter
        // has no rows.
        messageListView.setEmptyView(text_system_message_empty);
    }

    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {

        }

        @Override
        public void onLeftClickListener() {
            // finish closes this page and returns to the one that opened it.
            finish();
        }
    };

}
