/*
 * Shows a course introduction in one TextView. The text comes from the Serializable WkItem stored
 * under the argument key "wkIntroduce". The view is inflated once and kept in mView, so later
 * onCreateView calls reuse it instead of inflating again.
 */
package com.welnelia.tfanaizhong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.utils.ToastUtils;

/**
 * 微课详情“课程介绍”标签：显示 WkItem.courseIntroduce
 */
public class WkIntroduceFragment extends Fragment{
    /**
     * Cached root view that lives as long as the fragment instance, so initView and setText run
     * only on the first onCreateView.
     */
    private View mView;

    private TextView fragment_class_wk_introduce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_class_wkdetail_introduce, null);
            initView();
        }
        // A reused mView may still be attached to its previous container, and a ViewGroup refuses
        // a child that already has a parent, so the view is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    private void initView() {
        // Precondition: arguments with a WkItem under "wkIntroduce" must be set before the view is
        // first created.
        Bundle wkIntroduceBundle = getArguments();
        WkItem wkItem = (WkItem) wkIntroduceBundle.getSerializable("wkIntroduce");
        ToastUtils.setLog("IntroducewkItem ==== "+wkItem.courseIntroduce);
        fragment_class_wk_introduce = (TextView) mView.findViewById(R.id.fragment_class_wk_introduce);

        fragment_class_wk_introduce.setText(wkItem.courseIntroduce);
    }
}
