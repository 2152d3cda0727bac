/*
 * Scrolls the country list to the first entry under the letter touched on the side bar.
 */
package com.telnevio.weldefen.main.vp.country;

import com.telnevio.core.view.SideBar;

class SideBarLetterListener implements SideBar.LetterChangeListener {
    private final CountrySelectFragment fragment;

    SideBarLetterListener(CountrySelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLetterChanged(String letter) {
        if (fragment.adapter != null) {
            // Only the first character is used, so the letter must be non-empty. A result of -1
            // means no entry falls under that section, and the list stays where it is.
            int position = fragment.adapter.getPositionForSection(letter.charAt(0));
            if (position != -1) {
                fragment.countryListView.setSelection(position);
            }
        }
    }
}
