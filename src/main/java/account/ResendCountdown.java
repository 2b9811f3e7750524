/*
 * Drives a once-per-second countdown that writes the remaining seconds into the host's counter
 * text, then on finish disables the button and enables the counter text, which makes
 * InputEnableWatcher keep the button off.
 */
package account;

import android.os.CountDownTimer;

import ventures.aag.metaonesdk.R;

public final class ResendCountdown extends CountDownTimer {

    public final TwoFactorFragment host;

    public ResendCountdown(TwoFactorFragment host, long millis) {
        super(millis, 1000);
        this.host = host;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,500 ms left shows as 59s.
        long countdown = millisUntilFinished / 1000;

        host.getCounterText().setText(host.getResources().getText(R.string.resend) + " (" + countdown + "s)");
    }

    @Override
    public void onFinish() {
        host.getButtonLabel().setEnabled(false);
        host.getCounterText().setText(host.getResources().getText(R.string.resend));
        host.getCounterText().setTextColor(host.getResources().getColor(R.color.primary));
        host.getCounterText().setEnabled(true);
    }
}
