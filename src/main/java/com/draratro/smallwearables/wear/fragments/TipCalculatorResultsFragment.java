/*
 * Shows two tip percentages, with the tip and total for each, for the bill amount held by the tip
 * calculator activity. The first page covers 25% and 20%, and the second page covers 15% and 10%.
 * On attach the fragment registers itself with the activity and requests an update. Because attach
 * runs before the view exists, the viewCreated flag turns early calls to onAmountChanged into
 * no-ops, and onCreateView repeats the update once the text views are bound.
 */
package com.draratro.smallwearables.wear.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.wear.activities.TipCalculatorActivity;

public class TipCalculatorResultsFragment extends Fragment {

    private final static String FIRST_PAGE = "firstPage";
    private TextView resultOneTipTextView;
    private TextView resultOneTotalTextView;
    private TextView resultTwoTipTextView;
    private TextView resultTwoTotalTextView;
    private TipCalculatorActivity tipCalculatorActivity;
    /**
     * Becomes true only after the result text views are bound. onAmountChanged checks it because
     * onAttach runs before onCreateView, while those fields are still null.
     */
    private boolean viewCreated;

    /**
     * Returns whether this is the first page.
     */
    public boolean isFirstPage() {
        // An absent key reads as false, which selects the 15% and 10% page.
        return getArguments().getBoolean(FIRST_PAGE, false);
    }

    /**
     * Creates a new instance of the first page.
     *
     * @return the first page fragment
     */
    public static TipCalculatorResultsFragment createFirstPage() {
        TipCalculatorResultsFragment fragment = new TipCalculatorResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(FIRST_PAGE, true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a new instance of the second page.
     *
     * @return the second page fragment
     */
    public static TipCalculatorResultsFragment createSecondPage() {
        TipCalculatorResultsFragment fragment = new TipCalculatorResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(FIRST_PAGE, false);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip_calculator_results, container, false);
        TextView resultOnePercentTextView = (TextView) view.findViewById(R.id.resultOnePercentTextView);
        resultOneTipTextView = (TextView) view.findViewById(R.id.resultOneTipTextView);
        resultOneTotalTextView = (TextView) view.findViewById(R.id.resultOneTotalTextView);
        TextView resultTwoPercentTextView = (TextView) view.findViewById(R.id.resultTwoPercentTextView);
        resultTwoTipTextView = (TextView) view.findViewById(R.id.resultTwoTipTextView);
        resultTwoTotalTextView = (TextView) view.findViewById(R.id.resultTwoTotalTextView);

        // Setting the percentages
        if (isFirstPage()) {
            resultOnePercentTextView.setText(R.string.tip_caclulator_25_percent);
            resultTwoPercentTextView.setText(R.string.tip_caclulator_20_percent);
        } else {
            resultOnePercentTextView.setText(R.string.tip_caclulator_15_percent);
            resultTwoPercentTextView.setText(R.string.tip_caclulator_10_percent);
        }

        // Must be set before the update below, or that first update would be skipped as well.
        viewCreated = true;

        // Fills the results on first creation, where the update in onAttach did nothing, and again
        // whenever the view is rebuilt.
        if (tipCalculatorActivity != null) {
            onAmountChanged(tipCalculatorActivity.getAmount());
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TipCalculatorActivity) {
            tipCalculatorActivity = (TipCalculatorActivity) activity;
            tipCalculatorActivity.registerResultsFragment(this);
            // On the first attach this does nothing, because viewCreated is still false until
            // onCreateView runs.
            onAmountChanged(tipCalculatorActivity.getAmount());
        }
    }

    public void onAmountChanged(double amount) {
        if (viewCreated) {
            // Values are plain doubles, and %.2f rounds each one for display using the default
            // locale's decimal separator.
            double tipOne;
            double totalOne;
            double tipTwo;
            double totalTwo;

            // Calculating the amounts
            if (isFirstPage()) {
                // For an amount of 40.00, the first page gives tips of 10.00 and 8.00 with totals
                // of 50.00 and 48.00. The second page gives tips of 6.00 and 4.00 with totals of
                // 46.00 and 44.00.
                tipOne = amount * .25;
                totalOne = amount + tipOne;
                tipTwo = amount * .20;
                totalTwo = amount + tipTwo;
            } else {
                tipOne = amount * .15;
                totalOne = amount + tipOne;
                tipTwo = amount * .10;
                totalTwo = amount + tipTwo;
            }

            // Updating the view
            resultOneTipTextView.setText(String.format("%.2f", tipOne));
            resultOneTotalTextView.setText(String.format("%.2f", totalOne));
            resultTwoTipTextView.setText(String.format("%.2f", tipTwo));
            resultTwoTotalTextView.setText(String.format("%.2f", totalTwo));
        }
    }
}
