/*
 * One pager page listing color themes in a two-column grid, built from parallel resource arrays.
 * Tapping a tile passes its id with no image URL to the OnThemeSelected callback. Scrolling is
 * forwarded to OnScrollListener so the host can close its preview. Check marks come from
 * ThemeSettingsFragment.mCurrentTheme at bind time, so the grid is redrawn in onResume and on
 * Observer updates.
 */
package com.android.inputmethod.latin.settings.theme.color;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.ItemDecorationColorTheme;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.settings.theme.listener.OnScrollListener;
import com.android.inputmethod.latin.settings.theme.listener.OnThemeSelected;
import com.android.inputmethod.latin.utils.DrawableUtils;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ColorThemeFragment extends Fragment implements Observer {
    private RecyclerView mRvColorTheme;
    private List<ColorTheme> mColors;
    private ColorThemeAdapter mColorThemeAdapter;
    private OnThemeSelected mCallback;
    private OnScrollListener mOnScrollListener;

    public void setOnScrollListener(OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }

    public ColorThemeFragment() {

    }

    /**
     * The no-argument constructor leaves mCallback null; onCreate then takes the parent fragment,
     * the theme screen, as it does when the system recreates this page.
     */
    public ColorThemeFragment(OnThemeSelected callBack) {
        mCallback = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the parent fragment, which must implement OnThemeSelected or the cast
        // throws.
        if (mCallback == null) {
            mCallback = (OnThemeSelected) getParentFragment();
        }
        getListColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        mRvColorTheme = view.findViewById(R.id.rv_theme);
        // Rebuilds the list if onCreate has not filled it, so the adapter never receives null.
        if (mColors == null) {
            getListColors();
        }
        mColorThemeAdapter = new ColorThemeAdapter(mColors);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // A span count of 2 matches the grid's two columns; the decoration is added on each
        // onCreateView call.
        mRvColorTheme.addItemDecoration(new ItemDecorationColorTheme(20, 2));
        mRvColorTheme.setLayoutManager(manager);
        mRvColorTheme.setAdapter(mColorThemeAdapter);
        // Every scroll state change, including the return to idle, is forwarded to the host.
        mRvColorTheme.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollStateChanged();
            }
        });
        return view;
    }

    private void getListColors() {
        Resources resources = getResources();
        // These arrays are read in parallel by index i; the loop runs over color.length, so ids
        // and colorsName need at least that many entries.
        int[] ids = resources.getIntArray(R.array.keyboard_color_ids);
        int[] color = resources.getIntArray(R.array.keyboard_color_colors);
        TypedArray rowKeysBackground = resources.obtainTypedArray(R.array.keyboard_theme_images);
        String[] colorsName = resources.getStringArray(R.array.keyboard_color_name);
        mColors = new ArrayList<>();
        ColorTheme colorTheme;
        for (int i = 0; i < color.length; i++) {
            // The first 12 colors use the first row-keys image, the rest use the second
            colorTheme = new ColorTheme(ids[i], colorsName[i], color[i], rowKeysBackground.getResourceId((i < 12 ? 0 : 1), 0));
            // Marks the theme saved in the host as selected; bind draws the check mark from
            // mCurrentTheme instead.
            if (ThemeSettingsFragment.mCurrentTheme == colorTheme.getThemeId()) {
                colorTheme.setSelected(true);
            }
            mColors.add(colorTheme);
        }
        // The TypedArray is recycled once all resource ids have been read from it.
        rowKeysBackground.recycle();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all tiles so check marks match mCurrentTheme after returning to this page.
        mColorThemeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        mColorThemeAdapter.notifyDataSetChanged();
    }

    class ColorThemeAdapter extends RecyclerView.Adapter<ColorThemeAdapter.ColorViewHolder> {
        /**
         * Holds the same list object as the fragment, not a copy.
         */
        private List<ColorTheme> mColors;

        public ColorThemeAdapter(List<ColorTheme> colors) {
            mColors = colors;
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_theme_item, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            final ColorTheme colorTheme = mColors.get(position);
            holder.bind(colorTheme);
            // With no preview showing, any tile, even the current one, opens the preview; while it
            // shows, tapping the tile already previewed, say id 5 while mCurrentTheme is 5, does
            // nothing.
            holder.clRoot.setOnClickListener(view -> {
                if (((ThemeSettingsFragment) getParentFragment()).isDemoKeyboardNotShowing()) {
                    handleThemeSelect(colorTheme);
                } else {
                    if (ThemeSettingsFragment.mCurrentTheme != colorTheme.getThemeId()) {
                        handleThemeSelect(colorTheme);
                    }
                }

            });
        }

        private void handleThemeSelect(ColorTheme theme) {
            theme.setSelected(true);
            // Color themes have no background image, so the URL is null and the saved image URI
            // stays unchanged on apply.
            mCallback.onThemeSelected(theme.getThemeId(), null);
            // Redraws every tile so the check mark moves to the new mCurrentTheme.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mColors.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout clRoot;
            public View mInput;
            public ImageView imgChoose, imgRowKeys;


            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                clRoot = itemView.findViewById(R.id.cl_root);
                // Clipping to the outline keeps the tile content within the root's rounded shape.
                clRoot.setClipToOutline(true);
                mInput = itemView.findViewById(R.id.v_input);
                imgChoose = itemView.findViewById(R.id.img_choose);
                imgRowKeys = itemView.findViewById(R.id.imageView_row_keys);
            }

            public void bind(ColorTheme colorTheme) {
                // Builds a rounded stroke drawable from the input view's existing background in
                // the theme's color.
                final Drawable rowKeyBackground = DrawableUtils.getRoundedStrokeDrawable(
                        mInput.getBackground(), colorTheme.getColor());
                mInput.setBackgroundDrawable(rowKeyBackground);
                imgRowKeys.setImageResource(colorTheme.getRowkeyBackground());
                imgChoose.setVisibility(ThemeSettingsFragment.mCurrentTheme
                        == colorTheme.getThemeId() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
