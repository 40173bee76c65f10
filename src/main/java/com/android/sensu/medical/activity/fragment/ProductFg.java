/*
 * Shows the product tab: a banner carousel whose items open a web page, and three goods lists for
 * the health check, cosmetic and medical treatment containers. Each goods item opens its product
 * detail. onActivityCreated only binds views and click targets; data arrives when the host calls
 * initData. initData must come after onActivityCreated, because both responses write into the
 * bound views. Three category headers open ProductActivity with a type extra.
 */
package com.android.sensu.medical.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ProductActivity;
import com.android.sensu.medical.activity.ProductDetailActivity;
import com.android.sensu.medical.activity.WebViewActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.BannerRep;
import com.android.sensu.medical.response.GoodsIndexRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.HomeHotItem;
import com.android.sensu.medical.view.TitleSearchView;
import com.android.sensu.medical.widget.ImageRollView;

import java.util.ArrayList;
import java.util.List;

public class ProductFg extends Fragment implements View.OnClickListener {

    /**
     * Photo URLs for the carousel, rebuilt in the same order as mBannerRep.data, so a clicked
     * position indexes both lists alike.
     */
    private ImageRollView mImageRollView;
    private ArrayList<String> mBannerList = new ArrayList<>();

    private LinearLayout mHealthCheckLayout;
    private LinearLayout mCosmeticMedicineLayout;
    private LinearLayout mMedicalTreatmentLayout;
    /**
     * Last banner response; the carousel click reads the url at the clicked position from it.
     */
    private BannerRep mBannerRep;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_product, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHealthCheckLayout = getActivity().findViewById(R.id.health_check_layout);
        mCosmeticMedicineLayout = getActivity().findViewById(R.id.cosmetic_medicine_layout);
        mMedicalTreatmentLayout = getActivity().findViewById(R.id.medical_treatment_layout);
        TitleSearchView searchView = getActivity().findViewById(R.id.product_title_search_view);
        mImageRollView = getActivity().findViewById(R.id.product_roll_view);
        mImageRollView.setOnImageRollViewClickListener(new ImageRollView.OnImageRollViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                getContext().startActivity(new Intent(getContext(), WebViewActivity.class)
                        .putExtra("url", mBannerRep.data.get(position).url)
                        .putExtra("title","详情"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
        // The three category headers share this fragment's onClick.
        getActivity().findViewById(R.id.tijian_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.yimei_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.yiliao_layout).setOnClickListener(this);
    }

    /**
     * Starts both requests independently; neither waits for the other, and each updates only its
     * own views on success.
     */
    public void initData() {
        getBanner();
        GoodIndex();
    }

    /**
     * Replaces the given container's contents with one HomeHotItem per goods entry. removeAllViews
     * runs first, so a second initData does not duplicate rows. The parameter shadows the field of
     * the same name and receives whichever of the three containers the caller passes.
     */
    private void setHomeGoods(LinearLayout mHealthCheckLayout, List<GoodsIndexRep.GoodsItem> data) {
        mHealthCheckLayout.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            GoodsIndexRep.GoodsItem goodsItem = data.get(i);
            // Inflated with a null parent, so the layout_ attributes on the item's root in XML are
            // not applied when it is added.
            HomeHotItem homeHotItem = (HomeHotItem) LayoutInflater.from(ProductFg.this.getContext()).inflate(R.layout.home_hot_item, null);
            ImageUtils.loadImageView(getContext(), goodsItem.photo, (ImageView) homeHotItem.findViewById(R.id.image));
            ((TextView) homeHotItem.findViewById(R.id.name)).setText(matcherText(getResources().getColor(R.color.color_1081ce),
                    goodsItem.district_name + " " + goodsItem.name, goodsItem.district_name));
            ((TextView) homeHotItem.findViewById(R.id.sale_price)).setText("¥" + goodsItem.sale_price);
            // goodsItem is captured per iteration, so each row opens the detail page for its own
            // id.
            homeHotItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductFg.this.getContext().startActivity(new Intent(ProductFg.this.getContext(), ProductDetailActivity.class)
                            .putExtra("product_id", goodsItem.id));
                    ((Activity) ProductFg.this.getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            mHealthCheckLayout.addView(homeHotItem);
        }
    }

    /**
     * Colors only the first occurrence of matcherText inside content; when it is absent, the text
     * comes back unstyled. Example: content "North Basic" with matcherText "North" gives index 0
     * and a span over 0..5.
     */
    public CharSequence matcherText(int color, String content, String matcherText) {
        SpannableString spannableString = new SpannableString(content);
        int index = content.indexOf(matcherText);
        if (index != -1) {
            spannableString.setSpan(new ForegroundColorSpan(color), index, index + matcherText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // type is sent as a string: tijian_layout "1", yimei_layout "3", yiliao_layout "2".
            case R.id.tijian_layout:
                startActivity(new Intent(getActivity(), ProductActivity.class)
                        .putExtra("type", "1"));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.yimei_layout:
                startActivity(new Intent(getActivity(), ProductActivity.class)
                        .putExtra("type", "3"));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.yiliao_layout:
                startActivity(new Intent(getActivity(), ProductActivity.class)
                        .putExtra("type", "2"));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    private void getBanner() {
        // On success, stores the response, rebuilds mBannerList from each entry's photo and
        // restarts the carousel with it. Failures leave the previous banners in place.
        ApiManager.getApiService().banner("2")
                .compose(new RxTransformer<BannerRep>())
                .subscribe(new ApiSubscriber<BannerRep>() {
                    @Override
                    public void onSuccess(BannerRep response) {
                        mBannerRep = response;
                        mBannerList.clear();
                        for (BannerRep.BannerData data : response.data) {
                            mBannerList.add(data.photo);
                        }
                        mImageRollView.initImageRollView(mBannerList, true);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    public void GoodIndex() {
        ApiManager.getApiService().goodsIndex()
                .compose(new RxTransformer<GoodsIndexRep>())
                .subscribe(new ApiSubscriber<GoodsIndexRep>() {
                    @Override
                    public void onSuccess(GoodsIndexRep response) {
                        // Each category list in the response fills its own container.
                        setHomeGoods(ProductFg.this.mHealthCheckLayout, response.data.tijian_goods);
                        setHomeGoods(ProductFg.this.mCosmeticMedicineLayout, response.data.yimei_goods);
                        setHomeGoods(ProductFg.this.mMedicalTreatmentLayout, response.data.yiliao_goods);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }
}
