// Stand-in for androidx.emoji2.text.FontRequestEmojiCompatConfig (served only inside the emoji2
// AAR): only its metadata loader, which fetches the emoji font from a font provider app.
package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.ProviderInfo;

import app.common.LoadCallback;
import app.fonts.FontInfo;
import app.provider.FontProviderHelper;

public class FontRequestEmojiCompatConfig {
    /** Loads the emoji font; mCallback, guarded by mLock, gets the result (app.connection.TaskRunner kind 8). */
    public static class FontRequestMetadataLoader {
        public final Object mLock = new Object();
        public final Context mContext;
        public final ProviderInfo mProvider;
        public final FontProviderHelper mFontProviderHelper;
        public LoadCallback mCallback;

        public FontRequestMetadataLoader(Context context, ProviderInfo provider, FontProviderHelper helper) {
            this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.mProvider = provider;
            this.mFontProviderHelper = helper;
        }

        /** The first emoji font the provider offers; throws when it offers none. */
        public FontInfo retrieveFontInfo() {
            FontInfo[] fonts = mFontProviderHelper.fetchFonts(mContext, mProvider, "emojicompat-emoji-font");
            if (fonts == null || fonts.length == 0) {
                throw new RuntimeException("fetchFonts failed (empty result)");
            }
            return fonts[0];
        }

        /** Forgets the callback once the load has ended. */
        public void cleanUp() {
            synchronized (mLock) {
                mCallback = null;
            }
        }
    }
}
