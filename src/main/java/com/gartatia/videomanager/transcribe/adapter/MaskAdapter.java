/*
 * Shows a selectable row of masks whose list comes from a JSON raw resource. initData reads and
 * parses that resource on an io thread and drops a null result. It then replaces the list on the
 * main thread and redraws. Each holder turns off circular rounding, sets the mask background and
 * selection image, and uses the one shared click listener. That listener reads the row index from
 * the icon tag set in onBindViewHolder. A tap on a different row moves the single selection, hands
 * that mask to the listener and redraws.
 */
package com.gartatia.videomanager.transcribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartatia.videomanager.R;
import com.gartatia.videomanager.transcribe.data.MaskPOJO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first mask shows as selected before any tap.
     */
    private int mSelectedPosition = 0;
    private Context mContext;
    private ArrayList<MaskPOJO> mThemeList;
    private AssetInterface.OnAssetClickListener mListener = null;

    public class MaskHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView mIcon;
        public ImageView mSelectedIcon;
        public TextView mTitle;
        public MaskHolder(View itemView) {
            super(itemView);
            mIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            // Switches off circle rounding from the item layout, which MVAdapter also uses, so
            // mask icons are not clipped to a circle.
            RoundingParams roundingParams = mIcon.getHierarchy().getRoundingParams();
            roundingParams.setRoundAsCircle(false);
            mIcon.getHierarchy().setRoundingParams(roundingParams);
            mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mask_ico_back));
            mSelectedIcon = (ImageView) itemView.findViewById(R.id.selected);
            mSelectedIcon.setImageResource(R.drawable.tw_mask_selected);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mIcon.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing changes when there is no listener or when the tapped row is already
            // selected.
            if(mListener != null){
                int position = (Integer)v.getTag();
                if(position != mSelectedPosition) {
                    mSelectedPosition = position;
                    mListener.onMaskClick(mThemeList.get(position));
                    notifyDataSetChanged();
                }
            }
        }
    };

    public MaskAdapter(Context context, AssetInterface.OnAssetClickListener listener){
        mContext = context;
        mListener = listener;
        mThemeList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Reads the whole resource line by line, then lets Gson map the JSON array to a list of
     * MaskPOJO. It returns null when reading throws an IOException, and Gson also gives null for
     * empty input. Both streams are closed in finally, and errors on close are ignored.
     */
    private List<MaskPOJO> readRaw(){
        InputStream inStream = null;
        InputStreamReader reader = null;
        try{
            inStream = mContext.getResources().openRawResource(R.raw.mask);
            reader = new InputStreamReader(inStream);
            BufferedReader br = new BufferedReader(reader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator; the line breaks only separate JSON tokens,
                // so the text still parses.
                builder.append(line);
            }
            Gson gson = new Gson();
            return gson.fromJson(builder.toString(), new TypeToken<ArrayList<MaskPOJO>>(){}.getType());
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(inStream != null){
                try{
                    inStream.close();
                }catch (Exception e){

                }
            }
            if(reader != null){
                try{
                    reader.close();
                }catch (Exception e){

                }
            }
        }
        return null;
    }

    /**
     * Call this after construction; the adapter reports zero items until the load ends and keeps
     * its old list when reading fails.
     */
    public void initData(){
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, List<MaskPOJO>>() {
            @Override
            public List<MaskPOJO> call(String s) {
                return readRaw();
            }
        }).filter(new Func1<List<MaskPOJO>, Boolean>() {
            @Override
            public Boolean call(List<MaskPOJO> maskPOJOs) {
                // A failed read yields null; filtering it out leaves the current list as it was
                // and keeps null away from addAll.
                return maskPOJOs != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MaskPOJO>>() {
            @Override
            public void call(List<MaskPOJO> maskPOJOs) {
                mThemeList.clear();
                mThemeList.addAll(maskPOJOs);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mThemeList.size();
    }

    @Override
    public void onBindViewHolder(MaskHolder holder, int position) {
        MaskPOJO data =  mThemeList.get(position);
        // The path from getIcoPath is loaded as a local file.
        holder.mIcon.setImageURI("file://" + data.getIcoPath(mContext));
        // The shared click listener reads this tag to find the row.
        holder.mIcon.setTag(position);
        if(position == mSelectedPosition){
            holder.mSelectedIcon.setVisibility(View.VISIBLE );
        }else{
            holder.mSelectedIcon.setVisibility(View.INVISIBLE);
        }
        holder.mTitle.setText(data.title);
    }

    @Override
    public MaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tw_view_theme_item, parent, false);
        return new MaskHolder(view);
    }

}
