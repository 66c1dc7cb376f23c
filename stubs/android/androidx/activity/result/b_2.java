package androidx.activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for AndroidX's activity result: the result code a and the returned intent b.
 */
public final class b_2 implements Parcelable {
    public final int a;
    public final Intent b;

    public b_2(Intent intent, int resultCode) {
        this.b = intent;
        this.a = resultCode;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeParcelable(b, flags);
    }
}
