/*
 * The popup reads province.json once into provinceData. That object maps each province to an
 * object of cities, and each city maps to an array of district names. The three NumberPickers are
 * chained: the city list depends on the selected province, and the district list depends on both.
 * A scroll of a higher picker reloads the pickers below it. setItems fills a picker and selected
 * reads its shown name, so the confirm button passes exactly what the user sees. The constructor's
 * province, city and area arguments only preselect entries, and a name that is not in the data
 * falls back to the first one.
 */
package android.fly.com.flyoa.myview;

import android.content.Context;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A window at the bottom of the screen for choosing a province, a city and a district (the data
 * in assets/province.json); 确定 hands the three names to the listener.
 */
public class ChangeAddressPopwindow extends PopupWindow {
    public interface OnAddressCListener {
        void onClick(String province, String city, String area);
    }

    private OnAddressCListener onAddressCListener = null;
    private JSONObject provinceData;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker areaPicker;

    public ChangeAddressPopwindow(Context context, String province, String city, String area) {
        // Full-width, content-high, and focusable (the last argument), so the popup takes key
        // events while it is shown.
        super(LayoutInflater.from(context).inflate(R.layout.public_change_address, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set, kept transparent so only the layout shows, together with
        // outside-touchable so a tap outside the popup can close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        try {
            // If the asset cannot be read or parsed, an empty object is used, and every picker
            // then shows a single blank entry.
            provinceData = new JSONObject(new MyFunction().getAsset(context, "province.json"));
        } catch (Exception e) {
            provinceData = new JSONObject();
        }
        View view = getContentView();
        provincePicker = (NumberPicker) view.findViewById(R.id.ChangeAddressProvince);
        cityPicker = (NumberPicker) view.findViewById(R.id.ChangeAddressCity);
        areaPicker = (NumberPicker) view.findViewById(R.id.ChangeAddressArea);
        // This order matters: each later line reads the picker set on the line before it.
        setItems(provincePicker, names(provinceData), province);
        setItems(cityPicker, names(provinceData.optJSONObject(selected(provincePicker))), city);
        setItems(areaPicker, areas(), area);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passing null resets the city to the first entry, and the district list is then
                // built for that new city.
                setItems(cityPicker, names(provinceData.optJSONObject(selected(provincePicker))), null);
                setItems(areaPicker, areas(), null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setItems(areaPicker, areas(), null);
            }
        });
        view.findViewById(R.id.ChangeAddressCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.ChangeAddressSure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onAddressCListener != null) {
                    onAddressCListener.onClick(selected(provincePicker), selected(cityPicker), selected(areaPicker));
                }
                dismiss();
            }
        });
    }

    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    private List<String> names(JSONObject object) {
        List<String> names = new ArrayList<String>();
        if (object != null) {
            // Names come in the order given by the keys() iterator.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
        }
        return names;
    }

    private List<String> areas() {
        JSONObject cities = provinceData.optJSONObject(selected(provincePicker));
        // A missing province or city leaves areas null, and the loop below then adds nothing.
        JSONArray areas = cities == null ? null : cities.optJSONArray(selected(cityPicker));
        List<String> names = new ArrayList<String>();
        for (int i = 0; areas != null && i < areas.length(); i++) {
            names.add(areas.optString(i));
        }
        return names;
    }

    /** Shows the names in the picker, the given one chosen (else the first). */
    private void setItems(NumberPicker picker, List<String> names, String chosen) {
        // An empty list gets one blank name, so the max value is never -1 and selected() always
        // has an entry to return.
        if (names.isEmpty()) {
            names.add("");
        }
        // Clearing the old names first keeps a possibly shorter old array from being paired with
        // the new range while it changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[0]));
        // indexOf gives -1 for null or an unknown name, which becomes 0. For example, passing city
        // "X" that is absent selects the first city.
        picker.setValue(Math.max(0, names.indexOf(chosen)));
        picker.setWrapSelectorWheel(false);
    }

    private String selected(NumberPicker picker) {
        // Returns the name at the current index of the array set in setItems, which is never
        // empty.
        return picker.getDisplayedValues()[picker.getValue()];
    }
}
