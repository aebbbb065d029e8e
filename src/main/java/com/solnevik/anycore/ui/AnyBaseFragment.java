/*
 * Base fragment that, once its view exists, calls initVariable, initView and initListener in that
 * order. Subclasses can therefore rely on variables being set before views are bound, and views
 * being bound before listeners are attached.
 */
package com.solnevik.anycore.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类，视图创建后依次调用 initVariable、initView、initListener
 */
public abstract class AnyBaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();
}
