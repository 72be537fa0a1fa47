package com.allalin.articlelibrary.ui.viewmodel;

import android.app.Activity;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;

/**
 * Base of the view models of the dialog screens: the project, the host activity, the fragment and
 * the switcher to the other screens.
 */
public class TWXBaseFragmentViewModel<T extends Fragment> extends BaseObservable {
    /**
     * Observable, so views bound to it follow a change of project.
     */
    public final ObservableField<TWXProject> project = new ObservableField<>();
    protected final Activity activity;
    protected final T fragment;
    protected final TWXFragmentSwitcher switcher;

    public TWXBaseFragmentViewModel(TWXProject project, Activity activity, T fragment, TWXFragmentSwitcher switcher) {
        this.project.set(project);
        this.activity = activity;
        this.fragment = fragment;
        this.switcher = switcher;
    }

    /**
     * Resolves and formats through the host activity's resources.
     */
    public String getString(int resId, Object... formatArgs) {
        return activity.getString(resId, formatArgs);
    }

    /**
     * Read from the reader settings on each call, not kept here.
     */
    public boolean isReviewer() {
        return TWXReaderSettings.isReviewerMode();
    }
}
