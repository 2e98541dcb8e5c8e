// Stand-in for the Fabric SDK's background task base that DefaultAdapter and ExecutorActivityCallbacks extend: never runs.
package unnamed;

public abstract class BaseAdapter2 {
    protected BaseAdapter2() {
        this(false);
    }

    protected BaseAdapter2(boolean enabled) {
    }

    protected boolean shouldExecute() {
        return false;
    }

    protected void execute() {
    }
}
