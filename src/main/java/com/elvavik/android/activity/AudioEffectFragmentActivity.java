/*
 * Shows two audio effect pages, a boost page and a custom equalizer page, in a ViewPager with a
 * tab label above each. A tab click sets currentTab and jumps to that page without animation, a
 * swipe sets currentTab through onPageSelected, and both paths restyle the labels with iniTabView.
 * Clicks that FastDoubleClick reports as too quick are ignored. The back image button closes the
 * screen.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.TTPagerAdapter;
import com.elvavik.android.audioeffect.BoostFragment;
import com.elvavik.android.audioeffect.CustomEqualizerFragment;
import com.elvavik.android.utils.FastDoubleClick;

/**
 * 音效设置
 */
public class AudioEffectFragmentActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager = null;
    private TTPagerAdapter pagerAdapter = null;

    private TextView boostTab = null;
    private TextView equalizerTab = null;

    /**
     * 0 is the boost page and 1 the equalizer page, matching the order in which the pages are
     * added to pagerAdapter.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioeffect);
        showRightButton(R.string.btn_send, View.INVISIBLE);
        showLeftImageButton(R.drawable.btn_back);
        setTitle(R.string.effect_title);
        iniView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void leftButtonOnClick() {
        super.leftButtonOnClick();
    }

    @Override
    public void rightButtonOnClick() {
        super.rightButtonOnClick();
    }

    /**
     * The left image button acts as back and closes the activity.
     */
    @Override
    public void leftImageButtonOnClick() {
        super.leftImageButtonOnClick();
        finish();
    }

    @Override
    public void rightImageButtonOnClick() {
        super.rightImageButtonOnClick();
    }

    public void iniView() {
        boostTab = (TextView) findViewById(R.id.effect_tab_boost);
        boostTab.setOnClickListener(this);

        equalizerTab = (TextView) findViewById(R.id.effect_tab_equalizer);
        equalizerTab.setOnClickListener(this);

        // Styles the tabs before the pager exists so the start screen already marks page 0.
        iniTabView(boostTab, equalizerTab, currentTab);

        pagerAdapter = new TTPagerAdapter(this, getSupportFragmentManager());
        // Both pages get empty argument bundles.
        Bundle boostTabArgs = new Bundle();

        pagerAdapter.add(BoostFragment.class, boostTabArgs);

        Bundle broadcastMessageTabArgs = new Bundle();
        pagerAdapter.add(CustomEqualizerFragment.class, broadcastMessageTabArgs);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The listener keeps currentTab and the tab styles in step when the user swipes instead of
        // clicking a tab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                iniTabView(boostTab, equalizerTab, currentTab);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps the page that is not shown alive, so switching
        // tabs does not recreate its fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentTab, false);

    }


    @Override
    public void onClick(View v) {
        // A click that FastDoubleClick reports as too soon after the previous one is dropped, so
        // one tap switches only once.
        if (FastDoubleClick.isFastDoubleClick())
            return;

        switch (v.getId()) {
            case R.id.effect_tab_boost:
                currentTab = 0;
                viewPager.setCurrentItem(currentTab, false);
                iniTabView(boostTab, equalizerTab, currentTab);
                break;
            case R.id.effect_tab_equalizer:
                currentTab = 1;
                viewPager.setCurrentItem(currentTab, false);
                iniTabView(boostTab, equalizerTab, currentTab);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the selected tab and clears the other; any curTab other than 0 or 1 leaves both
     * backgrounds unchanged, and nothing happens if either view is null.
     */
    public void iniTabView(View boostTab, View equalizerTab, int curTab) {
        if (boostTab != null && equalizerTab != null) {
            switch (curTab) {
                case 0:
                    boostTab.setBackgroundResource(R.drawable.img_effect_tab_select);
                    equalizerTab.setBackgroundResource(R.drawable.img_effect_tab_normal);
                    break;
                case 1:
                    boostTab.setBackgroundResource(R.drawable.img_effect_tab_normal);
                    equalizerTab.setBackgroundResource(R.drawable.img_effect_tab_select);
                    break;
                default:
                    break;
            }
        }
    }
}
