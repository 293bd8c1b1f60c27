/*
 * Shows one micro-lecture, received as a serialized WkItem in the launching Intent, with a video
 * player, a collect toggle, an appointment button and a three-page ViewPager kept in step with a
 * RadioGroup. onCreate calls initView, which reads the item, wires the views, builds the pager and
 * then calls initData to load the token and role that every later request puts into its headers.
 * Taps reach onClick, which starts one of three Volley requests whose callbacks post to mHandler.
 * The handler either broadcasts a collect event or opens PactDetailsPage with the pactItem filled
 * in by the appointment-detail request. An appointment is first created by a POST when the item
 * has none, and its returned id is then used to fetch the details.
 */
package com.welnelia.tfanaizhong.act.page;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.bean.PactItem;
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.dialog.CustomAddPactDialog;
import com.welnelia.tfanaizhong.fragment.WkAbstractFragment;
import com.welnelia.tfanaizhong.fragment.WkEvaluateFragment;
import com.welnelia.tfanaizhong.fragment.WkIntroduceFragment;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.video.qkvideodemo.VideoController;
import com.video.qkvideodemo.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课详情页面
 */
public class WkClassDetailPage extends FragmentActivity implements View.OnClickListener{

    /**
     * Message codes for mHandler: WK_COLLECT_TAG follows a successful collect request,
     * WK_YUEKE_TAG follows a successful appointment-detail fetch.
     */
    private static final int WK_COLLECT_TAG = 1;
    private static final int WK_YUEKE_TAG = 2;

    private Context mContext;
    private NavigationBarView headView;

    /**
     * Built by GetPactDetailsListData and handed to PactDetailsPage; it stays null until that
     * request succeeds.
     */
    private PactItem pactItem;

    private ImageView wkclass_details_image,wkclass_details_time_image;

    /**
     * The text of wkclass_details_txcollect doubles as the collect state, because onClick compares
     * it to "收藏" to decide which way to flip the UI.
     */
    private TextView wkclass_details_txcollect,wkclass_details_time_txcollect;

    /**
     * 发起约课填写内容
     */
    private String contentStr;

    private LinearLayout wkclass_details_time_layout,wkclass_details_layout;
    private RequestQueue mRequestQueue;
    /**
     * Every request callback dismisses this dialog only when it is non-null.
     */
    private Dialog mDialog;
    private RadioGroup radioGroup;
    Fragment wkIntroduceFragment,wkEvaluateFragment,wkAbstractFragment;
    /**
     * Replaced with a fresh list in initViewPager, so this initial list is never handed to the
     * adapter.
     */
    private List<Fragment> wkFragmentsList=new ArrayList<Fragment>();

    private WkItem wkItem;
    private String token;
    /**
     * role 1 sends the "Teacher" user-type header; any other value, including the default 0, sends
     * "Student".
     */
    private int role,pageSize;

