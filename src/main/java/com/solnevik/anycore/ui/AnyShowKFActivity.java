/*
 * Hosts the support screen: it shows a container layout with a back label that finishes the
 * activity, and on a fresh start adds a new AnyServiceFragment to the container. After recreation
 * the fragment manager's restored fragment is kept, so the screen never holds two copies.
 */
package com.solnevik.anycore.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solnevik.anycore.utils.ResourceUtils;

public class AnyShowKFActivity extends FragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "any_activity_container_fragment"));
        //设置返回按钮的监听事件
        TextView back = (TextView) findViewById(ResourceUtils.getId(this, "any_flyt_fragment_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnyShowKFActivity.this.finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        // 重建时系统已恢复原来的fragment，不再添加
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            AnyServiceFragment contactusFragment = new AnyServiceFragment();
            // commitAllowingStateLoss does not throw if the activity's state was already saved, at
            // the cost of possibly losing this transaction on restore.
            fragmentTransaction.add(ResourceUtils.getId(this, "any_flyt_fragment_container"), contactusFragment).commitAllowingStateLoss();
        }

    }
}
