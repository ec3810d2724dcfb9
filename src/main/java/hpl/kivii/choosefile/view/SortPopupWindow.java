/*
 * Drop-down popup of radio buttons for choosing a sort type. When a button is checked, its tag is
 * parsed as an integer, stored, passed to the Callback, and then the popup closes.
 */
package hpl.kivii.choosefile.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hpl.kivii.choosefile.R;

public class SortPopupWindow extends PopupWindow implements RadioGroup.OnCheckedChangeListener {

    private int type;
    private final Callback callback;

    public SortPopupWindow(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        View view = View.inflate(context, R.layout.pop_sort_select, null);
        RadioGroup radioGroup = view.findViewById(R.id.rg_sort);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopUpIn);
        setFocusable(true);
        // Setting a background drawable, together with outside-touchable, lets touches outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void show(View anchor) {
        // Shows below the anchor, shifted 20 pixels up.
        showAsDropDown(anchor, 0, -20);
        update();
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (callback != null) {
            RadioButton radioButton = radioGroup.findViewById(checkedId);
            // Each RadioButton's tag must hold an integer string; a tag of "1" gives type 1. type
            // changes only when a callback exists.
            type = Integer.parseInt(radioButton.getTag().toString());
            callback.onChecked(type);
        }
        // Closes on any selection, even without a callback.
        dismiss();
    }

    public interface Callback {
        void onChecked(int type);
    }
}
