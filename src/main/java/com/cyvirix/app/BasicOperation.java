/*
 * Contract for a host activity that its fragments call to set the action bar title, add, replace
 * or remove fragments in a given container, handle back navigation and refresh the profile image.
 */
package com.cyvirix.app;

import androidx.fragment.app.Fragment;

public interface BasicOperation {
    void setActionbarTitle(String title);

    void addFragment(Fragment fragment, boolean isOldAdded, int containerViewId);

    void addFragment(Fragment fragment, String tag, boolean isOldAdded, int containerViewId);

    void replaceFragment(Fragment fragment, boolean isOldAdded, int containerViewId);

    void removeFragment();

    void fragmentOnBackPressed();
    void updateProfileImage();

}
