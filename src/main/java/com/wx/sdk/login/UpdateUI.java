/*
 * Shows an update prompt, then downloads and installs a new APK from the given URL. An optional
 * update offers a cancel button that completes SDK init instead. A forced update hides that button
 * and shows the target version. A download registers a network monitor: a lost connection freezes
 * the label and a restored one resumes the downloader. The confirm button shows progress, then
 * becomes an install button on success or a retry button on failure. The downloading flag stops a
 * second start, and connectionLost decides what the label shows.
 */
package com.wx.sdk.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx.sdk.base.BaseDialog;
import com.wx.sdk.base.BasePresenter;
import com.wx.sdk.base.BaseView;
import com.wx.sdk.callback.PInitListener;
import com.wx.sdk.common.ApkDownloader;
import com.wx.sdk.common.SdkManager;
import com.wx.sdk.network.NetworkMonitor;
import com.wx.sdk.utils.PPermission;
import com.wx.sdk.utils.PTools;
import com.wx.sdk.widget.ProgressButton;

public class UpdateUI extends BaseDialog implements PPermission.PermissionGrant {

    /**
     * True from the start of a download until it succeeds or fails; confirm taps are ignored while
     * it is set.
     */
    private boolean downloading;
    private boolean forced;
    /**
     * Set by the network monitor on disconnect, so progress updates stop overwriting the
     * disconnected label until the connection returns.
     */
    private boolean connectionLost;
    private String downloadUrl;

