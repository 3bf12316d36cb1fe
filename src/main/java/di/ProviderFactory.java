/*
 * Dagger-style factory that turns five providers into a TransportRuntime. create() is a static
 * alias for the constructor. get() draws one value from each provider and passes them through
 * newInstance, in a fixed order, to TransportRuntime_Factory.
 */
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
  /**
   * Passed as the first Clock argument.
   */
  private final Provider<Clock> eventClockProvider;

  /**
   * Passed as the second Clock argument; it has the same type as the event clock.
   */
  private final Provider<Clock> uptimeClockProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Uploader> uploaderProvider;

  private final Provider<WorkInitializer> initializerProvider;

  public ProviderFactory(
      Provider<Clock> eventClockProvider,
      Provider<Clock> uptimeClockProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Uploader> uploaderProvider,
      Provider<WorkInitializer> initializerProvider) {
    this.eventClockProvider = eventClockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.schedulerProvider = schedulerProvider;
    this.uploaderProvider = uploaderProvider;
    this.initializerProvider = initializerProvider;
  }

  public static ProviderFactory create(
      Provider<Clock> eventClockProvider,
      Provider<Clock> uptimeClockProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<Uploader> uploaderProvider,
      Provider<WorkInitializer> initializerProvider) {
    // Behaves the same as calling the constructor directly.
    return new ProviderFactory(eventClockProvider, uptimeClockProvider, schedulerProvider, uploaderProvider, initializerProvider);
  }

  /**
   * Argument order must match the TransportRuntime constructor. The event and uptime clocks share a type,
   * so swapping them still compiles.
   */
  public static TransportRuntime newInstance(
      Clock eventClock,
      Clock uptimeClock,
      Scheduler scheduler,
      Uploader uploader,
      WorkInitializer initializer) {
    return TransportRuntime_Factory.newInstance(eventClock, uptimeClock, scheduler, uploader, initializer);
  }

  @Override
  public TransportRuntime get() {
    // Each provider's get() is called once per call, in argument order; whether a provider returns
    // a fresh or a shared object depends on that provider.
    return newInstance(eventClockProvider.get(), uptimeClockProvider.get(), schedulerProvider.get(), uploaderProvider.get(), initializerProvider.get());
  }
}
