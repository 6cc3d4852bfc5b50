/*
 * Stand-in for the Wear UI support library: CardFragment. An android.app.Fragment showing one
 * card (a CardFrame in a CardScrollView): a title with an icon beside it and a text below.
 * create(title, text, icon) keeps them in the arguments; setCardGravity places the card in the
 * screen (bottom by default). A CardFragment made with the plain constructor shows an empty card.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {

    private static final String ARG_TITLE = "CardFragment.title";
    private static final String ARG_TEXT = "CardFragment.text";
    private static final String ARG_ICON = "CardFragment.icon";
    private static final String ARG_GRAVITY = "CardFragment.gravity";

    private int cardGravity = Gravity.BOTTOM;
    private CardScrollView cardScrollView;

    public CardFragment() {
    }

    public static CardFragment create(CharSequence title, CharSequence text, int iconRes) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_TEXT, text);
        args.putInt(ARG_ICON, iconRes);
        fragment.setArguments(args);
        return fragment;
    }

    /** Vertical gravity of the card on the screen, e.g. Gravity.CENTER or Gravity.BOTTOM. */
    public void setCardGravity(int gravity) {
        cardGravity = gravity;
        if (getArguments() != null) {
            getArguments().putInt(ARG_GRAVITY, gravity);
        }
        if (cardScrollView != null) {
            cardScrollView.setCardGravity(gravity);
        }
    }

    /**
     * The card's content is built right here: this stub has no onCreateContentView, the hook that
     * the support library's CardFragment gives subclasses to supply their own content, so a
     * subclass here cannot swap in other content except by overriding this whole method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        CharSequence title = args != null ? args.getCharSequence(ARG_TITLE) : null;
        CharSequence text = args != null ? args.getCharSequence(ARG_TEXT) : null;
        int iconRes = args != null ? args.getInt(ARG_ICON, 0) : 0;
        if (args != null && args.containsKey(ARG_GRAVITY)) {
            cardGravity = args.getInt(ARG_GRAVITY);
        }

        android.content.Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setTextColor(0xFF202020);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (iconRes != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(iconRes);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int size = Math.round(32 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.leftMargin = Math.round(8 * density);
            header.addView(iconView, iconParams);
        }
        content.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setTextColor(0xFF505050);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        textView.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Math.round(4 * density);
        content.addView(textView, textParams);

        CardFrame cardFrame = new CardFrame(context);
        cardFrame.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cardScrollView = new CardScrollView(context);
        int margin = Math.round(8 * density);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(margin, margin, margin, margin);
        cardScrollView.addView(cardFrame, cardParams);
        cardScrollView.setCardGravity(cardGravity);
        cardScrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return cardScrollView;
    }

    @Override
    public void onDestroyView() {
        cardScrollView = null;
        super.onDestroyView();
    }
}
