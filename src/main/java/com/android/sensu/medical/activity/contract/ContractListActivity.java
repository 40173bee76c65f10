/*
 * Lists the user's Contract records page by page with pull-to-refresh and load-more, and lets each
 * row be edited, deleted or, in pick mode, returned to the caller as a result. getList requests
 * the page held in mPageNum and advances it after each page it shows; a pull-down refresh and a
 * successful delete reset it to 1. Row actions arrive through the
 * ContractAdapter.OnOperateContract callbacks, and adding or editing opens ContractInfoActivity.
 * Resuming after a pause triggers a refresh, so changes saved elsewhere appear.
 */
package com.android.sensu.medical.activity.contract;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ContractAdapter;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.Contract;
import com.android.sensu.medical.response.ContractResultRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.view.EmptyLayout;
import com.android.sensu.medical.widget.NoNetView;
import com.andview.refreshview.XRefreshView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContractListActivity extends BaseFragmentActivity implements ContractAdapter.OnOperateContract {

    /**
     * Key of the picked Contract in the result intent built by onSelect.
     */
    public static final String INTENT_DATA = "contract";
    /**
     * Boolean extra that selects pick mode; when it is absent the mode is off.
     */
    public static final String INTENT_PICK = "pick mode";

    @BindView(R.id.rv_patient_list)
    RecyclerView rvPatientList;
    @BindView(R.id.tv_add)
    Button tvAdd;

    private ContractAdapter adapter;

    //是否是选择模式
    private boolean editMode;

    private EmptyLayout mEmptyLayout;
    private NoNetView mNetError;
    private XRefreshView mXRefreshView;
    /**
     * Set on every pause so the next resume refreshes; it stays false on the first resume, so the
     * initial load is not doubled.
     */
    private boolean mHidden = false;
    /**
     * Next page to request, starting at 1; getList increments it only after a page has been shown.
     */
    private int mPageNum = 1;

    /**
     * Starts the list for a result; pick decides whether tapping a row returns it.
     */
    public static void pick(Activity activity, boolean pick, int requestCode) {
        Intent intent = new Intent(activity, ContractListActivity.class);

        intent.putExtra(INTENT_PICK, pick);

        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void loadData() {
        getList();
    }

    @Override
    protected void initSelfView() {
        setMyTitle("档案信息管理");

        mNetError = (NoNetView) findViewById(R.id.v_nonet);
        mNetError.refreshNet();

        initRefreshView();

        editMode = getIntent().getBooleanExtra(INTENT_PICK, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPatientList.setLayoutManager(layoutManager);

        // Built with a null list; rows come only from getList.
        adapter = new ContractAdapter(editMode, null, this, this);
        rvPatientList.setAdapter(adapter);

        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // The loading state stays until the first response hides it.
        mEmptyLayout.showLoading();
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Pull-down starts over at page 1, so the next response replaces the list instead
                // of extending it.
                mPageNum = 1;
                loadData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more leaves mPageNum where getList last advanced it, so it asks for the
                // next page.
                loadData();
            }
        });
    }

    private void initRefreshView() {

        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        // With auto load-more off, the footer only loads after the user pulls up and releases.
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(this, 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(this));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    @Override
    protected void onResume() {
        super.onResume( );

        if (mHidden) {
            // startRefresh shows the header and reloads through onRefresh from page 1, so a record
            // saved in ContractInfoActivity shows up on return.
            mXRefreshView.startRefresh();
            mHidden = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause( );

        mHidden = true;
    }

    private void getList() {
        ApiManager.create(ApiServiceV3.class).getContractList(UserManager.getHeadAccessToken(), mPageNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ContractResultRep>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped here on normal completion and also in
                        // onError, since Rx delivers only one of the two.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        throwable.printStackTrace( );
                        mEmptyLayout.hide( );
                        PromptUtils.showToast("不能获取到档案列表");
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();

                    }

                    @Override
                    public void onNext(ContractResultRep rep) {
                        // A failed or empty-bodied response hides the loading view and shows a
                        // toast without touching the list or the page counter.
                        if (!rep.isSuccess() || rep.data == null || rep.data.items == null) {
                            mEmptyLayout.hide( );
                            PromptUtils.showToast("不能获取到档案列表");
                            return;
                        }

                        // An empty page after the first means the end was reached: nothing changes
                        // and mPageNum is not advanced, so another load-more asks for the same
                        // page. An empty first page falls through and is passed to the adapter.
                        if (rep.data.items.size() == 0 && mPageNum != 1) {
                            return;
                        }

                        mEmptyLayout.hide( );

                        // The second argument is false only for page 1; for example, after two
                        // loads mPageNum is 3, a pull-down sets it back to 1, and the next
                        // response is passed with false.
                        adapter.setList(rep.data.items, (mPageNum != 1));
                        mPageNum++;
                    }
                });
    }

    @OnClick(R.id.tv_add)
    public void onViewClicked() {
        ContractInfoActivity.startActivity(this, null);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_contract_list;
    }

    @Override
    public void delete(Contract contract) {
        // Deletion is confirmed in a dialog first; only the positive button reaches realDelete.
        new AlertDialog.Builder(this).setTitle("删除").setMessage("您确定需要删除体检者" + contract.getName( ) + "吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss( );
                    realDelete(contract);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss( ))
                .create( ).show( );
    }

    private void realDelete(Contract contract) {
        mLoadingDialog.show("正在删除");
        ApiManager.create(ApiServiceV3.class).getContractDelete(UserManager.getHeadAccessToken(), contract.getId( ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ContractResultRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mLoadingDialog.dismiss( );
                        PromptUtils.showToast("删除失败,请重试");
                    }

                    @Override
                    public void onNext(ContractResultRep rep) {
                        mLoadingDialog.dismiss( );
                        if (!rep.isSuccess( )) {
                            PromptUtils.showToast("删除失败,请重试");
                            return;
                        }

                        PromptUtils.showToast("已删除");
                        // After a delete the list reloads from page 1, so the shown pages match
                        // the server's state.
                        mPageNum = 1;
                        getList( );
                    }
                });
    }


    @Override
    public void edit(Contract contract) {
        ContractInfoActivity.startActivity(this, contract);
    }

    @Override
    public void onSelect(Contract contract) {
        // Outside pick mode a tap does nothing here; editing and deleting go through edit and
        // delete.
        if (editMode) {
            Intent intent = new Intent( );
            intent.putExtra(INTENT_DATA, contract);
            setResult(RESULT_OK, intent);
            finish( );
        }
    }
}
