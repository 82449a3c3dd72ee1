/*
 * Renders one POI row from a map holding an AMap PoiItem under "itemData" and a Boolean under
 * "selected". The item's title and snippet fill the two text views, and the location icon is
 * visible only when the row is marked selected.
 */
package com.syretec.huadou.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.syretec.huadou.R;
import com.syretec.huadou.base.ViewHolder;

import java.util.Map;

public class PoiHolder extends ViewHolder<Map<String, Object>> {
    private TextView titleText;
    private TextView locationText;
    private ImageView selectedIcon;

    public PoiHolder(Context context) {
        super(context);
    }

    private int selectedIndex = 0;

    @Override
    public View createView() {
        // Inflated without a parent, so layout params on poi_item's root are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.poi_item, null);
        titleText = (TextView) view.findViewById(R.id.poi_text);
        locationText = (TextView) view.findViewById(R.id.poi_location);
        this.selectedIcon = (ImageView) view.findViewById(R.id.iv_location);
        return view;
    }

    @Override
    public void bindData(Map<String, Object> data, int position) {
        PoiItem item = (PoiItem) data.get("itemData");
        // Unboxing throws if "selected" is missing or null, so every map must carry both keys.
        boolean selected = (Boolean) data.get("selected");
        selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        titleText.setText(item.getTitle());
        locationText.setText(item.getSnippet());

    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
