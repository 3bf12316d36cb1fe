package Z2;

/**
 * Adds nothing to AbstractPartial except a protected constructor.
 */
public abstract class e_2 extends AbstractPartial {

    protected e_2() {
        super();
    }

}