    public UpdateUI(final String url, boolean force, String inVer) {
        super();
        this.downloadUrl = url;
        this.forced = force;

        // Views are looked up here rather than in initViews, so everything is skipped when no
        // dialog was built.
        if (dialog != null) {
            final Button cancelBtn = (Button) dialog.findView("wx_update_cancel");
            TextView textView = (TextView) dialog.findView("wx_update_version");

            if (force) {
                cancelBtn.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(inVer);
                TextView versionTitle = (TextView) dialog.findView("wx_update_title");
                versionTitle.setText("游戏版本更新");
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }

            final Button confirmBtn = (Button) dialog.findView("wx_update_confirm");
            // Declining an optional update still reports init success, so the game goes on with
            // the current version.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PInitListener updateCallback = SdkManager.getInitListener();
                    if (updateCallback != null) {
                        updateCallback.onInitSuccess("success");
                    }
                    UpdateUI.this.dismiss();
                }
            });

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an activity there is nothing to download into or install from, so
                    // the tap is dropped.
                    if (SdkManager.getActivity() == null)
                        return;
                    if (downloading)
                        return;
                    startDownload();
                }
            });
        }
    }

    public void startDownload() {
        // The optional branch hides cancel once a download starts, so the player cannot back out
        // mid-download, but it leaves confirm enabled. The forced branch below disables confirm
        // instead.
        if (!forced) {
            downloading = true;
            final ApkDownloader downloader = new ApkDownloader();

            final Button cancelBtn = (Button) dialog.findView("wx_update_cancel");
            cancelBtn.setVisibility(View.GONE);
            final Button confirmBtn = (Button) dialog.findView("wx_update_confirm");
            confirmBtn.setText("开始更新...");

            // On reconnect the label resets and the downloader resumes. A disconnect that arrives
            // after the download has ended changes nothing.
            NetworkMonitor.getInstance().register(SdkManager.getActivity(), new NetworkMonitor.NetworkCallback() {
                @Override
                public void onConnected() {
                    connectionLost = false;
                    confirmBtn.setText("正在连接...");
                    downloader.resumeDownload();
                }

                @Override
                public void onDisconnected() {
                    if (downloading) {
                        connectionLost = true;
                        confirmBtn.setText("网络已断开");
                    }
                }
            });

            downloader.startDownload(SdkManager.getActivity(), downloadUrl, new ApkDownloader.DownloadListener() {
                @Override
                public void onProgress(float rate) {
                    if (!connectionLost) {
                        // The rate is scaled to a whole percent, so 0.456 rounds to 46 and shows
                        // 下载中 46%. The bar still updates while the disconnected label is kept.
                        confirmBtn.setText("下载中 " + Math.round(rate * 100) + "%");
                    }
                    ((ProgressButton) confirmBtn).setProgress(Math.round(rate * 100));
                }

                @Override
                public void onSuccess() {
                    ((ProgressButton) confirmBtn).setProgress(100);
                    // The flag is cleared before installing, so the finished state holds even if
                    // the installer takes the foreground.
                    downloading = false;

                    downloader.installApk(SdkManager.getActivity());

                    confirmBtn.setText("点击安装");
                    ((ProgressButton) confirmBtn).setProgress(0);

                    // After a success, confirm taps reopen the installer instead of downloading
                    // again.
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloader.installApk(SdkManager.getActivity());
                        }
                    });

                    confirmBtn.setEnabled(!downloading);
                    NetworkMonitor.getInstance().unregister(SdkManager.getActivity());
                }

                @Override
                public void onFailure() {
                    // Clearing the flag re-enables the button. The listener set in the constructor
                    // is still in place, so a tap retries through startDownload.
                    downloading = false;

                    confirmBtn.setText("下载失败,点击重试");
                    confirmBtn.setEnabled(!downloading);
                    NetworkMonitor.getInstance().unregister(SdkManager.getActivity());
                }
            });
        } else {
            if (dialog != null) {
                final Button confirmBtn = (Button) dialog.findView("wx_update_confirm");
                // A forced update disables confirm while downloading, so the button can't be
                // tapped until success or failure enables it again.
                downloading = true;

                confirmBtn.setEnabled(!downloading);
                confirmBtn.setText("下载中 0%");
                final ApkDownloader apkDownloader = new ApkDownloader();

                NetworkMonitor.getInstance().register(SdkManager.getActivity(), new NetworkMonitor.NetworkCallback() {
                    @Override
                    public void onConnected() {
                        connectionLost = false;
                        confirmBtn.setText("正在连接...");
                        apkDownloader.resumeDownload();
                    }

                    @Override
                    public void onDisconnected() {
                        if (downloading) {
                            connectionLost = true;
                            confirmBtn.setText("网络已断开");
                        }
                    }
                });

                apkDownloader.startDownload(SdkManager.getActivity(), downloadUrl, new ApkDownloader.DownloadListener() {
                    @Override
                    public void onProgress(float rate) {
                        if (!connectionLost) {
                            confirmBtn.setText("下载中 " + Math.round(rate * 100) + "%");
                        }
                        ((ProgressButton) confirmBtn).setProgress(Math.round(rate * 100));
                    }

                    @Override
                    public void onSuccess() {
                        ((ProgressButton) confirmBtn).setProgress(100);
                        downloading = false;

                        apkDownloader.installApk(SdkManager.getActivity());

                        confirmBtn.setText("点击安装");
                        ((ProgressButton) confirmBtn).setProgress(0);

                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                apkDownloader.installApk(SdkManager.getActivity());
                            }
                        });

                        confirmBtn.setEnabled(!downloading);
                        NetworkMonitor.getInstance().unregister(SdkManager.getActivity());
                    }

                    @Override
                    public void onFailure() {
                        downloading = false;

                        confirmBtn.setText("下载失败,点击重试");
                        confirmBtn.setEnabled(!downloading);
                        NetworkMonitor.getInstance().unregister(SdkManager.getActivity());
                    }
                });

            }
        }

    }

    @Override
    public void onPermissionGranted() {
        startDownload();
    }

    @Override
    public void onPermissionRefuse() {
        PTools.showToast(SdkManager.getActivity(), "权限被拒绝,更新失败");
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected BaseView createView() {
        return null;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected String getLayoutName() {
        return "p_update_main";
    }

    @Override
    protected void onRelease() {

    }
}
