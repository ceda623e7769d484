/*
 * Shows the user's own background images in a two-column grid fed by MineThemeRepository's
 * LiveData, and lets the user pick an existing image or add a new one. Adding takes two activity
 * results: first a system content picker (request 1000), then a UCrop crop sized to the keyboard
 * area. The cropped image is stored in the repository and applied at once. Picking or adding goes
 * through setImageBackground, which marks the image in the adapter and reports it to
 * OnThemeSelected. As an Observer, update re-reads the stored URIs to refresh the highlighted
 * item.
 */
package com.android.inputmethod.latin.settings.theme.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.ItemDecorationColorTheme;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.settings.theme.listener.OnScrollListener;
import com.android.inputmethod.latin.settings.theme.listener.OnThemeSelected;
import com.android.inputmethod.latin.settings.theme.mine.adapter.MineThemeAdapter;
import com.android.inputmethod.latin.settings.theme.mine.callback.OnMineThemeItemClick;
import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;
import com.android.inputmethod.latin.settings.theme.mine.repository.MineThemeRepository;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class MineThemeFragment extends Fragment implements OnMineThemeItemClick, Observer {

    private RecyclerView mRvImageTheme;
    private MineThemeAdapter mMineThemeAdapter;
    private ImageView mImgCreateImage;
    private ConstraintLayout mNoDataView;
    /**
     * Optional; when null, scroll-state changes of the grid are not relayed.
     */
    private OnScrollListener mOnScrollListener;
    /**
     * Needed by setImageBackground; it comes from the constructor or, failing that, from onCreate.
     */
    private OnThemeSelected mCallback;

    /**
     * Leaves mCallback null; onCreate then takes the parent fragment, the theme screen, as the
     * callback, as it does when the system recreates this page.
     */
    public MineThemeFragment() {
    }

    public void setOnScrollListener(OnScrollListener callback) {
        this.mOnScrollListener = callback;
    }

    public MineThemeFragment(OnThemeSelected callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            // The cast throws ClassCastException if the parent fragment does not implement
            // OnThemeSelected.
            mCallback = (OnThemeSelected) getParentFragment();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_theme, container, false);
        mRvImageTheme = v.findViewById(R.id.rv_images);
        mNoDataView = v.findViewById(R.id.cl_no_image);
        mImgCreateImage = v.findViewById(R.id.img_create_background);
        mMineThemeAdapter = new MineThemeAdapter(getContext(), this);
        // The saved image URI is highlighted only while the current theme is the image theme;
        // otherwise no item is marked.
        if (ThemeSettingsFragment.mCurrentTheme == KeyboardTheme.THEME_ID_IMAGE) {
            final String uriString = getSharedPreferences().getString("image_background_uri", null);
            mMineThemeAdapter.setCurrentURI(uriString);
        } else {
            mMineThemeAdapter.setCurrentURI(null);
        }
        mRvImageTheme.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRvImageTheme.addItemDecoration(new ItemDecorationColorTheme(20, 2));
        mRvImageTheme.setAdapter(mMineThemeAdapter);
        mRvImageTheme.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged();
                }
            }
        });
        // A null or empty list shows the no-data view and hides the grid without touching the
        // adapter. A non-empty list replaces the adapter's images.
        MineThemeRepository.getInstance(getActivity().getApplication()).getAllImages().observe(this, mineThemes -> {
            if (mineThemes == null || mineThemes.size() == 0) {
                mNoDataView.setVisibility(View.VISIBLE);
                mRvImageTheme.setVisibility(View.GONE);
            } else {
                mNoDataView.setVisibility(View.GONE);
                mRvImageTheme.setVisibility(View.VISIBLE);
                mMineThemeAdapter.setImages(mineThemes);
            }
        });

        mImgCreateImage.setOnClickListener(v1 -> {
            startCropBackgroundActivity();
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every item on resume, so the grid shows the adapter's current URI even if it was
        // changed while the page was not visible.
        mMineThemeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The observer above uses the fragment, not its view, as lifecycle owner. Removing it here
        // keeps each new view from adding another observer on top of the old one.
        MineThemeRepository.getInstance(getActivity().getApplication()).getAllImages().removeObservers(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMineThemeClick(@NonNull MineTheme mineTheme) {
        setImageBackground(mineTheme.getUrl());
    }

    @Override
    public void onHeaderClick() {
        startCropBackgroundActivity();
    }

    private void startCropBackgroundActivity() {
        // Asks for a single openable image of the accepted types; the choice comes back to
        // onActivityResult with request code 1000.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.putExtra(Intent.EXTRA_MIME_TYPES, Constants.ACCEPTABLE_IMAGE_TYPES);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(i, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            // Only a result without a photo_url extra goes on to cropping, and only if it carries
            // a data URI.
            String photo_url = data.getStringExtra("photo_url");
            if (photo_url == null) {
                Uri uri = data.getData();
                if (uri != null) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    Resources res = getResources();
                    int keyboardHeight = ResourceUtils.getKeyboardHeight(res, Settings.getInstance().getCurrent());
                    int suggestionBarHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
                    int screenWidth = displayMetrics.widthPixels;
                    // Each crop is written to a new cache file named IMG_ plus the current
                    // milliseconds, at a 16:9 ratio. The result is capped at the screen width and
                    // at the keyboard plus suggestion strip height: for example, 1080 px wide with
                    // 700 + 120 px gives at most 1080 x 820. Passing this fragment to start
                    // returns the result here with UCrop.REQUEST_CROP.
                    UCrop.of(uri, Uri.fromFile(new File(getActivity().getApplicationContext().getCacheDir(), "IMG_" + System.currentTimeMillis())))
                            .withAspectRatio(16, 9)
                            .withMaxResultSize(screenWidth, keyboardHeight + suggestionBarHeight)
                            .start(getActivity().getApplicationContext(), this);
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            // Step two: save the cropped image as an image-theme entry, then apply it at once.
            Uri resultUri = UCrop.getOutput(data);
            MineThemeRepository repository = MineThemeRepository.getInstance(getActivity().getApplication());
            // Stored under THEME_ID_IMAGE with the cropped file's URI string; the LiveData
            // observer then adds it to the grid.
            repository.insert(new MineTheme(KeyboardTheme.THEME_ID_IMAGE, resultUri.toString()));
            setImageBackground(resultUri.toString());
        }
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Marks the image in the adapter first, then reports it to the callback as THEME_ID_IMAGE with
     * the same URI string.
     */
    public void setImageBackground(String photo_url) {
        mMineThemeAdapter.setCurrentURI(photo_url);
        mCallback.onThemeSelected(KeyboardTheme.THEME_ID_IMAGE, photo_url);
    }


    @Override
    public void update(Observable o, Object arg) {
        String url = null;
        // Theme ids at or above THEME_ID_IMAGE count as image themes; for any lower id the URI
        // stays null, which clears the highlight.
        if (KeyboardThemeManager.getInstance().getThemeId() >= KeyboardTheme.THEME_ID_IMAGE) {
            String photoUrl = getSharedPreferences().getString("image_background_uri", null);
            // A pending (not yet applied) image takes precedence over the saved one
            String tempPhotoUrl = getSharedPreferences().getString("image_background_uri_temp", null);
            if (tempPhotoUrl == null) {
                url = photoUrl;
            } else {
                url = tempPhotoUrl;
            }
        }
        // Applies the chosen URI, or null, and rebinds the whole grid so the old and new
        // highlighted items both redraw.
        mMineThemeAdapter.setCurrentURI(url);
        mMineThemeAdapter.notifyDataSetChanged();
    }
}
