package factories;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;

/**
 * Builds a new MetadataBackendRegistry on each get() from a Context and a CreationContextFactory provider.
 */
public final class ContextServiceFactory implements Factory<BackendRegistry> {

  private final Provider<Context> contextProvider;

  private final Provider<Object> dependencyProvider;

  public ContextServiceFactory(Provider<Context> contextProvider, Provider<Object> dependencyProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
  }

  public static ContextServiceFactory create(Provider<Context> contextProvider, Provider<Object> dependencyProvider) {
    return new ContextServiceFactory(contextProvider, dependencyProvider);
  }

  /**
   * The dependency arrives as Object and is cast by the library factory, so anything but a CreationContextFactory throws
   * ClassCastException.
   */
  public static BackendRegistry newInstance(Context context, Object dependency) {
    return MetadataBackendRegistry_Factory.newInstance(context, dependency);
  }

  @Override
  public BackendRegistry get() {
    return newInstance(contextProvider.get(), dependencyProvider.get());
  }
}
