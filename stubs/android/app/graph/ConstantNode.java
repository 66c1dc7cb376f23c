package app.graph;

/**
 * Stand-in for a layout solver's fixed-size node: a ValueNode that is resolved from the outside.
 */
public class ConstantNode extends ValueNode {
    public ConstantNode(Solver solver) {
        super(solver);
    }
}
