package ru.fenmemex.tours;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PhotoPagerAdapter;
import app.tasks.PhoneInputHost;

import java.util.ArrayList;

import org.json.JSONArray;

/** Полноэкранный просмотр фото: листание, зум жестами. */
public class PhotoViewerActivity extends PhoneInputHost {

    public final ArrayList<String> photoUrls = new ArrayList<>();

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // The photos come as one JSON array string; an unreadable extra leaves the pager empty.
        try {
            JSONArray photos = new JSONArray(getIntent().getStringExtra("photos"));
            for (int i = 0; i < photos.length(); i++) photoUrls.add(photos.optString(i));
        } catch (Exception ignored) {}
        RecyclerView pager = new RecyclerView(this);
        ((FrameLayout) findViewById(R.id.pagerBox)).addView(pager, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PhotoPagerAdapter(this));
        pager.scrollToPosition(getIntent().getIntExtra("index", 0));
        ((TextView) findViewById(R.id.viewerTitle)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.closeBtn).setOnClickListener(v -> finish());
    }
}
