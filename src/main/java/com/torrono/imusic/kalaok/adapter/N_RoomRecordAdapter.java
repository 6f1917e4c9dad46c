/*
 * Backs a list of recorded works. Position 0 is a fixed header row with a local-upload button, and
 * positions 1..n show m_lst[position-1] as SlideView rows. One onClick sorts every tap by view id
 * and tag: Integer tags carry the adapter position, and a RecordListStorageUnit tag on a row opens
 * playback. The ringtone path goes checkCrbtInfo, then queryAccountBound, then goToRing with a
 * cached phone number, or else an HTTP bound-list query with this adapter as the listener.
 * mClickUnit carries the chosen work through that path.
 */
package com.torrono.imusic.kalaok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.CrbtCutActivity;
import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.N_WorksPLaybackAct;
import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.activity.WorkLocalUploadActivity;
import com.torrono.imusic.kalaok.activity.WorksUploadActivity;
import com.torrono.imusic.kalaok.application.MyReSources;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.RecordListStorage;
import com.torrono.imusic.kalaok.model.RecordListStorageUnit;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.Home;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.SlideView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * One instance is the click listener for the header and every row, the slide listener for rows,
 * and the HTTP listener for the queries it starts.
 */
public class N_RoomRecordAdapter extends BaseAdapter implements View.OnClickListener, SlideView.OnSlideListener, OnHttpResponseListener {

    /**
     * Holds only the works, not the header, so every adapter position is one more than its list
     * index.
     */
    private ArrayList<RecordListStorageUnit> m_lst;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Read right after inflation, before any layout pass, when an Android view reports a height of
     * 0.
     */
    private int mItemHeight;
    private LinearLayout mItem;
    /**
     * The last SlideView that reported itself slid open; onSlide shrinks it when a different row
     * reports a slide.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private RoomSeletedCallback mSlideCallback;

    private RecordListStorage mRecordStorage;
    /**
     * Keeps the unit picked for a ringtone so that later steps of the login and binding path
     * (goToRing, gotoLoginPhone) can still reach it.
     */
    private RecordListStorageUnit mClickUnit;
    private N_CustomPopView mBindingDialog;

