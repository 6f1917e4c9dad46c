/*
 * Shows a chat conversation as a scrolling list in which each message is a left or right bubble
 * carrying an avatar, text or a voice bar, and a send-status marker. Pulling down while the list
 * is at its top stretches a hidden header row; releasing far enough asks the registered
 * IChatUIListener for older messages, which come back through addHistoryData and are put in front
 * of the current ones. Avatars are cached by logo string and load through AsyncLoadImage, which
 * reports back through onLoaded. Taps and long presses on bubbles go to the listener. A long press
 * opens a copy/delete popup, and tapping a voice bubble records that bubble so startCurVoiceAnim
 * and stopCurVoiceAnim can animate it later.
 */
package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.Home;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatUI extends ListView implements AbsListView.OnScrollListener, AsyncLoadImage.CallBack
{
    /**
     * Finger travel in pixels, measured before RATIO scaling, that a pull must reach by ACTION_UP
     * before older history is requested.
     */
    public static final int DISTANCE = 250;
    /**
     * Divisor that turns finger travel into header growth, so a 300 px drag reveals 100 px of
     * header.
     */
    public static final int RATIO = 3;

    private Context mContext;
    private IChatUIListener mChatUIListener;
    private AsyncLoadImage mImgLoad;
    private LayoutInflater mInflater;

    /**
     * Set by setData and addHistoryData; getMoreData asks for older messages only while this is
     * true, and clearAllData turns it off.
     */
    private boolean mHasNextData = false;
    /**
     * Kept by onScroll: true while adapter position 0 (the pull header) is the first visible row,
     * which is the only time a drag resizes the header.
     */
    private boolean mIsOnTop = false;
    private ArrayList<ChatMsgInfo> mChatUnits;
    private View mHeaderView;
    private int mHeaderHeight;
    /**
     * Marks that mStartY already holds this gesture's starting Y, so later events don't reset it;
     * only ACTION_UP clears it.
     */
    private boolean mRepeat = false;
    private int mStartY;
    private int mMoveDistance;
    /**
     * Built once in initContext and never replaced, so the null checks around it pass after
     * construction.
     */
    private ChatAdapter mChatAdapter;
    /**
     * Round avatar drawables keyed by the logo string, shared by fillView and onLoaded so each
     * logo is turned into a drawable once.
     */
    private HashMap<String, CircleDrawable> mHeaderList;
    /**
     * Contact details keyed by user id, used to find logos for incoming messages; until
     * setUserList is called no avatar is drawn, including the user's own.
     */
    private HashMap<String, ChatUsrInfo> mUserList;
    private PopupWindow mChoicePopWindow;
    /**
     * Content layout of the last voice bubble tapped; startCurVoiceAnim and stopCurVoiceAnim act
     * on its audio icon.
     */
    private RelativeLayout mContentClickView;

    /**
     * Message index chosen by the last long press, read by the copy and delete buttons after the
     * popup closes.
     */
    private int mPopupSelectedPos = -1;
    /**
     * Screen width in pixels, read once at construction; bubble widths, voice bar length and popup
     * offset are all scaled from it.
     */
    private int mScreenWidth;

    /**
     * Avatar tap: the avatar's tag is its ChatMsgInfo, and for an outgoing message (type 0) the
     * logged-in user's id is reported instead of the message's user id.
     */
    private View.OnClickListener mHeaderClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mChatUIListener != null && v != null && v.getTag() != null)
            {
                ChatMsgInfo unit = (ChatMsgInfo) v.getTag();
                if (unit != null)
                {
                    String userID = null;
                    if (unit.getmMsgType() == 0)
                    {
                        UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
                        if (info != null)
                        {
                            userID = info.m_user_id;
                        }
                    }
                    else
                    {
                        userID = unit.getmUsrId();
                    }
                    mChatUIListener.onClickHeaderView(userID);
                }
            }
        }
    };

    /**
     * Failure-icon tap: the icon's tag is the plain message position, set in fillView, and the
     * matching message is passed to the listener, typically for a resend.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mChatUIListener != null && v != null && v.getTag() != null)
            {
                int position = (Integer) v.getTag();
                if (mChatAdapter != null)
                {
                    ChatMsgInfo unit = mChatAdapter.getItem(position);
                    if (unit != null)
                    {
                        mChatUIListener.onClickErrorView(unit);
                    }
                }
            }
        }
    };

    /**
     * Bubble tap: the tag holds -(position + 1), so -1 decodes to 0 and -5 to 4; only voice
     * messages (content type 1) react, by stopping the previous animation and remembering this
     * bubble for startCurVoiceAnim.
     */
    private View.OnClickListener mContentClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mChatUIListener != null && v != null && v.getTag() != null)
            {
                int position = (Integer) v.getTag();
                position = position * (-1) - 1;
                if (mChatAdapter != null)
                {

                    ChatMsgInfo unit = mChatAdapter.getItem(position);
                    if (unit != null && unit.getmContentType() == 1)
                    {
                        stopCurVoiceAnim();
                        mContentClickView = (RelativeLayout) v;
                        mChatUIListener.onClickVioceView(unit);
                    }
                }
            }
        }
    };

    /**
     * Bubble long press: decodes the same negative tag, remembers the position for the popup
     * buttons, and hides Copy when the message is voice.
     */
    private View.OnLongClickListener mTextLongClickListener = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View v)
        {
            if (mChatUIListener != null && v != null && v.getTag() != null)
            {
                int position = (Integer) v.getTag();
                position = position * (-1) - 1;
                if (mChatAdapter != null)
                {
                    ChatMsgInfo unit = mChatAdapter.getItem(position);
                    if (unit != null)
                    {
                        mPopupSelectedPos = position;
                        showPopWindow(v, unit.getmContentType() == 1);
                    }
                }
            }
            // Returns false, so the long press is not reported as consumed.
            return false;
        }
    };

    /**
     * Both buttons close the popup first; Delete also drops the message from the list before
     * telling the listener, so the row is already gone when onClickDeleteView runs.
     */
    private View.OnClickListener mCDTextOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.tv_copy)
            {
                hidePopWindow();
                if (mChatUIListener != null && mChatAdapter != null)
                {
                    ChatMsgInfo unit = mChatAdapter.getItem(mPopupSelectedPos);
                    mChatUIListener.onClickCopyView(unit);
                }
            }
            else if (id == R.id.tv_delete)
            {
                hidePopWindow();
                if (mChatUIListener != null && mChatAdapter != null)
                {
                    ChatMsgInfo unit = mChatAdapter.getItem(mPopupSelectedPos);
                    removeOneData(unit);
                    mChatUIListener.onClickDeleteView(unit);
                }
            }
        }
    };

    public ChatUI(Context context)
    {
        super(context);
        initContext(context);
    }

    public ChatUI(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initContext(context);
    }

    public ChatUI(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initContext(context);
    }

    /**
     * Shared setup for all three constructors: plain list styling without dividers, fading edges
     * or scrollbar, the screen width, the image loader, and the hidden pull header, added before
     * the adapter is set.
     */
    private void initContext(Context context)
    {
        setBackgroundColor(getResources().getColor(R.color.ack_chat_bg));
        setFocusable(true);
        setFocusableInTouchMode(true);
        mContext = context;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        mImgLoad = new AsyncLoadImage(context);
        setStackFromBottom(false);
        setFadingEdgeLength(0);
        setCacheColorHint(Color.argb(0, 0, 0, 0));
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        mInflater = LayoutInflater.from(context);

        mChatAdapter = new ChatAdapter();
        initChatHeader();
        setAdapter(mChatAdapter);
        setOnScrollListener(this);
    }

    /**
     * The header is inflated without a parent, so it has no layout params yet; it is measured by
     * hand to learn its natural height, and a negative top padding of that height keeps it off
     * screen until a pull.
     */
    private void initChatHeader()
    {
        mHeaderView = mInflater.inflate(R.layout.ack_chat_header, null);
        measureView(mHeaderView);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        hideHeaderView();
        mHeaderView.setPadding(0, mHeaderHeight * (-1), 0, 0);
        addHeaderView(mHeaderView);
    }

    /**
     * Builds a fresh popup each time; visibility 0 is View.VISIBLE, so Copy and its divider show
     * for text and are removed for voice.
     */
    private void initPopWindow(boolean isVoice)
    {
        RelativeLayout mainView = (RelativeLayout) mInflater.inflate(R.layout.ack_chat_cd_popwindow, null);

        int visiable = 0;
        if (isVoice)
        {
            visiable = View.GONE;
        }
        mainView.findViewById(R.id.tv_copy).setVisibility(visiable);
        mainView.findViewById(R.id.iv_divider).setVisibility(visiable);

        mainView.findViewById(R.id.tv_copy).setOnClickListener(mCDTextOnClickListener);
        mainView.findViewById(R.id.tv_delete).setOnClickListener(mCDTextOnClickListener);

        mChoicePopWindow = new PopupWindow(mainView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mChoicePopWindow.setFocusable(true);
        mChoicePopWindow.setOutsideTouchable(true);
        // An empty background drawable is set together with outside-touchable so that touches
        // outside the popup dismiss it.
        mChoicePopWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Detaches the adapter and empties the message list; because setData keeps the caller's list
     * by reference, the caller's list is emptied too.
     */
    public void release()
    {
        setAdapter(null);
        if (mChatUnits != null)
        {
            mChatUnits.clear();
            mChatUnits = null;
        }
    }

    public void setGetMoreDataListener(IChatUIListener listener)
    {
        mChatUIListener = listener;
    }

    /**
     * Keeps the map by reference and redraws so rows that were waiting for logos can load avatars.
     */
    public void setUserList(HashMap<String, ChatUsrInfo> userList)
    {
        mUserList = userList;
        if (mChatAdapter != null)
        {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collapses the header three ways, by visibility, negative padding and zero height; the height
     * step is skipped while the header has no layout params, as during construction.
     */
    private void hideHeaderView()
    {
        if (mHeaderView != null)
        {
            mHeaderView.setVisibility(View.INVISIBLE);
            mHeaderView.setPadding(0, mHeaderHeight * (-1), 0, 0);
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            if (lp != null)
            {
                lp.height = 0;
                mHeaderView.setLayoutParams(lp);
            }
            mHeaderView.invalidate();
        }
    }

    /**
     * Opens the header to its full measured height, used while older messages are being fetched.
     */
    private void showHeaderView()
    {
        if (mHeaderView != null)
        {
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            if (lp != null)
            {
                lp.height = mHeaderHeight;
                mHeaderView.setLayoutParams(lp);
            }
            mHeaderView.invalidate();
        }
    }

    private void showHeader()
    {
        if (mHeaderView != null)
        {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showHeaderView but leaves visibility alone; the pull gesture already made it visible
     * by this point.
     */
    public void resetHeaderView()
    {
        if (mHeaderView != null)
        {
            mHeaderView.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
            if (lp != null)
            {
                lp.height = mHeaderHeight;
                mHeaderView.setLayoutParams(lp);
            }
            mHeaderView.invalidate();
        }
    }

    public void setRequestOnBack()
    {
        hideHeaderView();
    }

    /**
     * Drives pull-to-load on top of normal scrolling; the event always goes on to ListView
     * afterwards so scrolling and item clicks keep working.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!mRepeat)
                {
                    mRepeat = true;
                    mStartY = (int) e.getY();
                }
                break;
            // When ACTION_DOWN was not seen, the first move becomes the gesture's start point.
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) e.getY();
                if (!mRepeat)
                {
                    mRepeat = true;
                    mStartY = tempY;
                }
                if (mIsOnTop)
                {
                    mMoveDistance = tempY - mStartY;
                    // Only downward drags resize the header, and mMoveDistance changes only while
                    // at the top, so a pull started lower in the list keeps its last value until
                    // release.
                    if (mMoveDistance >= 0)
                    {
                        if (mHeaderView != null)
                        {
                            // Header grows by a third of the drag: for a 300 px drag the padding
                            // becomes -mHeaderHeight + 100 and the height 100.
                            mHeaderView.setPadding(0, mHeaderHeight * (-1) + (tempY - mStartY) / RATIO, 0, 0);
                            ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
                            if (lp != null)
                            {
                                lp.height = (tempY - mStartY) / RATIO;
                                mHeaderView.setLayoutParams(lp);
                            }
                            requestLayout();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsOnTop)
                {
                    // Travel is checked before RATIO, so a 250 px drag (about 83 px of header) is
                    // enough to request more data.
                    if (mMoveDistance >= DISTANCE)
                    {
                        resetHeaderView();
                        getMoreData();
                    }
                    else
                    {
                        setRequestOnBack();
                    }
                }
                else
                {
                    setRequestOnBack();
                }

                // Resetting here starts each gesture fresh; ACTION_CANCEL and other actions leave
                // these values as they are.
                mRepeat = false;
                mStartY = 0;
                mMoveDistance = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * With older data pending, shows the header as a loading row and passes the current message
     * count as the offset to load from; otherwise folds the header away at once.
     */
    public void getMoreData()
    {
        if (mHasNextData)
        {
            showHeaderView();
            if (mChatUIListener != null)
            {
                int size = 0;
                if (mChatUnits != null)
                {
                    size = mChatUnits.size();
                }
                mChatUIListener.getMoreData(size);
            }
        }
        else
        {
            setRequestOnBack();
        }
    }

    /**
     * Replaces the list by reference (null becomes a new empty list) and jumps to the newest
     * message: with the header at list position 0, position size is the last message, for example
     * 5 for five messages.
     */
    public void setData(ArrayList<ChatMsgInfo> chatUnits, boolean hasNextData)
    {
        mHasNextData = hasNextData;
        if (chatUnits == null)
        {
            mChatUnits = new ArrayList<ChatMsgInfo>();
        }
        else
        {
            mChatUnits = chatUnits;
        }
        if (mChatAdapter != null)
        {
            mChatAdapter.notifyDataSetChanged();
            setSelectionFromTop(mChatUnits.size(), 0);
        }
    }

    /**
     * Puts older messages in front of the current ones; empty or null input only updates
     * mHasNextData and leaves the header as it is.
     */
    public void addHistoryData(ArrayList<ChatMsgInfo> chatUnits, boolean hasNextData)
    {
        mHasNextData = hasNextData;
        if (chatUnits == null || chatUnits.size() == 0)
        {
        }
        else
        {
            int size = chatUnits.size();
            if (mChatUnits == null)
            {
                setData(chatUnits, hasNextData);
            }
            else
            {
                // The incoming list receives the current messages at its end and becomes the
                // backing list, so the caller's list is changed and owned here afterwards.
                chatUnits.addAll(mChatUnits);
                mChatUnits.clear();
                mChatUnits = null;
                mChatUnits = chatUnits;
                mChatAdapter.notifyDataSetChanged();
                // Keeps the user's place: after 10 older messages are added, list position 11
                // (header plus 10) is the message that was first before, placed 20 px from the
                // top.
                setSelectionFromTop(size + 1, 20);
            }

            setRequestOnBack();
        }
    }

    /**
     * Appends one message and scrolls smoothly to the end; a null message is ignored.
     */
    public void sendOneData(ChatMsgInfo chatUnit)
    {
        if (chatUnit == null)
        {
        }
        else
        {
            if (mChatUnits == null)
            {
                mChatUnits = new ArrayList<ChatMsgInfo>();
            }
            mChatUnits.add(chatUnit);
            if (mChatAdapter != null)
            {
                mChatAdapter.notifyDataSetChanged();
                // The adapter count leaves out the header, so it equals the list position of the
                // last message.
                smoothScrollToPosition(mChatAdapter.getCount());
            }
        }
    }

    public void smoothScrollToLastCount()
    {
        if (mChatAdapter != null)
        {
            smoothScrollToPosition(mChatAdapter.getCount());
        }
    }

    /**
     * Updates the status of every message with this id, because the loop does not stop at the
     * first match; an id of 0 is ignored.
     */
    public void changeOneStatus(long chatID, int status)
    {
        if (chatID == 0 || mChatUnits == null)
        {
        }
        else
        {
            int size = mChatUnits.size();
            for (int i = 0; i < size; i++)
            {
                ChatMsgInfo unit = mChatUnits.get(i);
                if (unit == null)
                {
                    continue;
                }
                if (chatID == unit.getmMsgId())
                {
                    unit.setmContentStatus(status);
                    // The same object is set back, so this write does not change which message
                    // sits at i.
                    mChatUnits.set(i, unit);
                }
            }
            if (mChatAdapter != null)
            {
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeOneData(ChatMsgInfo chatUnit)
    {
        if (chatUnit != null && mChatUnits != null)
        {
            mChatUnits.remove(chatUnit);
            if (mChatAdapter != null)
            {
                mChatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes by index only if the message there still has the given id, so a position that moved
     * after later inserts or deletes leaves the list unchanged; an id of 0 or an index past the
     * end is ignored.
     */
    public void removeOneData(int position, long chatID)
    {
        if (mChatUnits == null || chatID == 0 || position >= mChatUnits.size())
        {
        }
        else
        {
            ChatMsgInfo unit = mChatUnits.get(position);
            if (chatID == unit.getmMsgId())
            {
                mChatUnits.remove(unit);
                if (mChatAdapter != null)
                {
                    mChatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Empties the list in place while keeping the same list object, and turns off loading of older
     * history until setData or addHistoryData turns it back on.
     */
    public void clearAllData()
    {
        if (mChatUnits != null)
        {
            mChatUnits.clear();
            if (mChatAdapter != null)
            {
                mChatAdapter.notifyDataSetChanged();
            }
        }
        mHasNextData = false;
    }

    /**
     * Index-based status update, guarded by the same id match as removeOneData(int, long).
     */
    public void setStatusToUnit(int position, long chatID, int status)
    {
        if (mChatUnits != null && chatID != 0 && position < mChatUnits.size())
        {
            ChatMsgInfo unit = mChatUnits.get(position);
            if (chatID == unit.getmMsgId())
            {
                unit.setmContentStatus(status);
                mChatUnits.set(position, unit);
                if (mChatAdapter != null)
                {
                    mChatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adapter positions here count messages only; ListView shifts them by one for the pull header,
     * which is why scroll targets elsewhere add one.
     */
    private class ChatAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            int result = 0;
            if (mChatUnits != null)
            {
                result = mChatUnits.size();
            }
            return result;
        }

        @Override
        public ChatMsgInfo getItem(int position)
        {
            // An index past the end gives null instead of throwing.
            if (mChatUnits == null || position >= mChatUnits.size())
            {
                return null;
            }

            return mChatUnits.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChatMsgInfo unit = getItem(position);
            if (unit == null)
            {
                return null;
            }
            if (convertView == null)
            {
                // Bubble text width is capped at width - width*400/720, for example 320 px on a
                // 720 px screen or 480 px on 1080 px.
                convertView = mInflater.inflate(R.layout.ack_chat_item, null);
                TextView leftText = (TextView) convertView.findViewById(R.id.tv_left_content);
                leftText.setMaxWidth(mScreenWidth - mScreenWidth * 400 / 720);
                TextView rightText = (TextView) convertView.findViewById(R.id.tv_right_content);
                rightText.setMaxWidth(mScreenWidth - mScreenWidth * 400 / 720);
            }

            TextView stamp = (TextView) convertView.findViewById(R.id.tv_stamp);
            // The first message is compared with its own date; the stamp row shows whenever
            // CommonTools.dateFormatChat returns non-null for the previous and current dates.
            String preTimeStamp = null;
            if (position > 0)
            {
                ChatMsgInfo preUnit = getItem(position - 1);
                if (preUnit != null)
                {
                    preTimeStamp = preUnit.getmMsgDate();
                }
            }
            if (preTimeStamp == null)
            {
                preTimeStamp = unit.getmMsgDate();
            }
            String timeStamp = CommonTools.dateFormatChat(preTimeStamp, unit.getmMsgDate(), 0);
            if (timeStamp != null)
            {
                stamp.setVisibility(View.VISIBLE);
                stamp.setText(timeStamp);
            }
            else
            {
                stamp.setVisibility(View.GONE);
            }
            RelativeLayout left = (RelativeLayout) convertView.findViewById(R.id.layout_left);
            RelativeLayout right = (RelativeLayout) convertView.findViewById(R.id.layout_right);
            // tagText is hidden by every status branch in fillView.
            TextView tagText = (TextView) convertView.findViewById(R.id.tv_tag);

            // 我发送的消息0 ，别人发给我的1
            if (unit.getmMsgType() == 0)
            {
                left.setVisibility(View.GONE);
                right.setVisibility(View.VISIBLE);
                fillView(right, tagText, unit, position);
            }
            else
            {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.GONE);
                fillView(left, tagText, unit, position);
            }

            return convertView;
        }

        /**
         * Binds one side of a row; child views are found by index, so the layout must keep header,
         * content, failure icon and progress bar as children 0 to 3 of each side.
         */
        private void fillView(RelativeLayout view, TextView tagText, ChatMsgInfo chatUnit, int position)
        {
            if (chatUnit == null || view == null)
            {
                return;
            }
            ImageView header = (ImageView) view.getChildAt(0);
            RelativeLayout contentL = (RelativeLayout) view.getChildAt(1);
            ImageView tagImage = (ImageView) view.getChildAt(2);
            ProgressBar pb = (ProgressBar) view.getChildAt(3);

            // The failure icon gets the plain position and the content layout gets -(position +
            // 1), so each listener decodes its own form.
            tagImage.setTag(Integer.valueOf(position));
            tagImage.setOnClickListener(mErrorClickListener);

            // Status 0 and 3 show the failure icon, 1 shows the spinner, 2 shows neither; any
            // other value keeps whatever a recycled row showed before.
            if (chatUnit.getmContentStatus() == 0)
            {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }
            else if (chatUnit.getmContentStatus() == 1)
            {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
            }
            else if (chatUnit.getmContentStatus() == 2)
            {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
            }
            else if (chatUnit.getmContentStatus() == 3)
            {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }

            if (header != null && mUserList != null && mImgLoad != null)
            {
                header.setOnClickListener(mHeaderClickListener);
                header.setTag(chatUnit);
                String userLogo = null;
                if (chatUnit.getmMsgType() == 0)
                {
                    UserInfo info = Home.getInstance(mContext).getHomeModel().getUserInfo();
                    if (info != null)
                    {
                        userLogo = info.m_logo;
                    }
                }
                else
                {
                    ChatUsrInfo info = mUserList.get(chatUnit.getmUsrId());
                    if (info != null)
                    {
                        userLogo = info.getmUsrLogo();
                    }
                }
                // Avatars come from the cache first; on a miss, AsyncLoadImage.load may return a
                // bitmap at once, otherwise the image can arrive later through onLoaded, since
                // this view is passed as the callback and the message as the tag.
                if (!AppTools.isNull(userLogo))
                {
                    CircleDrawable cd = null;
                    if (mHeaderList != null)
                    {
                        cd = mHeaderList.get(userLogo);
                    }
                    if (cd != null)
                    {
                        header.setImageDrawable(cd);
                    }
                    else
                    {
                        Bitmap bitmap = mImgLoad.load(AppTools.getTagImageUrl(userLogo, 2), chatUnit, 0, 0, ChatUI.this);
                        if (bitmap != null)
                        {
                            CircleDrawable newDrawable = new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small));
                            header.setImageDrawable(newDrawable);
                            if (mHeaderList == null)
                            {
                                mHeaderList = new HashMap<String, CircleDrawable>();
                            }
                            mHeaderList.put(userLogo, newDrawable);
                        }
                    }
                }
            }
            if (contentL != null)
            {
                contentL.setTag(Integer.valueOf((position + 1) * (-1)));
                contentL.setOnClickListener(mContentClickListener);
                contentL.setOnLongClickListener(mTextLongClickListener);
                ImageView audioImage = null;
                TextView content = null;
                TextView temp = null;
                // The two bubble layouts are mirrored: the left side orders its children audio
                // icon, text, spacer, and the right side spacer, text, audio icon.
                if (contentL.getId() == R.id.layout_left_content)
                {
                    audioImage = (ImageView) contentL.getChildAt(0);
                    content = (TextView) contentL.getChildAt(1);
                    temp = (TextView) contentL.getChildAt(2);
                }
                else if (contentL.getId() == R.id.layout_right_content)
                {
                    temp = (TextView) contentL.getChildAt(0);
                    content = (TextView) contentL.getChildAt(1);
                    audioImage = (ImageView) contentL.getChildAt(2);
                }
                if (chatUnit.getmContentType() == 1)
                {
                    int duration = chatUnit.getmMsgDuration();
                    // The voice spacer grows with duration: on a 720 px screen disWidth is 320/3 =
                    // 106, so 15 seconds gives 106*15*2/15 = 212 px and 5 seconds gives 70 px.
                    int disWidth = (mScreenWidth - (mScreenWidth * 400 / 720)) / 3;

                    temp.setWidth((disWidth * duration * 2) / 15);
                    temp.setVisibility(View.VISIBLE);
                    audioImage.setVisibility(View.VISIBLE);
                    // Voice bubbles show the duration followed by a double-quote mark, for example
                    // 12" for twelve seconds.
                    content.setText(new StringBuilder(String.valueOf(chatUnit.getmMsgDuration())).append("\"").toString());
                }
                else if (chatUnit.getmContentType() == 2)
                {
                    temp.setVisibility(View.GONE);
                    audioImage.setVisibility(View.GONE);
                }
                else if (chatUnit.getmContentType() == 0)
                {
                    temp.setVisibility(View.GONE);
                    audioImage.setVisibility(View.GONE);
                    content.setText(chatUnit.getmMsgContent());
                }
            }

        }
    }

    /**
     * Must follow a voice-bubble tap, which records mContentClickView; it swaps the icon's
     * background for the side's animation drawable and starts it, and the cast needs that resource
     * to be an AnimationDrawable.
     */
    public void startCurVoiceAnim()
    {
        if (mContentClickView != null)
        {
            ImageView audioImage = null;
            if (mContentClickView.getId() == R.id.layout_left_content)
            {
                audioImage = (ImageView) mContentClickView.getChildAt(0);
            }
            else if (mContentClickView.getId() == R.id.layout_right_content)
            {
                audioImage = (ImageView) mContentClickView.getChildAt(2);
            }

            if (audioImage != null)
            {
                if (audioImage.getId() == R.id.iv_left_audio)
                {
                    audioImage.setBackgroundResource(R.drawable.ack_chat_audio_left_animation);
                }
                else if (audioImage.getId() == R.id.iv_right_audio)
                {
                    audioImage.setBackgroundResource(R.drawable.ack_chat_audio_right_animation);
                }
                AnimationDrawable anim = (AnimationDrawable) audioImage.getBackground();
                anim.start();
            }
        }
    }

    /**
     * Stops the running animation if the background is one and puts back the side's still icon;
     * the content click listener calls this before switching to another bubble.
     */
    public void stopCurVoiceAnim()
    {
        if (mContentClickView != null)
        {
            ImageView audioImage = null;
            if (mContentClickView.getId() == R.id.layout_left_content)
            {
                audioImage = (ImageView) mContentClickView.getChildAt(0);
            }
            else if (mContentClickView.getId() == R.id.layout_right_content)
            {
                audioImage = (ImageView) mContentClickView.getChildAt(2);
            }
            Drawable dw = audioImage.getBackground();
            if (dw != null && dw instanceof AnimationDrawable)
            {
                AnimationDrawable anim = (AnimationDrawable) dw;
                if (anim != null)
                {
                    anim.stop();
                }
            }
            if (audioImage.getId() == R.id.iv_left_audio)
            {
                audioImage.setBackgroundResource(R.drawable.ack_chat_audio_left_2);
            }
            else if (audioImage.getId() == R.id.iv_right_audio)
            {
                audioImage.setBackgroundResource(R.drawable.ack_chat_audio_right_2);
            }
        }
    }

    /**
     * Measures a view that has no parent yet: an unspecified width, and an exact height only when
     * its layout params give a positive one; otherwise the height is unspecified so the view
     * reports its natural height.
     */
    private void measureView(View child)
    {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null)
        {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Position 0 is the pull header, so it being first visible means the list is scrolled to the
     * top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (firstVisibleItem == 0)
        {
            mIsOnTop = true;
        }
        else
        {
            mIsOnTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Callbacks to the screen that owns this list; getMoreData receives the number of messages
     * already held as the offset for the next, older page.
     */
    public interface IChatUIListener
    {
        void getMoreData(int start);

        void onClickHeaderView(String idStr);

        void onClickErrorView(ChatMsgInfo unit);

        void onClickVioceView(ChatMsgInfo unit);

        void onClickCopyView(ChatMsgInfo unit);

        void onClickDeleteView(ChatMsgInfo unit);
    }

    /**
     * Finds the avatar by its tag, which fillView set to the same ChatMsgInfo, then works out the
     * logo key the same way fillView does so later binds hit the cache; the drawable is shown even
     * when mUserList is null, but then it is not cached.
     */
    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
        if (bitmap != null && tag != null && tag instanceof ChatMsgInfo)
        {
            View header = findViewWithTag(tag);
            if (header != null && header instanceof ImageView)
            {
                ChatMsgInfo unit = (ChatMsgInfo) tag;
                CircleDrawable cd = new CircleDrawable(bitmap, mContext.getResources().getDimension(R.dimen.ack_small));
                ((ImageView) header).setImageDrawable(cd);
                if (mHeaderList == null)
                {
                    mHeaderList = new HashMap<String, CircleDrawable>();
                }
                if (mUserList != null)
                {
                    String userLogo = null;
                    if (unit.getmMsgType() == 0)
                    {
                        UserInfo uInfo = Home.getInstance(mContext).getHomeModel().getUserInfo();
                        if (uInfo != null)
                        {
                            userLogo = uInfo.m_logo;
                        }
                    }
                    else
                    {
                        ChatUsrInfo info = mUserList.get(unit.getmUsrId());
                        if (info != null)
                        {
                            userLogo = info.getmUsrLogo();
                        }
                    }

                    if (!AppTools.isNull(userLogo))
                    {
                        mHeaderList.put(userLogo, cd);
                    }
                }
            }
        }
    }

    /**
     * Closes and drops any earlier popup, builds one suited to the message type and places it at
     * the bubble's left edge, raised by width*50/480, for example 75 px on a 720 px screen;
     * nothing shows when AppTools.locateView returns null.
     */
    private void showPopWindow(View parent, boolean isVoice)
    {
        if (mChoicePopWindow != null)
        {
            if (mChoicePopWindow.isShowing())
            {
                mChoicePopWindow.dismiss();
            }
            mChoicePopWindow = null;
        }
        initPopWindow(isVoice);

        Rect location = AppTools.locateView(parent);
        if (location != null)
        {
            mChoicePopWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, location.left, location.top - mScreenWidth * 50 / 480);
        }
    }

    private void hidePopWindow()
    {
        if (mChoicePopWindow != null)
        {
            mChoicePopWindow.dismiss();
        }
    }
}
