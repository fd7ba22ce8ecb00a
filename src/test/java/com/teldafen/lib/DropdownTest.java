package com.teldafen.lib;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teldafen.lib.concat.DropdownI;
import com.teldafen.lib.ion.ViewInject;
import com.teldafen.lib.ion.ViewUtils;
import com.teldafen.lib.pojo.DropdownItemObject;
import com.teldafen.lib.utils.DropdownUtils;
import com.teldafen.lib.view.DropdownButton;
import com.teldafen.lib.view.DropdownColumnView;
import com.tormetro.yjjy_pos_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The dropdown library as the sample screen history.test wires it: inject, fill, open, pick, close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropdownTest {

    static class Screen {
        @ViewInject(R.id.lvType)
        DropdownColumnView lvType;
        @ViewInject(R.id.btnType)
        DropdownButton btnType;
    }

    @Test
    public void pickingARowPutsItOnTheButtonAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        DropdownButton button = new DropdownButton(activity, null);
        button.setId(R.id.btnType);
        View mask = new View(activity);
        mask.setId(R.id.mask);
        DropdownColumnView column = new DropdownColumnView(activity, null);
        column.setId(R.id.lvType);
        root.addView(button);
        root.addView(mask);
        root.addView(column);
        activity.setContentView(root);

        Screen screen = new Screen();
        ViewUtils.injectViews(screen, root);
        // A root without those views (the sample passes its mask) leaves the fields as they are.
        ViewUtils.injectViews(screen, mask);
        assertSame(button, screen.btnType);
        assertSame(column, screen.lvType);

        final List<DropdownItemObject> picked = new ArrayList<>();
        List<DropdownItemObject> rows = new ArrayList<>();
        rows.add(new DropdownItemObject(-1, "选择油品", "选择油品"));
        rows.add(new DropdownItemObject(0, "油品0", "油品0"));
        rows.add(new DropdownItemObject(1, "油品1", "油品1"));
        DropdownUtils.init(activity, mask);
        screen.lvType.setSingleRow(new DropdownI.SingleRow() {
            @Override
            public void onSingleChanged(DropdownItemObject row) {
                picked.add(row);
                DropdownUtils.hide();
            }
        }).setSingleRowList(rows, -1).setButton(screen.btnType).show();
        TextView label = (TextView) button.findViewById(R.id.textView);
        assertEquals("选择油品", label.getText().toString());
        assertEquals(View.GONE, column.getVisibility());

        button.performClick();
        assertEquals(View.VISIBLE, column.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());

        ListView list = (ListView) column.findViewById(R.id.lvSingleRow);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(1, picked.size());
        assertEquals(1, picked.get(0).id);
        assertEquals("油品1", label.getText().toString());
        assertEquals(View.GONE, column.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());

        // A tap on the mask closes an open list without picking.
        button.performClick();
        mask.performClick();
        assertEquals(View.GONE, column.getVisibility());
        assertEquals(1, picked.size());
    }
}
