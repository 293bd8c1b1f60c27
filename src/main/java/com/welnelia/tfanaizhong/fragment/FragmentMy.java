/*
 * Shows the signed-in account's profile screen: it fetches the teacher or student record with
 * Volley, fills in the name, role and grade, and sends each settings row to its page. Tapping the
 * header opens a photo dialog, and gallery or camera results go through a square crop whose result
 * comes back as request code 2. The cropped file is then uploaded on a background thread. Logout
 * asks for confirmation and then posts a session delete off the main thread. Worker threads and
 * network callbacks post message codes to mHandler, which updates the views, dismisses the loading
 * dialog and runs the logout steps, while the role field picks teacher or student URLs, form field
 * names and the UserType header throughout.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.act.page.AccountAboutAddress;
import com.welnelia.tfanaizhong.act.page.AccountAboutBean;
import com.welnelia.tfanaizhong.act.page.AccountAboutPage;
import com.welnelia.tfanaizhong.act.page.AccountAboutPassword;
import com.welnelia.tfanaizhong.act.page.LoginPage;
import com.welnelia.tfanaizhong.act.page.MyCollectPage;
import com.welnelia.tfanaizhong.act.page.MyConsultPage;
import com.welnelia.tfanaizhong.act.page.MyPactPage;
import com.welnelia.tfanaizhong.act.page.MySystemMessagePage;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.dialog.CustomPhotoDialog;
import com.welnelia.tfanaizhong.utils.FileUtils;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.NetworkUtils;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.utils.ToolUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================
 * * description:我的Fragment  
 * *=======================
 */
public class FragmentMy extends BaseFragmentPage {

