/*
 * Also used for OrderSession platforms; reordering the constants changes what stored ordinals
 * mean.
 */
package com.briteren.gooder.model.persistence;

public enum TakerObserverPlatform {
    IOS,
    ANDROID,
    NOPE
}
