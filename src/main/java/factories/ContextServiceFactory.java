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

  private final Provider<Object> creationContextFactoryProvider;

  public ContextServiceFactory(Provider<Context> contextProvider, Provider<Object> creationContextFactoryProvider) {
    this.contextProvider = contextProvider;
    this.creationContextFactoryProvider = creationContextFactoryProvider;
  }

  public static ContextServiceFactory create(Provider<Context> contextProvider, Provider<Object> creationContextFactoryProvider) {
    return new ContextServiceFactory(contextProvider, creationContextFactoryProvider);
  }

  /**
   * The creationContextFactory arrives as Object and is cast by the library factory, so anything but a CreationContextFactory throws
   * ClassCastException.
   */
  public static BackendRegistry newInstance(Context context, Object creationContextFactory) {
    return MetadataBackendRegistry_Factory.newInstance(context, creationContextFactory);
  }

  @Override
  public BackendRegistry get() {
    return newInstance(contextProvider.get(), creationContextFactoryProvider.get());
  }
}
