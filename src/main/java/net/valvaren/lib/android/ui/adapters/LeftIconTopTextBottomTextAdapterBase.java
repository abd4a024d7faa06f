/*
 * Binds each list element to a row of left icon, top text and bottom text, and switches each
 * widget's click and long-click handling on or off with constructor flags. getView fetches the
 * image resource and both strings from abstract getters, tags every widget with its position and
 * registers this adapter only as the listeners the flags allow. onClick and onLongClick map the
 * view id back to the matching hook with the tagged position. A hook is therefore reached only for
 * widgets whose flag was true at construction.
 */
package net.valvaren.lib.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvaren.lib.android.ui.R;

/**
 * Basic adapter for list with two simple line elements. Every line contains three items. The first
 * element is an <b>icon</b> that is showed on the left. The second one is an <b>text</b>. The
 * thirds one is a <b>bottom text</b>. The elements can respond on actions (click, longClick),
 * as enabled in the constructor.
 */
public abstract class LeftIconTopTextBottomTextAdapterBase<T> extends ArrayAdapter<T> implements
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Protected, so subclasses can use the same Context, for example in the getters.
     */
    protected final Context mContext;

    protected ArrayList<T> mElements;

    /**
     * The five flags are fixed at construction and read on every getView; they decide which
     * listeners get registered, not what the hooks do.
     */
    private final boolean mLeftIconClickEnabled;

    private final boolean mTopTextClickEnabled;

    private final boolean mTopTextLongClickEnabled;

    private final boolean mBottomTextClickEnabled;

    private final boolean mBottomTextLongClickEnabled;

    /**
     * Constructor
     * 
     * @param context
     * @param population
     */
    public LeftIconTopTextBottomTextAdapterBase(Context context, ArrayList<T> population,
            boolean liClick, boolean ttClick, boolean ttLongClick, boolean btClick,
            boolean btLongClick) {
        // getView inflates this same layout itself, so the rittbt ids must exist in it.
        super(context, R.layout.row_icon_toptext_bottomtext, population);
        mContext = context;
        mElements = population;
        mLeftIconClickEnabled = liClick;
        mTopTextClickEnabled = ttClick;
        mTopTextLongClickEnabled = ttLongClick;
        mBottomTextClickEnabled = btClick;
        mBottomTextLongClickEnabled = btLongClick;
    }

    /**
     * 
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi;

        vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores convertView, so a widget whose flag is off
        // never keeps a listener from an earlier row.
        View v = vi.inflate(R.layout.row_icon_toptext_bottomtext, null);

        // Out-of-range positions and null elements get the bare inflated row, with no content,
        // tags or listeners.
        if (position < mElements.size()) {
            T current = mElements.get(position);

            if (current != null) {
                TextView topText = (TextView)v.findViewById(R.id.rittbt_top_text);
                TextView bottomText = (TextView)v.findViewById(R.id.rittbt_bottom_text);
                ImageView leftIcon = (ImageView)v.findViewById(R.id.rittbt_left_icon);

                // Set up image
                leftIcon.setTag(Integer.valueOf(position));
                // The tag is set even when clicks are off; the listener is attached only if the
                // flag is true, so a disabled widget never reaches onClick.
                if (mLeftIconClickEnabled) {
                    leftIcon.setOnClickListener(this);
                }
                leftIcon.setImageResource(getLeftIcon(current, leftIcon));

                // Set up top text
                topText.setTag(Integer.valueOf(position));
                if (mTopTextClickEnabled) {
                    topText.setOnClickListener(this);
                }
                if (mTopTextLongClickEnabled) {
                    topText.setOnLongClickListener(this);
                }
                // The TextView is passed so the subclass can style it as well as supply its
                // string; the same holds for the bottom text getter.
                topText.setText(getTopText(current, topText));

                // Set up bottom text
                bottomText.setTag(Integer.valueOf(position));
                if (mBottomTextClickEnabled) {
                    bottomText.setOnClickListener(this);
                }
                if (mBottomTextLongClickEnabled) {
                    bottomText.setOnLongClickListener(this);
                }
                bottomText.setText(getBottomText(current, bottomText));
            }
        }

        return v;

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Only widgets bound in getView carry the Integer tag unboxed here, and only those have
        // this adapter as their listener.
        final int position = (Integer)view.getTag();

        // Dispatch is by row layout id; a click from any other id is ignored.
        if (id == R.id.rittbt_left_icon) {
            onLeftIconClickAction(position);
        }
        else if (id == R.id.rittbt_top_text) {
            onTopTextClickAction(position);
        }
        else if (id == R.id.rittbt_bottom_text) {
            onBottomTextClickAction(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Stays false when the id matches neither text, telling the platform the long click was
        // not consumed; the left icon never registers for long clicks.
        boolean clicked = false;
        final int id = view.getId();
        final int position = (Integer)view.getTag();

        if (id == R.id.rittbt_top_text) {
            clicked = onTopTextLongClickAction(position);
        }
        else if (id == R.id.rittbt_bottom_text) {
            clicked = onBottomTextLongClickAction(position);
        }
        return clicked;
    }

    protected abstract String getTopText(T element, TextView textView);

    protected abstract String getBottomText(T element, TextView textView);

    /**
     * Returns a drawable resource id passed to setImageResource; the ImageView is given so the
     * subclass can also adjust it.
     */
    protected abstract int getLeftIcon(T element, ImageView imageView);

    /**
     * Called only if liClick was true at construction; the other click hooks likewise depend on
     * their own flags.
     */
    protected abstract void onLeftIconClickAction(int position);

    protected abstract void onTopTextClickAction(int position);

    /**
     * Return true to consume the long click; reached only when ttLongClick was true.
     */
    protected abstract boolean onTopTextLongClickAction(int position);

    protected abstract void onBottomTextClickAction(int position);

    protected abstract boolean onBottomTextLongClickAction(int position);

}
