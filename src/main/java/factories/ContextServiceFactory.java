package factories;

import android.content.Context;

import binding.BindingFactory;
import provider.ValueProvider;

/**
 * Builds a new ServiceHolder on each get() from a Context and a ServiceBundle provider.
 */
public final class ContextServiceFactory implements BindingFactory<ServiceHolder> {

  private final ValueProvider<Context> contextProvider;

  private final ValueProvider<ServiceBundle> dependencyProvider;

  public ContextServiceFactory(ValueProvider<Context> contextProvider, ValueProvider<ServiceBundle> dependencyProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
  }

  public static ContextServiceFactory create(ValueProvider<Context> contextProvider, ValueProvider<ServiceBundle> dependencyProvider) {
    return new ContextServiceFactory(contextProvider, dependencyProvider);
  }

  /**
   * The dependency arrives as Object and is cast here, so anything but a ServiceBundle throws
   * ClassCastException.
   */
  public static ServiceHolder newInstance(Context context, Object dependency) {
    return new ServiceHolder(context, (ServiceBundle) dependency);
  }

  @Override
  public ServiceHolder get() {
    return newInstance(contextProvider.get(), dependencyProvider.get());
  }
}
