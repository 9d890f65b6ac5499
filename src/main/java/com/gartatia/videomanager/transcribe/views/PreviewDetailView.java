/*
 * Slide-up bottom panel that shows one of three horizontal lists, filters, stickers or masks,
 * chosen by the type passed to init. Each list's adapter is created once and reused when the panel
 * is reopened, and item taps are forwarded to the OnDetailListener set by the host. In sticker
 * mode a row of radio buttons holds the sticker channels, and checking one loads that channel's
 * stickers through an Rx stream delivered on the main thread; when the device is offline it falls
 * back to a single downloaded-only channel. openAnim and closeAnim move the panel in from and out
 * to the bottom of its parent, and their shared listener fixes the final layout and visibility.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.util.NetworkUtils;
import com.gartatia.videomanager.util.StatsReporter;
import com.gartatia.videomanager.util.UploadFile;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.transcribe.adapter.AssetInterface;
import com.gartatia.videomanager.transcribe.adapter.MVAdapter;
import com.gartatia.videomanager.transcribe.adapter.MaskAdapter;
import com.gartatia.videomanager.transcribe.adapter.StickerAdapter;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;
import com.gartatia.videomanager.transcribe.data.MusicChannelEntity;
import com.gartatia.videomanager.transcribe.data.StickerEntity;
import com.gartatia.videomanager.transcribe.utils.DownloadThemeUtil;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * 录制界面（底部）滤镜、脸谱、mask 各项选择视图
 */

public class PreviewDetailView extends LinearLayout implements View.OnClickListener, AssetInterface.OnAssetClickListener {

    private Context mContext;
    private RecyclerView mRecyclerView;

    private OnDetailListener mDetailListener = null;

    private RadioGroup mRadioGroup = null;

    private StickerAdapter mStickerAdapter;

    /**
     * Mode from the last init call, one of the OPEN_TYPE values, or 0 before any call;
     * closeDetailView reads it to decide whether to report onStickerClose.
     */
    private int mOpenType = 0;

    /**
     * 打开 滤镜列表
     */
    public static final int OPEN_TYPE_FILTER = 1;
    /**
     * 打开 脸谱列表
     */
    public static final int OPEN_TYPE_STICKER = 2;

    /**
     * 打开 mask 列表
     */
    public static final int OPEN_TYPE_MASK = 3;

    private View mHorizontalView;

    private POThemeSingle currentFilter;
    /**
     * Sticker channels behind the radio buttons; each button's id is its index in this list.
     */
    private ArrayList<MusicChannelEntity> channelItems;

