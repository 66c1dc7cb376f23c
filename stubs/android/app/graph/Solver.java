package app.graph;

/**
 * Stand-in for a layout solver's widget run: owns nodes, names its widget for debug output and
 * counts the nodes that hand off to it.
 */
public class Solver implements Dependency {
    public final Widget widget = new Widget();
    public int handOffs;

    @Override
    public void onDependencyResolved(Dependency dependency) {
        handOffs++;
    }

    /**
     * The laid-out widget; only its debug name is read.
     */
    public static final class Widget {
        public String debugName;
    }
}
