/*
 * Shows the QR download page as page 0 of the user center container; checkAndShowQrCode opens it
 * on an emulator.
 */
package com.lorretra.xysdk.view;

import android.os.Bundle;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.fragment.DownloadFragment;
import com.lorretra.xysdk.fragment.PagedFragment;

/**
 * 扫码下载：在用户中心的页面容器中显示下载二维码（DownloadFragment），返回即关闭并恢复悬浮球。
 */
public class QRDownActivity extends SdkCenterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不带 "type" 时 SdkCenterActivity 不显示页面，这里放入本页作为第 0 页
        super.onCreate(savedInstanceState);
        // This activity is set as the fragment's change listener before the page is handed to
        // onFragmentShow.
        PagedFragment fragment = DownloadFragment.newInstance();
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }
}
