/*
 * Tip calculator laid out as a vertical grid of pages: an optional help card, an amount page, and
 * a row of two results pages. The activity holds the current amount. onAmountChanged pushes each
 * new amount to every fragment registered through registerResultsFragment, and getAmount returns
 * the stored value. In its constructor, the adapter checks a saved count of how often help was
 * shown to decide whether to include the help row, then shifts the other rows to match.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.ImageReference;
import android.view.Gravity;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.wear.fragments.TipCalculatorAmountFragment;
import com.draratro.smallwearables.wear.fragments.TipCalculatorResultsFragment;

import java.util.ArrayList;
import java.util.List;

public class TipCalculatorActivity extends WearActivity
{
    /**
     * Latest amount entered; 0 until onAmountChanged is first called.
     */
    private double amount;
    /**
     * Every entry is notified on each amount change; nothing here removes entries, so a fragment
     * added twice is notified twice.
     */
    private List<TipCalculatorResultsFragment> resultsFragments;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tip_calculator);

        resultsFragments = new ArrayList<TipCalculatorResultsFragment>();

        final GridViewPager gridViewPager = (GridViewPager)findViewById(R.id.gridViewPager);
        gridViewPager.setAdapter(new TipCalculatorPagerAdapter(getFragmentManager()));
    }

    @Override
    public void onConnected()
    {
        // Only tells the paired device that the calculator opened; no reply is handled in this
        // class.
        getCommunicationsHandler().sendMessage(Constants.MessagePaths.TipCalculator.Open);
    }

    /**
     * Empty override: this screen does nothing when this hook is called.
     */
    @Override
    public void onShowError(final String error)
    {
    }

    public void registerResultsFragment(final TipCalculatorResultsFragment tipCalculatorResultsFragment)
    {
        resultsFragments.add(tipCalculatorResultsFragment);
    }

    public void onAmountChanged(final double newAmount)
    {
        // Stored before the loop, so a fragment that calls getAmount during its update sees the
        // new value.
        amount = newAmount;

        for(final TipCalculatorResultsFragment tipCalculatorResultsFragment : resultsFragments)
            tipCalculatorResultsFragment.onAmountChanged(newAmount);
    }

    public double getAmount()
    {
        return amount;
    }

    public class TipCalculatorPagerAdapter extends FragmentGridPagerAdapter
    {
        /**
         * Row indexes are fixed in the constructor; helpRow is -1 when help is hidden, and no real
         * row index matches that.
         */
        private int helpRow;
        private int amountRow;
        private int resultsRow;

        private CardFragment helpFragment;
        private TipCalculatorAmountFragment amountFragment;
        private TipCalculatorResultsFragment results1Fragment;
        private TipCalculatorResultsFragment results2Fragment;

        public TipCalculatorPagerAdapter(final FragmentManager fragmentManager)
        {
            super(fragmentManager);

            helpFragment = new CardFragment();
            amountFragment = new TipCalculatorAmountFragment();
            results1Fragment = TipCalculatorResultsFragment.createFirstPage();
            results2Fragment = TipCalculatorResultsFragment.createSecondPage();

            // Preferences are loaded before the help count is read.
            Preferences.load(TipCalculatorActivity.this);

            // Example: with a saved count below ShowHelpCount, the rows are help 0, amount 1 and
            // results 2; once the count reaches it, the rows are amount 0 and results 1.
            if(Preferences.TipCalculator.getHelpShownCount() >= Constants.Defaults.TipCalculator.ShowHelpCount)
            {
                // Don't show the help
                helpRow = -1;
                amountRow = 0;
                resultsRow = 1;
            }
            else
            {
                // Show the help
                helpRow = 0;
                amountRow = 1;
                resultsRow = 2;

                // Track the number of times the help fragment was shown (only show it two times).
                Preferences.TipCalculator.setHelpShownCount(Preferences.TipCalculator.getHelpShownCount() + 1);
                Preferences.save(TipCalculatorActivity.this);
            }
        }

        @Override
        public Fragment getFragment(final int row, final int column)
        {
            Fragment fragment = null;
            if(row == helpRow)
            {
                // A new help card is built on every call for the help row, replacing the one made
                // in the constructor.
                helpFragment = CardFragment.create(getString(R.string.tip_calculator_help_title), getString(R.string.tip_calculator_help) + getString(R.string.tip_calculator_help_suffix), R.drawable.ic_tip_calculator);
                helpFragment.setCardGravity(Gravity.CENTER);
                fragment = helpFragment;
            }
            else if(row == amountRow)
            {
                fragment = amountFragment;
            }
            else if(row == resultsRow)
            {
                // Column 0 is the first results page; any other column gets the second.
                fragment = column == 0 ? results1Fragment : results2Fragment;
            }
            return fragment;
        }

        @Override
        public ImageReference getBackground(final int row, final int column)
        {
            ImageReference imageReference = null;
            if(row == helpRow)
            {
                // Don't show a background screen (black)
            }
            else if(row == amountRow)
            {
                imageReference = ImageReference.forDrawable(R.drawable.tip_calculator_amount);
            }
            else if(row == resultsRow)
            {
                imageReference = ImageReference.forDrawable(R.drawable.tip_calculator_results);
            }

            return imageReference;
        }

        @Override
        public int getRowCount()
        {
            // Results is always the last row: 3 rows with help, 2 without.
            return resultsRow + 1;
        }

        @Override
        public int getColumnCount(final int row)
        {
            // Rows other than the three known ones report zero columns.
            int columns = 0;
            if(row == helpRow)
                columns = 1;
            else if(row == amountRow)
                columns = 1;
            else if(row == resultsRow)
                columns = 2;
            return columns;
        }
    }
}
