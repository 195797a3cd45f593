/*
 * Lists the two directions a particle effect can take: Disperse or Vertical.
 */
package com.ralsavo.android.util;

public enum ParticleDirection {
    Disperse, Vertical
}
