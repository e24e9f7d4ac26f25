/*
 * Shows two income tabs, backed by FragmentZhuChe and FragmentFenCheng, that share one container;
 * a tab is switched by showing its fragment and hiding the other. initTabView adds both fragments
 * once, with tags "zhuche" and "fencheng", and switchFragment maps tab index 0 or 1 onto the
 * fragments list. The activity and both tab buttons are also published through static fields when
 * the screen is built.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.vellezo.happytao.R;
import com.vellezo.happytao.views.activity.fragment.FragmentFenCheng;
import com.vellezo.happytao.views.activity.fragment.FragmentZhuChe;

import java.util.ArrayList;
import java.util.List;

// 收益类
public class WoDeShouYi extends FragmentActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate; zhuche and fencheng are set in initTabView.
     */
    public static Activity activity = null;
    public static RadioButton zhuche;
    public static RadioButton fencheng;

    private FragmentTransaction transaction = null;
    /**
     * Index 0 holds the zhuche fragment and 1 the fencheng one; switchFragment depends on this
     * order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager = null;
    private FragmentZhuChe fragmentZhuChe = new FragmentZhuChe();
    private FragmentFenCheng fragmentFenCheng = new FragmentFenCheng();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wodeshouyi);
        activity = this;
        findViewById(R.id.zhuche).setOnClickListener(this);
        findViewById(R.id.fencheng).setOnClickListener(this);
        findViewById(R.id.iv_head_exit).setOnClickListener(this);
        initTabView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                this.finish();
                this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.zhuche:
                switchFragment(0);
                break;
            case R.id.fencheng:
                switchFragment(1);
                break;
        }
    }

    //定义方法，切换Fragment界面
    private void switchFragment(int index) {
        //实例化FragmentTransaction对象
        transaction = fragmentManager.beginTransaction();
        // Needs fragmentManager from initTabView. It walks every fragment so only the one at index
        // is shown; for example, index 1 hides the zhuche fragment and shows fencheng.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        for (int i = 0; i < fragments.size(); i++) {
            if (index == i) {
                transaction.show(fragments.get(index));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commit();
    }

    private void initTabView() {
        zhuche = (RadioButton) findViewById(R.id.zhuche);
        fencheng = (RadioButton) findViewById(R.id.fencheng);

        zhuche.setOnClickListener(this);
        fencheng.setOnClickListener(this);

        //设置第一次进入显示的页面
        if (!zhuche.isChecked())
            zhuche.setChecked(true);

        //将FragmentZhuChe/FragmentFenCheng对象添加到List<Fragment>
        fragments.add(fragmentZhuChe);
        fragments.add(fragmentFenCheng);

        fragmentManager = getSupportFragmentManager();       //实例化FragmentManager管理对象
        // 重建(旋转、进程恢复)时两个Fragment已由系统恢复，沿用它们，不再重复添加
        if (fragmentManager.findFragmentByTag("zhuche") != null) {
            // The list entries are replaced so that switchFragment acts on the restored fragments;
            // the fragmentZhuChe and fragmentFenCheng fields keep the new instances, which are
            // never added.
            fragments.set(0, fragmentManager.findFragmentByTag("zhuche"));
            fragments.set(1, fragmentManager.findFragmentByTag("fencheng"));
            return;
        }
        transaction = fragmentManager.beginTransaction(); //实例化FragmentTransaction 事物开始
        transaction.add(R.id.wodeshouyi_frg_content, fragmentZhuChe, "zhuche");
        transaction.add(R.id.wodeshouyi_frg_content, fragmentFenCheng, "fencheng");
        // Only the zhuche fragment starts visible, matching the zhuche button checked above.
        transaction.show(fragmentZhuChe).hide(fragmentFenCheng);
        // commitAllowingStateLoss lets the commit run even after state has been saved; in that
        // case the change can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();                 //事物结束
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishing here applies the zoom animation; super still runs afterwards, and its result
        // is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

}
