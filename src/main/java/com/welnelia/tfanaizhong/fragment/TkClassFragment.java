/*
 * Shows a searchable, filterable, paged list of test bank entries. GetTkListData combines the
 * query, stage, subject, klass and order fields with page into each request URL. Its response
 * appends the parsed TkItem rows to tkClasses and posts a message, so that mHandler refreshes the
 * adapter and enables both pull directions. The response only appends, so search, cancel,
 * pull-down and both broadcasts each clear tkClasses themselves before requesting page 1. The
 * view, request queue, dialog and receiver are set up once, on the first onCreateView, and the
 * receiver is unregistered in onDestroy.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.ClassTkShaixuanDetailPage;
import com.welnelia.tfanaizhong.act.page.TkClassDetailPage;
import com.welnelia.tfanaizhong.adapter.TkAdapter;
import com.welnelia.tfanaizhong.bean.TkItem;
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

public class TkClassFragment extends Fragment {
    private              View         view;
    private              EditText     kj_search_et;
    private              ImageView    kj_search_iv;
    private              ImageView    kj_search_cancel_iv;
    private              Button       shaixuan_button;
    private              ListView     listView;
    /**
     * The pull-to-refresh wrapper; listView is its inner ListView, which is needed to add the
     * header row.
     */
    private PullToRefreshListView tk_listView;
    private Dialog mDialog;
    private              Context      mContext;
    private TkAdapter          tkAdapter;
    private              String       token;
    /**
     * Created in initData for this fragment alone; every list request is queued here.
     */
    private              RequestQueue mRequestQueue;
    //设置分页 设置初始页为1
    private int page = 1;
    private int role;
    private int pageSize;
    private static final int                     TK_REFRESH_LIST_TAG = 1;
    private List<TkItem> tkClasses         = new ArrayList<>();
    /**
     * Request filters. query holds URL-encoded text and is empty when there is no search, while
     * "all" and "latest" are the defaults that a search restores.
     */
    private String                      query               = "";
    private String                      stage               = "all";
    private String                      subject             = "all";
    private String                      klass               = "all";
    private String                      order               = "latest";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so initView, and through it initData, run only on the
        // first call. The receiver registration and the first request therefore happen once per
        // fragment instance.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_tk, null);
            mContext = getActivity();
            initView();
        }
        //缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView() {
        kj_search_et = (EditText) view.findViewById(R.id.kj_search_et);
        kj_search_iv = (ImageView) view.findViewById(R.id.kj_search_iv);
        kj_search_cancel_iv = (ImageView) view.findViewById(R.id.kj_search_cancel_iv);
        shaixuan_button = (Button) view.findViewById(R.id.shaixuan_button);
        tk_listView = (PullToRefreshListView) view.findViewById(R.id.tk_listView);
        listView = tk_listView.getRefreshableView();
        View headView = View.inflate(getActivity(), R.layout.item_kj_first, null);
        // The header row is not selectable. It shifts data positions, which onItemClick accounts
        // for.
        listView.addHeaderView(headView, null, false);

        tk_listView.setOnRefreshListener(onRefreshListener);
        tk_listView.setOnItemClickListener(onItemClickListener);
        // Pulling stays off until the first response or error switches the mode to BOTH.
        tk_listView.setMode(PullToRefreshBase.Mode.DISABLED);
        tkAdapter = new TkAdapter(mContext, tkClasses);
        tk_listView.setAdapter(tkAdapter);
        //搜索
        kj_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and sends no request.
                if (TextUtils.isEmpty(kj_search_et.getText().toString())) {
                    ToastUtils.setToast(mContext, R.string.search_empty_txt);
                } else {
                    try {
                        // The text is UTF-8 encoded so it can go into the URL. The other filters
                        // go back to their defaults, so an earlier filter choice such as a stage
                        // is dropped once a search runs.
                        query = URLEncoder.encode(kj_search_et.getText().toString(), "UTF-8");
                        stage = "all";
                        subject = "all";
                        order = "latest";
                        klass = "all";
                        ToastUtils.setLog("query == " + query);
                        kj_search_cancel_iv.setVisibility(View.VISIBLE);
                        // Search swaps the search icon for the cancel icon, and cancel swaps them
                        // back.
                        v.setVisibility(View.INVISIBLE);
                        tkClasses.clear();
                        tkAdapter.notifyDataSetChanged();
                        page = 1;
                        // The loading dialog is shown for a search and for the filter broadcast,
                        // but not for cancel, pulls or the collect broadcast.
                        mDialog.show();
                        GetTkListData();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        kj_search_cancel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kj_search_et.setText("");
                // Only the query is cleared; stage, subject, order and klass keep their current
                // values.
                query = "";
                kj_search_iv.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
                tkClasses.clear();
                tkAdapter.notifyDataSetChanged();
                page = 1;
                GetTkListData();
            }
        });
        //筛选
        shaixuan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment applies new filters only when the tkclass broadcast arrives.
                Intent intentShaixuanDetail = new Intent(mContext, ClassTkShaixuanDetailPage.class);
                startActivity(intentShaixuanDetail);
            }
        });
        initData();
    }

    private void initData() {
        initBroadcast();
        // The queue and the dialog must exist before GetTkListData runs, because the request is
        // added to the queue and the handlers dismiss the dialog.
        mRequestQueue = Volley.newRequestQueue(mContext);
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext,"");
        getUserData();
        GetTkListData();
    }

    private void initBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // The tkclass action carries new filter values in its extras; tkcollect just reloads page
        // 1 with the current filters.
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.tkclass");
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.tkcollect");
        ((Activity) mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.welnelia.tfanaizhong.broadcast.tkclass")) {
                // All four filters are replaced from the extras. A missing extra becomes null and
                // is concatenated into the URL as the text "null".
                stage = intent.getStringExtra("stage");
                subject = intent.getStringExtra("subject");
                order = intent.getStringExtra("order");
                klass = intent.getStringExtra("klass");
                ToastUtils.setLog("题库stage   " + stage);
                ToastUtils.setLog("题库subject   " + subject);
                ToastUtils.setLog("题库order    " + order);
                ToastUtils.setLog("题库klass    " + klass);
                mDialog.show();
                tkClasses.clear();
                tkAdapter.notifyDataSetChanged();
                page = 1;
                GetTkListData();
            }
            if(action.equals("com.welnelia.tfanaizhong.broadcast.tkcollect")){
                tkClasses.clear();
                tkAdapter.notifyDataSetChanged();
                page = 1;
                GetTkListData();
            }

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TK_REFRESH_LIST_TAG:
                    // Both pull directions are enabled after any response with a body, without
                    // comparing page to pageSize.
                    tkAdapter.notifyDataSetChanged();
                    tk_listView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            tkClasses.clear();
            tkAdapter.notifyDataSetChanged();
            page = 1;
            GetTkListData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // The error handler steps page back, so a failed load-more retries the same page.
            page++;
            GetTkListData();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intentTkClassDetail = new Intent(mContext, TkClassDetailPage.class);
            // Clicked positions include the header rows before the first entry, so i - 2 maps back
            // to the index in tkClasses.
            intentTkClassDetail.putExtra("tkItems", tkClasses.get(i - 2));
            startActivity(intentTkClassDetail);
        }
    };

    private void getUserData() {
        // Read from stored preferences, with "" and 0 as defaults; role 0, like any value other
        // than 1, sends Student.
        token = (String) SharePreferencesUtils.getData(mContext, "token", "");
        role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
    }

    private void GetTkListData() {
        // Only query is encoded, at search time; the other values are concatenated as they are.
        // Example defaults: query=&page=1&stage=all&subject=all&order=latest&klass=all.
        String url = "https://www.campus-service.example"
                + "/api/v2/test_bank?query=" + query + "&page=" + page
                + "&stage=" + stage + "&subject=" + subject + "&order=" + order + "&klass=" + klass;
        ToastUtils.setLog(url);
        final Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("题库返回数据： " + jsonObject.toString());
                tk_listView.onRefreshComplete();
                if (jsonObject != null) {
                    pageSize = jsonObject.optInt("total_pages");//总页数
                    JSONArray jsonArray = jsonObject.optJSONArray("entities");
                    if (jsonArray != null) {
                        // Rows are only appended, so a page-2 response adds after the page-1 rows.
                        // The callers are the ones that clear the list before page 1.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.optJSONObject(i);
                            int id = jObject.optInt("id");
                            String content_url = jObject.optString("image");
                            String filename = jObject.optString("filename");
                            String sharer = jObject.optString("sharer");
                            int downloads = jObject.optInt("downloads");
                            int collections = jObject.optInt("collections");
                            int watches = jObject.optInt("watches");
                            int stars = jObject.optInt("stars");
                            String upload_at = jObject.optString("upload_at");
                            //是否收藏
                            int is_collection = jObject.optInt("is_collection");

                            TkItem item = new TkItem();
                            item.id = id;
                            item.tkImage = content_url;
                            item.tkTitle = filename;
                            item.tkShare = sharer;
                            item.downCount = downloads;
                            item.storeCount = collections;
                            item.browseCount = watches;
                            item.scoreCount = stars;
                            item.upTime = upload_at;
                            // Stays 0 when is_collection is absent.
                            item.is_collection = is_collection;
                            tkClasses.add(item);
                        }
                    }
                    mHandler.sendEmptyMessage(TK_REFRESH_LIST_TAG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tk_listView.onRefreshComplete();
                // After an error, both directions are still enabled so the user can pull to retry,
                // and a failed load-more moves page back by one.
                tk_listView.setMode(PullToRefreshBase.Mode.BOTH);
                if (page > 1) {
                    page--;
                }
                if(mDialog != null){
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
        // The request runs asynchronously; tk_listView and the dialog are updated only in the
        // listeners.
        mRequestQueue.add(getRequest);
    }
    @Override
    public void onDestroy() {
        // The receiver is unregistered through the same activity it was registered with in
        // initBroadcast.
        if (broadcastReceiver != null) {
            ((Activity) mContext).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
