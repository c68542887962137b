package com.cyvoto.next.bijenradar;

/**
 * The partners page, a text page like FragmentNieuws.
 */
public class FragmentPartners extends FragmentNieuws {

    public FragmentPartners() {
        actionBarTitle = "Partners";
        pageText = R.string.partners_text;
    }
}
