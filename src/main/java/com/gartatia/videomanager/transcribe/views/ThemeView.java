/*
 * Builds one selectable theme tile from an inflated layout that shows the theme's display name and
 * an icon. As a java.util.Observer it lets a shared Observable broadcast the chosen theme name,
 * and each tile shows its selection marker only when that name matches its own themeName.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.theme.POThemeSingle;
import com.gartatia.videomanager.play.utils.IsUtils;

import java.util.Observable;
import java.util.Observer;

public class ThemeView extends RelativeLayout implements Observer {
    private BitmapImageView mIcon;
    private ImageView mSelectedIcon;
    private TextView mTitle;
    private POThemeSingle mTheme;

    public ThemeView(Context context, POThemeSingle theme) {
        super(context);
        this.mTheme = theme;
        LayoutInflater.from(context).inflate(R.layout.tw_view_theme_item, this);
        this.mIcon = (BitmapImageView) findViewById(R.id.icon);
        this.mSelectedIcon = (ImageView) findViewById(R.id.selected);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mTitle.setText(this.mTheme.themeDisplayName);
        // Themes whose isMV() is false swap the marker drawable for the square variant; the others
        // keep the layout's drawable.
        if (!this.mTheme.isMV()) {
            this.mSelectedIcon.setImageResource(R.drawable.record_theme_square_selected);
        }
        // Only an isEmpty() theme is forced visible here, so it looks selected before any
        // notification arrives; other tiles keep the layout's initial visibility.
        if (this.mTheme.isEmpty()) {
            this.mSelectedIcon.setVisibility(View.VISIBLE);
        }
    }

    public BitmapImageView getIcon() {
        return this.mIcon;
    }

    @Override
    public void update(Observable observable, Object obj) {
        // A null argument or theme leaves the marker unchanged; for example, broadcasting "x"
        // shows the marker on the tile whose themeName is "x" and hides it on every other
        // observing tile.
        if (obj != null && this.mTheme != null) {
            if (IsUtils.equals(this.mTheme.themeName, obj.toString())) {
                this.mSelectedIcon.setVisibility(View.VISIBLE);
            } else {
                this.mSelectedIcon.setVisibility(View.GONE);
            }
        }
    }
}
