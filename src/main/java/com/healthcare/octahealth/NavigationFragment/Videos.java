package com.healthcare.octahealth.NavigationFragment;

/**
 * The "Videos" page of ArticlesAndVideos.
 */
public class Videos extends Blogs {
    /**
     * Only the title differs; Blogs builds the view.
     */
    @Override
    String title() {
        return "Videos";
    }
}
