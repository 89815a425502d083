package co.valmera.app.ui.tutor.createtest;

import android.view.View;

import butterknife.Unbinder;

/**
 * CreateTestActivity binds no views or handlers (it finds its toolbar itself); unbind only clears
 * the target and may run once.
 */
public class CreateTestActivity_ViewBinding implements Unbinder {
  public CreateTestActivity target;

  public CreateTestActivity_ViewBinding(CreateTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateTestActivity_ViewBinding(CreateTestActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    CreateTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
