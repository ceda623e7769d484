/*
 * A preference row that also shows a text number in the pref_index view of its layout. setIndex
 * can be called before or after the row is bound: the text is stored, pushed to the view when one
 * is already bound, and written again on each bind.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vinsmart.vboard.R;

public class PreferenceLanguage extends Preference {

    private String mIndex;
    private TextView mIndexView;
    public PreferenceLanguage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceLanguage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceLanguage(Context context) {
        super(context);
    }

    public String getIndex(){
        return mIndex;
    }

    public void setIndex(String index){
        this.mIndex = index;
        if(mIndexView != null)
            mIndexView.setText(mIndex);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must contain pref_index, otherwise setText on the null view throws.
        mIndexView = (TextView) holder.findViewById(R.id.pref_index);
        mIndexView.setText(mIndex);
    }
}
