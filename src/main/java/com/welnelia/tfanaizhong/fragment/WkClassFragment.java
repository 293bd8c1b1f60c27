/*
 * Lists micro-lectures from a paged JSON endpoint in a pull-to-refresh list, with a search box, a
 * filter screen and a tap-through to a detail page. initView wires the views and ends with
 * initData, which registers a broadcast receiver, creates the Volley queue and loading dialog,
 * reads token and role, and fetches page 1. The query, stage, subject, order and page fields make
 * up each request. Search, cancel, pull-down and both broadcasts clear the list and reset page to
 * 1 before fetching, while pull-up appends the next page; parsed items go into wkClasses, which
 * the adapter shares.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.ClassWkShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.WkClassDetailPage;
import com.welnelia.tfanaizhong.adapter.WkAdapter;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WkClassFragment extends BaseFragmentPage {
    /**
     * Pages start at 1. Pull-up adds one, every reset sets it back to 1, and a failed request
     * undoes an increment above 1.
     */
    private int page = 1;//当前页数page
    private int pageSize;
    private RequestQueue mRequestQueue;
    private Dialog mDialog;
    private String token; //全局唯一标示
    /**
     * The adapter is built on this same list, so clearing or adding here and then calling
     * notifyDataSetChanged changes what the list shows.
     */
    private List<WkItem> wkClasses = new ArrayList<>();
    private EditText kj_search_et;
    private ImageView kj_search_iv;
    private ImageView kj_search_cancel_iv;
    private Button shaixuan_button;
    private PullToRefreshListView wk_listView;
    private ListView listView;
    private WkAdapter wkAdapter;

    private TextView text_kj_empty;

    /**
     * Holds the search text already URL-encoded, and it goes into the URL unchanged; empty means
     * no search.
     */
    private String query = "";
    /**
     * stage, subject and order start as "all", "all" and "latest". A search resets them to these
     * values, and the filter broadcast replaces them.
     */
    private String stage = "all";
    private String subject = "all";
    private String order = "latest";

    private View view;
    /**
     * Message code that makes mHandler refresh the adapter and allow pulling in both directions.
     */
    private static final int WK_REFRESH_LIST_TAG = 1;//刷新adapter
    /**
     * Both actions clear the list and reset page to 1 before fetching, so old rows never mix with
     * a fresh first page; the collect action keeps the current filters and shows no dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welnelia.tfanaizhong.broadcast.wkclass")) {
                // A missing extra leaves the field null, and encodeParam then sends the text
                // "null" for it.
                stage = intent.getStringExtra("stage");
                subject = intent.getStringExtra("subject");
                order = intent.getStringExtra("order");
                ToastUtils.setLog("微课详情stage   ===" + stage);
                ToastUtils.setLog("微课详情subject ===" + subject);
                ToastUtils.setLog("微课详情order   ===" + order);
                if (mDialog != null) {
                    mDialog.show();
                }
                wkClasses.clear();
                wkAdapter.notifyDataSetChanged();
                page = 1;
                GetWkListData();
            }

            if (action.equals("com.welnelia.tfanaizhong.broadcast.wkcollect")) {
                wkClasses.clear();
                wkAdapter.notifyDataSetChanged();
                page = 1;
                GetWkListData();
            }
        }
    };

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_wk;
    }

    @Override
    public void initView() {
        ToastUtils.setLog("微课initView()==  " + role);
        kj_search_et = (EditText) mView.findViewById(R.id.kj_search_et);
        kj_search_iv = (ImageView) mView.findViewById(R.id.kj_search_iv);
        kj_search_cancel_iv = (ImageView) mView.findViewById(R.id.kj_search_cancel_iv);
        shaixuan_button = (Button) mView.findViewById(R.id.shaixuan_button);
        wk_listView = (PullToRefreshListView) mView.findViewById(R.id.wk_listView);
        listView = wk_listView.getRefreshableView();
        // role here is whatever BaseFragmentPage holds at this point, because getUserData reads it
        // from preferences only later, in initData; 1 gets the item_kj_first header and any other
        // value gets item_wk_first.
        if (role == 1) {
            View headTeacherView = View.inflate(getActivity(), R.layout.item_kj_first, null);
            listView.addHeaderView(headTeacherView);
        } else {
            View headView = View.inflate(getActivity(), R.layout.item_wk_first, null);
            listView.addHeaderView(headView);
        }
        wk_listView.setOnRefreshListener(onRefreshListener);
        wk_listView.setOnItemClickListener(onItemClickListener);
        // Pulling stays off until the first request ends; the handler or the error listener then
        // switches it to BOTH.
        wk_listView.setMode(PullToRefreshBase.Mode.DISABLED);
        wkAdapter = new WkAdapter(mContext, wkClasses);
        wk_listView.setAdapter(wkAdapter);

        kj_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast and fetches nothing.
                if (TextUtils.isEmpty(kj_search_et.getText().toString())) {
                    ToastUtils.setToast(mContext, R.string.search_empty_txt);
                } else {
                    try {
                        // The text is encoded once here so GetWkListData can put it into the URL
                        // directly; the filters go back to their defaults so a search covers all
                        // stages and subjects.
                        query = URLEncoder.encode(kj_search_et.getText().toString(), "UTF-8");
                        stage = "all";
                        subject = "all";
                        order = "latest";
                        ToastUtils.setLog("query == " + query);
                        ToastUtils.setLog("微课返回搜索：  ");
                        kj_search_cancel_iv.setVisibility(View.VISIBLE);
                        v.setVisibility(View.INVISIBLE);
                        wkClasses.clear();
                        wkAdapter.notifyDataSetChanged();
                        page = 1;
                        // mDialog exists by the time of any click, because initData creates it at
                        // the end of initView.
                        mDialog.show();
                        GetWkListData();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        kj_search_cancel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.setLog("微课返回取消：  ");
                // Cancel clears only the query and keeps the current stage, subject and order,
                // then reloads page 1 without showing the dialog.
                kj_search_et.setText("");
                query = "";
                kj_search_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
                wkClasses.clear();
                wkAdapter.notifyDataSetChanged();
                page = 1;
                GetWkListData();
            }
        });

        shaixuan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentShaixuanDetail = new Intent(mContext, ClassWkShaixuanDetailPage.class);
                startActivity(intentShaixuanDetail);
            }
        });
        // Runs last because the first response touches wk_listView and wkAdapter, which must
        // already be set up.
        initData();
    }


    private void initData() {
        initBroadcast();
        // The queue and dialog must exist, and getUserData must fill token and role for the
        // headers, before GetWkListData runs.
        mRequestQueue = Volley.newRequestQueue(mContext);
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        getUserData();
        GetWkListData();
    }

    /**
     * 广播注册
     */
    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.wkclass");
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.wkcollect");
        ((Activity) mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * get User date
     */
    private void getUserData() {
        // Without stored values, token is "" and role is 0, and role 0 is sent as "Student".
        token = (String) SharePreferencesUtils.getData(mContext, "token", "");
        role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
    }

    /**
     * 微课列表数据拉取
     */
    private void GetWkListData() {
        // With default values on page 1 the query string becomes
        // query=&page=1&stage=all&subject=all&order=latest; query is not encoded again here.
        String url = "https://www.lecture-api.example/api/v2/micro_lecture?query=" + query
                + "&page=" + page + "&stage=" + encodeParam(stage) + "&subject=" + encodeParam(subject)
                + "&order=" + encodeParam(order);
        ToastUtils.setLog(url);
        // token and role are read when the request is built, and this map is what getHeaders
        // returns for the request.
        Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");

        JsonObjectRequest request = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("微课返回数据：  " + jsonObject.toString());
                wk_listView.onRefreshComplete();
                if (jsonObject != null) {
                    // A missing total_pages gives 0. Missing item fields below give 0, "" or false
                    // through the opt defaults.
                    pageSize = jsonObject.optInt("total_pages");
                    JSONArray array = jsonObject.optJSONArray("entities");
                    // Items are appended after the existing ones, so a pulled-up page follows the
                    // rows already shown; without "entities" nothing is added but the refresh
                    // message is still sent.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.optJSONObject(i);
                            int id = jObject.optInt("id");
                            String image = jObject.optString("image");
                            String filename = jObject.optString("filename");
                            int watches = jObject.optInt("watches");
                            String suitable = jObject.optString("suitable");
                            String sharer = jObject.optString("sharer");
                            boolean is_pay = jObject.optBoolean("is_pay");
                            String url = jObject.optString("url");
                            int collections = jObject.optInt("collections");
                            int cost_credit = jObject.optInt("cost_credit");
                            int comment_count = jObject.optInt("comment_count");
                            int stars = jObject.optInt("stars");
                            int is_collection = jObject.optInt("is_collection");
                            String course_introduce = jObject.optString("course_introduce");
                            String teacher_image = jObject.optString("teacher_image");
                            String teacher_name = jObject.optString("teacher_name");
                            String teacher_title = jObject.optString("teacher_title");
                            String teacher_introduce = jObject.optString("teacher_introduce");
                            int sharer_id = jObject.optInt("sharer_id");
                            int appointment_id = jObject.optInt("appointment_id");

                            // JSON keys map to differently named fields: filename to wkTitle,
                            // suitable to wkObject, sharer to wkUp, watches to browseCount,
                            // collections to storeCount, comment_count to evaluateCount, stars to
                            // scoreCount, url to videoUrl and sharer_id to teacherId.
                            WkItem item = new WkItem();
                            item.id = id;
                            item.wkImage = image;
                            item.wkTitle = filename;
                            item.wkObject = suitable;
                            item.wkUp = sharer;
                            item.browseCount = watches;
                            item.storeCount = collections;
                            item.costCredit = cost_credit;
                            item.evaluateCount = comment_count;
                            item.scoreCount = stars;
                            item.isPay = is_pay;
                            item.videoUrl = url;
                            item.is_collection = is_collection;
                            item.courseIntroduce = course_introduce;
                            item.teacherImage = teacher_image;
                            item.teacherName = teacher_name;
                            item.teacherTitle = teacher_title;
                            item.teacherIntroduce = teacher_introduce;
                            item.teacherId = sharer_id;
                            item.appointmentId = appointment_id;

                            wkClasses.add(item);
                        }
                    }
                    // The adapter is refreshed through mHandler, which also enables pulling both
                    // ways.
                    mHandler.sendEmptyMessage(WK_REFRESH_LIST_TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                wk_listView.onRefreshComplete();
                // Pulling is enabled here too, so the user can retry after a failure.
                wk_listView.setMode(PullToRefreshBase.Mode.BOTH);
                // Undoes the pull-up increment so the next pull-up asks for the same page again;
                // for example, a failed move from page 2 to 3 puts page back at 2, and page 1
                // stays 1.
                if (page > 1) {
                    page--;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * String.valueOf turns null into "null"; if UTF-8 encoding throws, an empty string is
     * returned.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 更新布局
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WK_REFRESH_LIST_TAG:
                    // Adding items to wkClasses does not update the list by itself, so this notify
                    // is what shows them.
                    wkAdapter.notifyDataSetChanged();
                    wk_listView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
            }
        }
    };


    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //下拉刷新
            wkClasses.clear();
            // Pull-down reloads from page 1 with the current query and filters.
            wkAdapter.notifyDataSetChanged();
            page = 1;
            GetWkListData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //加载更多
            page++;
            GetWkListData();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            ToastUtils.setLog("微课详情");
            // the first two positions are the refresh header and the list header
            int index = arg2 - 2;
            if (index < 0 || index >= wkClasses.size()) {
                return;
            }
            Intent intentWkClassDetail = new Intent(mContext, WkClassDetailPage.class);
            // The detail page receives the tapped WkItem as an extra under "wkItems".
            intentWkClassDetail.putExtra("wkItems", wkClasses.get(index));
            startActivity(intentWkClassDetail);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used in initBroadcast, before the base class's
        // onDestroy runs.
        if (broadcastReceiver != null) {
            ((Activity) mContext).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
