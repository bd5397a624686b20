/*
 * Builds and wires the footer menu of one WebActivity. init() creates three fixed buttons (close,
 * reload, favorite) plus one button per stored add-in entry, sizes the scroll area from the button
 * count, then attaches the listener classes. Each listener holds this bar to reach the activity,
 * its tab manager and the star strings. favoriteButton exists only after init(), so
 * updateFavoriteIcon() must be called after it.
 */
package org.noear.h5.dao;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.model.DownloadInfo;

// Footer menu: favorite, reload, close and user-defined add-in buttons

public final class AddinBar {
    /**
     * Assigned in init() and null before it; the favorite listeners and updateFavoriteIcon rely on
     * init() having run.
     */
    public  TextView    favoriteButton;
    TextView    reloadButton;
    TextView    closeButton;
    /**
     * Package-private so FavoriteClickListener sets the same glyphs that updateFavoriteIcon uses.
     */
    final String         starFilled = "★";
    final String         starEmpty  = "☆";
    final WebActivity activity;

    public AddinBar(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates a 50dp-high TextView and places it by title: "..." is appended to footBar, and any
     * other title is inserted at index 0 of footMenuContainer, so each new button lands before all
     * earlier ones.
     */
    private TextView addButton(String title, String tag, View.OnClickListener listener) {
        TextView result = new TextView(activity);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        result.setText(title);
        result.setTag(tag);
        result.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(50));

        if (title.equals("...")) {
            activity.footBar.addView(result, params);
        } else {
            activity.footMenuContainer.addView(result, 0, params);

            // Titles of two or more characters drop from 26 to 15 dip; single glyphs and empty
            // titles keep the large size.
            if (title.length() > 1)
                result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }

        result.setFocusable(true);
        result.setOnFocusChangeListener(ButtonFocusListener.getInstance());
        // Built-in buttons pass null here and get their listeners at the end of init().
        if (listener != null) result.setOnClickListener(listener);
        return result;
    }

    public final void init() {
        // Insertion at index 0 reverses the display order. After close, reload, favorite and
        // add-ins a1 and a2 are added, the container reads a2, a1, favorite, reload, close.
        closeButton = createButton("×");
        reloadButton = createButton("↻");
        // Created with empty text; updateFavoriteIcon later sets the star.
        favoriteButton = createButton("");

        // Each add-in keeps its entry name as its tag, and AddinClickListener parses the script
        // key from that tag.
        for (DownloadInfo node : BrowserStore.queryKeys("set:addin:btn:", true)) {
            addButton(node.description, node.name, AddinClickListener.create(this));
        }

        // Counts every child now in the container. Below sys_menus_max the scroll area wraps its
        // content. At or above it, the height is fixed at menusMax × 50dp, which matches the
        // per-button height: a maximum of 6 gives 300dp, and the remaining buttons scroll.
        int buttonCount = activity.footMenuContainer.getChildCount();
        int menusMax = Settings.getIntSetting("sys_menus_max");
        if (buttonCount < menusMax) {
            activity.footScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            activity.footScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(menusMax * 50)));
        }

        activity.applyTheme();

        favoriteButton.setOnClickListener(FavoriteClickListener.create(this));
        favoriteButton.setOnLongClickListener(FavoriteLongClickListener.create(this));

        reloadButton.setOnClickListener(ReloadClickListener.create(this));
        reloadButton.setOnLongClickListener(MoreLongClickListener.create(this));

        closeButton.setOnClickListener(CloseClickListener.create(this));
        closeButton.setOnLongClickListener(CloseAllLongClickListener.create(this));
    }

    public final void updateFavoriteIcon(String url) {
        if (BrowserStore.isFavorite(url)) {
            favoriteButton.setText(starFilled);
        } else {
            favoriteButton.setText(starEmpty);
        }
    }

    public final TextView createButton(String title) {
        return addButton(title, "", null);
    }
}