    public PreviewDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The animations are built in the constructor so openDetailView and closeDetailView can
        // use them from the first call.
        initAnim();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.close).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.detail_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mHorizontalView = findViewById(R.id.home_tool_horizontal);
        mRadioGroup = (RadioGroup) this.findViewById(R.id.home_toolbar_layout_radio_group);
        // The listener is set once here, so channel buttons that initStickerChannel adds later
        // report their checks through it.
        mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setOnDetailListener(OnDetailListener listener) {
        this.mDetailListener = listener;
    }

    /**
     * 滤镜
     */
    private MVAdapter filterAdapter = null;
    /**
     * mask 列表
     */
    private MaskAdapter maskAdapter = null;

    /**
     * Opens with no new channels; in sticker mode the radio buttons from an earlier call stay as
     * they are.
     */
    public void init(int type) {
        init(type, null);
    }

    /**
     * Plays the open animation first, then swaps the adapter for the given type; an unknown type
     * still slides the panel in but changes nothing else, and channelItems is read only in sticker
     * mode.
     */
    public void init(int type, ArrayList<MusicChannelEntity> channelItems) {
        this.mOpenType = type;
        openDetailView();
        switch (type) {
            case OPEN_TYPE_FILTER:
                mHorizontalView.setVisibility(GONE);
                openFilter();
                break;
            case OPEN_TYPE_STICKER:
                mHorizontalView.setVisibility(VISIBLE);
                openSticker();
                initStickerChannel(channelItems);
                break;
            case OPEN_TYPE_MASK:
                mHorizontalView.setVisibility(GONE);
                openMask();
                break;
            default:
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Button ids equal list indices (set in initStickerChannel), so checkedId maps
            // straight to channelItems; -1, which the group reports when nothing is checked, is
            // skipped.
            if (checkedId >= 0 && checkedId < channelItems.size()) {

                final MusicChannelEntity channelEntity = channelItems.get(checkedId);

                // Only the default channel can be shown offline; any other channel needs an active
                // network.
                if(!channelEntity.alias.equals("default") && !NetworkUtils.isActiveNetworkAvailable(mContext)){

                    ArrayList<MusicChannelEntity> list = new ArrayList<>();

                    MusicChannelEntity entity = new MusicChannelEntity();
                    entity.resid = 0;
                    entity.alias = "default";
                    entity.url = "";
                    entity.name = "已下载";

                    list.add(entity);

                    // Replacing the channels checks the new first button, so this listener runs
                    // again for the default entry and loads it.
                    initStickerChannel(list);

                    Toast.makeText(mContext, mContext.getString(R.string.tm_no_net), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Results are observed on the main thread so the adapter is updated on the UI
                // thread; completion and errors are ignored.
                DownloadThemeUtil.getSticker(mContext, channelEntity).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<StickerEntity>>() {
                    @Override
                    public void onCompleted() {

                    }



                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<StickerEntity> result) {
                        // The flag passed is true for every channel except the default one.
                        mStickerAdapter.setData(result, !channelEntity.alias.equals("default"));

                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.close) {     // 关闭
            closeDetailView();
        }
    }

    /**
     * 关闭
     */
    private void closeDetailView() {
        // Slides the panel out; the close animation's end handler then hides it.
        detailAnimation(closeAnim);
        // Only sticker mode tells the host that the panel closed.
        if (mOpenType == OPEN_TYPE_STICKER) {
            mDetailListener.onStickerClose();
        }
        // Undoes the registration made in openSticker.
        if (mStickerAdapter != null)
            mStickerAdapter.registerDownloadListener(false);
    }

    /**
     * 打开滤镜列表
     */
    private void openFilter() {
        // Built and filled once; later openings reuse the same adapter and its items.
        if (filterAdapter == null) {
            filterAdapter = new MVAdapter(mContext, this);
            filterAdapter.initMV(false);
        }
        mRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * 打开脸谱列表
     */
    private void openSticker() {
        if (mStickerAdapter == null) {
            mStickerAdapter = new StickerAdapter(mContext, this);
        }
        mRecyclerView.setAdapter(mStickerAdapter);
        // Registered on each opening; closeDetailView unregisters it.
        mStickerAdapter.registerDownloadListener(true);
    }

    // mask adapter

    private void openMask() {
        // Same lazy build as openFilter, so initData runs once for the adapter's lifetime.
        if (maskAdapter == null) {
            maskAdapter = new MaskAdapter(mContext, this);
            maskAdapter.initData();
        }
        mRecyclerView.setAdapter(maskAdapter);
    }

    public interface OnDetailListener {
        void onFilterClick(POThemeSingle filter);

        void onStickerClick(StickerEntity item);

        void onStickerClose();

        /**
         * mask
         */
        void onMaskClick(MaskPOJO item);
    }

    /**
     * The filter is forwarded even with an empty path; the stats report needs a non-empty path and
     * is sent only when a host listener is set.
     */
    @Override
    public void onMVClick(POThemeSingle item) {
        if (mDetailListener != null) {
            mDetailListener.onFilterClick(item);
            if (item.getFilterPath() != null && item.getFilterPath().length() > 0) {
                Log.i("pww", "==onFilterClick==========" + item.getFilterPath());
                String filterName = UploadFile.getBaseName(item.getFilterPath());
                StatsReporter.reportFilterSelected(mContext, filterName);
            }
        }
    }

    @Override
    public void onMaskClick(MaskPOJO item) {
        if (mDetailListener != null) {
            mDetailListener.onMaskClick(item);
        }
    }

    @Override
    public void onStickerClick(StickerEntity item) {
        if (mDetailListener != null) {
            mDetailListener.onStickerClick(item);
        }
    }


    /**
     * 打开动画
     */
    private TranslateAnimation openAnim;
    /**
     * 关闭动画
     */
    private TranslateAnimation closeAnim;

    /**
     * 初始化动画
     */
    private void initAnim() {
        if (openAnim == null) {
            // Y moves from one parent height below to its resting place in 300 ms, so the panel
            // rises from the bottom.
            openAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
            openAnim.setDuration(300);
            openAnim.setAnimationListener(animationListener);
        }
        if (closeAnim == null) {
            // Reverse of openAnim: from its resting place down by one parent height.
            closeAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
            closeAnim.setDuration(300);
            closeAnim.setAnimationListener(animationListener);
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // The panel is made visible as the slide-in starts, so a closed panel stays hidden
            // until then.
            if (animation.equals(openAnim)) {
                setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // After clearAnimation the view would snap back to its old layout, so it is laid out
            // at the animation's end point: top 0 when opened, one own height lower when closed,
            // e.g. a 720 by 400 panel gets (0, 0, 720, 400) after opening and (0, 400, 720, 800)
            // after closing.
            int w = getWidth();
            int h = getHeight();
            int l = 0;
            int t = animation.equals(openAnim) ? l : h;
            int r = w;
            int b = h + t;
            clearAnimation();
            layout(l, t, r, b);
            if (animation.equals(closeAnim)) {
                setVisibility(View.GONE);
            }
        }

    };

    /**
     * 设置动画
     */
    private void detailAnimation(TranslateAnimation anim) {
        // Clearing first makes the new animation replace one that is still running.
        clearAnimation();
        setAnimation(anim);
        // setAnimation does not start the animation by itself; startNow gives it the current time
        // as its start.
        anim.startNow();
    }

    /**
     * 打开视图
     */
    private void openDetailView() {
        detailAnimation(openAnim);
    }

    /**
     * A null list leaves the current buttons and channelItems unchanged.
     */
    private void initStickerChannel(ArrayList<MusicChannelEntity> channelItems) {
        if(channelItems != null) {
            // Old buttons are removed so that ids 0 to n-1 stay unique and match the new list.
            mRadioGroup.removeAllViews();
            this.channelItems = channelItems;
            for (int i = 0; i < channelItems.size(); i++) {

                MusicChannelEntity entity = channelItems.get(i);

                RadioButton mRadioButton = new RadioButton(mContext);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // Leaves a 12 dp gap before each button.
                lp.setMargins(com.gartatia.videomanager.util.DisplayUtils.dpToPx(mContext, 12.0F), 0, 0, 0);
                mRadioButton.setText(entity.name);
                mRadioButton.setSingleLine(true);
                // This index is what onCheckedChanged reads back as checkedId.
                mRadioButton.setId(i);
                mRadioButton.setBackgroundResource(R.drawable.tw_sticker_radiobutton);
                mRadioButton.setTextColor(mContext.getResources().getColorStateList(R.color.tw_sticker_radio_text));
                mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getInteger(R.integer.tw_preview_channel_text_size_1));
                // A transparent drawable hides the radio circle, leaving only the text and
                // background.
                mRadioButton.setButtonDrawable(ContextCompat.getDrawable(mContext, R.color.transparent));
                mRadioGroup.addView(mRadioButton);
                mRadioButton.setLayoutParams(lp);
            }

            // Checking the first button triggers onCheckedChanged, which loads that channel's
            // stickers.
            if (mRadioGroup.getChildCount() > 0) {
                ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
            }
        }
    }

}
