/*
 * Shows the street panorama for a location when one exists, and otherwise shows a message view in
 * its place. setPanorama first asks the panorama service whether the point has street imagery,
 * then switches which of the two views is visible. It uses the views bound in findView, so it must
 * not be called before then.
 */
package com.evrera.e_health.fragment.baiduMap;

import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.model.LatLng;
import com.evrera.e_health.R;
import com.evrera.e_health.base.BaseFragment;

public class PanoramaFragment extends BaseFragment {
    PanoramaView mRunningPanoramaView;
    TextView mMessageView;

    @Override
    public int onSetLayoutId() {
        return R.layout.fragment_panorama;
    }

    @Override
    public void initDate() {

    }

    @Override
    public void findView(View rootView) {
        mRunningPanoramaView = (PanoramaView) rootView.findViewById(R.id.mRunningPanoramaView);
        mMessageView = (TextView) rootView.findViewById(R.id.mMessageView);
    }

    @Override
    public void setOnClick() {

    }

    @Override
    public void initView() {

    }

    public void setPanorama(LatLng position) {
        // Both this lookup and the panorama view take longitude first, then latitude.
        if(PanoramaRequest.getInstance(getContext()).getPanoramaInfoByLatLon(position.longitude, position.latitude).hasStreetPano()) {
            mMessageView.setVisibility(View.GONE);
            mRunningPanoramaView.setVisibility(View.VISIBLE);
            mRunningPanoramaView.setPanorama(position.longitude, position.latitude);
        } else {
            // Without street imagery the panorama view is hidden and the message is shown instead.
            mMessageView.setVisibility(View.VISIBLE);
            mRunningPanoramaView.setVisibility(View.GONE);
        }
    }
}
