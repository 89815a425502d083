/*
 * Connects OnboardingActivity's three view fields to views found by id in a given root, failing if
 * any is missing or of the wrong type, and clears them again on unbind.
 */
package co.valmera.app.ui.common.signup.onboarding;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

import com.rd.PageIndicatorView;

public class OnboardingActivity_ViewBinding implements Unbinder {
  public OnboardingActivity target;

  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.view_pager_indicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'view_pager_indicator'", PageIndicatorView.class);
    target.tv_loading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tv_loading'", TextView.class);
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    // target is nulled on the first call, so unbind may run only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager_indicator = null;
    target.tv_loading = null;
    target.view_pager = null;
  }
}
