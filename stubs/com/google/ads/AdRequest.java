// Stand-in for the ad service's AdRequest: the real ad SDK can't be had here, and no ad is fetched.
package com.google.ads;

/**
 * Empty here, unlike the ad SDK's AdRequest, which holds targeting options.
 */
public class AdRequest {

}
