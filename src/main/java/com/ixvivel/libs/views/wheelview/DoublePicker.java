/*
 * Two linked wheels: the second picks a unit from a fixed two-entry list, and the first picks a
 * number from the list mapped to that unit. The data is built in the constructor, but the wheels
 * exist only after onFinishInflate inflates the inner layout, so the picker must be created from
 * XML. Ending a scroll on the unit wheel reloads the number wheel from dataMap. getSelectVaule
 * reads both wheels as they stand.
 */
package com.ixvivel.libs.views.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixvivel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 2级联动选择器
 */
public class DoublePicker extends LinearLayout {
    private static final int REFRESH_VIEW = 1;

    private WheelView firstPicker;
    private WheelView secondPicker;

    /**
     * Last handled positions; they start at -1 so the first end-of-scroll event on each wheel is
     * never ignored as a repeat.
     */
    private int secondIndex = -1;
    private int firstIndex = -1;

    private ArrayList<String> secondList = new ArrayList<String>();
    /**
     * Maps each unit label to the number list the first wheel shows for it.
     */
    private HashMap<String, List<String>> dataMap = new HashMap<String, List<String>>();

    public DoublePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        secondList.add("岁");
        secondList.add("月");
        ArrayList<String> firStrings = new ArrayList<String>();
        // Numbers 1 to 100 as strings, so index i holds i + 1.
        for (int i = 1; i < 101; i++) {
            firStrings.add(i + "");
        }

        dataMap.put(secondList.get(0), firStrings);

        // The clone gives the second unit its own list, so changes to one list do not show in the
        // other.
        dataMap.put(secondList.get(1), (ArrayList<String>) firStrings.clone());

    }

    public DoublePicker(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated here rather than in the constructor because the findViewById calls below need
        // the children already added to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_double_picker, this);

        firstPicker = (WheelView) findViewById(R.id.double_wheel_first);
        secondPicker = (WheelView) findViewById(R.id.double_wheel_second);
        secondPicker.setData(secondList);
        secondPicker.setDefault(0);
        String defaultProvince = secondList.get(0);

        firstPicker.setData((ArrayList<String>) dataMap.get(defaultProvince));
        // Starts on position 22, which in the 1 to 100 list holds "23".
        firstPicker.setDefault(22);


        secondPicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                // Empty text or an unchanged position means there is nothing to reload.
                if (text == null || text.equals(""))
                    return;
                if (secondIndex == id)
                    return;
                secondIndex = id;
                String secText = secondPicker.getSelectedText();
                if (secText == null || secText.equals(""))
                    return;
                // Reloads the number wheel with the chosen unit's list and moves it to position 1,
                // or to 0 when the list has one entry; an empty list leaves the wheel as it was.
                ArrayList<String> firts = (ArrayList<String>) dataMap.get(secondList.get(id));
                if (firts.size() == 0) return;
                firstPicker.setData(firts);
                if (firts.size() > 1) {
                    firstPicker.setDefault(1);
                } else {
                    firstPicker.setDefault(0);
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        firstPicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals("")) return;
                if (firstIndex == id) return;

                firstIndex = id;
                String selectCity = firstPicker.getSelectedText();
                if (selectCity == null || selectCity.equals("")) return;
                // If the reported position lies past the list size, the wheel is moved back to the
                // last entry at size - 1.
                int lastIndex = Integer.valueOf(firstPicker.getListSize());
                if (id > lastIndex)
                    firstPicker.setDefault(lastIndex - 1);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });


    }

    public String[] getSelectVaule() {
        // Index 0 holds the number wheel's text and index 1 the unit wheel's, the order
        // DialogDoublePicker passes on to its listener.
        String[] value = new String[2];
        value[0] = firstPicker.getSelectedText();
        value[1] = secondPicker.getSelectedText();
        return value;
    }

    /**
     * 设置选中区域字体颜色
     * @param color
     */
    public void setSelectedColor(int color){
        // Each styling setter applies the same value to both wheels so they look alike.
        firstPicker.setSelectedColor(color);
        secondPicker.setSelectedColor(color);
    }

    /**
     * 设置未选中区域字体颜色
     * @param color
     */
    public void setUnSelectColor(int color){
        firstPicker.setNormalColor(color);
        secondPicker.setNormalColor(color);
    }

    /**
     * 设置线的颜色
     * @param color
     */
    public void setLineColor(int color){
        firstPicker.setLineColor(color);
        secondPicker.setLineColor(color);
    }

    /**
     * 设置直线的宽度
     * @param dp
     */
    public void setLineWidth(float dp) {
        firstPicker.setLineWidth(dp);
        secondPicker.setLineWidth(dp);
    }

    /**
     * 设置选中区域字大小
     * @param dp
     */
    public void setSelectedTextSize(float dp) {
        firstPicker.setSelectedFont(dp);
        secondPicker.setSelectedFont(dp);
    }

    /**
     * 设置非选中区域字大小
     * @param dp
     */
    public void setUnSelectTextSize(float dp) {
        firstPicker.setNormalFont(dp);
        secondPicker.setNormalFont(dp);
    }
}
