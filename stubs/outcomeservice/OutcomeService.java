/*
 * Stand-in for the OneSignal SDK's outcome service (not served), the type OutcomeServiceSelector hands out;
 * nothing sends through it.
 */
package outcomeservice;

public abstract class OutcomeService {
}
