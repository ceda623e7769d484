/*
 * Binds a list of Subtype items to list rows, showing each subtype's name next to a checked or
 * unchecked circle depending on whether it is the current subtype. Each row is inflated from a
 * fixed layout only when the list view has no recycled row to reuse.
 */
package com.android.inputmethod.latin.settings.languageandsubtype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;

public class SubtypeAdapter extends ArrayAdapter<Subtype> {
    private Context mContext;
    private int resource;
    private List<Subtype> mSubtypes;

    public SubtypeAdapter(Context context, int resource, ArrayList<Subtype> arrayList) {
        super(context, resource, arrayList);
        this.mContext = context;
        this.resource = resource;
        this.mSubtypes = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates the fixed subtype row layout, not the resource passed to the constructor;
            // attachToRoot is false because the list view attaches the row itself.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.language_subtype_items, parent, false);
        }
        Subtype subtype = this.mSubtypes.get(position);
        TextView textView = convertView.findViewById(R.id.subtype_name);
        ImageView imageView = convertView.findViewById(R.id.subtype_chooser);
        // Both branches set the icon because a recycled row may still show the previous item's
        // state.
        if (subtype.isCurrentSubType()) {
            imageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_check_circle));
        } else {
            imageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.ic_uncheck_circle));
        }
        textView.setText(subtype.getName());
        return convertView;
    }
}
