/*
 * Grid adapter that shows a list of strings and highlights one position as selected. The selected
 * cell gets the red background with white text, and every other cell gets the white background
 * with black text. setData and changeState both trigger a full redraw through
 * notifyDataSetChanged.
 */
package history.history_1.code;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

import java.util.List;

public class ProviceAdapter extends BaseAdapter {

    private List<String> listProvice;
    private Context mContext;
    /**
     * Starts at 0, so the first cell is highlighted before changeState is ever called.
     */
    private int selectorPosition;

    public ProviceAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<String> listProvice) {
        this.listProvice = listProvice;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setData runs, reports zero cells, so the grid asks for no views.
        return listProvice == null ? 0 : listProvice.size();
    }

    @Override
    public Object getItem(int position) {
        return listProvice.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Inflated views carry their ViewHolder as a tag, so recycled views skip findViewById.
        // Every bind resets both background and text colour because a recycled cell may have been
        // the highlighted one.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview_provice, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.tv_provice.setText(listProvice.get(position));
        if (selectorPosition == position) {
            viewholder.tv_provice.setBackgroundResource(R.drawable.button_shape_style_red_red_2dp);
            viewholder.tv_provice.setTextColor(Color.WHITE);
        } else {
            viewholder.tv_provice.setBackgroundResource(R.drawable.button_shape_style_white_white_2dp);
            viewholder.tv_provice.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    public void changeState(int pos) {
        selectorPosition = pos;
        notifyDataSetChanged();

    }

    static class ViewHolder {

        TextView tv_provice;

        public ViewHolder(View view) {
            tv_provice = (TextView) view.findViewById(R.id.tv_provice);
        }
    }
}
