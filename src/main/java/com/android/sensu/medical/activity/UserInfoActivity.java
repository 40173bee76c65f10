/*
 * Shows the signed-in user's avatar, nickname, birth date and sex, read from UserManager, and
 * sends a tap on each row to an editing screen or, for the avatar, to a photo picker popup. A
 * photo that is picked or taken arrives in takeSuccess. It is uploaded as a file, and the returned
 * URL is saved to the user profile through updateUser. On success the avatar is stored locally and
 * FRESH_USER_INFO is broadcast through WatchedImp. This activity is a watcher from onCreate until
 * onDestroy, so that broadcast makes it redraw through setUser.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.utils.CustomHelper;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.PhotoSelectPop;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, Watcher {

    /**
     * Compressed path of the last chosen image; takeSuccess sets it just before uploadHead reads
     * it.
     */
    private String mPhotoPath;
    /**
     * Inflated with no parent; it only provides the pick buttons that CustomHelper receives.
     */
    private View mContentView;
    private PhotoSelectPop mPhotoSelectPop;

    @Override
    protected void onCreate ( @Nullable Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        // Registration here is paired with removal in onDestroy, so notify runs only while this
        // activity is alive.
        WatchedImp.getInstance ().addWatcher ( this );
        setContentView ( R.layout.activity_user_info );
        if ( mTitleView != null ) {
            mTitleView.setTitle ( "个人信息" );
        }

        initViews ();
    }

    private void initViews ()
    {
        // Must exist before any avatar tap, because both popup callbacks read it.
        mContentView = LayoutInflater.from ( this ).inflate ( R.layout.common_layout , null );
        // Runs after setContentView, since it looks up the row views of activity_user_info.
        setUser ();
        findViewById ( R.id.head_layout ).setOnClickListener ( this );
        findViewById ( R.id.nick_layout ).setOnClickListener ( this );
        findViewById ( R.id.sex_layout ).setOnClickListener ( this );
        findViewById ( R.id.birth_layout ).setOnClickListener ( this );
    }

    @Override
    public void onClick ( View v )
    {
        switch ( v.getId () ) {
            case R.id.head_layout:
                // A new popup is built on each tap; the field keeps it so the callbacks below can
                // dismiss it.
                mPhotoSelectPop = new PhotoSelectPop ( this  , new PhotoSelectPop.OnPhotoClickListener () {
                    @Override
                    public void onTakePhotoListener ()
                    {
                        mPhotoSelectPop.dismiss ();

                        // The popup is dismissed first, then CustomHelper is handed the capture
                        // button from the detached view together with this activity's TakePhoto
                        // instance; the result comes back through takeSuccess.
                        CustomHelper.of ( mContentView , "480" , "480" , true ).onClick ( mContentView.findViewById ( R.id.btnPickByTake ) , getTakePhoto () );
                    }

                    @Override
                    public void onPrePictureListener ()
                    {
                        mPhotoSelectPop.dismiss ();
                        // Same as the capture path, but with the gallery-select button, so the
                        // image is chosen from existing pictures.
                        CustomHelper.of ( mContentView , "480" , "480" , true).onClick ( mContentView.findViewById ( R.id.btnPickBySelect ) , getTakePhoto () );
                    }
                } );
                // 设置layout在PopupWindow中显示的位置
                mPhotoSelectPop.showAtLocation ( UserInfoActivity.this
                        .getWindow ().getDecorView () , Gravity.BOTTOM , 0 , 0 );
                break;
            case R.id.nick_layout:
                startActivity ( new Intent ( this , UpdateNickActivity.class ) );
                overridePendingTransition ( R.anim.in_right , R.anim.anim_no );
                break;
            case R.id.sex_layout:
                startActivity ( new Intent ( this , UpdateSexActivity.class ) );
                overridePendingTransition ( R.anim.in_right , R.anim.anim_no );
                break;
            case R.id.birth_layout:
                startActivity ( new Intent ( this , UpdateBirthActivity.class ) );
                overridePendingTransition ( R.anim.in_right , R.anim.anim_no );
                break;
        }
    }


    private void setUser ()
    {
        // Falls back to the default head drawable while the avatar URL loads or when it cannot be
        // shown.
        ImageUtils.loadImageView ( this , UserManager.getAvatar () , ( ( ImageView ) findViewById ( R.id.head ) ) , R.drawable.resouce_user_head );
        ( ( TextView ) findViewById ( R.id.nick_text ) ).setText ( UserManager.getNickName () );
        ( ( TextView ) findViewById ( R.id.birth_text ) ).setText ( UserManager.getBirth () );

        // Sex codes are matched as strings: "2" shows 保密, "0" shows 女, and "1" or any other value
        // shows 男.
        if ( UserManager.getSex ().equals ( "2" ) ) {
            ( ( TextView ) findViewById ( R.id.sex_text ) ).setText ( "保密" );
        } else {
            ( ( TextView ) findViewById ( R.id.sex_text ) ).setText ( UserManager.getSex ().equals ( "0" ) ? "女" : "男" );//0女 1男
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        // Without this the singleton would keep calling notify on a destroyed activity.
        WatchedImp.getInstance ().removeWatcher ( this );
    }

    @Override
    public void takeCancel ()
    {
        super.takeCancel ();
    }

    @Override
    public void takeFail ( TResult result , String msg )
    {
        super.takeFail ( result , msg );
    }

    @Override
    public void takeSuccess ( TResult result )
    {
        super.takeSuccess ( result );
        // Only the first returned image is used, and only its compressed copy is uploaded.
        mPhotoPath = ( ( TImage ) result.getImages ().get ( 0 ) ).getCompressPath ();
        uploadHead ();
    }

    @Override
    public void finish ()
    {
        super.finish ();
        // The exit slides out to the right, matching the in_right entry used for the edit screens.
        overridePendingTransition ( 0 , R.anim.out_right );
    }

    @Override
    public void notify ( IssueKey key , Object object )
    {
        // Any key other than FRESH_USER_INFO is ignored.
        switch ( key ) {
            case FRESH_USER_INFO:
                setUser ();
                break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadHead ()
    {
        // The dialog is shown before the token check, so it covers both the token refresh and the
        // upload.
        PromptUtils.showProgressDialog ( this, "正在上传...");
        ParamsManger.checkToken ( new OnTokenApiListener () {
            @Override
            public void onCheckTokenApi ()
            {
                ApiImp.getInstance ().uploadFile ( mPhotoPath , "1" , new OnFileUploadListener () {
                    @Override
                    public void onFileUpload ( FileUploadRep fileUploadRep )
                    {
                        // Any errCode other than "0" is a failure: the dialog is closed, the
                        // server message is shown, and the method returns before the profile is
                        // touched.
                        if ( !fileUploadRep.errCode.equals ( "0" ) ) {
                            PromptUtils.dismissProgressDialog ();
                            PromptUtils.showToast ( fileUploadRep.errMsg );
                            return;
                        }
                        // The uploaded image is shown at once as a preview, before the profile
                        // update confirms it.
                        ImageUtils.loadImageView1 ( UserInfoActivity.this , fileUploadRep.data.url , ( ( ImageView ) findViewById ( R.id.head ) ) , R.drawable.resouce_user_head );
                        updateHead ( fileUploadRep.data.url );
                    }
                } );
            }
        } );
    }


    private void updateHead ( final String url )
    {
        // The request body holds only the avatar key, so the other profile fields are not sent.
        final Map<String, Object> map = new HashMap<> ();
        map.put ( "avatar" , url );
        ParamsManger.checkToken ( new OnTokenApiListener () {
            @Override
            public void onCheckTokenApi ()
            {
                // Runs inside checkToken so that getHeadAccessToken supplies a token that has been
                // checked.
                ApiManager.getApiService ().updateUser ( UserManager.getHeadAccessToken () , map ).compose ( new RxTransformer<BaseRep> () ).subscribe ( new ApiSubscriber<BaseRep> () {
                    @Override
                    public void onSuccess ( BaseRep baseRep )
                    {
                        // The URL is stored locally before the broadcast, so that setUser, reached
                        // through notify, loads the new avatar.
                        UserManager.setValue ( "avatar" , url );
                        WatchedImp.getInstance ().notifyWatchers ( IssueKey.FRESH_USER_INFO , "" );
                    }

                    @Override
                    public void onFailed ( Throwable e )
                    {
                        // Reloads the avatar from the stored profile, which replaces the preview
                        // shown after the upload.
                        setUser ();
                    }
                } );
            }
        } );
    }
}
