// Stand-in for androidx.lifecycle:lifecycle-extensions (not in the build): only the member this app calls.
package androidx.lifecycle;

import androidx.fragment.app.FragmentActivity;

public class ViewModelProviders {

    public static ViewModelProvider of(FragmentActivity activity, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(activity, factory);
    }
}
