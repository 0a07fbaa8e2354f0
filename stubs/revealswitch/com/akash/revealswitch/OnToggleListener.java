// Stand-in for akash's RevealSwitch OnToggleListener (library not served).
package com.akash.revealswitch;

public interface OnToggleListener {

    void onToggle(boolean isEnabled);
}
