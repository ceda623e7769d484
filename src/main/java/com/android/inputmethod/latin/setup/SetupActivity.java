package com.android.inputmethod.latin.setup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.vinsmart.vboard.R;

/**
 * Setup wizard: the four slides of {@link SetupAdapter}, and a button on to the system's
 * keyboard settings where the keyboard is enabled.
 */
public class SetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        final ViewPager pager = findViewById(R.id.vp_setup);
        pager.setAdapter(new SetupAdapter(this));
        findViewById(R.id.btn_enable_keyboard).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)));
    }
}
