package com.badlogic.gdx.backends.android;

/**
 * Stand-in for libGDX's Android backend configuration (the real backend needs a phone's GL and
 * native libraries). The game only creates it with its defaults, which the stand-in
 * AndroidApplication accepts as they are.
 */
public class AndroidApplicationConfiguration {
}
