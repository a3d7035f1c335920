// Stand-in for the DataBindingComponent interface that the data-binding compiler generates per app.
// This build runs no data-binding compiler; the app's binding adapters are static, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
