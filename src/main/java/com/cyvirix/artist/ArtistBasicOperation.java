/*
 * Contract that a host activity offers its fragments: set the title and page number, toggle the
 * back button, profile image and action bar with an int visibility value, refresh the profile
 * image, and add or replace fragments in a container.
 */
package com.cyvirix.artist;

import androidx.fragment.app.Fragment;

public interface ArtistBasicOperation {
    void setActionbarTitle(String title);
    void setPage(int pageNo);
    void setProfileImage();
    void backBtnVisibility(int visibility);
    void profileImageVisibility(int visibility);
    void actionbarVisibility(int visibility);

    void addFragment(Fragment fragment, boolean isOldAdded, int containerViewId);

    void addFragment(Fragment fragment, String tag, boolean isOldAdded, int containerViewId);

    void replaceFragment(Fragment fragment, boolean isOldAdded, int containerViewId);

    void fragmentOnBackPressed();
}
