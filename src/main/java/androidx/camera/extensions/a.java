package androidx.camera.extensions;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Stateless singleton: hands the completer to ExtensionsManager and returns null, so the future
 * gets no tag.
 */
public final class a implements CallbackToFutureAdapter.Resolver {
    public static final a a = new a();

    private a() {
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) throws Exception {
        ExtensionsManager._lambda$deinit$1(completer);
        return null;
    }
}
