// Stand-in for androidx.core's ShortcutInfoCompat (an AAR, on no Maven class path): builds a framework
// ShortcutInfo through ShortcutInfo.Builder.
package androidx.core.content.pm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import androidx.core.graphics.drawable.IconCompat;

public class ShortcutInfoCompat {
    final ShortcutInfo mShortcutInfo;

    ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    public static class Builder {
        private final ShortcutInfo.Builder mBuilder;

        public Builder(Context context, String id) {
            mBuilder = new ShortcutInfo.Builder(context, id);
        }

        public Builder setIntent(Intent intent) {
            mBuilder.setIntent(intent);
            return this;
        }

        public Builder setIcon(IconCompat icon) {
            mBuilder.setIcon(icon.toIcon());
            return this;
        }

        public Builder setShortLabel(CharSequence shortLabel) {
            mBuilder.setShortLabel(shortLabel);
            return this;
        }

        public ShortcutInfoCompat build() {
            return new ShortcutInfoCompat(mBuilder.build());
        }
    }
}
