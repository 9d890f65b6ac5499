/*
 * Shows a selectable row of themes in a RecyclerView, loaded either as music-video themes or as
 * filter themes. initMV prepares the theme cache off the main thread, parses the chosen set, then
 * swaps the list on the main thread and redraws. A tap on an icon reads the row position that
 * onBindViewHolder stored in the icon's tag. It then moves the single selection, passes that theme
 * to the shared listener and reports the click with the current mvType. mSelectedPosition starts
 * at 0, so the first row shows as selected before any tap.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.play.utils.ThemeHelper;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.util.StatsReporter;
import com.yixia.camera.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MVAdapter extends RecyclerView.Adapter<MVAdapter.MVHolder> {

    private LayoutInflater mInflater;
    /**
     * Index of the highlighted row; initMV does not reset it when it reloads the list.
     */
    private int mSelectedPosition = 0;
    private Context mContext;
    private ArrayList<POThemeSingle> mThemeList;
    private AssetInterface.OnAssetClickListener mListener = null;

    public class MVHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView mIcon;
        public ImageView mSelectedIcon;
        public TextView mTitle;
        public MVHolder(View itemView) {
            super(itemView);
            mIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            mSelectedIcon = (ImageView) itemView.findViewById(R.id.selected);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            // One listener serves every holder; the row index comes from the icon tag, not from
            // the holder.
            mIcon.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mListener != null){
                // A tap on the row that is already selected does nothing, and so does every tap
                // when no listener was given.
                int position = (Integer)v.getTag();
                if(position != mSelectedPosition) {
                    mSelectedPosition = position;
                    mListener.onMVClick(mThemeList.get(position));
                    // Redraws every row so the old mark is hidden and the new one is shown.
                    notifyDataSetChanged();
                    StatsReporter.reportMvClick(mContext, mvType, position);
                }
            }
        }
    };
    /**
     * 0 for music-video themes and 1 for filter themes; initMV sets it and each click report
     * carries it.
     */
    private int mvType = 0;

    public MVAdapter(Context context, AssetInterface.OnAssetClickListener listener){
        mContext = context;
        mListener = listener;
        mThemeList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Builds the music-video list and puts the theme loaded from the "Empty" folder at index 0
     * when it loads, so that entry becomes the row selected by default.
     */
    private ArrayList<POThemeSingle> getThemes(File cacheDir){
        ArrayList<POThemeSingle> result = ThemeHelper.parseTheme(mContext, cacheDir,"MusicVideoAssets", R.array.theme_order);
        POThemeSingle empty = ThemeHelper.loadThemeJson(cacheDir, new File(cacheDir,"Empty"));
        if(empty != null){
            result.add(0, empty);
        }
        return result;
    }

    private ArrayList<POThemeSingle> getFilterThemes(){
        return ThemeHelper.parseTheme(mContext, ThemeUtil.getCacheDir(mContext),"FilterAssets", R.array.theme_filter_order);
    }

    /**
     * Call this after construction; the adapter has zero items until the asynchronous load
     * finishes. For example, initMV(false) sets mvType to 1 and loads the filter list.
     */
    public void initMV(final Boolean isMv){

        if (isMv){
            mvType = 0 ;
        }else {
            mvType = 1 ;
        }
        // nothing is loaded when the themes cannot be prepared; preparing and parsing run on io
        Observable.just(isMv).subscribeOn(Schedulers.io()).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                File cacheDir = ThemeUtil.getCacheDir(mContext);
                return ThemeHelper.prepareTheme(mContext, cacheDir) != null;
            }
        }).map(new Func1<Boolean, ArrayList<POThemeSingle>>() {
            @Override
            public ArrayList<POThemeSingle> call(Boolean aBoolean) {
                if(isMv) {
                    return getThemes(ThemeUtil.getCacheDir(mContext));
                }else{
                    return getFilterThemes();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<POThemeSingle>>() {
            @Override
            public void call(ArrayList<POThemeSingle> themes) {
                // This runs on the main thread, so the list the RecyclerView reads is only
                // replaced there.
                mThemeList.clear();
                mThemeList.addAll(themes);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mThemeList.size();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onBindViewHolder(MVHolder holder, int position) {
        POThemeSingle data = mThemeList.get(position);
        // A positive resource id wins over a file path; with neither, the icon keeps whatever the
        // recycled view last showed.
        if( data.themeIconResource > 0){
            holder.mIcon.setImageResource(data.themeIconResource);
        }else if(StringUtils.isNotEmpty(data.themeIcon)) {
            holder.mIcon.setImageURI("file://" + data.themeIcon);
        }
        // The click handler reads this tag to know which theme was tapped.
        holder.mIcon.setTag(position);
        if(position == mSelectedPosition){
            holder.mSelectedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.mSelectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.mTitle.setText(data.themeDisplayName);
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tw_view_theme_item, parent, false);
        return new MVHolder(view);
    }

}
