/*
 * Activity where the user chooses notice recipients across three tabs, each a
 * NoticeContactsListPage (kinds 1, 2 and 3), shown in a ViewPager kept in step with a RadioGroup.
 * A broadcast delivers sub-selections that replace earlier teacher or student picks of the same
 * idType. The OK button merges the tab selections with these broadcast lists and drops parent
 * entries that have children, then returns the result. finish() clears stored per-contact
 * selections before closing.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.adapter.FragmentAdapter;
import com.welnelia.tfanaizhong.application.ExitApplication;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.fragment.NoticeContactsListPage;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:消息接受者界面
 */
public class MessageNoticeContactsPage extends FragmentActivity {
    private NavigationBarView headView = null;//头
    private RadioGroup radioGroup;
    private ViewPager mPager;//页卡内容
    private FragmentAdapter pageAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private NoticeContactsListPage zjFragment,teacherFragment,studentFragment;
    private Button okBtn;
    /**
     * Result list rebuilt on every OK press from the three tabs and the two broadcast lists.
     */
    private ArrayList<ContactsItem> contactsItems = new ArrayList<ContactsItem>();
    /**
     * Teacher picks delivered by broadcast, grouped by idType; each broadcast replaces the group
     * with its idType.
     */
    private ArrayList<ContactsItem> contactsItemsTeacher = new ArrayList<ContactsItem>();
    private ArrayList<ContactsItem> contactsItemsStudent = new ArrayList<ContactsItem>();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.welnelia.tfanaizhong.broadcast.message.contacts")) {
                // flags 2 updates the teacher list; any other value, including a missing extra
                // (0), updates the student list.
                int flags = intent.getIntExtra("flags", 0);
                int idType = intent.getIntExtra("idType", 0);
                int id = intent.getIntExtra("id", 0);
                if (flags == 2) {
                    for (int i = 0; i < contactsItemsTeacher.size(); i++) {
                        if (contactsItemsTeacher.get(i).idType == idType) {
                            // Decrementing i after the removal rechecks the element that slid into
                            // slot i. Without it, two entries in a row with the same idType would
                            // leave the second one in place.
                            contactsItemsTeacher.remove(i--);
                        }
                    }
                    // The "contacts" extra is cast to ArrayList<ContactsItem>, so the sender must
                    // put that serializable type under this key.
                    contactsItemsTeacher.addAll((ArrayList<ContactsItem>) intent.getSerializableExtra("contacts"));
                    ToastUtils.setLog("contactsItemsTeacher=====    " + contactsItemsTeacher.toString());
                } else {
                    for (int i = 0; i < contactsItemsStudent.size(); i++) {
                        if (contactsItemsStudent.get(i).idType == idType) {
                            contactsItemsStudent.remove(i--);
                        }
                    }
                    contactsItemsStudent.addAll((ArrayList<ContactsItem>) intent.getSerializableExtra("contacts"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_message_notice_contacts_page);
        //将activity加入集合中，用于管理销毁
        ExitApplication.getInstance().addActivity(this);

        // initView must run first because it creates pageAdapter, and initData calls
        // notifyDataSetChanged on it.
        initView();
        initData();
    }

    public void initView(){
        headView = (NavigationBarView) findViewById(R.id.navBarView);
        headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

        radioGroup = (RadioGroup) findViewById(R.id.messageRadio_rg);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        //默认为第一项
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        mPager =(ViewPager)findViewById(R.id.pager);
        // The adapter holds the fragments list, which is still empty here; initData fills it and
        // then notifies the adapter.
        pageAdapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
        mPager.setAdapter(pageAdapter);
        mPager.setOnPageChangeListener(onPageChangeListener);
        mPager.setCurrentItem(0);

        okBtn = (Button) findViewById(R.id.noticeOk_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing first keeps items from an earlier press out of the result.
                contactsItems.clear();
                contactsItems.addAll(zjFragment.getCheckList());
                if(contactsItemsTeacher.size() == 0){
                    ToastUtils.setLog("二级分类为空=====    " + contactsItemsTeacher.toString());
                    contactsItems.addAll(teacherFragment.getCheckList());
                }else {
                    contactsItems.addAll(teacherFragment.getCheckList());
                    ToastUtils.setLog("teacherFragment.getCheckList()=====    " + teacherFragment.getCheckList().toString());
                    ToastUtils.setLog("二级分类不为空=====    " + contactsItemsTeacher.toString());
                }
                // The student tab's own checked items are used only when no broadcast student
                // picks exist; otherwise only the broadcast list is added.
                if(contactsItemsStudent.size() == 0){
                    contactsItems.addAll(studentFragment.getCheckList());
                }
                contactsItems.addAll(contactsItemsTeacher);
                contactsItems.addAll(contactsItemsStudent);
                ToastUtils.setLog("所有选中contactsItems=====    " + contactsItems.toString());
                // Removes any item whose id equals some item's idType, so a parent group with
                // chosen sub-items is not returned as well. For example, an item with id 5 is
                // dropped when another item has idType 5. Decrementing i and breaking rechecks the
                // element that moved into slot i.
                for (int i = 0; i < contactsItems.size(); i++){
                    for(int j = 0; j < contactsItems.size(); j++){
                        if(contactsItems.get(i).id == contactsItems.get(j).idType){
                            contactsItems.remove(i--);
                            break;
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("contacts",contactsItems);
                // Returns the merged list under "contacts" with NOTICE_CONTACT_CODE as the result
                // code, not RESULT_OK.
                setResult(WelneLia.NOTICE_CONTACT_CODE,intent);
                finish();
            }
        });
        initBroadcast();
    }

    private void initBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.message.contacts");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    private void initData(){
        // The second argument selects the tab kind: 1, 2 or 3. Page order here must match the
        // radio buttons mapped to pages 0 to 2.
        zjFragment = NoticeContactsListPage.newInstance("", 1);
        fragments.add(zjFragment);
        teacherFragment = NoticeContactsListPage.newInstance("", 2);
        fragments.add(teacherFragment);
        studentFragment = NoticeContactsListPage.newInstance("", 3);
        fragments.add(studentFragment);
        pageAdapter.notifyDataSetChanged();
    }

    private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
        @Override
        public void onRightClickListener() {
            Intent intent = new Intent(MessageNoticeContactsPage.this, MessageNoticeReceiverPage.class);
            startActivity(intent);

        }

        @Override
        public void onLeftClickListener() {
            finish();
        }
    };


