package androidx.databinding;

/**
 * What the data-binding compiler generates to carry binding adapters into bindings. The app's one
 * data binding (SignUpBinding) binds no variables, so it needs none.
 */
public interface DataBindingComponent {
}
