package com.ixrario.app.common.helpers;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;

/**
 * Shows one of a screen's state views (loading, content, error, empty) and hides the others as
 * GONE, fading them in and out. Views not given to the builder are ignored.
 */
public class UiStateController {

    private final View loadingUi;
    private final View contentUi;
    private final View errorUi;
    private final View emptyUi;
    private final int appearAnimation;
    private final int disappearAnimation;

    private UiStateController(Builder builder) {
        loadingUi = builder.loadingUi;
        contentUi = builder.contentUi;
        errorUi = builder.errorUi;
        emptyUi = builder.emptyUi;
        appearAnimation = builder.appearAnimation;
        disappearAnimation = builder.disappearAnimation;
    }

    public void setUiStateLoading() {
        show(loadingUi);
    }

    public void setUiStateContent() {
        show(contentUi);
    }

    public void setUiStateError() {
        show(errorUi);
    }

    public void setUiStateEmpty() {
        show(emptyUi);
    }

    private void show(View shown) {
        for (View view : new View[]{loadingUi, contentUi, errorUi, emptyUi}) {
            if (view != null && view != shown) {
                setVisible(view, false);
            }
        }
        if (shown != null) {
            setVisible(shown, true);
        }
    }

    private void setVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view instanceof ViewStub) {
            // Making a stub visible inflates it, and its owner inflates it itself. Once inflated,
            // the stub has left its parent and passes the visibility on to the inflated view.
            if (view.getParent() == null) {
                view.setVisibility(visibility);
            }
            return;
        }
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
        // A view with a running animation is still drawn after it is hidden, so the fade-out shows.
        int animation = visible ? appearAnimation : disappearAnimation;
        if (animation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animation));
        }
    }

    public static class Builder {
        private View loadingUi;
        private View contentUi;
        private View errorUi;
        private View emptyUi;
        private int appearAnimation;
        private int disappearAnimation;

        public Builder withLoadingUi(View view) {
            loadingUi = view;
            return this;
        }

        /**
         * May be a ViewStub that the caller inflates; it is never made visible before that.
         */
        public Builder withContentUi(View view) {
            contentUi = view;
            return this;
        }

        public Builder withErrorUi(View view) {
            errorUi = view;
            return this;
        }

        public Builder withEmptyUi(View view) {
            emptyUi = view;
            return this;
        }

        public Builder withAppearAnimation(int animRes) {
            appearAnimation = animRes;
            return this;
        }

        public Builder withDisappearAnimation(int animRes) {
            disappearAnimation = animRes;
            return this;
        }

        public UiStateController build() {
            return new UiStateController(this);
        }
    }
}
