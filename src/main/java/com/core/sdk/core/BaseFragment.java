package com.core.sdk.core;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.dialog.LightProgressDialog;

import roboguice.fragment.RoboFragment;

/**
 * A support Fragment with RoboGuice injection (@Inject in onCreate, @InjectView in onViewCreated)
 * showing getContentView() under the bar of onActionBarCreate(), registered in BaseApplication at
 * its Location (its class name) for events while it exists.
 */
public abstract class BaseFragment extends RoboFragment implements MessageHandListener {

    protected final String tag = getClass().getSimpleName();

    private AlertDialog progressDialog;

    protected abstract int getContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseApplication) getActivity().getApplication()).registerTtListener(this);
    }

    @Override
    public void onDestroy() {
        ((BaseApplication) getActivity().getApplication()).unRegisterTtListener(this);
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBarMenu actionBarMenu = onActionBarCreate();
        if (actionBarMenu == null) {
            return inflater.inflate(getContentView(), container, false);
        }
        return actionBarMenu.build(inflater, getContentView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarClick(v);
            }
        }, null);
    }

    /** The bar shown above the content; null for none. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    /** A clickable item of the bar was clicked. */
    public void onActionBarClick(View itemView) {
    }

    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = LightProgressDialog.create(getActivity(), msg);
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
    }

    @Override
    public void executeMessage(Message msg) {
    }
}
