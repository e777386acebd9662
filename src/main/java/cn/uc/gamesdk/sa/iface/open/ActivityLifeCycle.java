/*
 * Lifecycle events a game forwards to the SDK; declaration order fixes each ordinal, so reordering
 * changes what is passed on.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * Game activity events passed to UCGameSdk.lifeCycle; the ordinal is what the init plugin gets.
 */
public enum ActivityLifeCycle {
    LIFE_ON_CREATE, LIFE_ON_START, LIFE_ON_RESTART, LIFE_ON_RESUME, LIFE_ON_PAUSE, LIFE_ON_STOP, LIFE_ON_DESTROY
}
