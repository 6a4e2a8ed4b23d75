// Stand-in for MPAndroidChart's ComponentBase (v3.0.0 API); the library is not served here.
// Written from the app's callers in main/misc, not from the library.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
