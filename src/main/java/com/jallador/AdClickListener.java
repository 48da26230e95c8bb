package com.jallador;

/**
 * Told when the user taps a rendered ad, before the click is passed to the ad data.
 */
public interface AdClickListener {
    void onAdClick();
}
