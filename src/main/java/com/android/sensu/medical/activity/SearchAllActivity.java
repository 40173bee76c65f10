/*
 * Runs one keyword search across two swipeable result pages, products and information, under a
 * two-tab header. initViews wires an Enter-key listener on the search box, builds the pages
 * through addViews and hands them to a ViewPager. It keeps the header and pager in step both ways:
 * tapping a tab sets the pager page, and a page change from a swipe or a tap re-highlights the
 * tab. Every highlight change first calls resetTitle to clear both tabs, then selects one tab's
 * text and shows its underline. A search, from Enter or the search button, passes the same keyword
 * to both pages at once.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.view.InformationSearchView;
import com.android.sensu.medical.view.ProductSearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends BaseActivity implements View.OnClickListener{

    private EditText mSearchEdit;
    private String mKeyword ;
    private InformationSearchView mInformationSearchView ;
    private ProductSearchView mProductSearchView ;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * List order is the pager index. addViews puts the product view at 0 and the information view
     * at 1, and the position == 0 checks and the setCurrentItem calls rely on that order.
     */
    private List<View> mViewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initViews();
    }

    private void initViews(){
        mSearchEdit = (EditText)findViewById(R.id.search_edit);
        mSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && event != null &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    InputMethodUtils.hideSoftInput(SearchAllActivity.this);
                    // The keyboard is hidden before the text is read, so it also closes on Enter
                    // with an empty box. An empty keyword then stops here without touching either
                    // page.
                    mKeyword = mSearchEdit.getText().toString() ;
                    if(!TextUtils.isEmpty(mKeyword)){
                        if(mInformationSearchView !=null ){
                            mInformationSearchView.iniData(mKeyword);
                        }
                        if(mProductSearchView !=null ){
                            mProductSearchView.initData(mKeyword);
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the EditText's own
                    // handling of the key still runs. Keys other than Enter reach the same false
                    // below.
                    return false;
                }
                return false;
            }
        });

        // Starts on the product tab so the header matches the pager's first page, index 0, before
        // any page change fires.
        resetTitle();
        findViewById(R.id.product_text).setSelected(true);
        findViewById(R.id.product_line).setVisibility(View.VISIBLE);

        addViews();
        mViewPager = (ViewPager) findViewById(R.id.pager) ;
        mViewPagerAdapter = new ViewPagerAdapter(mViewList) ;
        mViewPager.setAdapter(mViewPagerAdapter);
        // Keeps the header in step when the user swipes. It also fires when onClick changes the
        // page, so the same highlight is applied twice.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                resetTitle();
                findViewById(position == 0 ? R.id.product_text : R.id.information_text).setSelected(true);
                findViewById(position == 0 ? R.id.product_line : R.id.information_line).setVisibility(View.VISIBLE);
            }
        });
        // Passes the page count, two here, taken from the same list the adapter was built from.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        findViewById(R.id.product_layout).setOnClickListener(this);
        findViewById(R.id.information_layout).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void addViews(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated with no parent. The casts assume each layout's root element is the matching
        // search view class.
        mProductSearchView = (ProductSearchView) mInflater.inflate(R.layout.product_search_view, null);
        mInformationSearchView = (InformationSearchView) mInflater.inflate(R.layout.information_search_view, null);
        mViewList.add(mProductSearchView) ;
        mViewList.add(mInformationSearchView) ;

    }


    /**
     * Clears the selected state and the underline of both tabs. Every caller follows it by
     * selecting exactly one tab.
     */
    private void resetTitle(){
        findViewById(R.id.product_text).setSelected(false);
        findViewById(R.id.information_text).setSelected(false);

        findViewById(R.id.product_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.information_line).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.product_layout :
                resetTitle();
                findViewById(R.id.product_text).setSelected(true);
                findViewById(R.id.product_line).setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(0);
                break;

            case R.id.information_layout :
                resetTitle();
                findViewById(R.id.information_text).setSelected(true);
                findViewById(R.id.information_line).setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                break;
            // Runs the same search as the Enter path but does not hide the keyboard. An empty box
            // returns before mKeyword is overwritten, so the previous keyword is kept.
            case R.id.search :
                if(TextUtils.isEmpty(mSearchEdit.getText().toString())){
                    return;
                }
                mKeyword = mSearchEdit.getText().toString() ;
                if(mInformationSearchView !=null ){
                    mInformationSearchView.iniData(mKeyword);
                }
                if(mProductSearchView !=null ){
                    mProductSearchView.initData(mKeyword);
                }

                break;

            case R.id.back:
                finish();
                break;

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays no enter animation and slides this screen out to the right. The back button
        // reaches this through finish().
        overridePendingTransition(0,R.anim.out_right);
    }
}
