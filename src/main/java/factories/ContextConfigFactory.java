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

  private final Provider<Clock> wallClockProvider;

  private final Provider<Clock> monotonicClockProvider;

  public ContextConfigFactory(Provider<Context> contextProvider, Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
    this.contextProvider = contextProvider;
    this.wallClockProvider = wallClockProvider;
    this.monotonicClockProvider = monotonicClockProvider;
  }

  public static ContextConfigFactory create(Provider<Context> contextProvider, Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
    return new ContextConfigFactory(contextProvider, wallClockProvider, monotonicClockProvider);
  }

  /**
   * wallClock and monotonicClock share a type, so swapped arguments compile. The order must match the
   * CreationContextFactory constructor.
   */
  public static Object newInstance(Context context, Clock wallClock, Clock monotonicClock) {
    return CreationContextFactory_Factory.newInstance(context, wallClock, monotonicClock);
  }

  @Override
  public Object get() {
    return newInstance(contextProvider.get(), wallClockProvider.get(), monotonicClockProvider.get());
  }
}
