package androidx.databinding;

/**
 * The binding component interface that the data-binding compiler normally generates. The app has
 * no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
