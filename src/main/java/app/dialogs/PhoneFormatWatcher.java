package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import app.tasks.PhoneInputHost;
import ru.fenmemex.tours.AccountActivity;
import ru.fenmemex.tours.BookingActivity;

public final class PhoneFormatWatcher implements TextWatcher {
    public final int mode;
    public final PhoneInputHost target;
    public boolean formatting;

    public PhoneFormatWatcher(PhoneInputHost target, int mode) {
        this.mode = mode;
        this.target = target;
        this.formatting = false;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.mode == 0) {
            if (this.formatting) return;
            this.formatting = true;
            String digits = s.toString().replaceAll("\\D", "");
            if (digits.length() > 11) digits = digits.substring(0, 11);
            if (!digits.isEmpty()) {
                if (!(digits.charAt(0) == '7' || digits.charAt(0) == '8' || digits.length() >= 11)) {
                    digits = "7" + digits;
                } else if (digits.charAt(0) == '8') {
                    digits = "7" + digits.substring(1);
                }
                StringBuilder formatted = new StringBuilder("+7");
                if (digits.length() > 1) {
                    formatted.append(" (")
                            .append(digits.substring(1, Math.min(4, digits.length())));
                }
                if (digits.length() > 4) {
                    formatted.append(") ")
                            .append(digits.substring(4, Math.min(7, digits.length())));
                }
                if (digits.length() > 7) {
                    formatted.append("-")
                            .append(digits.substring(7, Math.min(9, digits.length())));
                }
                if (digits.length() > 9) {
                    formatted.append("-")
                            .append(digits.substring(9));
                }
                AccountActivity accountActivity = (AccountActivity) this.target;
                accountActivity.phoneInput.setText(formatted.toString());
                accountActivity.phoneInput.setSelection(formatted.length());
            }
            this.formatting = false;
        } else {
            if (this.formatting) return;
            this.formatting = true;
            String digits = s.toString().replaceAll("\\D", "");
            if (digits.length() > 11) digits = digits.substring(0, 11);
            if (!digits.isEmpty()) {
                if (!(digits.charAt(0) == '7' || digits.charAt(0) == '8' || digits.length() >= 11)) {
                    digits = "7" + digits;
                } else if (digits.charAt(0) == '8') {
                    digits = "7" + digits.substring(1);
                }
                StringBuilder formatted = new StringBuilder("+7");
                if (digits.length() > 1) {
                    formatted.append(" (")
                            .append(digits.substring(1, Math.min(4, digits.length())));
                }
                if (digits.length() > 4) {
                    formatted.append(") ")
                            .append(digits.substring(4, Math.min(7, digits.length())));
                }
                if (digits.length() > 7) {
                    formatted.append("-")
                            .append(digits.substring(7, Math.min(9, digits.length())));
                }
                if (digits.length() > 9) {
                    formatted.append("-")
                            .append(digits.substring(9));
                }
                BookingActivity bookingActivity = (BookingActivity) this.target;
                bookingActivity.phoneInput.setText(formatted.toString());
                bookingActivity.phoneInput.setSelection(formatted.length());
            }
            this.formatting = false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
