package com.draratro.smallwearables.wear.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.wear.activities.TipCalculatorActivity;

/**
 * Amount entry as five single-digit fields, hundreds to hundredths, giving values from 000.00 to
 * 999.99.
 */
public class TipCalculatorAmountFragment extends GestureFragment {

    private TextView hundredsTextView;
    private TextView tensTextView;
    private TextView onesTextView;
    private TextView tenthsTextView;
    private TextView hundredthsTextView;
    private TipCalculatorActivity tipCalculatorActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip_calculator_amount, container, false);
        hundredsTextView = (TextView) view.findViewById(R.id.hundredsTextView);
        tensTextView = (TextView) view.findViewById(R.id.tensTextView);
        onesTextView = (TextView) view.findViewById(R.id.onesTextView);
        tenthsTextView = (TextView) view.findViewById(R.id.tenthsTextView);
        hundredthsTextView = (TextView) view.findViewById(R.id.hundredthsTextView);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TipCalculatorActivity) {
            tipCalculatorActivity = (TipCalculatorActivity) activity;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each field tests the touch point itself; only fields under the point change.
        handleDigitTouch(hundredsTextView, e, false);
        handleDigitTouch(tensTextView, e, false);
        handleDigitTouch(onesTextView, e, false);
        handleDigitTouch(tenthsTextView, e, false);
        handleDigitTouch(hundredthsTextView, e, false);
        // Reported even when no field was hit.
        onValueChanged();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        handleDigitTouch(hundredsTextView, e, true);
        handleDigitTouch(tensTextView, e, true);
        handleDigitTouch(onesTextView, e, true);
        handleDigitTouch(tenthsTextView, e, true);
        handleDigitTouch(hundredthsTextView, e, true);
        onValueChanged();
    }

    private void onValueChanged() {
        if (tipCalculatorActivity != null) {
            // Digits 0, 4, 2, 5, 0 build "042.50", parsed as 42.5. Each field must hold exactly
            // one digit or the parse fails.
            String value = hundredsTextView.getText().toString() +
                    tensTextView.getText().toString() +
                    onesTextView.getText().toString() +
                    "." +
                    tenthsTextView.getText().toString() +
                    hundredthsTextView.getText().toString();
            tipCalculatorActivity.onAmountChanged(Double.parseDouble(value));
        }
    }

    /**
     * Adds 1 to the number on a tap, or resets it to 0 on a long touch.
     *
     * @param textView  the number text view.
     * @param e         the motion event
     * @param longTouch indicates whether a long touch occurred
     */
    private void handleDigitTouch(TextView textView, MotionEvent e, boolean longTouch) {
        // Event coordinates are truncated to whole pixels before the bounds test.
        if (isPointOnView(textView, (int) e.getX(), (int) e.getY())) {
            // Getting the current value
            int num = Integer.parseInt(textView.getText().toString());

            // Incrementing or resetting the current value
            if (!longTouch) {
                num++;
            } else {
                num = 0;
            }

            // Setting the new number amount. Validating the range.
            if (num > 9) {
                num = 0;
            }
            if (num < 0) {
                num = 9;
            }
            textView.setText("" + num);
        }
    }

    /**
     * Returns whether a point is on the view.
     *
     * @param view the view
     * @param rx   the x value
     * @param ry   the y value
     * @return true if the point is on the view; otherwise, false.
     */
    private boolean isPointOnView(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();
        // Edges are inclusive: with x = 100 and w = 50, rx from 100 to 150 counts as on the view.
        return !(rx < x || rx > x + w || ry < y || ry > y + h);
    }
}
