package com.evrera.e_health.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the fragments. onCreateView inflates onSetLayoutId() and runs findView, initView,
 * initDate and setOnClick in that order. The fragment is registered with EventBus while it lives.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The digits "0".."9"; index n is digit n.
     */
    protected String[] wheelDataNumbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * The digits 0..9; index n is digit n.
     */
    protected List<Integer> wheelData = new ArrayList<>();

    {
        for (int i = 0; i <= 9; i++) {
            wheelData.add(i);
        }
    }

    private ProgressDialog mProgressDialog;

    public abstract int onSetLayoutId();

    public abstract void findView(View root);

    public abstract void initView();

    public abstract void initDate();

    public abstract void setOnClick();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // the fragment has no onEvent method
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(onSetLayoutId(), container, false);
        findView(root);
        initView();
        initDate();
        setOnClick();
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A spinner with the message; the user may cancel it, which calls the listener.
     */
    public void showProgressDialog(String message, DialogInterface.OnCancelListener listener) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    public void showMessageDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
