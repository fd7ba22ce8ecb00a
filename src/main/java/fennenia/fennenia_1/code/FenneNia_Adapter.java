/*
 * Shows a list of TubeBean fuel records as rows with fuel grade, litres, pump gun, amount and a
 * formatted time, and tracks which rows the user ticks. Four parallel lists share one index per
 * ticked row: the row position as a string, its money value, its fuel name and its gun label.
 * Callers read them through the getters. Entries appear in the order rows were ticked, not in row
 * order. setData empties all four lists before showing a new list, so ticks never carry over to
 * different data.
 */
package fennenia.fennenia_1.code;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.TubeBean;

import com.lidroid.xutils.db.annotation.Check;
import com.tormetro.utils.TimeUtil;
import com.tormetro.yjjy_pos_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：关联加油历史
 */

public class FenneNia_Adapter extends BaseAdapter {
    private Context mContext;
    private List<TubeBean> listHistory;

    private Check check;
    /**
     * Row positions of ticked rows, stored as strings; getView checks it with contains to restore
     * the tick on recycled row views.
     */
    private List<String> checkBoxIDList;
    private List<String> moneyList;
    private List<String> oilnameList;
    private List<String> oilgunList;

    public List<String> getOilgunList() {
        return oilgunList;
    }

    public void setOilgunList(List<String> oilgunList) {
        this.oilgunList = oilgunList;
    }

    public List<String> getOilnameList() {
        return oilnameList;
    }

    public void setOilnameList(List<String> oilnameList) {
        this.oilnameList = oilnameList;
    }

    public List<String> getMoneyList() {
        return moneyList;
    }

    public void setMoneyList(List<String> moneyList) {
        this.moneyList = moneyList;
    }



    public List<String> getCheckBoxIDList() {
        return checkBoxIDList;
    }

    public void setCheckBoxIDList(List<String> checkBoxIDList) {
        this.checkBoxIDList = checkBoxIDList;
    }

    /**
     * All four lists start empty here, so the getters and getView never meet a null selection
     * list, even before setData.
     */
    public FenneNia_Adapter(Context context){
        mContext=context;
        checkBoxIDList= new ArrayList();
        moneyList= new ArrayList();
        oilnameList= new ArrayList();
        oilgunList= new ArrayList();
    }

    /* 填充数据 */
    public void setData(List<TubeBean> list) {
        listHistory = list;
        // Stored positions point into the old list, so keeping them would tick the wrong rows of
        // the new one.
        checkBoxIDList.clear();
        moneyList.clear();
        oilnameList.clear();
        oilgunList.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Before setData the list is null, which gives zero rows, so getView is never reached
        // without data.
        return listHistory != null ? listHistory.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Row views are inflated only once and then reused; the ViewHolder kept in the tag saves
        // repeated findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_relevance_refuel_history, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }


        // A "#" in the grade becomes "号", so "92#" is shown as "92号".
        viewholder.tv_oil_name.setText(listHistory.get(position).getOil_num().replace("#","号"));
        viewholder.tv_litre.setText(listHistory.get(position).getRise()+"L");
        viewholder.tv_oil_gun.setText(listHistory.get(position).getGun_id()+"号枪");
        viewholder.tv_money.setText("¥"+listHistory.get(position).getMoney());
        String add_time = listHistory.get(position).getAdd_time();
        // The stored time text is parsed with the pattern "yyyy-MM-dd HH:mm:ss" into a Unix value,
        // which is passed as a string to getStandardDate for the text shown.
        long dataUnix = TimeUtil.getDataUnix("yyyy-MM-dd HH:mm:ss", add_time);
        String timer = TimeUtil.getStandardDate(String.valueOf(dataUnix));
        viewholder.tv_addtime.setText(timer);

        viewholder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The old listener is detached first; otherwise setChecked on a recycled view would fire
        // the listener bound to the row it showed before, adding or removing entries for the wrong
        // position.
        viewholder.cb_fennenia.setOnCheckedChangeListener(null);
        // Tick state comes only from checkBoxIDList, so rows scrolled out and back keep their
        // state.
        viewholder.cb_fennenia.setChecked(checkBoxIDList.contains(String.valueOf(position)));
        viewholder.cb_fennenia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking adds the same text the row displays.
                if(isChecked){
                    checkBoxIDList.add(String.valueOf(position));
                    moneyList.add(listHistory.get(position).getMoney());
                    oilnameList.add(listHistory.get(position).getOil_num().replace("#","号"));
                    oilgunList.add(listHistory.get(position).getGun_id()+"号枪");
                }else{
                    // Unticking removes the row's entry at its index in each list, so the lists
                    // stay aligned even where rows share a money value, oil name or gun.
                    int index = checkBoxIDList.indexOf(String.valueOf(position));
                    checkBoxIDList.remove(index);
                    moneyList.remove(index);
                    oilnameList.remove(index);
                    oilgunList.remove(index);
                }
            }
        });

        return convertView;
    }


    /**
     * 优化listview 将布局中的组建缓存在viewholder中
     */
    static class ViewHolder {
        TextView tv_oil_name;
        TextView tv_litre;
        TextView tv_oil_gun;
        TextView tv_money;
        TextView tv_addtime;
        CheckBox cb_fennenia;
        LinearLayout ll_root;

        public ViewHolder(View view) {
            tv_oil_name = (TextView) view.findViewById(R.id.tv_oil_name);
            tv_litre = (TextView) view.findViewById(R.id.tv_litre);
            tv_oil_gun = (TextView) view.findViewById(R.id.tv_oil_gun);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_addtime = (TextView) view.findViewById(R.id.tv_addtime);
            cb_fennenia = (CheckBox) view.findViewById(R.id.cb_fennenia);
            ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        }
    }
}
