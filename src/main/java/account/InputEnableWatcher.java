/*
 * Watches a text field on the two-factor screen and, after every edit, decides whether the host's
 * button may be pressed, reading the counter text's enabled flag that ResendCountdown sets when it
 * finishes.
 */
package account;

import android.text.Editable;
import android.text.TextWatcher;

import org.jetbrains.annotations.Nullable;

public final class InputEnableWatcher implements TextWatcher {

    public final TwoFactorFragment host;

    public InputEnableWatcher(TwoFactorFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(@Nullable Editable editable) {
        // A null Editable leaves the button state unchanged.
        if (editable != null) {
            // The button is usable only while the resend countdown is still running.
            host.getButtonLabel().setEnabled(editable.length() > 0 && !host.getCounterText().isEnabled());
        }
    }
}
