/*
 * Holds a string value and an optional enabled flag, where null means never set; isEnabled treats
 * an unset flag as false, and equalsValue never matches an empty or null argument.
 */
package unnamed;

import android.text.TextUtils;

class ValueHolder {
    String value;
    Boolean enabled;

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabledSet() {
        return enabled != null;
    }


    boolean equalsValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return TextUtils.equals(this.value, value);
    }

    void setValue(String value) {
        this.value = value;
    }

    boolean isEnabled() {
        if (enabled != null) {
            return enabled;
        } else {
            return false;
        }

    }

}
