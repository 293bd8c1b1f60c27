/*
 * Shows a paged list of messages, either those received (index 1) or those sent (any other index),
 * fetched with Volley and shown in a pull-to-refresh list. Pulling down clears the shared messages
 * list and reloads page 1, while pulling up requests the next page and appends to it. Each
 * response parser adds MessageItem objects and posts REFRESH_LIST_TAG to mHandler, which hands the
 * list to the adapter and uses page and total_pages to decide whether pull-up stays enabled. A
 * broadcast makes the sent list reload from page 1, and tapping a row opens MessageDetailsPage for
 * that item.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.MessageAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:消息列表页
 */
public class MessageListPage extends BaseFragmentPage{

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so a recreated fragment keeps
     * its page label and list kind.
     */
    private static final String DATA = "page";
    private static final String INDEX = "index";
    private String mPage;
    /**
     * 1 selects the received list; every other value selects the sent list, both here and in the
     * refresh and broadcast handlers.
     */
    private int mIndex;

    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    /**
     * 1-based page number put into the request URL. It goes up on pull-up, is reset to 1 on
     * pull-down or broadcast, and goes back down on a failed request.
     */
    private int page = 1;// 第几页
    /**
     * Holds total_pages from the last response, not a page size. When that field is missing it
     * becomes 0, so pull-up is turned off.
     */
    private int pageSize;// 共几页
    /**
     * The adapter is built on this same list and setList passes it again, so clear() and add()
     * here change the rows on screen after notifyDataSetChanged.
     */
    private List<MessageItem> messages = new ArrayList<MessageItem>();

    private static final int REFRESH_LIST_TAG = 1;//刷新消息列表



