/*
 * Wraps one boxed total; getTotalOffer returns null while it is unset.
 */
package com.lantatix.login.hadia.model;

public class OfferDonation {
    Double totalOffer;

    public Double getTotalOffer() {
        return totalOffer;
    }
}
