// Stand-in for the vendor SDK's clock interface (a time source that tests can replace).
package unnamed;

public interface Clock {
    long elapsedRealtime();
}