    //消息广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the one added in initBroadcast, or the receiver never
            // gets the intent.
            if(intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.add.message")) {
                // Only the sent list (mIndex 2) reloads when a message is added, and the received
                // list ignores the broadcast. Clearing first and resetting page to 1 makes the new
                // first page replace the rows instead of being appended to them.
                if(mIndex == 2) {
                    if (null != mDialog)
                        mDialog.show();
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    GetSendData();
                }

            }
        }
    };

    /**
     * Created on the main thread with that thread's looper, so the adapter and list mode are
     * updated there after a response.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case REFRESH_LIST_TAG:
                    adapter.setList(messages);
                    adapter.notifyDataSetChanged();
                    // Pull-up stays on only while more pages exist. For example, page 2 of
                    // total_pages 3 gives BOTH, and page 3 of 3 gives PULL_FROM_START.
                    if (page >= pageSize) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
            }
        }
    };


    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            // Pull-down starts over: the old rows are dropped and page 1 is requested, so the
            // reply fills an empty list.
            messages.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            if(mIndex == 1)
                GetReceivedData();
            else
                GetSendData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            // Moves on to the next page before the request. If the request fails, the error
            // listener lowers page again so the next pull-up asks for the same page.
            page++;
            if(mIndex == 1)
                GetReceivedData();
            else
                GetSendData();
        }
    };



    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(mContext, MessageDetailsPage.class);
            intent.setFlags(mIndex);
            // The position counts the list's leading header row, so i - 1 indexes messages. The
            // selected item goes into the intent as the "message" extra, and mIndex is carried as
            // the intent's flags.
            intent.putExtra("message", messages.get(i - 1));
            ToastUtils.setLog("判断是已接受还是已发送的消息详情===="+mIndex);
            ((Activity)mContext).startActivity(intent);
        }
    };


    /**
     * The page label and list kind go into the arguments Bundle rather than fields, so they
     * survive re-creation through the empty constructor.
     */
    public static MessageListPage newInstance(String page, int index) {
        MessageListPage fragment = new MessageListPage();
        Bundle args = new Bundle();
        args.putSerializable(DATA,page);
        args.putSerializable(INDEX,index);
        fragment.setArguments(args);
        return fragment;
    }
    public MessageListPage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mIndex stays 0, which is handled as the sent list.
        if (getArguments() != null) {
            mPage = getArguments().getString(DATA);
            mIndex = getArguments().getInt(INDEX);
        }
    }

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_message_page;
    }

    @Override
    public void initView() {
        super.initView();

        listView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Starts with pull-down only; the first response's page count decides whether pull-up is
        // turned on.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Passes the same messages list the parsers fill, and mIndex so the adapter can tell
        // received rows from sent ones.
        adapter = new MessageAdapter(mContext, messages, screenWidth,mIndex);
        listView.setAdapter(adapter);

        initBroadcast();
    }

    /**
     * Registered on the host Activity; onDestroy must unregister on that same Activity to avoid
     * leaking the receiver.
     */
    private void initBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.add.message");
        ((Activity)mContext).registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void initDatas() {
        // The dialog has to exist before the first request, because every response and error path
        // dismisses it when it is not null.
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext,"");
        if(mIndex == 1)
            GetReceivedData();
        else
            GetSendData();

    }


    /**
     * 我接收到的数据
     */
    private void GetReceivedData(){

        // The date filters are empty and only the page number changes between calls.
        String url = "https://www.school-host.example/message_texts/received_sms?start_date=&end_date=&page=" + page;
        ToastUtils.setLog("我收到的  ====" + url);
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        // role 1 is sent as Teacher and any other role as Student, the same as in GetSendData.
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null != mDialog)
                    mDialog.dismiss();
                ToastUtils.setLog("我收到的  ====" + jsonObject.toString());
                // Ends the pull animation before parsing, so it stops even if the body has no
                // entries.
                listView.onRefreshComplete();
                if(jsonObject != null){
                    //总页数
                    pageSize = jsonObject.optInt("total_pages");
                    // "entires" is the field name this parser reads; if it is missing, nothing is
                    // added, but the handler still runs and updates the list mode.
                    JSONArray array = jsonObject.optJSONArray("entires");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.optJSONObject(i);
                            //消息的id
                            int id = jObject.optInt("id");
                            //学校id
                            int schoolId =jObject.optInt("school_id");
                            //消息更新时间
                            String updateTime =jObject.optString("updated_at");
                            //消息创建时间
                            String creatDate = jObject.optString("created_at");
                            //接收到的消息
                            JSONObject  receivedObject = null;


                            //接收到的消息id
                            int messageId = jObject.optInt("message_text_id");
                            //接收者id
                            int receiverId = jObject.optInt("receiver_id");
                            //接收者类型
                            String receiverType = jObject.optString("receiver_type");
                            String senderType = jObject.optString("sender_type");
                            //发送者对象
                            receivedObject = jObject.optJSONObject("sender");
                            String name = "",icon = "";
                            int senderId = 0;
                            if(receivedObject!= null){
                                //发送者姓名
                                name = receivedObject.optString("realname");
                                senderId = receivedObject.optInt("id");
                            }
                            //发送者对象
                            receivedObject =jObject.optJSONObject("sender");
                            // The sender is read again for the avatar, which is a relative cover
                            // url with the server address added in front. If there is no cover,
                            // the icon stays empty.
                            if(receivedObject != null) {
                                //发送者姓名
                                String senderName = receivedObject.optString("realname");
                                //发送者头像
                                if (receivedObject.optJSONObject("cover") != null)
                                icon = "https://www.school-host.example" + receivedObject.optJSONObject("cover").optString("url");
                                ToastUtils.setLog("我收到的==== " + icon);
                            }

                            //发送的消息对象
                            receivedObject =jObject.optJSONObject("message_text");
                            //发送的消息
                            String message = "";
                            String voice = null;
                            int infoId = 0;
                            List<String> images = new ArrayList<String>();

                            // The message body and its attachments come from the nested
                            // message_text object, not from the entry itself.
                            if(receivedObject!= null){
                                message = receivedObject.optString("content");
                                infoId = receivedObject.optInt("id");
                                JSONArray array1 = receivedObject.optJSONArray("message_attachs");
                                if(array1 != null && !array1.equals("")){

                                    for(int j = 0;j < array1.length();j++){
                                        JSONObject object = array1.optJSONObject(j);
                                        JSONObject  object1 = object.optJSONObject("attach");
                                        int attachType = object.optInt("attach_type");
                                        if(object1 != null){
                                            if(object1.optString("url") == null){

                                            }else {
                                                // attach_type 1 is an image and is added to the
                                                // list. Any other type is treated as voice, and only
                                                // the last one is kept, so two voice attachments
                                                // leave only the second URL.
                                                if(attachType == 1){
                                                    images.add("https://www.school-host.example" + object1.optString("url"));
                                                }else {
                                                    voice = "https://www.school-host.example" + object1.optString("url");
                                                }
                                            }

                                        }
                                    }

                                }
                            }

                            MessageItem messageItem = new MessageItem();
                            messageItem.id = id;
                            messageItem.icon = icon;
                            messageItem.name = name;
                            messageItem.time = creatDate;
                            messageItem.info = message;
                            // infoId is the entry's message_text_id, while id is the receipt
                            // entry's own id.
                            messageItem.infoId = messageId;
                            messageItem.senderId = senderId;
                            messageItem.images = images;
                            messageItem.voice = voice;

                            messages.add(messageItem);
                        }
                    }

                    // The list refresh goes through mHandler, so the adapter update and the
                    // more-pages check happen together after all items of this page are added.
                    mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The refresh animation has to end on failure too, or the list stays stuck in its
                // refreshing state.
                listView.onRefreshComplete();
                // Undoes the increment from a failed pull-up; page never drops below 1, so a
                // failed first load still asks for page 1 next time.
                if(page > 1)
                    page--;
                if (null != mDialog)
                    mDialog.dismiss();
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the map built when the request was created, so the token and role are
                // the ones in effect when it was queued.
                return headers;
            }
        };

        // Received-list requests time out after 10 seconds, with Volley's default retry count and
        // backoff.
        mJsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(mJsonObjectRequest);
    }

    /**
     * 我发送的数据
     */
    private void GetSendData(){
        // Same paging and headers as GetReceivedData, but against the sent endpoint.
        String url = "https://www.school-host.example/message_texts/sent?start_date=&end_date=&page="+page;
        ToastUtils.setLog("我发送的  ====" + url );
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization",token);
        headers.put("UserType",role == 1 ?"Teacher":"Student");
        headers.put("Accept","application/json");
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null != mDialog)
                    mDialog.dismiss();
                ToastUtils.setLog("我发送的  ====" + jsonObject.toString());
                listView.onRefreshComplete();
                if(jsonObject != null){
                    //总页数
                    pageSize = jsonObject.optInt("total_pages");
                    JSONArray array = jsonObject.optJSONArray("entires");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.optJSONObject(i);
                            //消息的id
                            int id = jObject.optInt("id");
                            //学校id
                            int schoolId =jObject.optInt("school_id");
                            //消息更新时间
                            String updateTime =jObject.optString("updated_at");
                            //消息创建时间
                            String creatDate = jObject.optString("created_at");
                            String icon  = "";
                            JSONObject  object = null;
                            // For sent messages, the name and avatar come from the entry's
                            // "teacher" object, not from a sender.
                            object =jObject.optJSONObject("teacher");
                            String name = "";
                            if(object != null) {
                                name = object.optString("realname");
                                int id1 = object.optInt("id");
                                if (object.optJSONObject("cover") != null)
                                icon =  "https://www.school-host.example" + object.optJSONObject("cover").optString("url");
                                ToastUtils.setLog(icon);
                            }

                            List<String> images = new ArrayList<String>();
                            String voice = null;
                            // Attachments sit directly on the sent entry, and are sorted like
                            // received ones: type 1 is an image, other types become the single
                            // voice URL.
                            JSONArray array1 = jObject.optJSONArray("message_attachs");
                            if(array1 != null && !array1.equals("")){

                                for(int j = 0;j < array1.length();j++){
                                    JSONObject object1 = array1.optJSONObject(j);
                                    JSONObject  object2 = object1.optJSONObject("attach");
                                    int attachType = object1.optInt("attach_type");
                                    if(object2 != null){
                                        if(object2.optString("url") == null){

                                        }else {
                                            if(attachType == 1){
                                                images.add("https://www.school-host.example" + object2.optString("url"));
                                            }else {
                                                voice = "https://www.school-host.example" + object2.optString("url");
                                            }
                                        }

                                    }
                                }

                            }
                            String message = jObject.optString("content");
                            //发送给谁的消息
                            String target = jObject.optString("target");


                            MessageItem messageItem = new MessageItem();
                            messageItem.id = id;
                            messageItem.icon = icon;
                            messageItem.name = name;
                            messageItem.time = creatDate;
                            messageItem.receiverName = target;
                            messageItem.info = message;
                            // For sent items, infoId is the entry's own id, since no separate
                            // message_text object is read.
                            messageItem.infoId = id;
                            messageItem.images = images;
                            messageItem.voice = voice;

                            messages.add(messageItem);
                        }
                    }

                    mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.onRefreshComplete();
                if(page > 1)
                    page--;
                if (null != mDialog)
                    mDialog.dismiss();
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Unlike received requests, this one keeps the request's default retry policy.
        mRequestQueue.add(mJsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from initBroadcast, which runs in initView, before the base
        // class is torn down.
        if(broadcastReceiver != null)
            ((Activity)mContext).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
