// Stand-in for Facebook Audience Network's Ad: the ad passed back to listeners.
package com.facebook.ads;

/**
 * Empty here; the library's Ad declares methods such as destroy().
 */
public interface Ad {
}
