/*
 * Activity that shows a single-column dropdown of oil-product choices wired to a DropdownButton,
 * and hides the dropdown once a row is chosen.
 */
package history.history_1.code;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teldafen.lib.concat.DropdownI;
import com.teldafen.lib.ion.ViewInject;
import com.teldafen.lib.ion.ViewUtils;
import com.teldafen.lib.pojo.DropdownItemObject;
import com.teldafen.lib.utils.DropdownUtils;
import com.teldafen.lib.view.DropdownButton;
import com.teldafen.lib.view.DropdownColumnView;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.List;

public class test extends Activity implements DropdownI.SingleRow {

    @ViewInject(R.id.lvType)
    DropdownColumnView lvType;
    @ViewInject(R.id.btnType)
    DropdownButton btnType;

    View mask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);


        // The annotated fields are also looked up directly with findViewById, so they hold views
        // before the injection call runs.
        lvType = (DropdownColumnView) findViewById(R.id.lvType);
        btnType = (DropdownButton) findViewById(R.id.btnType);

        mask = findViewById(R.id.mask);

        // DropdownUtils is initialised with the mask view before the list is shown, and
        // onSingleChanged later hides the dropdown through the same utility.
        DropdownUtils.init(this, mask);
        ViewUtils.injectViews(this, mask);

        // 单列表
        lvType.setSingleRow(this).setSingleRowList(getType(), -1).setButton(btnType).show();


    }


    public List<DropdownItemObject> getType() {
        List<DropdownItemObject> itemType = new ArrayList<DropdownItemObject>();

        // The list holds six items: a header with id -1 followed by entries with ids 0 to 4.
        DropdownItemObject typeObj = new DropdownItemObject(-1, "选择油品", "选择油品");

        itemType.add(typeObj);

        for (int i = 0; i < 5; i++) {
            typeObj = new DropdownItemObject(i, "油品" + i, "油品" + i);
            itemType.add(typeObj);
        }
        return itemType;
    }


    @Override
    public void onSingleChanged(DropdownItemObject singleRowObject) {
        DropdownUtils.hide();
    }
}
