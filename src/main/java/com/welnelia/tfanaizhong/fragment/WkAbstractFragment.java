/*
 * Shows a teacher's photo, name, title and introduction, taken from a WkItem passed in the
 * fragment's arguments under "wkAbstract". The view is inflated once and kept in a field, so later
 * onCreateView calls reuse it and fill it only the first time.
 */
package com.welnelia.tfanaizhong.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.bean.WkItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;

public class WkAbstractFragment extends Fragment{
    private View mView;
    private Context mContext;

    private CircleImageView fragment_wk_abstract_iv;
    private TextView fragment_wk_abstract_name;
    private TextView fragment_wk_abstract_post;
    private TextView fragment_wk_abstract;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and fills the view; when the fragment's view is recreated,
        // the same cached View comes back with its earlier contents.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_class_wkdetail_abstract, null);
            mContext = getActivity();
            initView();
        }
        // A reused view may still be attached to its previous container, and it is detached here
        // so the new container can add it without an error.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    public void initView() {
        Bundle wkAbstractBundle = getArguments();
        // The arguments must hold a WkItem under "wkAbstract"; with no arguments or no item, the
        // following lines throw a NullPointerException.
        WkItem wkItem = (WkItem) wkAbstractBundle.getSerializable("wkAbstract");
        ToastUtils.setLog("AbstractwkItem ==== "+wkItem.teacherName+"、"+wkItem.teacherTitle);
        fragment_wk_abstract_iv = (CircleImageView) mView.findViewById(R.id.fragment_wk_abstract_iv);
        fragment_wk_abstract_name = (TextView) mView.findViewById(R.id.fragment_wk_abstract_name);
        fragment_wk_abstract_post = (TextView) mView.findViewById(R.id.fragment_wk_abstract_post);
        fragment_wk_abstract = (TextView) mView.findViewById(R.id.fragment_wk_abstract);

        ImageLoadingUtils.setImageCacheUrl(wkItem.teacherImage, fragment_wk_abstract_iv, R.drawable.icon_account_header);
        fragment_wk_abstract_name.setText(wkItem.teacherName);
        fragment_wk_abstract_post.setText(wkItem.teacherTitle);
        fragment_wk_abstract.setText(wkItem.teacherIntroduce);
    }
}
