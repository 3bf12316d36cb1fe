/*
 * Adds nothing to AbstractPartial beyond a protected constructor for subclasses.
 */
package Z2;

public abstract class BasePartial extends AbstractPartial {

    protected BasePartial() {
        super();
    }

}
