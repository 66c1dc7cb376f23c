package app.graph;

/**
 * Stand-in for a layout solver's dependency: told when a node it waits on has resolved.
 */
public interface Dependency {
    void onDependencyResolved(Dependency dependency);
}
