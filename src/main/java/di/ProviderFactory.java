package di;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;

/**
 * Builds a TransportRuntime from five providers. Nothing is cached, so each get() call yields a new
 * TransportRuntime.
 */
public final class ProviderFactory implements Factory<TransportRuntime> {
  private final Provider<Clock> configProvider;

  private final Provider<Clock> repoProvider;

  private final Provider<Scheduler> storeProvider;

  private final Provider<Uploader> dataProvider;

  private final Provider<WorkInitializer> viewProvider;

  public ProviderFactory(
      Provider<Clock> configProvider,
      Provider<Clock> repoProvider,
      Provider<Scheduler> storeProvider,
      Provider<Uploader> dataProvider,
      Provider<WorkInitializer> viewProvider) {
    this.configProvider = configProvider;
    this.repoProvider = repoProvider;
    this.storeProvider = storeProvider;
    this.dataProvider = dataProvider;
    this.viewProvider = viewProvider;
  }

  public static ProviderFactory create(
      Provider<Clock> configProvider,
      Provider<Clock> repoProvider,
      Provider<Scheduler> storeProvider,
      Provider<Uploader> dataProvider,
      Provider<WorkInitializer> viewProvider) {
    return new ProviderFactory(configProvider, repoProvider, storeProvider, dataProvider, viewProvider);
  }

  /**
   * Argument order must match the TransportRuntime constructor. Config and repo share a type, so swapping
   * them still compiles.
   */
  public static TransportRuntime newInstance(
      Clock config,
      Clock repo,
      Scheduler store,
      Uploader data,
      WorkInitializer view) {
    return TransportRuntime_Factory.newInstance(config, repo, store, data, view);
  }

  @Override
  public TransportRuntime get() {
    // Each provider is queried exactly once per call, in parameter order.
    return newInstance(configProvider.get(), repoProvider.get(), storeProvider.get(), dataProvider.get(), viewProvider.get());
  }
}
