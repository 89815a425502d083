package androidx.databinding;

import android.view.View;

import co.valmera.app.databinding.SignUpBinding;
import co.valmera.vs.R;

/**
 * What the data-binding compiler generates for DataBindingUtil: the binding class of each
 * data-binding layout. The app has one, the sign-up screen's.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_signup_v2) {
            return new SignUpBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/activity_signup_v2_0".equals(tag) ? R.layout.activity_signup_v2 : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