    /**
     * mContext and mInflater must be set before initData, because initFirstItem inflates the
     * header with them.
     */
    public N_RoomRecordAdapter(Context ctx, ArrayList<RecordListStorageUnit> lst, RoomSeletedCallback slideCallback) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mSlideCallback = slideCallback;
        initData(lst);
    }


    //给集合赋值
    private void initData(ArrayList<RecordListStorageUnit> lst) {
        // A null list becomes an empty one, so getCount still returns 1 and the header is shown
        // alone.
        if (lst == null) {
            m_lst = new ArrayList<>();
        } else {
            // Keeps the caller's list by reference, so addData and removeOneData change that same
            // list.
            this.m_lst = lst;
        }

        //相当于除了列表0位置填充一个首项
        initFirstItem();
    }

    /**
     * Appends to the end and redraws; a null argument is ignored and does not trigger a refresh.
     */
    public void addData(ArrayList<RecordListStorageUnit> lst) {
        if (lst != null) {
            m_lst.addAll(lst);
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so the caller's list is left as
     * it was; the header stays and the count drops to 1.
     */
    public void clearData() {
        m_lst = new ArrayList<RecordListStorageUnit>();
        notifyDataSetChanged();
    }

    //列表0位置填充一个首项
    protected void initFirstItem() {
        // The header is inflated once, and this same view is returned for position 0 on every
        // getView call.
        mItem = (LinearLayout) mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_first_item"), null);
        TextView click = (TextView) mItem.findViewById(R.id.tv_item_btn);
        click.setText(mContext.getResources().getString(R.string.ack_n_ben_di_shang_chuan));
        click.setOnClickListener(this);
        // A null tag makes getView's reuse check reject this view as a convertView, so the header
        // is never recycled into a work row.
        mItem.setTag(null);
        mItemHeight = mItem.getHeight();
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    //删除作品列表某一项
    protected void removeOneData(int position) {
        // Takes an adapter position, not a list index: position 3 removes m_lst[2].
        m_lst.remove(position - 1);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to unit, matched through its equals method.
     */
    protected void removeOneData(RecordListStorageUnit unit) {
        m_lst.remove(unit);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Five works give a count of 6.
        return m_lst.size() + 1;//此处要加上首项
    }

    @Override
    public RecordListStorageUnit getItem(int position) {
        // The header position has no unit, so callers must handle null for position 0.
        return (position == 0) ? null : m_lst.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;

        if (position == 0) {
            ret = mItem;
        } else {
            RecordListStorageUnit info = getItem(position);
            if (info == null) {
                ret = null;
            } else {
                SlideView item = null;
                // Rows built here carry their unit as a tag (set below), so a tagged convertView
                // is a reusable SlideView; a view with no tag, such as the header, forces a new
                // row.
                if (convertView == null || convertView.getTag() == null) {
                    item = new SlideView(mContext);
                    View contentView = mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_room_works_item"), null);
                    View holderView = mInflater.inflate(MyReSources.getIdByName(mContext.getApplicationContext(), "layout", "ack_n_room_second_item"), null);
                    item.setContentView(contentView);
                    item.setHolderView(holderView);
                    // New rows start with sliding turned off; the SlideView is given both its
                    // content view and the holder view behind it.
                    item.setIsSlide(false);
                } else {
                    item = (SlideView) convertView;
                }

                ImageView sing = (ImageView) item.findViewById(R.id.iv_more);
                // The tag holds the adapter position so onClick can get the unit back through
                // getItem.
                sing.setTag(position);
                sing.setOnClickListener(this);
                CommonUI.setTextViewString(item, R.id.tv_songname, info.m_song_name);
                CommonUI.setTextViewString(item, R.id.tv_singername, info.m_singer_name);
                // Record type 1 shows the video badge; any other value hides it.
                if (info.m_record_type == 1) {
                    CommonUI.setViewVisable(item, R.id.iv_video_tag, true);
                } else {
                    CommonUI.setViewVisable(item, R.id.iv_video_tag, false);

                }
                ImageView upload = (ImageView) item.findViewById(R.id.iv_upload);
                ImageView delete = (ImageView) item.findViewById(R.id.iv_delete);

                // A work counts as not yet uploaded when its works id is empty or the literal
                // "NULL". Only then does the upload icon get a position tag; otherwise its tag is
                // null, onClick finds no unit, and goToUpload does nothing.
                if (AppTools.isNull(info.m_works_id) || "NULL".equalsIgnoreCase(info.m_works_id)) {
                    upload.setTag(position);
                    upload.setImageResource(R.drawable.ack_n_room_upload_s);
                } else {
                    upload.setTag(null);
                    upload.setImageResource(R.drawable.ack_n_room_second_upload_press);
                }
                upload.setOnClickListener(this);
                delete.setTag(position);
                delete.setOnClickListener(this);

                // The unit tag marks the row as reusable and selects the playback branch in
                // onClick.
                item.setTag(info);
                item.setOnClickListener(this);
                ret = item;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {

        // Stays -1 when the tapped view has no Integer tag, for example the header button or the
        // whole row.
        int id = -1;
        RecordListStorageUnit info = null;
        Object obj = v.getTag();
        if (obj != null && obj instanceof Integer) {
            id = (Integer) obj;
            info = getItem(id);
        }
        int viewId = v.getId();

        // Every tap except the "more" icon reports onTouchItem first, including row taps that pass
        // -1.
        if (viewId != R.id.iv_more) {
            mSlideCallback.onTouchItem(id);
        }

        if (viewId == R.id.iv_more) {
            mSlideCallback.onSlide(id);
        } else if (viewId == R.id.tv_item_btn) {
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, WorkLocalUploadActivity.class);
        } else if (viewId == R.id.iv_upload) {
            goToUpload(info);
        } else if (viewId == R.id.iv_ring) {
            mClickUnit = info;
            checkCrbtInfo();
        } else if (viewId == R.id.iv_delete) {
            deleteRecord(info);
        } else if (obj != null && obj instanceof RecordListStorageUnit) {
            info = (RecordListStorageUnit) obj;
            Bundle b = new Bundle();
            b.putSerializable("key_work_storage", info);
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, N_WorksPLaybackAct.class, b);
        }
    }

    @Override
    public void onSlide(View view, int status) {
        // Closes the row that was open before, so a new slide on another row leaves the previous
        // one shrunk.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: the view has slid open
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * When the user is not logged in, this opens the login-type screen and the ringtone path stops
     * there.
     */
    private void checkCrbtInfo() {
        if (!Home.getInstance(mContext).getHomeModel().isLogin()) {
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, LoginTypeActivity.class);
        } else {
            queryAccountBound();
        }
    }

    /**
     * The same bundle is stored as Home's menu bundle and attached as intent extras.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
     */
    private void gotoWebView(String url) {
        Intent intent = new Intent(mContext, MainActivity.class);
        Bundle b = new Bundle();
        b.putString("web_uri", url);
        b.putString("web_title", "铃音DIY");
        b.putInt("MENU_KEY", 24);
        Home.getInstance(mContext).setMenuBundle(b);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Home.getInstance(mContext).getHomeInterface().stopLightConect();
        this.mContext.startActivity(intent);
    }

    /**
     * Shows the progress view; onHttpRespondContent hides it when any response arrives.
     */
    private void findPhoneFromImsi(String imsi) {
        CommonUI.showProgressView((Activity) mContext);
        Home.getInstance(mContext).getHomeInterface().findPhoneFromImsi(mContext, imsi, this);
    }

    /**
     * The bound phone number is cached in JsonLocalCache under the user id. On a hit, goToRing
     * runs at once; on a miss, the bound list is queried with this adapter as the listener.
     * Nothing happens when there is no user info, or when the user id or name is null.
     */
    private void queryAccountBound() {
        UserInfo userinfo = Home.getInstance(mContext).getHomeModel().getUserInfo();
        if (userinfo != null) {
            String user_id = userinfo.m_user_id;
            String phone = null;
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            if (jCache != null) {
                phone = jCache.getData(user_id);
            }
            if (!AppTools.isNull(phone)) {
                goToRing(mClickUnit, phone);
            } else {
                String login_name = userinfo.m_user_name;
                if (user_id != null && login_name != null) {
                    Home.getInstance(mContext).getHomeInterface().queryBoundList(mContext, user_id, login_name, this);
                }
            }
        }
    }

    /**
     * Key spellings such as meida_code are kept as written, since they must match what
     * CrbtCutActivity reads. user_phone is added only when the number is non-empty, while
     * singer_logo may be null.
     */
    private void goToRing(RecordListStorageUnit unit, String phoneNumber) {
        Bundle b = new Bundle();
        b.putString("meida_code", unit.m_media_code);
        b.putString("singer_name", unit.m_singer_name);
        b.putString("song_name", unit.m_song_name);
        b.putString("local_path", unit.m_file_name);

        UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
        String logo = null;
        if (info != null) {
            logo = info.m_logo;
        }
        if (!AppTools.isNull(phoneNumber)) {
            b.putString("user_phone", phoneNumber);
        }
        b.putString("singer_logo", logo);
        Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, CrbtCutActivity.class, b);
    }

    /**
     * The storage is created and loaded only on the first delete. The row leaves the list before
     * the stored record is deleted by its local works id.
     */
    protected void deleteRecord(RecordListStorageUnit unit) {
        if (unit != null) {
            if (mRecordStorage == null) {
                mRecordStorage = new RecordListStorage();
                mRecordStorage.getData();
            }
            removeOneData(unit);
            mRecordStorage.delete(unit.m_local_works_id);
        }
    }

    /**
     * The same bundle goes either to the app binding dialog, when logged out, or to the upload
     * screen. key_works_need_transform is always false here.
     */
    protected void goToUpload(RecordListStorageUnit unit) {
        if (unit != null) {
            Bundle b = new Bundle();
            b.putString("media_code", unit.m_media_code);
            b.putString("song_name", unit.m_song_name);
            b.putString("singer_name", unit.m_singer_name);
            b.putString("key_works_local_url", unit.m_file_name);
            b.putInt("key_works_duration", unit.m_duration);
            b.putInt("key_works_score", unit.m_worksScore);
            b.putLong("key_works_local_id", unit.m_local_works_id);
            b.putInt("key_aver_score", unit.m_averScore);
            b.putBoolean("key_works_need_transform", false);
            b.putInt("key_record_type", unit.m_record_type);
            b.putString("key_video_file", unit.m_video_filename);
            b.putString("key_remote_video_filename", unit.m_remote_filename);
            b.putInt("key_video_is_updated", unit.m_is_video_updated);
            b.putString("ksc_filename", unit.m_ksc_filename);
            b.putInt("video_rotate", unit.mRotate);
            if (!Home.getInstance(mContext).getHomeModel().isLogin()) {
                AppTools.initAppBindingDialog((Activity) mContext, b);
            } else {
                Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, WorksUploadActivity.class, b);
            }
        }
    }

    @Override
    public void onHttpRespondContent(int requestID, int responseCode, String contentHeader, Header[] arg3, Object object) {
        // Every response hides the progress view, whatever the request id.
        CommonUI.hideProgressView();
        if (61 == requestID) {
            CommonUI.hideProgressView();
        }
    }

    @Override
    public void onException(int requestID, Exception exception, Object object) {
        // Only request ids 61 and 73 hide the progress view and show an error toast; other
        // failures pass silently.
        if (61 == requestID || requestID == 73) {
            CommonUI.hideProgressView();
            AppTools.showTost("亲,操作执行异常");
        }
    }

    /**
     * Builds the same song bundle as goToRing but without a phone number. login_class_go names
     * CrbtCutActivity, login type is 2, and it does nothing if no unit was picked.
     */
    private void gotoLoginPhone() {
        if (mClickUnit != null) {
            Bundle b = new Bundle();
            b.putString("meida_code", mClickUnit.m_media_code);
            b.putString("singer_name", mClickUnit.m_singer_name);
            b.putString("song_name", mClickUnit.m_song_name);
            b.putString("local_path", mClickUnit.m_file_name);

            UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
            String logo = null;
            if (info != null) {
                logo = info.m_logo;
            }
            b.putString("singer_logo", logo);
            b.putString("login_class_go", CrbtCutActivity.class.getName());
            b.putInt("login_phone_type", 2);
            Home.getInstance(mContext).getHomeView().appShowWindow((Activity) mContext, LoginPhoneActivity.class, b);
        }
    }

    /**
     * The dialog is created once and reused. If it is already showing, the method returns early so
     * it is not set up and shown a second time.
     */
    private void showBoundingDialog() {
        if (mBindingDialog == null) {
            mBindingDialog = new N_CustomPopView(mContext, R.style.ack_noTitleDialog);
        } else if (mBindingDialog.isShowing()) {
            return;
        }

        mBindingDialog.setPopType(2);
        mBindingDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.iv_cancel) {
                    mBindingDialog.dismiss();
                } else if (viewId == R.id.tv_sure) {
                    mBindingDialog.dismiss();
                    gotoLoginPhone();
                } else if (viewId == R.id.tv_cancel) {
                    mBindingDialog.dismiss();
                }
            }
        });

        mBindingDialog.setTitleString("温馨提示");
        ArrayList<String> strings = new ArrayList<String>();
        strings.add("此功能需要绑定电信号码，是否前去绑定？");
        mBindingDialog.setHintString(strings, 1);
        mBindingDialog.setIsShowControl(false);
        mBindingDialog.show();
    }

    /**
     * Indices are adapter positions, so 0 is the header and works start at 1; -1 is passed when
     * the tapped view had no Integer tag.
     */
    public interface RoomSeletedCallback {
        public void onSlide(int index);

        public void onTouchItem(int index);
    }

}
