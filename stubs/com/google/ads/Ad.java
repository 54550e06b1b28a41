// Stand-in for the ad SDK's Ad type: only what MainActivity uses. It serves no ads.
package com.google.ads;

public interface Ad {
}
