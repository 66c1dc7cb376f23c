package app.graph;

/**
 * Stand-in for a layout solver's widget run: owns nodes and names its widget for debug output;
 * nodes that hand off to it change nothing here.
 */
public class Solver implements Dependency {
    public final Widget widget = new Widget();

    @Override
    public void onDependencyResolved(Dependency dependency) {
    }

    /**
     * The laid-out widget; only its debug name is read.
     */
    public static final class Widget {
        public String debugName;
    }
}
