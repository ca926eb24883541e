/*
 * Builds a row of step columns from a list of StepBean items, each column holding an indicator
 * (line, icon, line) above the step's label. State sits in package-private fields. Each setter
 * changes one field and then calls drawSteps, which throws away every child view and rebuilds the
 * whole row from all current fields, so the order of setter calls does not change the final look.
 */
package com.velterel.awfar.Custom_Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velterel.awfar.Custom_Widget.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal step indicator: one column per step, an icon on a line with the label below it.
 * Done steps (state 1) get the complete icon, line colour and text colour, the others the
 * default ones. Every setter redraws the steps and returns this view for chaining.
 */
public class HorizontalStepView extends LinearLayout {

    /**
     * Starts as an empty list, so setters called before setStepViewTexts draw nothing.
     */
    List<StepBean> steps = new ArrayList<StepBean>();
    int textSize = 10;
    int completedLineColor = 0xFFFFFFFF, unCompletedLineColor = 0xFFFFFFFF;
    int completedTextColor = 0xFF000000, unCompletedTextColor = 0xFF000000;
    /**
     * Null until set; a null icon leaves that step's ImageView empty.
     */
    Drawable completeIcon, defaultIcon;

    public HorizontalStepView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Holds the caller's list itself, so a StepBean state changed later shows only after another
     * setter call redraws.
     */
    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        this.steps = steps;
        drawSteps();
        return this;
    }

    public HorizontalStepView setTextSize(int textSize) {
        this.textSize = textSize;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        drawSteps();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        drawSteps();
        return this;
    }

    void drawSteps() {
        removeAllViews();
        int iconSize = dp(20);
        for (int i = 0; i < steps.size(); i++) {
            // Only state 1 counts as done; -1 or any other value is drawn as not done.
            boolean done = steps.get(i).getState() == StepBean.STEP_COMPLETED;

            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            // Width 0 with weight 1 gives every column an equal share of the row.
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            // the line into a step takes its colour, the line out of it the next step's
            LinearLayout indicator = new LinearLayout(getContext());
            indicator.setOrientation(HORIZONTAL);
            indicator.setGravity(Gravity.CENTER_VERTICAL);
            column.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, iconSize));
            // The first step's left line is invisible yet keeps its space, so each icon stays
            // centred in its column.
            indicator.addView(line(i > 0, done));
            ImageView icon = new ImageView(getContext());
            Drawable drawable = done ? completeIcon : defaultIcon;
            // Each ImageView gets its own copy from the constant state, so the one icon set by the
            // caller is not shared by many views.
            if (drawable != null && drawable.getConstantState() != null)
                drawable = drawable.getConstantState().newDrawable();
            icon.setImageDrawable(drawable);
            indicator.addView(icon, new LayoutParams(iconSize, iconSize));
            // Example: states 1, 1, -1 give step 0 a done right line, step 1 a not-done right line
            // and step 2 an invisible one.
            indicator.addView(line(i < steps.size() - 1, i < steps.size() - 1
                    && steps.get(i + 1).getState() == StepBean.STEP_COMPLETED));

            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            text.setTextColor(done ? completedTextColor : unCompletedTextColor);
            text.setText(steps.get(i).getName());
            column.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    View line(boolean visible, boolean done) {
        View line = new View(getContext());
        line.setBackgroundColor(done ? completedLineColor : unCompletedLineColor);
        line.setVisibility(visible ? VISIBLE : INVISIBLE);
        // Width 0 with weight 1 lets both lines split the width left beside the 20 dp icon;
        // INVISIBLE rather than GONE keeps that share.
        line.setLayoutParams(new LayoutParams(0, dp(2), 1));
        return line;
    }

    /**
     * Converts dp to pixels with the screen density, rounded: density 2.0 turns 20 into 40.
     */
    int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
