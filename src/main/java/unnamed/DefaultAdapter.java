/*
 * BaseAdapter2 subclass whose no-argument constructor only passes true to the parent constructor.
 */
package unnamed;

class DefaultAdapter extends BaseAdapter2 {

    public DefaultAdapter() {
        super(true);
    }
}
