package com.google.android.material.datepicker;

import android.app.Dialog;
import android.view.View;

/**
 * Kind 6 closes a SheetDialog, kind 9 a ChoiceDialog: both dismiss the dialog they hold.
 */
public final class m_2 implements View.OnClickListener {
    public final int a;
    public final Object b;

    public m_2(int kind, Object dialog) {
        this.a = kind;
        this.b = dialog;
    }

    @Override
    public final void onClick(View view) {
        ((Dialog) b).dismiss();
    }
}
