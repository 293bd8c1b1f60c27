/*
 * Shows a Monday-to-Friday course timetable, fetched page by page from a JSON endpoint. initView
 * fills the header with the current month and the day-of-month numbers for the five weekday
 * columns, then attaches an adapter to the shared courses list. initDatas opens a loading dialog
 * and requests page 1. Each response row becomes a CourseTableItem appended to courses, and a
 * Handler message makes the adapter reload that list. The pull-to-refresh listener either restarts
 * at page 1 or advances to the next page, so courses and page are the state shared between the
 * list and the network callbacks.
 */
package com.welnelia.tfanaizhong.act.page;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.CourseTableAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.CourseTableItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mContext, mDialog, token, role and mRequestQueue are used but not declared in this class, so
 * they are inherited from BaseActPage.
 */
public class CourseTablePage extends BaseActPage {
    private NavigationBarView headView;
    private TextView course_month;//课程月份
    private TextView dayOne;//日
    private TextView weekOne;//周
    private TextView dayTwo;
    private TextView weekTwo;
    private TextView dayThree;
    private TextView weekThree;
    private TextView dayFour;
    private TextView weekFour;
    private TextView dayFive;
    private TextView weekFive;

    private PullToRefreshListView listView;
    private CourseTableAdapter adapter;
    private CourseTableItem courseTableItem;
    /**
     * One list object is shared with the adapter, which gets it at construction and again through
     * setList. Responses only append rows to it, and only a pull-down refresh clears it.
     */
    private List<CourseTableItem> courses = new ArrayList<CourseTableItem>();
    /**
     * The 1-based page number sent as the page query parameter. Pull-down resets it to 1; pull-up
     * increments it before requesting.
     */
    private int page = 1;
    private static final int COURSE_REFRESH_LIST_TAG = 1;
    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that creates the page. Adapter updates go through this handler.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case COURSE_REFRESH_LIST_TAG:
                    // Passes the whole shared list and redraws, so a repeated message just shows
                    // the same full list again.
                    adapter.setList(courses);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Clearing before resetting page makes a pull-down replace the rows with page 1
            // instead of appending a second copy of them.
            courses.clear();
            page = 1;
            GetCourseTableData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Incremented before the fetch, so the request asks for the next page and its rows
            // land after the existing ones.
            page++;
            GetCourseTableData();
        }
    };
    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {

        @Override
        public void onRightClickListener() {

        }

        @Override
        public void onLeftClickListener() {
            // The left navigation button closes the page.
            finish();
        }
    };

    @Override
    public int setLayoutResId() {
        return R.layout.act_course_table_page;
    }

    @Override
    public void initView() {
        super.initView();
        headView = (NavigationBarView) this.findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        course_month = (TextView) this.findViewById(R.id.course_month);
        dayOne = (TextView) this.findViewById(R.id.dayOne);
        weekOne = (TextView) this.findViewById(R.id.weekOne);
        dayTwo = (TextView) this.findViewById(R.id.dayTwo);
        weekTwo = (TextView) this.findViewById(R.id.weekTwo);
        dayThree = (TextView) this.findViewById(R.id.dayThree);
        weekThree = (TextView) this.findViewById(R.id.weekThree);
        dayFour = (TextView) this.findViewById(R.id.dayFour);
        weekFour = (TextView) this.findViewById(R.id.weekFour);
        dayFive = (TextView) this.findViewById(R.id.dayFive);
        weekFive = (TextView) this.findViewById(R.id.weekFive);

        // Calendar.getInstance is lenient by default, so cal.set with a day outside the month
        // rolls over. For example, on Sunday 30 January, day + 5 = 35 becomes 4 February, and
        // DAY_OF_MONTH reads 4 for the fifth column.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);//获取年份
        int month = cal.get(Calendar.MONTH) + 1;//获取月份
        int day = cal.get(Calendar.DATE);//获取日
        // Only today's month is shown, even when some columns roll into the previous or next
        // month.
        course_month.setText(month + "月");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each branch offsets from today so
        // that dayOne to dayFive show Monday to Friday.
        String mWay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            // Sunday: the columns are the coming Monday to Friday, day + 1 to day + 5. Every set
            // call uses the saved year, month and day, so earlier calls don't shift later offsets.
            cal.set(year, month - 1, day + 5);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

            cal.set(year, month - 1, day + 4);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");

            cal.set(year, month - 1, day + 3);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");

            cal.set(year, month - 1, day + 2);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");

            cal.set(year, month - 1, day + 1);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");
        } else if ("2".equals(mWay)) {
            // Monday: today is the first column and the rest count forward.
            dayOne.setText(day + "");

            cal.set(year, month - 1, day + 1);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");

            cal.set(year, month - 1, day + 2);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");

            cal.set(year, month - 1, day + 3);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");

            cal.set(year, month - 1, day + 4);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

        } else if ("3".equals(mWay)) {
            // Tuesday: today is the second column. If today is the 1st, day - 1 = 0 rolls back to
            // the last day of the previous month, for example 31.
            cal.set(year, month - 1, day + 3);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

            cal.set(year, month - 1, day + 2);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");

            cal.set(year, month - 1, day + 1);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");

            dayTwo.setText(day + "");

            cal.set(year, month - 1, day - 1);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");
        } else if ("4".equals(mWay)) {
            // Wednesday: today is the third column, with two days before and two after.
            cal.set(year, month - 1, day + 2);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

            cal.set(year, month - 1, day + 1);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");

            dayThree.setText(day + "");

            cal.set(year, month - 1, day - 1);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");


            cal.set(year, month - 1, day - 2);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");
        } else if ("5".equals(mWay)) {
            // Thursday: today is the fourth column, and only Friday lies ahead.
            cal.set(year, month - 1, day + 1);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

            dayFour.setText(day + "");

            cal.set(year, month - 1, day - 1);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");


            cal.set(year, month - 1, day - 2);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");


            cal.set(year, month - 1, day - 3);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");
        } else if ("6".equals(mWay)) {
            // Friday: today is the last column and the others count back up to four days.
            dayFive.setText(day + "");

            cal.set(year, month - 1, day - 1);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");


            cal.set(year, month - 1, day - 2);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");


            cal.set(year, month - 1, day - 3);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");


            cal.set(year, month - 1, day - 4);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");
        } else if ("7".equals(mWay)) {
            // Saturday: the columns show the next Monday to Friday, day + 2 to day + 6.
            cal.set(year, month - 1, day + 6);
            int fiveWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFive.setText(fiveWeek + "");

            cal.set(year, month - 1, day + 5);
            int fourWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayFour.setText(fourWeek + "");


            cal.set(year, month - 1, day + 4);
            int threeWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayThree.setText(threeWeek + "");


            cal.set(year, month - 1, day + 3);
            int twoWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayTwo.setText(twoWeek + "");


            cal.set(year, month - 1, day + 2);
            int oneWeek = cal.get(Calendar.DAY_OF_MONTH);
            dayOne.setText(oneWeek + "");

        }

        ToastUtils.setLog("0000----==" + year + "-" + month + "-" + day);

        listView = (PullToRefreshListView) this.findViewById(R.id.course_listView);
        listView.setOnRefreshListener(onRefreshListener);
        // DISABLED turns off pull gestures in both directions for this list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter receives the same list object that responses append to.
        adapter = new CourseTableAdapter(mContext, courses);
        listView.setAdapter(adapter);
    }

    @Override
    public void initDatas() {
        // Stored in the inherited mDialog so that both request callbacks can dismiss it. The first
        // load uses page 1.
        mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
        GetCourseTableData();
    }

    /**
     * 获取课表
     */
    private void GetCourseTableData() {
        // page is the only variable part of the URL.
        String mCourseUrl = "https://www.course.example/course2/list?mobile=1&page=" + page;
        ToastUtils.setLog(mCourseUrl);
        final Map<String, String> mHeaders = new HashMap<String, String>();
        mHeaders.put("SECAuthorization", token);
        // token and role are inherited. A role of 1 selects Teacher and any other value selects
        // Student.
        mHeaders.put("UserType", role == 1 ? "Teacher" : "Student");
        mHeaders.put("Accept", "application/json");
        // The same header map is also turned into a JSONObject and passed as the request body
        // argument.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mCourseUrl, new JSONObject(mHeaders), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes even when the payload has no
                // courseName array.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                ToastUtils.setLog("11====  " + response.toString());
                if (response != null) {
                    // courseName holds one array per period (table row). optJSONArray returns null
                    // when the key is missing or not an array, and the loop condition then parses
                    // nothing.
                    JSONArray mPeriods = response.optJSONArray("courseName");

                    for (int i = 0; mPeriods != null && i < mPeriods.length(); i++) {
                        // Positions 0 to 4 map, in order, to the Monday..Friday columns of the
                        // header; a period listing fewer than five days shows the missing ones
                        // blank.
                        JSONArray mArray = mPeriods.optJSONArray(i);
                        while (mArray.length() < 5) mArray.put(new JSONObject());
                        // After padding, indexes 0 to 4 always exist. optString returns an empty
                        // string for a missing className or subTitle, so a padded day gives a
                        // blank name and teacher.
                        JSONObject mCourseOne = mArray.optJSONObject(0);
                        String className = mCourseOne.optString("className");
                        String teacherOne = mCourseOne.optString("subTitle");

                        JSONObject mCourseTwo = mArray.optJSONObject(1);
                        String className1 = mCourseTwo.optString("className");
                        String teacherTwo = mCourseTwo.optString("subTitle");

                        JSONObject mCourseThree = mArray.optJSONObject(2);
                        String className2 = mCourseThree.optString("className");
                        String teacherThree = mCourseThree.optString("subTitle");

                        JSONObject mCourseFour = mArray.optJSONObject(3);
                        String className3 = mCourseFour.optString("className");
                        String teacherFour = mCourseFour.optString("subTitle");

                        JSONObject mCourseFive = mArray.optJSONObject(4);
                        String className4 = mCourseFive.optString("className");
                        String teacherFive = mCourseFive.optString("subTitle");

                        CourseTableItem courseTableItem = new CourseTableItem();
                        // The 1-based position within this response; for example, the third period
                        // array gives 3. Numbering restarts at 1 for every page fetched.
                        courseTableItem.course_number = i + 1;
                        courseTableItem.courseNameOne = className;
                        courseTableItem.teacherNameOne = teacherOne;

                        courseTableItem.courseNameTwo = className1;
                        courseTableItem.teacherNameTwo = teacherTwo;

                        courseTableItem.courseNameThree = className2;
                        courseTableItem.teacherNameThree = teacherThree;

                        courseTableItem.courseNameFour = className3;
                        courseTableItem.teacherNameFour = teacherFour;

                        courseTableItem.courseNameFive = className4;
                        courseTableItem.teacherNameFive = teacherFive;

                        courses.add(courseTableItem);

                        // Sent once per row inside the loop, so one response can queue several
                        // refresh messages.
                        mHandler.sendEmptyMessage(COURSE_REFRESH_LIST_TAG);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog closes. courses and the adapter stay unchanged, and
                // page keeps whatever value the caller set.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley sends this map as the HTTP headers, carrying the token, user type and
                // Accept value built above.
                return mHeaders;
            }
        };

        // Queued on the inherited mRequestQueue. The listeners above run when Volley delivers the
        // result.
        mRequestQueue.add(mJsonObjectRequest);
    }
}
