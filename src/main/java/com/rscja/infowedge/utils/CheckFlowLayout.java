/*
 * A flow layout of text-only checkboxes used as labels, keyed by their text. Labels are added once
 * per distinct name and removed by name. Only code can change their checked state, because every
 * box is disabled. A checked box is drawn white, an unchecked one orange, and the box most
 * recently set through setChecked is drawn black. That box is tracked in lastCheckedBox, so it can
 * be recoloured when another box takes its place.
 */
package com.rscja.infowedge.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.nex3z.flowlayout.FlowLayout;
import com.rscja.infowedge.R;

import java.util.ArrayList;

/**
 * Add CheckBox/Remove CheckBox/Toggle current CheckBox
 *
 */
// 选中的时候 checkbox 会出现对号, 我让他不出现
public class CheckFlowLayout extends FlowLayout {
    /**
     * The box last targeted by setChecked and drawn black. It is null after setAllChecked, or
     * after that box has been removed.
     */
    private CheckBox lastCheckedBox;
    /**
     * Kept in insertion order, in parallel with the child views, and holding at most one box per
     * text.
     */
    private ArrayList<CheckBox> listCheckBox = new ArrayList<>();

    public CheckFlowLayout(Context context) {
        super(context);
    }

    public CheckFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set one CheckBox's status
     */
    public void setChecked(String name, boolean check) {

        for (CheckBox cb : listCheckBox) {

            if (!cb.getText().equals(name))
                continue;


            cb.setChecked(check);
            cb.setTextColor(Color.BLACK);
            // The previous box takes the colour of the new box's state. For example,
            // setChecked("B", true) after "A" turns "A" white, while setChecked("B", false) turns
            // it orange. Nothing is recoloured when the same box is set twice in a row.
            if (lastCheckedBox != null && lastCheckedBox != cb)
                lastCheckedBox.setTextColor(cb.isChecked() ? Color.WHITE : getContext().getColor(android.R.color.holo_orange_dark));
            lastCheckedBox = cb;
            break;

        }
    }

    /**
     * Set all CheckBox's status
     */
    public void setAllChecked(boolean check) {

        for (CheckBox cb : listCheckBox) {
            cb.setChecked(check);
            cb.setTextColor(check ? Color.WHITE : getContext().getColor(android.R.color.holo_orange_dark));
        }
        if (lastCheckedBox != null)
            lastCheckedBox = null;
    }

    /**
     * Add new display item
     */
    public void addCheckBox(String name) {

        // Find if name exists
        for (CheckBox cb : listCheckBox) {
            if (cb.getText().equals(name))
                return;
        }

        CheckBox newBox = new CheckBox(this.getContext());
        // Removes the check mark, so the state shows only through the background drawable and the
        // text colour.
        newBox.setButtonDrawable(null);
        newBox.setBackgroundResource(R.drawable.label_background);
        // This width is in pixels.
        newBox.setWidth(90);
        newBox.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        newBox.setTextColor(getContext().getColor(android.R.color.holo_orange_dark));
        newBox.setText(name);
        // Disabled so that user taps can't toggle the box. State changes only through the methods
        // of this class.
        newBox.setEnabled(false);

        addView(newBox);
        listCheckBox.add(newBox);

    }

    /**
     * Get CheckBox numbers
     */
    public int getCheckBoxCount() {
        return this.listCheckBox.size();
    }

    /**
     * Delete one display item
     */
    public void removeCheckBox(String name) {

        for (CheckBox cb : listCheckBox) {
            if (cb.getText().equals(name)) {
                if (cb == lastCheckedBox)
                    lastCheckedBox = null;//Cancel current one first
                // The loop breaks straight after removing, because continuing to iterate over a
                // list changed during a for-each would throw ConcurrentModificationException.
                listCheckBox.remove(cb);

                removeView(cb);
                break;
            }
        }
    }
}