    private VideoView videoView;
    private ViewPager wkPager;
    private RelativeLayout wk_layout;
    private ImageView wk_back;
    /**
     * Starts at 1; the appointment-detail error path lowers it by one only while it is above 1, so
     * it never drops below 1.
     */
    private int page = 0x01;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wkclass_details);
        mContext = this;

        ExitApplication.getInstance().addActivity(this);
        initView();
    }

    /**
     * 消息处理handler
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The handler is built in a field initializer of an activity created on the main
            // thread, so it is bound to the main looper and messages run there, one loop pass
            // after the posting callback.
            switch (msg.what) {
                case WK_COLLECT_TAG:{//收藏
                    // Any receiver registered for this action is notified; the intent carries no
                    // extras, so it does not say whether the lecture was collected or uncollected.
                    Intent intent =new Intent("com.welnelia.tfanaizhong.broadcast.wkcollect");
                    WkClassDetailPage.this.sendBroadcast(intent);
                    break;
                }
                case WK_YUEKE_TAG:{//发起约课
                    Intent intentPact =new Intent(mContext,PactDetailsPage.class);
                    // WK_YUEKE_TAG is only sent by GetPactDetailsListData right after it assigns
                    // pactItem, so the extra is filled when this runs.
                    intentPact.putExtra("pacts",pactItem);
                    startActivity(intentPact);
                    break;
                }
               default:
            }
        }
    };

    /**
     * The order matters: wkItem is read first because the video URL, the collect state and the
     * fragment arguments all come from it, and initData runs last because the token and role are
     * only needed once the user taps something.
     */
    public void initView(){
        // The caller must put a WkItem under "wkItems"; every use of wkItem below dereferences it
        // without a null check.
        wkItem = (WkItem) getIntent().getSerializableExtra("wkItems");

        wk_back =(ImageView) findViewById(R.id.wk_back);
        wk_layout = (RelativeLayout)findViewById(R.id.wk_layout);
        wkclass_details_time_layout =(LinearLayout)findViewById(R.id.wkclass_details_time_layout);
        wkclass_details_time_image = (ImageView)findViewById(R.id.wkclass_details_time_image);
        wkclass_details_time_txcollect=(TextView)findViewById(R.id.wkclass_details_time_txcollect);
        wkclass_details_time_layout.setOnClickListener(this);
        wk_back.setOnClickListener(this);
        videoView = (VideoView)findViewById(R.id.videView);
        videoView.setMediaController(new VideoController(this));
        videoView.start(wkItem.videoUrl);
        // The bar under the video is shown only when the player reports portrait, and hidden
        // otherwise, so the video can take the full screen.
        if(videoView.isPortrait()){
            ToastUtils.setLog("videoView.isPortrait()============  " + true);
            wk_layout.setVisibility(View.VISIBLE);
        }else{
            ToastUtils.setLog("videoView.isPortrait()============  " + false);
            wk_layout.setVisibility(View.GONE);
        }
        wkclass_details_layout =(LinearLayout)findViewById(R.id.wkclass_details_layout);
        wkclass_details_image = (ImageView)findViewById(R.id.wkclass_details_image);
        wkclass_details_txcollect=(TextView)findViewById(R.id.wkclass_details_txcollect);
        wkclass_details_layout.setOnClickListener(this);

        // is_collection 0 means not collected; any other value is shown as collected with the
        // "取消收藏" label.
        if(wkItem.is_collection ==  0){
            wkclass_details_image.setImageResource(R.drawable.collect_nor);
            wkclass_details_txcollect.setText("收藏");
        }else{
            wkclass_details_image.setImageResource(R.drawable.collect_sel);
            wkclass_details_txcollect.setText("取消收藏");
        }
        radioGroup = (RadioGroup)findViewById(R.id.wk_classRadio_bg);
        wkPager = (ViewPager)findViewById(R.id.wkPager);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Checking the first button fires onCheckedChangeListener, which selects page 0, so the
        // radio state and the pager start out matching.
        RadioButton rd = (RadioButton) radioGroup.getChildAt(0);
        rd.setChecked(true);
        initViewPager();
        initData();
    }

    /**
     * 选择事件
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each button id maps to the page index of its fragment in initViewPager: 0
            // introduction, 1 evaluation, 2 abstract.
            switch (checkedId) {
                case R.id.classRadiowk_introduce_rb://微课介绍
                    wkPager.setCurrentItem(0);
                    break;
                case R.id.classRadiowk_evaluate_rb://微课评论
                    wkPager.setCurrentItem(1);
                    break;
                case R.id.classRadiowk_abstract_rb://老师摘要
                    wkPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 滑动事件
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // position is used as a child index, so the RadioGroup's children must be exactly the
            // three buttons in page order. Checking the button calls onCheckedChanged, whose
            // setCurrentItem targets the page already shown, so the two listeners do not loop.
            RadioButton rd = (RadioButton) radioGroup.getChildAt(position);
            rd.setChecked(true);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * 导航栏点击事件
     */
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {}

        @Override
        public void onLeftClickListener() {
            finish();
        }
    };

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // The order of the adds fixes the page indexes used by both listeners: introduction 0,
        // evaluation 1, abstract 2.
        wkFragmentsList = new ArrayList<Fragment>();
        wkIntroduceFragment = new WkIntroduceFragment();
        wkEvaluateFragment = new WkEvaluateFragment();
        wkAbstractFragment = new WkAbstractFragment();
        wkFragmentsList.add(wkIntroduceFragment);
        wkFragmentsList.add(wkEvaluateFragment);
        wkFragmentsList.add(wkAbstractFragment);

        // The same WkItem goes to each fragment, each time under a different key.
        Bundle b1 = new Bundle();
        b1.putSerializable("wkIntroduce",wkItem);
        wkIntroduceFragment.setArguments(b1);
        Bundle b2 = new Bundle();
        b2.putSerializable("wkEvaluate",wkItem);
        wkEvaluateFragment.setArguments(b2);
        Bundle b3 = new Bundle();
        b3.putSerializable("wkAbstract",wkItem);
        wkAbstractFragment.setArguments(b3);

        wkPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), wkFragmentsList));
        wkPager.setOnPageChangeListener(onPageChangeListener);
        wkPager.setCurrentItem(0);
    }

    /**
     * 初始化请求队列并读取用户数据
     */
    private void initData() {
        // The queue must exist before any click, because every request method adds to
        // mRequestQueue without checking it.
        mRequestQueue = Volley.newRequestQueue(this);
        getUserData();
    }

    /**
     * 获取token和role
     */
    private void getUserData(){
        // Missing preferences fall back to an empty token and role 0, which then produce an empty
        // SECAuthorization header and the "Student" user type.
        token = (String)SharePreferencesUtils.getData(mContext,"token","");
        role = (Integer)SharePreferencesUtils.getData(mContext,"role",0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wk_back:{
                finish();
                break;
            }
            case R.id.wkclass_details_time_layout:{
                // appointmentId 0 means no appointment exists yet, so a dialog collects the text
                // and a new one is created; any other id skips straight to fetching that
                // appointment's details.
                if(wkItem.appointmentId == 0){
                    CustomAddPactDialog pactDialog = new CustomAddPactDialog();
                    pactDialog.createDialog(mContext);
                    pactDialog.setOnRefreshAddListener(new CustomAddPactDialog.OnRefreshAddListener() {
                        @Override
                        public void getValue(String result) {
                            ToastUtils.setLog("发起约课接口返回contentStr ===== " + contentStr);
                            // The result must be stored before getYuekeTimeResponse runs, because
                            // that method reads contentStr when it builds the request body.
                            contentStr = result;
                            getYuekeTimeResponse();
                        }
                    });
                }else{
                    GetPactDetailsListData();
                }
                break;
            }
            case R.id.wkclass_details_layout:{//收藏
                // The label is flipped before the request goes out, and the same endpoint is
                // called in both branches, so the server decides whether this collects or
                // uncollects. The label is not restored if the request fails.
                if("收藏".equals(wkclass_details_txcollect.getText().toString())){
                    ToastUtils.setLog("收藏============");
                    wkclass_details_image.setImageResource(R.drawable.collect_sel);
                    wkclass_details_txcollect.setText("取消收藏");
                    getCollectsResponse();
                }else{
                    ToastUtils.setLog("取消收藏============");
                    wkclass_details_image.setImageResource(R.drawable.collect_nor);
                    wkclass_details_txcollect.setText("收藏");
                    getCollectsResponse();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 约课接口调用
     */
    private void getYuekeTimeResponse(){
        // Every request here sends the same three headers: the stored token, the user type taken
        // from role, and a JSON Accept type.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ?"Teacher":"Student");
        headers.put("Accept", "application/json");

        // put only throws for a null key or a non-finite number, and the keys here are constants,
        // so the body is normally complete.
        JSONObject json = new JSONObject();
        try {
            json.put("teacher_id",wkItem.teacherId);
            json.put("content", contentStr);
            json.put("lecture_id", wkItem.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST to the appointments endpoint with the teacher id, the entered content and the
        // lecture id.
        JsonObjectRequest request =new JsonObjectRequest(Request.Method.POST, "https://www.lecture-api.example/api/v2/micro_lecture/appointments", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if(mDialog!=null){
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog("发起约课接口返回 ===== " + jsonObject.toString());
                        if (jsonObject != null){
                            String status =jsonObject.optString("status");
                            String message =jsonObject.optString("message");
                            // Only the status "successed" counts. The returned id is saved on
                            // wkItem, so a later tap on the appointment button skips creation, and
                            // the details are fetched to open the appointment page.
                            if("successed".equals(status)){
                                ToastUtils.setToast(mContext,message);
                                wkItem.appointmentId = jsonObject.optInt("appointment_id");
                                GetPactDetailsListData();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(mDialog!=null){
                    mDialog.dismiss();
                }

                JSONObject jsonObject=null;
                // An error whose network response still has status 200 or 201 is handled like a
                // success: the raw body is decoded with the platform charset and checked the same
                // way. For example, a 201 with status "successed" saves the id and fetches
                // details, another status shows the failure toast, and a body that is not JSON
                // shows nothing.
                if(volleyError.networkResponse != null
                        && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)){
                    byte[] bs = volleyError.networkResponse.data;
                    String result = new String(bs);
                    ToastUtils.setLog("发起约课接口返回 ++++  "+result);
                    try {
                        jsonObject=new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        String status =jsonObject.optString("status");
                        String message =jsonObject.optString("message");
                        if("successed".equals(status)){
                            ToastUtils.setToast(mContext,message);
                            wkItem.appointmentId = jsonObject.optInt("appointment_id");
                            GetPactDetailsListData();
                        }else{
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }
                    }
                }else{
                    ToastUtils.setToast(mContext, R.string.server_fail_txt);
                }
            }
        }){
            // Volley asks the request for its headers when it sends it, so the map built at the
            // top of the method is returned here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * 通过约课id获取约课详情
     */
    private void GetPactDetailsListData(){
        // The saved appointment id is appended to the path, so id 42 gives a path ending in "/42".
        String url = "https://www.lecture-api.example/api/v2/micro_lecture_appointment/" + wkItem.appointmentId;

        ToastUtils.setLog("发起约课接口调用约课详情查询接口====  "+url);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ?"Teacher":"Student");
        headers.put("Accept", "application/json");

        // With a null body this constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(mDialog!=null){
                    mDialog.dismiss();
                }
                if(jsonObject!=null){
                    // All fields come from the nested "micro_lecture" object; the opt getters give
                    // 0, "" or false for any missing key.
                    JSONObject jObject =jsonObject.optJSONObject("micro_lecture");
                    int id =jObject.optInt("id");
                    int student_id =jObject.optInt("student_id");
                    int teacher_id=jObject.optInt("teacher_id");
                    String teacher_image =jObject.optString("teacher_image");
                    String student_image =jObject.optString("student_image");
                    String teacher_name =jObject.optString("teacher_name");
                    String student_name =jObject.optString("student_name");
                    String teacher_school_name =jObject.optString("teacher_school_name");
                    String student_school_name =jObject.optString("student_school_name");
                    String datetime =jObject.optString("datetime");
                    String content =jObject.optString("content");
                    boolean readed =jObject.optBoolean("readed");

                    pactItem = new PactItem();
                    pactItem.id = id;
                    pactItem.pactStudentId = student_id;
                    pactItem.pactTeacherId = teacher_id;
                    pactItem.pactTeacherImage = teacher_image;
                    pactItem.pactStudentImage = student_image;
                    pactItem.pactTeacherName = teacher_name;
                    pactItem.pactStudentName = student_name;
                    pactItem.pactTeacherSchool = teacher_school_name;
                    pactItem.pactStudentSchool = student_school_name;
                    pactItem.pactTime = datetime;
                    pactItem.pactContent = content;
                    pactItem.readed = readed;
                    // Sent only after every field is set, so the handler opens PactDetailsPage
                    // with a complete item.
                    mHandler.sendEmptyMessage(WK_YUEKE_TAG);
                    ToastUtils.setLog("发起约课接口调用约课详情查询接口pactItem====  "+pactItem.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Keeps page at 1 or above; for example, 3 becomes 2, while 1 stays 1.
                if (page > 1) {
                    page = page - 1;
                }

                if(mDialog!=null){
                    mDialog.dismiss();
                }
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    /**
     * 微课收藏接口调用
     */
    private void getCollectsResponse(){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ?"Teacher":"Student");
        headers.put("Accept", "application/json");

        JSONObject json = new JSONObject();
        try {
            // The lecture id is sent both in the path and in the body.
            json.put("lecture_id",wkItem.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request =new JsonObjectRequest(Request.Method.POST, "https://www.lecture-api.example/api/v2/micro_lecture/"+ wkItem.id +"/collect", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if(mDialog!=null){
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog("微课收藏接口返回 ===== " + jsonObject.toString());
                        if (jsonObject != null){
                            String status =jsonObject.optString("status");
                            String message =jsonObject.optString("message");
                            // A successful collect or uncollect shows the server message and lets
                            // mHandler broadcast the change.
                            if("successed".equals(status)){
                                ToastUtils.setToast(mContext,message);
                                mHandler.sendEmptyMessage(WK_COLLECT_TAG);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(mDialog!=null){
                    mDialog.dismiss();
                }

                JSONObject jsonObject=null;
                // As in the appointment request, a 200 or 201 reported as an error is parsed and
                // treated as a success when its status is "successed"; any other status or code
                // shows the failure toast.
                if(volleyError.networkResponse != null
                        && (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)){
                    byte[] bs = volleyError.networkResponse.data;
                    String result = new String(bs);
                    ToastUtils.setLog("微课收藏接口返回 ++++  "+result);
                    try {
                        jsonObject=new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        String status =jsonObject.optString("status");
                        String message =jsonObject.optString("message");
                        if("successed".equals(status)){
                            ToastUtils.setToast(mContext,message);
                            mHandler.sendEmptyMessage(WK_COLLECT_TAG);
                        }else{
                            ToastUtils.setToast(mContext, R.string.server_fail_txt);
                        }
                    }
                }else{
                    ToastUtils.setToast(mContext, R.string.server_fail_txt);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the video player once the activity is destroyed; videoView was assigned in
        // initView, so it is set by the time this runs.
        videoView.onDestroy();
    }
}