    /**
     * Message codes 1 to 5 are handled by mHandler; for the upload and exit pairs, a non-empty
     * response body from the background request selects the success code and anything else selects
     * the fail code.
     */
    private static final int REFRESH_ACCOUNT_INFO = 1;
    private static final int REFRESH_UPLOAD_SUCCESS = 2;
    private static final int REFRESH_UPLOAD_FAIL = 3;
    private static final int REFRESH_EXIT_SUCCESS = 4;
    private static final int REFRESH_EXIT_FAIL = 5;
    private NavigationBarView headView;
    private Dialog dialog;
    private Bitmap photo;
    private CircleImageView circleImageView;
    private RelativeLayout headBtn, gradeBtn, roleBtn, messageBtn, consultBtn, pactBtn, collectBtn, addressBtn, passwordBtn, aboutBtn, exitBtn;
    /**
     * The handler is created on the fragment's thread, so messages posted from worker threads and
     * retries posted by the JPush callback are handled there; each case matches one message code
     * declared in this class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ACCOUNT_INFO:
                    // An empty-string name from the server falls back to the name kept in
                    // preferences; a null name (no successful response yet) does not equal "", so
                    // it is passed to the text view as it is.
                    nameTv.setText("".equals(name) ? (String) SharePreferencesUtils.getData(mContext, "name", "") : name);
                    roleTv.setText(roleName);
                    gradeTv.setText(grade);
                    ImageLoadingUtils.setImageUrl(imageUrl, circleImageView, R.drawable.icon_account_header);
                    break;
                case REFRESH_UPLOAD_SUCCESS:
                    // The body posted by commit is parsed here; a body that is not JSON leaves
                    // jsonObject null, so only the dialog is dismissed.
                    mDialog.dismiss();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        String message = jsonObject.optString("message");
                        int status = jsonObject.optInt("status");
                        // The upload counts as accepted if the message equals either literal or
                        // status is 0; optInt returns 0 when status is absent, so a body such as
                        // {"message":"x"} also takes this branch and shows the cropped bitmap.
                        if (message.equals("修改成功!") || message.equals("更新成功") || status == 0) {
                            // photo is the bitmap kept by saveCropAvatar; it replaces the header
                            // image only after this check passes.
                            circleImageView.setImageBitmap(photo);
                        } else {
                            ToastUtils.setToast(mContext, "抱歉，上传失败");
                        }
                    }

                    break;
                case REFRESH_UPLOAD_FAIL:
                    // Reached when postSer returned null or an empty string, that is, when the
                    // request threw or the body was empty.
                    mDialog.dismiss();
                    ToastUtils.setToast(mContext, "抱歉，上传失败");

                    break;
                case REFRESH_EXIT_SUCCESS:
                    mDialog.dismiss();
                    JSONObject exitObject = null;
                    try {
                        exitObject = new JSONObject(msg.obj.toString());
                        ToastUtils.setLog("1111====="+msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(exitObject != null){
                        String message = exitObject.optString("message");
                        int status = exitObject.optInt("status");
                        // A status of 0, or a missing status, since optInt defaults to 0, means
                        // the session is gone: stored user data is cleared, ExitApplication closes
                        // its activities, and then the login page is opened.
                        if(status == 0){
                            SharePreferencesUtils.clearUser(mContext);
                            //退出操作
                            ExitApplication.getInstance().exitAct();
                            ToolUtils.gotoIntent(mContext, LoginPage.class);
                        }else{
                            // Any other status shows the server's message and the user stays
                            // signed in.
                            ToastUtils.setToast(mContext, message);
                        }
                    }

                    break;
                case REFRESH_EXIT_FAIL:
                    mDialog.dismiss();
                    ToastUtils.setToast(mContext, "抱歉，退出失败");
                    break;
                // Posted by mAliasCallback to retry alias registration after a timeout; msg.obj
                // carries the alias string, and tags are passed as null.
                case MSG_SET_ALIAS:
                    //调用JPush API设置Alias
                    JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                // Posted by GetExitData on status 0; it runs the same logout steps as the
                // REFRESH_EXIT_SUCCESS branch without parsing a body.
                case EXIT_TAG:
                    // 清掉缓存信息和数据
                    SharePreferencesUtils.clearUser(mContext);
                    ExitApplication.getInstance().exitAct();
                    ToolUtils.gotoIntent(mContext, LoginPage.class);
                    break;
            }
        }
    };
    /**
     * These codes sit well above 1 to 5, so push-related and logout messages share mHandler
     * without clashing with the refresh codes.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private static final int EXIT_TAG = 1003;
    /**
     * Receives the JPush alias result. Code 0 only logs, and 6002 (timeout) re-posts MSG_SET_ALIAS
     * when the network is available; any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    ToastUtils.setLog("alias上传成功");
                    break;
                case 6002:
                    ToastUtils.setLog("Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        // The delay is 1000 * 10 = 10,000 ms, so about 10 seconds. Each retry
                        // passes through this callback again, so retries go on while attempts keep
                        // timing out with the network up.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 10);
                    } else {
                        ToastUtils.setLog("No network");
                    }
                    break;
                default:
                    ToastUtils.setLog("Failed with errorCode = " + code);
            }
        }
    };

    @Override
    public int setLayoutRes() {
        return R.layout.fragment_my;
    }

    @Override
    public void initView() {
        // Each lookup below assumes mView was inflated from fragment_my and contains these ids; a
        // missing id would make the following setOnClickListener call throw.
        headView = (NavigationBarView) mView.findViewById(R.id.accountTop_nv);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
        headBtn = (RelativeLayout) mView.findViewById(R.id.myHeader_rl);
        headBtn.setOnClickListener(onClickListener);
        circleImageView = (CircleImageView) mView.findViewById(R.id.myHeader_iv);
        gradeBtn = (RelativeLayout) mView.findViewById(R.id.accountGrade_rl);
        // The grade row is made visible for every role except 1, which the code treats as teacher;
        // this row gets no click listener.
        if (role != 1) {
            //学生
            gradeBtn.setVisibility(View.VISIBLE);
        }
        roleBtn = (RelativeLayout) mView.findViewById(R.id.accountRole_rl);
        roleBtn.setOnClickListener(onClickListener);
        messageBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_message);
        messageBtn.setOnClickListener(onClickListener);
        consultBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_consult);
        consultBtn.setOnClickListener(onClickListener);
        pactBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_pact);
        pactBtn.setOnClickListener(onClickListener);
        collectBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_collect);
        collectBtn.setOnClickListener(onClickListener);
        addressBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_address);
        addressBtn.setOnClickListener(onClickListener);
        passwordBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_password);
        passwordBtn.setOnClickListener(onClickListener);
        // This row is not kept in a field because it only needs the shared listener.
        mView.findViewById(R.id.accountAbout_bean).setOnClickListener(onClickListener);
        aboutBtn = (RelativeLayout) mView.findViewById(R.id.accountAbout_rl);
        aboutBtn.setOnClickListener(onClickListener);
        exitBtn = (RelativeLayout) mView.findViewById(R.id.accountExit_rl);
        exitBtn.setOnClickListener(onClickListener);

        nameTv = (TextView) mView.findViewById(R.id.accountName_tv);
        roleTv = (TextView) mView.findViewById(R.id.accountRole_tv);
        gradeTv = (TextView) mView.findViewById(R.id.accountGrade_tv);

        // The request queue and loading dialog must exist before GetAccountData runs, because it
        // adds to mRequestQueue and its callbacks dismiss mDialog.
        mRequestQueue = Volley.newRequestQueue(mContext);
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        GetAccountData();
    }

    /**
     * A single listener serves every row and dispatches on the clicked view's id; a row without a
     * case here does nothing when tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.accountAbout_rl:
                    ToolUtils.gotoIntent(mContext, AccountAboutPage.class);
                    break;
                case R.id.accountAbout_bean:
                    ToolUtils.gotoIntent(mContext, AccountAboutBean.class);
                    break;
                case R.id.accountAbout_address:
                    ToolUtils.gotoIntent(mContext, AccountAboutAddress.class);
                    break;
                case R.id.accountExit_rl:
                    toastDialog();
                    break;
                // The photo dialog is given the same relative path that the camera branch of
                // onActivityResult reads, so the captured image can be found for cropping. The
                // dialog is kept in a field so the result handlers can dismiss it.
                case R.id.myHeader_rl:
                    //弹出拍照Dialog
                    dialog = CustomPhotoDialog.createDialog(mContext, "/welnelia/image_crop.png");
                    dialog.show();
                    ToastUtils.setLog("WelneLia.IMAGE_REQUEST_CODE===000");
                    break;
                case R.id.accountAbout_message:
                    ToolUtils.gotoIntent(mContext, MySystemMessagePage.class);
                    break;
                case R.id.accountAbout_consult:
                    ToolUtils.gotoIntent(mContext, MyConsultPage.class);
                    break;
                case R.id.accountAbout_pact:
                    ToolUtils.gotoIntent(mContext, MyPactPage.class);
                    break;
                case R.id.accountAbout_collect:
                    ToolUtils.gotoIntent(mContext, MyCollectPage.class);
                    break;
                case R.id.accountAbout_password:
                    ToolUtils.gotoIntent(mContext, AccountAboutPassword.class);
                    break;
            }
        }
    };

    /**
     * Builds a confirmation dialog from custom_ok_dialog. Cancel only closes it, while OK closes
     * it and starts exit(). Tapping outside or pressing back also closes it without logging out.
     */
    private void toastDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.custom_dialog_gray);
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_ok_dialog, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText("确定退出登录吗？");
        TextView cancelTv = (TextView) view.findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView) view.findViewById(R.id.okTv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exit();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }


    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {

        }

        @Override
        public void onLeftClickListener() {
            ((Activity) mContext).finish();
        }
    };

    /**
     * Three request codes arrive here. Gallery and camera results are forwarded to the crop screen
     * with request code 2, and code 2 delivers the crop result. The photo dialog stays open until
     * one of these branches dismisses it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WelneLia.IMAGE_REQUEST_CODE://手机图库
                ToastUtils.setLog("WelneLia.IMAGE_REQUEST_CODE===111");
                // The gallery returned no intent, for example when the user backed out, so the
                // photo dialog is closed and nothing else happens.
                if (data == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
                ToastUtils.setLog("WelneLia.IMAGE_REQUEST_CODE===222");
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.setLog("WelneLia.IMAGE_REQUEST_CODE===333");
                    if (FileUtils.hasSdcard()) {
                        // data.getData() is the picked image's Uri; it is cropped to 200 by 200
                        // with request code 2 so the result lands in the crop case below.
                        startImageAction(data.getData(), 200, 200, 2, true);
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(mContext, "SD不可用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(mContext, "照片获取失败", Toast.LENGTH_SHORT).show();
                }

                break;
            // Only RESULT_OK is handled; other camera results fall through without a message.
            case WelneLia.CAMERA_REQUEST_CODE:// 相机拍摄
                //判断sd卡是否存在
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.setLog("WelneLia.CAMERA_REQUEST_CODE===111");
                    if (FileUtils.hasSdcard()) {
                        // The camera wrote its image to the file whose relative path was handed to
                        // CustomPhotoDialog, and that file is passed to the crop screen as a file
                        // Uri.
                        File tempFile = new File(FileUtils.getUrl(mContext, "/welnelia/image_crop.png"));
                        startImageAction(Uri.fromFile(tempFile), 200, 200, 2, true);
                    } else {
                        Toast.makeText(mContext, "SD不可用", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // 2 is the requestCode that both branches above pass to startImageAction. Null data
            // here is treated as a cancelled crop.
            case 2://取得裁剪后的图片
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (data == null) {
                    Toast.makeText(mContext, "取消选择", Toast.LENGTH_SHORT).show();
                    break;
                }
                saveCropAvatar(data);
                break;
        }

    }

    /**
     * 拍照屏幕设置
     *
     * @param outputX      图片长宽
     * @param requestCode  跳转的类型 裁剪相片
     * @param isCrop       是否进行裁剪
     */

    private void startImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
        // With isCrop true the intent targets the camera crop action, otherwise a content picker.
        // Both get the same extras: a 1:1 aspect, outputX by outputY pixels (200 by 200 from both
        // callers), scaling on and face detection off.
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // return-data asks for the cropped bitmap in the result extras under "data", which
        // saveCropAvatar reads first. EXTRA_OUTPUT also names the crop file, which is used when no
        // bitmap comes back.
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getUrl(mContext, "/welnelia/image_crop.png"))));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The result comes back to onActivityResult under the given requestCode; both callers use
        // 2.
        startActivityForResult(intent, requestCode);

    }

    /**
     * 保存裁剪的头像
     *
     * @param data
     */
    private void saveCropAvatar(Intent data) {
        // If the result carries no extras, nothing happens: no bitmap is kept, no loading dialog
        // is created and no upload starts.
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo == null) {
                // When no bitmap came back, the crop file under external storage is decoded
                // instead; BitmapFactory returns null if that fails, and the upload still runs.
                photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/welnelia/image_crop.png");
            }
            // commit uploads the file on disk, not this bitmap; the bitmap is only shown after the
            // server accepts the upload.
            commit();
        }
    }

    /**
     * These text views are bound in initView and filled by the REFRESH_ACCOUNT_INFO case.
     */
    private TextView  nameTv, roleTv, gradeTv ,schoolTv;
    /**
     * These values are written by the account response listener and read by mHandler; they stay
     * null until a response supplies them.
     */
    private String name, roleName, grade, imageUrl, school;


    /**
     * Fetches the current user's record with a GET whose path ends in the id field. Role 1 selects
     * the teachers collection, and any other role selects students.
     */
    private void GetAccountData() {
        String url = "";
        if (role == 1) {
            //教师
            url = "https://www.school-app.example/teachers/" + id;
        } else {
            //学生
            url = "https://www.school-app.example/students/" + id;
        }
        // This map is also returned from getHeaders, so each request carries the token in
        // SECAuthorization, the role-based UserType and a JSON Accept header.
        Map<String, String> headers = new HashMap<>();
        headers.put("SECAuthorization", token);
        headers.put("UserType", role == 1 ? "Teacher" : "Student");
        headers.put("Accept", "application/json");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(headers),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        ToastUtils.setLog("账户信息1111====" + jsonObject.toString());
                        if (jsonObject != null) {
                            // Teachers provide realname and students provide name. optString
                            // returns "" for a missing role_name, which is then replaced with the
                            // default student label.
                            if (role == 1) {
                                //name
                                name = jsonObject.optString("realname");
                            } else {
                                name = jsonObject.optString("name");
                            }
//                            mobile
                            String mobile = jsonObject.optString("mobile");
                            //role_name
                            roleName = "".equals(jsonObject.optString("role_name")) ? "学生" : jsonObject.optString("role_name");
                            //school
                            if (jsonObject.optJSONObject("school") != null) {
                                school = jsonObject.optJSONObject("school").optString("name");
                            }
                            // The cover's url is treated as a path and prefixed with the server
                            // host. Without a cover object the previous imageUrl is kept.
                            if (jsonObject.optJSONObject("cover") != null) {
                                //cover
                                imageUrl = "https://www.school-app.example" + jsonObject.optJSONObject("cover").optString("url");
                            }
                            // Grade and class names are joined with no separator, so "Grade 3" and
                            // "Class 2" give "Grade 3Class 2". Both objects must be present,
                            // otherwise grade is left unchanged.
                            if (jsonObject.optJSONObject("grade") != null && jsonObject.optJSONObject("klass") != null) {
                                //grade
                                grade = jsonObject.optJSONObject("grade").optString("name") + jsonObject.optJSONObject("klass").optString("name");
                            }

                            // The views are updated through the handler's REFRESH_ACCOUNT_INFO
                            // case rather than inside this listener.
                            mHandler.sendEmptyMessage(REFRESH_ACCOUNT_INFO);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the page is still refreshed with whatever values are held, which are
                // null before any successful response, and a server error toast is shown.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //刷新页面
                mHandler.sendEmptyMessage(REFRESH_ACCOUNT_INFO);
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Creates a new loading dialog, then uploads the crop file on a plain thread. The thread never
     * touches views, since it only posts to mHandler: REFRESH_UPLOAD_SUCCESS with a non-empty
     * body, or REFRESH_UPLOAD_FAIL for null or empty.
     */
    private void commit() {
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = postSer();
                    if (result != null && result.length() > 0) {
                        mHandler.obtainMessage(REFRESH_UPLOAD_SUCCESS, result).sendToTarget();
                    } else {
                        mHandler.obtainMessage(REFRESH_UPLOAD_FAIL, result).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses the same pattern as commit for logout: postExitSer runs off the main thread, and the
     * outcome reaches mHandler as REFRESH_EXIT_SUCCESS with the body or REFRESH_EXIT_FAIL.
     */
    private void exit() {
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = postExitSer();
                    if (result != null && result.length() > 0) {
                        mHandler.obtainMessage(REFRESH_EXIT_SUCCESS, result).sendToTarget();
                    } else {
                        mHandler.obtainMessage(REFRESH_EXIT_FAIL, result).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A Volley form of logout. It shows mDialog, sends a POST with _method set to delete in both
     * the JSON body and the headers, posts EXIT_TAG on status 0, and shows the server message for
     * any other status.
     */
    private void GetExitData() {
        mDialog.show();
        JSONObject json = new JSONObject();
        try {
            json.put("_method", "delete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.school-app.example/app_user_sessions//" + id, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtils.setLog(jsonObject.toString());
                        if (jsonObject != null) {
                            int status = jsonObject.optInt("status");
                            String message = jsonObject.optString("message");
                            if (status == 0) {
                                mHandler.sendEmptyMessage(EXIT_TAG);
                            } else {
                                ToastUtils.setToast(mContext, message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setToast(mContext, R.string.server_fail_txt);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                 // The header map is rebuilt on every call to getHeaders; the token and role are
                 // read at send time.
                 Map<String, String> headers = new HashMap<>();
                headers.put("SECAuthorization", token);
                headers.put("_method", "delete");
                headers.put("UserType", role == 1 ? "Teacher" : "Student");
                headers.put("Accept", "application/json");
                return headers;
            }
        };


        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Uploads the crop file as a multipart PUT to the user's record. It returns the raw response
     * body, or null if an exception occurs before the body has been read in full.
     */
    private String postSer() throws JSONException {
        // 先声明一个String类型，在读取的过程中用来装字符串
        String result = null;
        // A random UUID serves as the multipart boundary, and the same value goes into the
        // Content-Type header so the server can split the parts.
        String BOUNDARY = java.util.UUID.randomUUID().toString();
        BufferedReader in = null;
        String url = "";
        if (role == 1) {
            //教师
            url = "https://www.school-app.example/teachers/" + id;
        } else {
            //学生
            url = "https://www.school-app.example/students/" + id;
        }
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
                    Charset.defaultCharset());
            File file = new File(Environment.getExternalStorageDirectory() + "/welnelia/image_crop.png");
            FileBody fileBody = new FileBody(file);
            // The form field name matches the resource: teacher[portrait] for role 1 and
            // student[portrait] otherwise.
            if (role == 1) {
                reqEntity.addPart("teacher[portrait]", fileBody);
            } else {
                //学生
                reqEntity.addPart("student[portrait]", fileBody);
            }

            // 把文件加到HTTP的put请求中
            HttpPut httpRequest = new HttpPut(url);
            // Auth headers mirror the ones GetAccountData sends, with SECAuthorization carrying
            // the token and UserType following role.
            httpRequest.addHeader("SECAuthorization", token);
            httpRequest.addHeader("UserType", role == 1 ? "Teacher" : "Student");
            httpRequest.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            httpRequest.addHeader("Accept", "application/json");
            httpRequest.setEntity(reqEntity);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // 取得HTTP response
            HttpResponse response = httpclient.execute(httpRequest);
            // 取得HTTP response的实体
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            // The body is read line by line and each line gets the platform line separator, so a
            // one-line body {"status":0} comes back with a trailing separator and is never empty
            // when the server sent any text.
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            result = sb.toString();

        } catch (Exception e) {
            // Any failure, including an I/O or connection error, ends up here with result still
            // null, which commit reports as REFRESH_UPLOAD_FAIL.
            ToastUtils.setLog(result);
        } finally {
            // The finally block closes the reader again in case an exception skipped the close
            // above.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends a logout request as a multipart POST to the session resource, with _method set to
     * delete as its only part and the same auth headers as postSer. It returns the body, or null
     * on any exception.
     */
    private String postExitSer() throws JSONException {
        // 先声明一个String类型，在读取的过程中用来装字符串
        String result = null;
        String BOUNDARY = java.util.UUID.randomUUID().toString();
        BufferedReader in = null;
        String url = "";
        url = "https://www.school-app.example/app_user_sessions/" + id;
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
                    Charset.defaultCharset());
            reqEntity.addPart("_method", new StringBody("delete"));

            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("SECAuthorization", token);
            httpRequest.addHeader("UserType", role == 1 ? "Teacher" : "Student");
            httpRequest.addHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            httpRequest.addHeader("Accept", "application/json");
            httpRequest.setEntity(reqEntity);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // 取得HTTP response
            HttpResponse response = httpclient.execute(httpRequest);
            // 取得HTTP response的实体
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            result = sb.toString();

        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A null result from a swallowed exception, or an empty body, makes exit() post
        // REFRESH_EXIT_FAIL.
        return result;
    }


}
