/*
 * Movie page: the layout's root is a VideoView. show gives it the downloaded file's path and
 * starts playback only if the pager reports this page as the visible one. onLoad and onUnload then
 * start and pause playback as other pages become visible.
 */
package com.allalin.articlelibrary.ui.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager;

import java.io.File;

/**
 * A movie item: its downloaded film, playing while the page is the visible one.
 */
public class TWXDetailPageMovie extends TWXDetailPage {
    public static TWXDetailPageMovie newInstance(int position, TWXProject project, TWXCollection collection, TWXCollectionStyle style, String itemId) {
        // Only the position, project, collection and item id go into the page's arguments.
        return withArguments(new TWXDetailPageMovie(), position, project, collection, itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_page_movie, container, false);
    }

    @Override
    protected void show(File content) {
        VideoView video = (VideoView) getView();
        // Setting the path alone does not play the film; start follows below only for the visible
        // page.
        video.setVideoPath(content.getPath());
        // a page opened before its film was set was not started by onLoad
        if (((TWXDetailViewPager) video.getParent()).isFragmentVisible(this)) {
            video.start();
        }
    }

    @Override
    public void onLoad() {
        // Before the view exists, or after it is gone, there is nothing to start. In that case
        // show starts playback later if the page is visible by then.
        if (getView() != null) {
            ((VideoView) getView()).start();
        }
    }

    @Override
    public void onUnload() {
        // Pausing rather than stopping keeps the film's position, so the next onLoad resumes from
        // there.
        if (getView() != null) {
            ((VideoView) getView()).pause();
        }
    }
}
