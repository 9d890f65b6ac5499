/*
 * Lists the home screen tags and highlights the one at selectedPosition. The selected row gets
 * 18sp text in its own colour, a visible label image and a transparent background. Every other row
 * gets 14sp grey text, a hidden label and a tinted background. setSelectedPosition rebinds all
 * rows, so moving the highlight restyles both the old and the new row.
 */
package com.gartatia.videomanager.presentation.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.pojo.TagsPOJO;

import java.util.ArrayList;

/**
 * 首页tag
 */
public class TagsAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<TagsPOJO.Tags> tags;
    /**
     * Starts at the first tag and is not clamped to the list size, so a position outside it
     * highlights no row.
     */
    private int selectedPosition = 0;

    public TagsAdapter(Context context) {
        this.context = context;
    }

    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tm_home_view_tags_tagitem, parent, false);
        return new TagViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void bindItem(TagViewHolder holder, int position) {
        final TagsPOJO.Tags tag = tags.get(position);
        TextView nameText = null;
        // Both branches set every style property, since a recycled holder may still carry the
        // other state.
        if (position == selectedPosition) {
            nameText = holder.nameView;
            nameText.setTextColor(context.getResources().getColor(R.color.tm_text_white_non_transparency_85));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.tm_transparent));
        } else {
            nameText = (TextView) holder.nameView.findViewById(R.id.tagName);
            nameText.setTextColor(context.getResources().getColor(R.color.tm_text_gray_white_non_transparency_60));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.labelView.setVisibility(View.GONE);
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.tm_tag_transparent_bg));
        }

        holder.nameView.setText(tag.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
    }

    public void setTags(ArrayList<TagsPOJO.Tags> tags){
        this.tags = tags;
        this.notifyDataSetChanged();
    }

    /**
     * Uses the same index as adapter positions; throws if tags is null or the position is out of
     * range.
     */
    public TagsPOJO.Tags getTag(int position) {
        return tags.get(position);
    }

    @Override
    public int getItemCount() {
        // Zero until setTags gives a list.
        return tags == null ? 0 : tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameView;
        public ImageView labelView;

        TagViewHolder(View root) {
            super(root);
            this.root = root;
            nameView = (TextView) root.findViewById(R.id.tagName);
            labelView = (ImageView) root.findViewById(R.id.tagLab);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TagViewHolder)holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
