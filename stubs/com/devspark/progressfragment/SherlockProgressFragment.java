package com.devspark.progressfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.R;

/**
 * Stand-in for the app's own changed copy of the ProgressFragment library's
 * SherlockProgressFragment: a support Fragment whose view (R.layout.fragment_progress) starts with
 * a progress bar shown. The subclass hands its own view to setContentView, which puts it into the
 * content_container; setContentShown switches between the progress bar and the content container,
 * setContentEmpty between the content view and the empty-state text (setEmptyText). Without
 * animations.
 */
public class SherlockProgressFragment extends Fragment {
    private View contentView;
    private View progressContainer;
    private LinearLayout contentContainer;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    /** Puts the view into the content container in place of an earlier content view. */
    public void setContentView(View view) {
        ensureContent();
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView = view;
        contentContainer.addView(view, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setEmptyText(int resId) {
        ensureContent();
        emptyView.setText(resId);
    }

    /** true hides the progress bar and shows the content container; false the other way round. */
    public void setContentShown(boolean shown) {
        ensureContent();
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** true hides the content view and shows the empty-state text; false the other way round. */
    public void setContentEmpty(boolean isEmpty) {
        ensureContent();
        if (contentView != null) {
            contentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /** Finds the progress, content and empty views in the fragment's current view. */
    protected void ensureContent() {
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        progressContainer = root.findViewById(R.id.progress_container);
        contentContainer = (LinearLayout) root.findViewById(R.id.content_container);
        emptyView = (TextView) root.findViewById(R.id.progress_emptyText);
    }
}
