/*
 * Pairs a name with an enabled flag. resolveKey ignores its arguments and returns a fixed string,
 * and onChanged does nothing.
 */
package unnamed;

class NamedFlag {
    private final String name;
    private final boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    protected String resolveKey(String persistKey, final String defaultKey) { return "a"; }

    public void onChanged(String oldKey, String newKey) { }
}
