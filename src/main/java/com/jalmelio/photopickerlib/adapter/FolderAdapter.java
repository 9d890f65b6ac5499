/*
 * Binds LocalMediaFolder objects to RecyclerView rows inflated from item_folder. Each row shows
 * the folder's first image loaded by Glide as its cover, the folder name and the image count.
 * setFolders replaces the list as a whole and refreshes every row. A tap on a row hands that row's
 * folder to the listener when one is set. The list passed in is kept as given, so later changes to
 * it show after the next notify.
 */
package com.jalmelio.photopickerlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the folder list: cover, name and image count; a tap reports the folder.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface OnFolderSelectListener {
        void onFolderSelect(LocalMediaFolder folder);
    }

    private final Context context;
    /**
     * Never null: it starts empty and setFolders swaps null for an empty list, so getItemCount
     * never meets null.
     */
    private List<LocalMediaFolder> folders = new ArrayList<>();
    /**
     * May be null, in which case row taps are ignored.
     */
    private OnFolderSelectListener onFolderSelectListener;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setOnFolderSelectListener(OnFolderSelectListener onFolderSelectListener) {
        this.onFolderSelectListener = onFolderSelectListener;
    }

    public void setFolders(List<LocalMediaFolder> folders) {
        this.folders = folders == null ? new ArrayList<LocalMediaFolder>() : folders;
        // notifyDataSetChanged rebinds every row, with no per-item animations.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LocalMediaFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        holder.count.setText(String.valueOf(folder.getImageNum()));
        if (folder.getFirstImagePath() != null) {
            Glide.with(context).load(new File(folder.getFirstImagePath())).centerCrop()
                    .into(holder.cover);
        } else {
            // Clears the cover so that a recycled row does not keep the previous folder's image.
            holder.cover.setImageDrawable(null);
        }
        // A new listener is set on each bind and captures the folder at this position, so a
        // recycled row reports the folder it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFolderSelectListener != null) {
                    onFolderSelectListener.onFolderSelect(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.folder_cover);
            name = (TextView) itemView.findViewById(R.id.folder_name);
            count = (TextView) itemView.findViewById(R.id.folder_count);
        }
    }
}