    /**
     * Radio buttons and pages are kept in step both ways: a checked button moves the pager, and
     * onPageSelected checks the button for the page that became visible.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId){
                case R.id.messageRadio1_rb :
                    mPager.setCurrentItem(0);
                    break;
                case R.id.messageRadio2_rb:
                    mPager.setCurrentItem(1);
                    break;
                case R.id.messageRadio3_rb:
                    mPager.setCurrentItem(2);
                    break;
            }
        }
    };


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            //根据ViewPager的item发生状态的改变时，动态改变RadioButton的状态，提升用户体验
            ((RadioButton)radioGroup.getChildAt(arg0)).setChecked(true);
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Each teacher and student contact in the tabs has a stored entry keyed by "contactsTeacher"
     * or "contactsStudent" plus its id, which is cleared on any close. This relies on initData
     * having created both fragments.
     */
    @Override
    public void finish() {
        for (int i = 0; i < teacherFragment.getList().size(); i++){
            SharePreferencesUtils.clearData(getApplicationContext(),"contactsTeacher" + teacherFragment.getList().get(i).id,"");
        }
        for (int i = 0; i < studentFragment.getList().size(); i++){
            SharePreferencesUtils.clearData(getApplicationContext(),"contactsStudent" + studentFragment.getList().get(i).id,"");
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initBroadcast.
        unregisterReceiver(broadcastReceiver);
    }
}
