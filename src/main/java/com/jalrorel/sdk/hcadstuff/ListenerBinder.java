/*
 * Takes the Samsung manager in its constructor and stores nothing from it.
 */
package com.jalrorel.sdk.hcadstuff;

final class ListenerBinder {

    ListenerBinder(SamsungIapManager hoster) {
    }
}
