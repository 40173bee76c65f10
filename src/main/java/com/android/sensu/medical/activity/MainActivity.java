/*
 * Hosts four swipeable main pages (home, product, doctor, mine) in a ViewPager kept in step with
 * bottom tabs, and routes a push payload to an order detail screen. A tap, a swipe, an EventBus
 * event or a Watcher notice all end in onClick for the matching tab, which selects it, moves the
 * pager and refreshes that page. Each resume fetches the unread-message status again, caches it
 * and pushes it to every page. Each resume also checks for a newer app version, whose dialog can
 * download the APK with a progress notification and installs it only when package name and
 * signatures match this app.
 */
package com.android.sensu.medical.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.main.MainDoctorView;
import com.android.sensu.medical.activity.main.MainHomeView;
import com.android.sensu.medical.activity.main.MainMineView;
import com.android.sensu.medical.activity.main.MainProductView;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.base.IRefreshView;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.event.GotoPE;
import com.android.sensu.medical.event.Login;
import com.android.sensu.medical.event.NetworkStatus;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.MsgTipsStatusRep;
import com.android.sensu.medical.response.PushMsgData;
import com.android.sensu.medical.response.VersionRep;
import com.android.sensu.medical.utils.AppInfoUtils;
import com.android.sensu.medical.utils.NumFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.download.BGADownloadProgressEvent;
import com.android.sensu.medical.utils.download.BGAUpgradeUtil;
import com.android.sensu.medical.widget.NoNetView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@MLinkDefaultRouter
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Watcher {
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Index of the selected page, 0 to 3, in mViewList order: home, product, doctor, mine. onClick
     * writes it and initViews reads it once.
     */
    private int mCurrentIndex;
    /**
     * Only mIsDoctorRefresh is read here: it starts true so the doctor page refreshes on its first
     * selection, then onClick clears it.
     */
    public boolean mIsHomeRefresh = true, mIsDoctorRefresh = true, mIsProductRefresh = true, mIsMineRefresh = true;
    private NoNetView mNetError;
    private MainHomeView mMainHomeView;
    private MainDoctorView mMainDoctorView;
    private MainProductView mMainProductView;
    private MainMineView mMainMineView;
    /**
     * Last unread-status reply with errCode "0". onClick reads it to show the count on the page
     * being opened; it stays null until the first such reply.
     */
    private MsgTipsStatusRep mMsgTipsStatusRep;
    /**
     * Holds the String argument of the last TO_MAIN_PRODUCT notice and stays empty until one
     * arrives.
     */
    private String mType = "";
    private Dialog mDialog;
    private String mPushMsg;
    /**
     * Pages in pager order. The tab ids in onClick and in the page listener use the same order, so
     * a reorder here must be matched there.
     */
    private List<View> mViewList = new ArrayList<View>();
    /**
     * mNotification, mNotificationManager and remoteViews are set in createNotification and reused
     * by every progress update of the same download.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private RemoteViews remoteViews;// 通知栏控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both registrations are removed in onDestroy.
        EventBus.getDefault().register(this);
        WatchedImp.getInstance().addWatcher(this);
        // initViews runs before the push payload is read, so the main tabs already exist beneath
        // any detail screen opened below.
        initViews();
        // A JSON PushMsgData payload arrives in the "push_msg" extra; an absent or empty extra
        // skips routing.
        mPushMsg = getIntent().getStringExtra("push_msg");
        if (!TextUtils.isEmpty(mPushMsg)) {
            PushMsgData pushMsgData = new Gson().fromJson(mPushMsg, PushMsgData.class);
            // A payload with no type opens nothing, and only type "1" routes. Its category_id
            // picks the screen: "4", "5" and "6" have their own, "1" opens OrderDetailActivity
            // with order_type "1", and any other value opens it with "2".
            if (pushMsgData.type == null) return;
            if (pushMsgData.type.equals("1")) {
                if (pushMsgData.category_id.equals("4")) {//问诊单
                    // Every branch slides the new screen in from the right with the same pair of
                    // animations.
                    startActivity(new Intent(MainActivity.this, InquiryOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else if (pushMsgData.category_id.equals("5")) {//保险订单
                    startActivity(new Intent(MainActivity.this, InsuranceOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else if (pushMsgData.category_id.equals("6")) {//DNA
                    startActivity(new Intent(MainActivity.this, DnaOrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else if (pushMsgData.category_id.equals("1")) {
                    startActivity(new Intent(MainActivity.this, OrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).putExtra("order_type", "1"));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    startActivity(new Intent(MainActivity.this, OrderDetailActivity.class).putExtra("order_id", pushMsgData.order_id).putExtra("order_type", "2"));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            }
        }
    }

    //初始化views
    private void initViews() {
        mNetError = (NoNetView) findViewById(R.id.v_nonet);
        mNetError.refreshNet();
        initViewList();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the page count keeps all four pages alive, so each keeps its loaded
        // state when swiped away.
        mViewPager.setOffscreenPageLimit(mViewList.size());
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                View tab = findViewById(new int[]{R.id.home, R.id.product, R.id.doctor, R.id.mine}[position]);
                if (!tab.isSelected()) {
                    onClick(tab);
                }
            }
        });
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        // mCurrentIndex is still 0 here, so the pager opens on home.
        mViewPager.setCurrentItem(mCurrentIndex);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.doctor).setOnClickListener(this);
        findViewById(R.id.product).setOnClickListener(this);
        findViewById(R.id.information).setOnClickListener(this);
        findViewById(R.id.mine).setOnClickListener(this);
        // Clicking home through performClick runs the same onClick path as a tap: it selects the
        // home tab and shows the unread count when one is cached.
        goToSubView(R.id.home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Session.onResume(this);
        // Runs on every resume, so the version check and unread status repeat each time this
        // screen returns to the foreground.
        initdata();
    }

    private void initdata() {
        getVersion();
        getMsgTipsStatus();
        // The mine view is null only before initViewList has run.
        if (null != mMainMineView) {
            mMainMineView.getPayNum();
            mMainMineView.getVipInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Session.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void initViewList() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the pager adapter attaches them. Each layout's root must be
        // the named custom view or the cast throws.
        mMainHomeView = (MainHomeView) inflater.inflate(R.layout.main_home_view, null);
        mMainDoctorView = (MainDoctorView) inflater.inflate(R.layout.main_doctor_view, null);
        mMainProductView = (MainProductView) inflater.inflate(R.layout.main_product_view, null);
        mMainMineView = (MainMineView) inflater.inflate(R.layout.main_mine_view, null);
        // Add order sets page positions 0 to 3 and must match the tab ids in onClick and the page
        // listener.
        mViewList.add(mMainHomeView);
        mViewList.add(mMainProductView);
        mViewList.add(mMainDoctorView);
        mViewList.add(mMainMineView);
    }

    @Override
    public void onClick(View v) {
        // Each case clears all tabs, selects its own, then moves the pager. Selecting before
        // setCurrentItem matters because setCurrentItem calls onPageSelected, which must find the
        // tab already selected so it does not call back in.
        switch (v.getId()) {
            // Home reloads nothing on selection; it only refreshes its unread count from the
            // cache.
            case R.id.home:
                resetBottom();
                findViewById(R.id.home).setSelected(true);
                mViewPager.setCurrentItem(0);
                mCurrentIndex = 0;
                if (null != mMsgTipsStatusRep && null != mMsgTipsStatusRep.data) {
                    mMainHomeView.setMsgStatus(mMsgTipsStatusRep.data.unread_count);
                }
                break;
            case R.id.product:
                MobclickAgent.onEvent(this, "bottom_healthproduct_chick");
                resetBottom();
                findViewById(R.id.product).setSelected(true);
                mViewPager.setCurrentItem(1);
                mCurrentIndex = 1;
                // The product page refreshes on every selection, unlike the doctor page.
                mMainProductView.refresh();
                if (null != mMsgTipsStatusRep && null != mMsgTipsStatusRep.data) {
                    mMainProductView.setMsgStatus(mMsgTipsStatusRep.data.unread_count);
                }
                break;
            case R.id.doctor:
                MobclickAgent.onEvent(this, "bottom_doctor_chick");
                resetBottom();
                findViewById(R.id.doctor).setSelected(true);
                mViewPager.setCurrentItem(2);
                mCurrentIndex = 2;
                // After the first refresh, later selections keep the doctor page's data; a
                // NetworkStatus event still refreshes it while it is the current page.
                if (mIsDoctorRefresh) {
                    mMainDoctorView.refresh();
                    mIsDoctorRefresh = false;
                }
                if (null != mMsgTipsStatusRep && null != mMsgTipsStatusRep.data) {
                    mMainDoctorView.setMsgStatus(mMsgTipsStatusRep.data.unread_count);
                }
                break;
            case R.id.mine:
                resetBottom();
                findViewById(R.id.mine).setSelected(true);
                mViewPager.setCurrentItem(3);
                mCurrentIndex = 3;
                // The mine page fetches pay count and VIP info again and refreshes on every
                // selection, in addition to the same calls in initdata on resume.
                mMainMineView.getPayNum();
                mMainMineView.getVipInfo();
                mMainMineView.refresh();
                if (null != mMsgTipsStatusRep && null != mMsgTipsStatusRep.data) {
                    mMainMineView.setMsgStatus(mMsgTipsStatusRep.data.unread_count);
                }
                break;
        }
    }

    /**
     * Clears selection on all five tabs, including information, which has no case in onClick, so a
     * tap on it leaves the selection unchanged.
     */
    private void resetBottom() {
        findViewById(R.id.home).setSelected(false);
        findViewById(R.id.product).setSelected(false);
        findViewById(R.id.information).setSelected(false);
        findViewById(R.id.doctor).setSelected(false);
        findViewById(R.id.mine).setSelected(false);
    }

    @Override
    public void notify(IssueKey key, Object arg) {
        if (key == IssueKey.TO_MAIN_PRODUCT) {
            mType = ((String) arg);
            goToSubView(R.id.product);
        } else if (key == IssueKey.MAIN_TO_HOME) {
            goToSubView(R.id.home);
        }
    }

    private void goToSubView(int id) {
        // performClick goes through the listener set in initViews, so the page switch, analytics
        // event and refresh match a real tap.
        findViewById(id).performClick();
    }

    //获取未读消息状态
    private void getMsgTipsStatus() {
        // Fetches on an IO thread and delivers on the main thread, where the views are updated.
        // Errors are dropped, so the counts already shown stay.
        ApiManager.getApiService()
                .v3_msgTipsStatus(UserManager.getHeadAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgTipsStatusRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MsgTipsStatusRep msgTipsStatusRep) {
                        // A non-"0" errCode keeps the earlier cached reply. A "0" reply is cached
                        // even without data, and onClick then shows no count.
                        if (!msgTipsStatusRep.errCode.equals("0")) return;
                        mMsgTipsStatusRep = msgTipsStatusRep;
                        if (null == msgTipsStatusRep.data) return;
                        // Every page gets the same unread_count, so all tab indicators agree.
                        if (null != mMainHomeView) {
                            mMainHomeView.setMsgStatus(msgTipsStatusRep.data.unread_count);
                        }
                        if (null != mMainDoctorView) {
                            mMainDoctorView.setMsgStatus(msgTipsStatusRep.data.unread_count);
                        }
                        if (null != mMainProductView) {
                            mMainProductView.setMsgStatus(msgTipsStatusRep.data.unread_count);
                        }
                        if (null != mMainMineView) {
                            mMainMineView.setMsgStatus(msgTipsStatusRep.data.unread_count);
                        }
                    }
                });
    }

    //检测版本升级
    private void getVersion() {
        // Sends "2" with the installed version name; the reply's version is compared below.
        ApiManager.getApiService()
                .version(UserManager.getHeadAccessToken(), "2", AppInfoUtils.getVersionName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VersionRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(VersionRep versionRep) {
                        String versions = AppInfoUtils.getVersionName();
                        // Versions compare as integers after every dot is removed: installed
                        // "1.2.3" becomes 123 and a server "1.3.0" becomes 130, so 130 > 123 opens
                        // the dialog. An equal or lower number does nothing.
                        if (Integer.parseInt(versionRep.data.version.replace(".", "")) > Integer.parseInt(versions.replace(".", ""))) {
                            showVersionDialog(versionRep);
                        }
                    }
                });
    }

    private void showVersionDialog(final VersionRep versionRep) {
        // Each call builds a new dialog and replaces mDialog, so each check that finds a newer
        // version shows a fresh one.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_version);
        // Back and outside touches can't close the dialog; only its buttons do.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        ((TextView) mDialog.findViewById(R.id.change_log)).setText(versionRep.data.content);
        // is_update "2" hides the later button; any other value shows it.
        if (versionRep.data.is_update.equals("2")) {//强制升级
            mDialog.findViewById(R.id.update_later).setVisibility(View.GONE);
        } else {
            mDialog.findViewById(R.id.update_later).setVisibility(View.VISIBLE);
        }
        mDialog.show();
        mDialog.findViewById(R.id.update_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With is_update "2" this shows a toast and ends the process with System.exit(0);
                // otherwise it only closes the dialog.
                if (versionRep.data.is_update.equals("2")) {
                    PromptUtils.showToast("应用需要升级才可以使用");
                    System.exit(0);
                } else {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write-storage permission the tap only requests it, with request code
                // 1001, and leaves the dialog open. The download starts on a later tap made with
                // the permission granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                } else {
                    mDialog.dismiss();
                    downloadApkFile(versionRep.data.url, versionRep.data.version);
                }
            }
        });
    }

    private void downloadApkFile(String url, String version) {
        // Dismisses the dialog here too, so callers need not do it first. mDialog is null when no
        // dialog was ever shown.
        if (mDialog != null) mDialog.dismiss();
        BGAUpgradeUtil.downloadApkFile(url, version)
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onStart() {
                        // Subscriber.onStart runs inside subscribe, before the progress stream
                        // below is subscribed, so the notification fields exist before the first
                        // progress update uses them.
                        createNotification();
                    }

                    @Override
                    public void onCompleted() {
                        // The notification id is the layout resource id, matching
                        // createNotification and the progress updates.
                        mNotificationManager.cancel(R.layout.download_notification_layout);
                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("抱歉,更新发生错误...");
                        mNotificationManager.cancel(R.layout.download_notification_layout);
                    }

                    @Override
                    public void onNext(File file) {
                        if (file != null) {
                            // The downloaded APK installs only if isSignedLikeThisApp accepts it;
                            // otherwise the same error toast as for a failed download is shown.
                            if (isSignedLikeThisApp(file)) {
                                BGAUpgradeUtil.installApk(file);
                            } else {
                                PromptUtils.showToast("抱歉,更新发生错误...");
                            }
                        }
                    }
                });
        BGAUpgradeUtil.getDownloadProgressEventObservable().subscribe(new Action1<BGADownloadProgressEvent>() {
            @Override
            public void call(BGADownloadProgressEvent bgaDownloadProgressEvent) {
                // Percent is progress over total, passed through keepTwoDecimals, times 100, then
                // cut off by the int cast. For example, 512 of 2048 bytes gives 0.25 and "25%".
                int percent = (int) (NumFormatUtils.keepTwoDecimals(
                        (double) bgaDownloadProgressEvent.getProgress() / bgaDownloadProgressEvent.getTotal()) * 100);
                remoteViews.setTextViewText(R.id.download_percent, percent + "%");
                // Both byte counts are cast to int, so the bar's max and progress stay in the same
                // units.
                remoteViews.setProgressBar(R.id.download_progress, (int) bgaDownloadProgressEvent.getTotal(),
                        (int) bgaDownloadProgressEvent.getProgress(), false);
                mNotification.contentView = remoteViews;
                // Posting with the same id replaces the shown notification instead of adding
                // another.
                mNotificationManager.notify(R.layout.download_notification_layout, mNotification);
            }
        });
    }

    /**
     * Accepts an APK only when its package name equals this app's and its signature array equals
     * the installed one element by element, in order. A missing archive, an empty signature list
     * on either side, or a failed package lookup all return false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse, which the check below
            // turns into false.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        WatchedImp.getInstance().removeWatcher(this);
    }

    //跳转到产品页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GotoPE gotoPE) {
        // A GotoPE event switches to the product tab by the same click path as a tap.
        goToSubView(R.id.product);
    }

    //网络状态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStatus networkStatus) {
        // After a network change, version and unread status are fetched again and the visible page
        // refreshes. Every page in mViewList must implement IRefreshView for the cast below.
        initdata();
        int index = mViewPager.getCurrentItem();
        IRefreshView refreshView = (IRefreshView) mViewList.get(index);
        refreshView.refresh();
    }

    //登录后刷新我的页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Login login) {
        // Only the mine page refreshes after login; the other pages keep their data until their
        // own refresh.
        mMainMineView.refresh();
    }

    //创建通知  
    private void createNotification() {
        // Builds a legacy Notification with a custom RemoteViews layout. The bar starts at 0 of
        // 100 until the first progress event sets the real totals.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.icon;
        mNotification.tickerText = "正在下载...";
        remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        remoteViews.setTextViewText(R.id.download_name, "示例应用.apk");
        remoteViews.setTextViewText(R.id.download_percent, "0%");
        remoteViews.setProgressBar(R.id.download_progress, 100, 0, false);
        mNotification.contentView = remoteViews;
        mNotificationManager.notify(R.layout.download_notification_layout, mNotification);
    }
}
