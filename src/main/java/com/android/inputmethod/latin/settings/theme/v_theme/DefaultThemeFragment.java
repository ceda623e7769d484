/*
 * Shows the built-in keyboard themes in a two-column grid and reports a tapped theme to a
 * callback. onCreate builds the theme list from parallel resource arrays, onCreateView wraps it in
 * an adapter, and the list is redrawn on resume or when an Observable calls update. Each item's
 * check mark is read from ThemeSettingsFragment.mCurrentTheme at bind time, so refreshing the
 * adapter after that value changes is what moves the mark.
 */
package com.android.inputmethod.latin.settings.theme.v_theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.ItemDecorationColorTheme;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.settings.theme.listener.OnThemeSelected;
import com.android.inputmethod.latin.utils.DrawableUtils;
import com.bumptech.glide.Glide;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DefaultThemeFragment extends Fragment implements Observer {

    /**
     * Filled by getListThemes; the adapter holds this same list.
     */
    private List<DefaultTheme> mThemes;

    private RecyclerView mRvDefaultTheme;
    private ThemeAdapter mDefaultThemeAdapter;
    private OnThemeSelected mCallback;

    public DefaultThemeFragment(){ }

    /**
     * A callback passed here is lost if the system recreates the fragment through the empty
     * constructor.
     */
    public DefaultThemeFragment(OnThemeSelected callback){
        this.mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system recreated has no callback: the parent, the theme screen, takes picks.
        if (mCallback == null) {
            // The cast throws ClassCastException if the parent does not implement OnThemeSelected.
            mCallback = (OnThemeSelected) getParentFragment();
        }
        getListThemes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        mRvDefaultTheme = view.findViewById(R.id.rv_theme);
        // onCreate normally fills the list already; this only rebuilds it if it is still null.
        if(mThemes == null){
            getListThemes();
        }
        // A fresh RecyclerView is inflated each time, so the adapter and decoration are added once
        // per view.
        mDefaultThemeAdapter = new ThemeAdapter(mThemes, getContext());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRvDefaultTheme.addItemDecoration(new ItemDecorationColorTheme(20, 2));
        mRvDefaultTheme.setLayoutManager(gridLayoutManager);
        mRvDefaultTheme.setAdapter(mDefaultThemeAdapter);
        return view;
    }

    /**
     * The four arrays are read by the same index, and the loop runs over the names. The id, color
     * and image arrays must therefore hold at least as many entries, or the loop throws
     * ArrayIndexOutOfBoundsException. An image entry that is not a resource gives 0.
     */
    public void getListThemes(){
        Resources res = getResources();
        String[] themeNames = res.getStringArray(R.array.keyboard_theme_names);
        int[] themeIds = res.getIntArray(R.array.keyboard_theme_ids);
        int[] backgroundTheme = res.getIntArray(R.array.keyboard_default_theme_colors);
        TypedArray themeImages = res.obtainTypedArray(R.array.keyboard_theme_images);
        mThemes = new ArrayList<>();
        for (int i = 0; i < themeNames.length; i++){
            DefaultTheme theme = new DefaultTheme(
                    themeIds[i],
                    themeNames[i],
                    themeImages.getResourceId(i, 0),
                    backgroundTheme[i]);
            mThemes.add(theme);
        }
        // A TypedArray must be recycled after use; the resource ids already copied into the themes
        // stay valid.
        themeImages.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding refreshes the check marks from mCurrentTheme; this needs onCreateView to have
        // set the adapter.
        mDefaultThemeAdapter.notifyDataSetChanged();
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

    class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.DefaultThemeViewHolder>{

        private Context mContext;
        private List<DefaultTheme> arrThemes;

        public ThemeAdapter(List<DefaultTheme> themes, Context context){
            this.arrThemes = themes;
            this.mContext = context;
        }

        @Override
        public DefaultThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_custom_theme, parent, false);
            return new DefaultThemeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DefaultThemeViewHolder holder, int position) {
            DefaultTheme imageTheme = arrThemes.get(position);
            // While the demo keyboard is showing, tapping the theme that is already current does
            // nothing; otherwise every tap selects. Example: with mCurrentTheme 3, a tap on theme
            // 3 is ignored only when the demo keyboard is up. The parent must be a
            // ThemeSettingsFragment or the cast throws.
            holder.clRoot.setOnClickListener(v -> {
                if(((ThemeSettingsFragment)(getParentFragment())).isDemoKeyboardNotShowing()){ // user not enter demo keyboard
                    handleThemeSelect(imageTheme);
                }else{
                    if(ThemeSettingsFragment.mCurrentTheme != imageTheme.getThemeId()){
                        handleThemeSelect(imageTheme);
                    }
                }
            });
            holder.bind(imageTheme);
        }

        /**
         * Passes the theme id, with null as the second argument, to the callback. It then redraws
         * every item so each check mark is recomputed from mCurrentTheme.
         */
        private void handleThemeSelect(DefaultTheme theme){
            theme.setSelected(true);
            mCallback.onThemeSelected(theme.getThemeId(), null);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return arrThemes.size();
        }

        class DefaultThemeViewHolder extends RecyclerView.ViewHolder{

            public ConstraintLayout clRoot;
            View vBackground;
            ImageView imgMiniKeyboard, imgChoose;

            public DefaultThemeViewHolder(View itemView) {
                super(itemView);

                vBackground = itemView.findViewById(R.id.v_background);
                imgMiniKeyboard = itemView.findViewById(R.id.img_mini_keyboard);
                imgChoose = itemView.findViewById(R.id.img_choose);
                clRoot = itemView.findViewById(R.id.cl_root);

                // Clips the children to the root's outline, so the images take the shape of its
                // background.
                clRoot.setClipToOutline(true);
            }

            public void bind(DefaultTheme theme){
                imgChoose.setVisibility(ThemeSettingsFragment.mCurrentTheme == theme.getThemeId() ? View.VISIBLE : View.INVISIBLE);
                // Builds a rounded stroke drawable from the view's current background and the
                // theme's color, then sets it back on the view.
                Drawable stroke = DrawableUtils.getRoundedStrokeDrawable(vBackground.getBackground(), theme.getBackground());
                vBackground.setBackgroundDrawable(stroke);

                // Glide loads the preview resource and shows the default mini keyboard while
                // loading and if loading fails.
                Glide.with(imgMiniKeyboard.getContext())
                        .load(theme.getResource())
                        .error(R.drawable.ic_key_sym_theme_mini_keyboard_default)
                        .placeholder(R.drawable.ic_key_sym_theme_mini_keyboard_default)
                        .into(imgMiniKeyboard);
            }

        }


    }


    /**
     * Called by an observed Observable to redraw the grid; like onResume, it needs the adapter to
     * exist.
     */
    @Override
    public void update(Observable observable, Object obj) {
        mDefaultThemeAdapter.notifyDataSetChanged();
    }
}
