package factories;

import android.content.Context;

import binding.BindingFactory;
import provider.ValueProvider;
import services.SharedService;

/**
 * Builds a new ServiceBundle on each get() from one Context provider and two SharedService
 * providers.
 */
public final class ContextConfigFactory implements BindingFactory<ServiceBundle> {

  private final ValueProvider<Context> contextProvider;

  private final ValueProvider<SharedService> configProvider;

  private final ValueProvider<SharedService> repoProvider;

  public ContextConfigFactory(ValueProvider<Context> contextProvider, ValueProvider<SharedService> configProvider, ValueProvider<SharedService> repoProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.repoProvider = repoProvider;
  }

  public static ContextConfigFactory create(ValueProvider<Context> contextProvider, ValueProvider<SharedService> configProvider, ValueProvider<SharedService> repoProvider) {
    return new ContextConfigFactory(contextProvider, configProvider, repoProvider);
  }

  /**
   * config and repo share a type, so swapped arguments compile. The order must match the
   * ServiceBundle constructor.
   */
  public static ServiceBundle newInstance(Context context, SharedService config, SharedService repo) {
    return new ServiceBundle(context, config, repo);
  }

  @Override
  public ServiceBundle get() {
    return newInstance(contextProvider.get(), configProvider.get(), repoProvider.get());
  }
}
