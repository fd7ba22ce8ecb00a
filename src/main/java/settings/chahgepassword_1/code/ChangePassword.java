/*
 * Password menu screen. Tapping the first row or the refund row opens UpdatePassUI with a type
 * extra of "1" or "2" respectively, which tells the two rows apart there.
 */
package settings.chahgepassword_1.code;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormetro.BaseUI;
import com.tormetro.yjjy_pos_android.R;

import update_pass.update_pass_1.code.UpdatePassUI;

public class ChangePassword extends BaseUI {

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.changepassword);
    }

    @Override
    protected void findView_AddListener() {
        RelativeLayout z_pass_action = (RelativeLayout) findViewById(R.id.z_pass_action);
        z_pass_action.setOnClickListener(this);
        RelativeLayout z_pass_price = (RelativeLayout) findViewById(R.id.z_pass_price);
        z_pass_price.setOnClickListener(this);
        RelativeLayout z_pass_refund = (RelativeLayout) findViewById(R.id.z_pass_refund);
        z_pass_refund.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        setTitle("密码管理");
    }

    @Override
    protected void onMyClick(View v) {
        // Clicks from views without a case here reach default and do nothing.
        Intent intent;
        switch (v.getId()) {
            case R.id.z_pass_action:
                intent = new Intent(this, UpdatePassUI.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.z_pass_refund:
                intent = new Intent(this, UpdatePassUI.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void back() {
        finish();
    }

}
