package factories;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Builds a new (package-private) CreationContextFactory on each get() from one Context provider and two Clock
 * providers.
 */
public final class ContextConfigFactory implements Factory<Object> {

  private final Provider<Context> contextProvider;

  private final Provider<Clock> configProvider;

  private final Provider<Clock> repoProvider;

  public ContextConfigFactory(Provider<Context> contextProvider, Provider<Clock> configProvider, Provider<Clock> repoProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.repoProvider = repoProvider;
  }

  public static ContextConfigFactory create(Provider<Context> contextProvider, Provider<Clock> configProvider, Provider<Clock> repoProvider) {
    return new ContextConfigFactory(contextProvider, configProvider, repoProvider);
  }

  /**
   * config and repo share a type, so swapped arguments compile. The order must match the
   * CreationContextFactory constructor.
   */
  public static Object newInstance(Context context, Clock config, Clock repo) {
    return CreationContextFactory_Factory.newInstance(context, config, repo);
  }

  @Override
  public Object get() {
    return newInstance(contextProvider.get(), configProvider.get(), repoProvider.get());
  }
}
