package com.teldafen.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.teldafen.lib.view.DropdownColumnView;
import com.tormetro.yjjy_pos_android.R;

/**
 * Keeps the screen's dropdown mask and the one column that is open: opening a column shows the mask,
 * a tap on the mask or {@link #hide()} closes the column.
 */
public class DropdownUtils {
    private static Context context;
    private static View mask;
    private static DropdownColumnView current;

    public static void init(Context context, View mask) {
        DropdownUtils.context = context;
        DropdownUtils.mask = mask;
        current = null;
        mask.setVisibility(View.GONE);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /** Called by a column that opens: closes the other open column and shows the mask. */
    public static void show(DropdownColumnView view) {
        if (current != null && current != view) {
            current.hide();
        }
        current = view;
        if (mask != null) {
            mask.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the open column and the mask. */
    public static void hide() {
        if (current != null) {
            current.hide();
            current = null;
        }
        if (mask != null && mask.getVisibility() == View.VISIBLE) {
            mask.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dropdown_mask_out));
            mask.setVisibility(View.GONE);
        }
    }
}
