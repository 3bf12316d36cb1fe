package di;

import binding.BindingFactory;
import provider.ValueProvider;
import services.SharedService;
import store.StoreService;
import tasks.DataTask;
import tasks.ViewTask;

/**
 * Builds a Component from five providers. Nothing is cached, so each get() call yields a new
 * Component.
 */
public final class ProviderFactory implements BindingFactory<Component> {
  private final ValueProvider<SharedService> configProvider;

  private final ValueProvider<SharedService> repoProvider;

  private final ValueProvider<StoreService> storeProvider;

  private final ValueProvider<DataTask> dataProvider;

  private final ValueProvider<ViewTask> viewProvider;

  public ProviderFactory(
      ValueProvider<SharedService> configProvider,
      ValueProvider<SharedService> repoProvider,
      ValueProvider<StoreService> storeProvider,
      ValueProvider<DataTask> dataProvider,
      ValueProvider<ViewTask> viewProvider) {
    this.configProvider = configProvider;
    this.repoProvider = repoProvider;
    this.storeProvider = storeProvider;
    this.dataProvider = dataProvider;
    this.viewProvider = viewProvider;
  }

  public static ProviderFactory create(
      ValueProvider<SharedService> configProvider,
      ValueProvider<SharedService> repoProvider,
      ValueProvider<StoreService> storeProvider,
      ValueProvider<DataTask> dataProvider,
      ValueProvider<ViewTask> viewProvider) {
    return new ProviderFactory(configProvider, repoProvider, storeProvider, dataProvider, viewProvider);
  }

  /**
   * Argument order must match the Component constructor. Config and repo share a type, so swapping
   * them still compiles.
   */
  public static Component newInstance(
      SharedService config,
      SharedService repo,
      StoreService store,
      DataTask data,
      ViewTask view) {
    return new Component(config, repo, store, data, view);
  }

  @Override
  public Component get() {
    // Each provider is queried exactly once per call, in parameter order.
    return newInstance(configProvider.get(), repoProvider.get(), storeProvider.get(), dataProvider.get(), viewProvider.get());
  }
}
