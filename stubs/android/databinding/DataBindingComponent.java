// Stands in for the data binding runtime (com.android.databinding:library, not served).
package android.databinding;

/**
 * Holder of binding adapters passed through inflate and bind. The app declares no adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
